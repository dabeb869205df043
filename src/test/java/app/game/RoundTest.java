package app.game;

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

		List<Integer> modes = game.playUntil(23, 300000);
		assertTrue("bidding, play and the banner before the results: " + modes, modes.contains(5) && modes.contains(7) && modes.contains(9));
		Object model = GameHarness.get(canvas, "model");
		int[] counts = (int[]) GameHarness.get(model, "cellColors");
		int[] results = (int[]) GameHarness.get(model, "columnCounts");
		int lord = ((Integer) GameHarness.get(model, "current")).intValue();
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
