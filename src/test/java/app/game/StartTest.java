package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start: splash, logo, main menu, and quitting from it. */
public class StartTest
{
	@Test
	public void bootsThroughSplashAndLogoToTheMainMenuAndQuits() throws Exception
	{
		GameHarness game = GameHarness.boot();
		Class<?> canvas = game.type("app.game.GameCanvas");
		assertEquals(Boolean.FALSE, GameHarness.call(canvas, "checkEntry1"));
		assertEquals(Boolean.FALSE, GameHarness.call(canvas, "checkEntry7"));
		assertEquals(Boolean.FALSE, GameHarness.call(canvas, "checkEntry16"));
		assertEquals(4, game.scene());

		// The seat entry switches between three and four seats.
		Class<?> engine = game.type("app.game.GameEngine");
		for (int i = 0; i < 3; i++) game.press(-2);
		game.press(-5);
		assertEquals(2, GameHarness.get(engine, "variant"));
		game.press(-4);
		assertEquals(1, GameHarness.get(engine, "variant"));

		// Continue with nothing saved: select opens the refusal, which stays; a key while it is open closes it.
		game.press(-2);
		game.press(-5);
		assertEquals("没有可继续的游戏！ true", GameHarness.get(game.engine(), "popupText") + " " + GameHarness.get(game.engine(), "popupOpen"));
		game.press(53);
		assertEquals(Boolean.FALSE, GameHarness.get(game.engine(), "popupOpen"));

		// Up from the top wraps to the last entry, quit, which ends the MIDlet.
		game.press(-1);
		game.press(-1);
		game.press(-1);
		game.press(-1);
		game.press(-1);
		game.press(-5);
		long end = System.currentTimeMillis() + 5000;
		while (MIDletBridge.getCurrentMIDlet() == game.midlet && System.currentTimeMillis() < end) Thread.sleep(50);
		assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
