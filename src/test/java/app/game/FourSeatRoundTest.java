/*
 * Boots the game, picks four seats in the main menu with keys, and plays one round through the
 * harness until the results, checking the two-deck deal and that the score changes balance.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** Four seats chosen in the main menu: a two-deck round played with keys to its results. */
public class FourSeatRoundTest
{
	@Test
	public void fourSeatRoundPlaysFromTheMenuToTheResults() throws Exception
	{
		GameHarness game = GameHarness.boot();
		// This key sequence picks four seats and starts the round; the Table model checked below
		// shows the choice took effect.
		for (int i = 0; i < 3; i++) game.press(-2);
		game.press(-4);
		for (int i = 0; i < 3; i++) game.press(-1);
		game.press(-5);
		Object canvas = GameHarness.get(game.engine(), "canvas");
		Object model = GameHarness.get(canvas, "model");
		assertEquals("Table", model.getClass().getSimpleName());

		List<Integer> modes = game.playUntil(5, 60000);
		assertEquals("25 cards to each of four seats", "[25, 25, 25, 25]", java.util.Arrays.toString((int[]) GameHarness.get(model, "cardsHeld")));
		modes = game.playUntil(23, 400000);
		assertTrue(modes.toString(), modes.contains(7) && modes.contains(9));
		int[] results = (int[]) GameHarness.get(model, "scoreChanges");
		int lord = ((Integer) GameHarness.get(model, "landlord")).intValue();
		int sum = 0;
		for (int seat = 0; seat < 4; seat++)
		{
			sum += results[seat];
			// Each other seat must have the opposite sign to the landlord, so a landlord change of
			// 0 forces every seat to 0.
			if (seat != lord) assertEquals(-Integer.signum(results[lord]), Integer.signum(results[seat]));
		}
		// The four changes must add up to zero.
		assertEquals(0, sum);
	}
}
