package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** A quick three-seat round played with keys from the main menu to its results, then the next. */
public class RoundTest
{
	@Test
	public void quickThreeSeatRoundPlaysFromTheMenuToTheResultsAndTheNextRound() throws Exception
	{
		GameHarness game = GameHarness.boot();
		game.press(-5);
		assertEquals(2, game.scene());
		Object canvas = GameHarness.get(game.engine(), "canvas");
		assertEquals("PokerTable", GameHarness.get(canvas, "model").getClass().getSimpleName());

		// Seat 0's first play is the rocket (both jokers swapped into its hand), lifted with keys: its effect shows,
		// and the next seats, answering it, can only pass.
		Object model = GameHarness.get(canvas, "model");
		List<Integer> modes = game.playUntil(7, 60000);
		game.awaitOurTurn();
		long[] hands = (long[]) GameHarness.get(model, "handMasks");
		for (int bit = 52; bit < 54; bit++)
			for (int seat = 1; seat < 3; seat++)
				if ((hands[seat] >> bit & 1) != 0) { long swap = Long.lowestOneBit(hands[0]) | 1L << bit; hands[0] ^= swap; hands[seat] ^= swap; }
		GameHarness.call(model, "buildCardCodes");
		int[] before = ((int[]) GameHarness.get(model, "cardsHeld")).clone();
		for (int k = (Integer) GameHarness.get(canvas, "handCursor"); k > 0; k--) game.press(-3);
		for (int key : new int[] { -1, -4, -1, -5 }) game.press(key);
		for (long end = System.currentTimeMillis() + 5000; game.mode() != 15; Thread.sleep(5)) assertTrue("the rocket's effect", System.currentTimeMillis() < end);
		game.awaitOurTurn();
		assertArrayEquals("seats 1 and 2 passed the rocket", new int[] { before[0] - 2, before[1], before[2] }, (int[]) GameHarness.get(model, "cardsHeld"));

		modes.addAll(game.playUntil(23, 300000));
		assertTrue("bidding, play and the banner before the results: " + modes, modes.contains(5) && modes.contains(7) && modes.contains(9));
		int[] counts = (int[]) GameHarness.get(model, "cardsHeld");
		int[] results = (int[]) GameHarness.get(model, "scoreChanges");
		int lord = ((Integer) GameHarness.get(model, "landlord")).intValue();
		boolean someoneOut = false;
		int sum = 0;
		for (int seat = 0; seat < 3; seat++) { someoneOut |= counts[seat] == 0; sum += results[seat]; }
		assertTrue("a seat has played out its cards", someoneOut);
		assertEquals("the results balance", 0, sum);
		for (int seat = 0; seat < 3; seat++)
			if (seat != lord) assertEquals("farmers win or lose against the landlord", -Integer.signum(results[lord]), Integer.signum(results[seat]));

		// A key on the results table deals the next round.
		modes = game.playUntil(3, 60000);
		assertTrue(modes.contains(17));
	}
}
