package app.game;

import static app.game.GameHarness.call;
import static app.game.GameHarness.get;
import static app.game.GameHarness.set;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The challenge (play mode 2): 5000 and a rules message to start, one circle in which every seat
 * is landlord once, and the money on the seat variant's leaderboard at the end. One circle is
 * played with keys (its earlier rounds are marked as done before the show-cards step); the end
 * rule and the leaderboard's order are checked on a separate GameCanvas whose host is the live
 * engine while the live game shows the main menu.
 */
public class ChallengeTest
{
	private static final String RULES = "每人至少当一次地主为一圈";
	private static GameHarness game;

	@BeforeClass
	public static void boot() throws Exception { game = GameHarness.boot(); }

	private static int num(Object t, String f) throws Exception { return ((Integer) get(t, f)).intValue(); }
	private static boolean flag(Object t, String f) throws Exception { return ((Boolean) get(t, f)).booleanValue(); }
	private static Class<?> type(String name) throws Exception { return game.type(name); }
	private static Class<?> engineType() throws Exception { return type("app.game.GameEngine"); }
	private static Class<?> canvasType() throws Exception { return type("app.game.GameCanvas"); }

	/** A value of the save record: place offset (the engine's constant), entry index. */
	private static int saved(int offset, int index) throws Exception
	{
		return ((Integer) call(type("com.dralatec.game.GameScreen"), "readSaveInt", offset, index)).intValue();
	}

	private static void waitFor(String what, long millis, java.util.concurrent.Callable<Boolean> done) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (!done.call())
		{
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			game.frames(1);
		}
	}

	/** From the main menu, three seats, the challenge entry; returns the table once its rules message takes keys. */
	private static Object startChallenge() throws Exception
	{
		game.requestScene(4);
		set(engineType(), "variant", 1);
		game.press(-2);
		game.press(-2);
		game.press(-5);
		assertEquals("the table", 2, game.scene());
		assertEquals("play mode 2", 2, num(engineType(), "gameMode"));
		final Object canvas = get(game.engine(), "canvas");
		waitFor("mode 34 open for keys", 5000, () -> game.mode() == 34 && num(canvas, "modeTick") >= 5);
		assertEquals("a challenge starts with 5000", 5000, num(canvas, "chips"));
		assertTrue(flag(game.engine(), "popupOpen"));
		assertTrue(String.valueOf(get(game.engine(), "popupText")), String.valueOf(get(game.engine(), "popupText")).startsWith(RULES));
		return canvas;
	}

	// ---- 1. the rules message ----

	@Test
	public void decliningTheRulesMessageGoesBackToTheMainMenu() throws Exception
	{
		startChallenge();
		game.press(-7);
		waitFor("the main menu", 3000, () -> game.scene() == 4);
		assertNull("the table is gone", get(game.engine(), "canvas"));
		assertFalse(flag(game.engine(), "popupOpen"));
	}

	// ---- 2. one circle played to its end and the leaderboard ----

	@Test
	public void circleEndsAfterEverySeatWasLandlordAndTheMoneyGoesOnTheThreeSeatLeaderboard() throws Exception
	{
		Class<?> screen = type("com.dralatec.game.GameScreen");
		final int boards = num(engineType(), "LEADERBOARDS");
		// The circle's earlier rounds left a saved challenge behind.
		call(screen, "writeSaveInt", 1, 33, 1);
		call(screen, "saveRecords");
		int[] seed = { 2000000, 1000000, 40, 30, 20, 10 };
		System.arraycopy(seed, 0, (int[]) get(canvasType(), "threeSeatLeaderboard"), 0, 6);
		int[] fourSeats = new int[6];
		for (int i = 0; i < 6; i++) fourSeats[i] = saved(boards, 6 + i);

		final Object canvas = startChallenge();
		game.press(-5);
		List<Integer> modes = game.playUntil(12, 180000);
		assertTrue("confirming starts the deal: " + modes, modes.contains(17) && modes.contains(5));
		// Shortcut for the circle's earlier rounds: every other seat has been landlord.
		Object model = get(canvas, "model");
		int lord = num(model, "landlord");
		boolean[] done = (boolean[]) get(canvas, "seatDone");
		assertEquals(3, done.length);
		for (int seat = 0; seat < 3; seat++) if (seat != lord) done[seat] = true;
		// and the money they won, so that this round cannot leave the player broke.
		set(canvas, "chips", 50000);

		modes = game.playUntil(23, 300000);
		assertTrue("the show-cards step, 终结局 (35), then play: " + modes, modes.indexOf(41) >= 0 && modes.indexOf(35) > modes.indexOf(41) && modes.lastIndexOf(7) > modes.indexOf(35));
		assertTrue("the circle has ended", flag(canvas, "circleComplete"));
		waitFor("the results counted up", 30000, () -> num(canvas, "resultsPhase") >= 2);
		int money = num(canvas, "balance") + ((int[]) get(model, "scoreChanges"))[0] * 100;
		assertTrue("the round leaves more than the seeded tail: " + money, money > 40);
		assertEquals("the challenge is still saved before the circle is closed", 1, saved(33, 1));

		// The left soft key: the leaderboard.
		game.press(-6);
		waitFor("the leaderboard", 5000, () -> game.scene() == 7);
		assertEquals(money, num(canvas, "chips"));
		assertEquals("the three-seat board is shown", 0, num(game.engine(), "leaderboardVariant"));
		assertEquals("the new entry is marked", 2, num(game.engine(), "leaderboardRank"));
		int[] expected = { 2000000, 1000000, money, 40, 30, 20 };
		assertArrayEquals("entered third, the smallest dropped", expected, (int[]) get(canvasType(), "threeSeatLeaderboard"));
		for (int i = 0; i < 6; i++)
		{
			assertEquals("save record, three seats, place " + i, expected[i], saved(boards, i));
			assertEquals("save record, four seats untouched, place " + i, fourSeats[i], saved(boards, 6 + i));
		}
		assertEquals("the saved challenge is cleared when the circle ends", 0, saved(33, 1));

		// A new start reads the board back from the save record.
		java.util.Arrays.fill((int[]) get(canvasType(), "threeSeatLeaderboard"), 0);
		game = game.restart();
		assertArrayEquals(expected, (int[]) get(canvasType(), "threeSeatLeaderboard"));
		assertEquals(0, saved(33, 1));
		set(engineType(), "variant", 1);
		game.press(-1);
		game.press(-1);
		game.press(-5);
		waitFor("the leaderboard from the main menu", 3000, () -> game.scene() == 7);
		assertEquals(0, num(game.engine(), "leaderboardVariant"));
		game.requestScene(4);
	}

	// ---- 3. rules on a separate table ----

	/** A table of the seat variant in play mode 2, its host the live engine on the main menu. */
	private static Object table(int variant) throws Exception
	{
		game.requestScene(4);
		set(engineType(), "variant", variant);
		set(engineType(), "gameMode", 2);
		Object engine = game.engine();
		call(engine, "closePopup");
		call(engine, "closeMenu");
		return canvasType().getConstructor(engineType()).newInstance(engine);
	}

	private static void enter(Object canvas, int mode) throws Exception
	{
		call(canvas, "setPendingState", mode, true, false);
		call(canvas, "processState");
	}

	/** Mode 41's setup with the given landlord and seats that have been landlord; returns whether the circle ended. */
	private static boolean circleEnds(int variant, int lord, int... before) throws Exception
	{
		Object canvas = table(variant);
		for (int seat : before) ((boolean[]) get(canvas, "seatDone"))[seat] = true;
		set(get(canvas, "model"), "landlord", lord);
		enter(canvas, 41);
		assertTrue("the landlord is marked", ((boolean[]) get(canvas, "seatDone"))[lord]);
		return flag(canvas, "circleComplete");
	}

	@Test
	public void circleEndsOnlyOnceEverySeatIncludingTheNewLandlordHasBeenLandlord() throws Exception
	{
		try
		{
			assertFalse("first round", circleEnds(1, 0));
			assertFalse("seat 2 never was", circleEnds(1, 0, 0, 1));
			assertTrue("the last seat takes its turn", circleEnds(1, 0, 1, 2));
			assertTrue("all had been", circleEnds(1, 1, 0, 1, 2));
			assertFalse("four seats, seat 0 never was", circleEnds(2, 3, 1, 2));
			assertFalse("four seats, seat 3 never was", circleEnds(2, 2, 0, 1, 2));
			assertTrue("four seats, the last one", circleEnds(2, 3, 0, 1, 2));

			// After the show-cards step: the circle's end goes to 终结局 (35), any other round to play (7).
			Graphics g = Image.createImage(240, 320).getGraphics();
			for (int last = 0; last < 2; last++)
			{
				Object canvas = table(1);
				boolean[] done = (boolean[]) get(canvas, "seatDone");
				done[1] = true;
				done[2] = last == 1;
				set(get(canvas, "model"), "landlord", 0);
				enter(canvas, 41);
				set(canvas, "modeTick", 1);
				call(canvas, "drawShowCardsChoice", g);
				assertEquals(last == 1 ? 35 : 7, num(canvas, "nextMode"));
				if (last == 1)
				{
					call(canvas, "processState");
					assertTrue(flag(game.engine(), "popupOpen"));
					assertEquals("终结局", get(game.engine(), "popupText"));
				}
			}
		}
		finally { set(engineType(), "variant", 1); call(game.engine(), "closePopup"); }
	}

	@Test
	public void aRecordMustBeatAnEntryAndTheBoardKeepsSixSortedDroppingTheSmallest() throws Exception
	{
		int[] slots = (int[]) get(canvasType(), "threeSeatLeaderboard"), four = (int[]) get(canvasType(), "fourSeatLeaderboard");
		int[] keepSlots = slots.clone(), keepFour = four.clone();
		try
		{
			Object canvas = table(1);
			System.arraycopy(new int[] { 900, 800, 700, 600, 500, 400 }, 0, slots, 0, 6);
			java.util.Arrays.fill(four, 0);
			int[][] cases = { { 1000, 1 }, { 401, 1 }, { 400, 0 }, { 100, 0 } };
			for (int[] c : cases)
			{
				set(canvas, "chips", c[0]);
				assertEquals("three seats, money " + c[0], c[1] == 1, call(canvas, "isNewRecord"));
			}
			// Four seats read their own board (all zero here), three seats theirs.
			set(canvas, "chips", 300);
			assertEquals(Boolean.FALSE, call(canvas, "isNewRecord"));
			set(engineType(), "variant", 2);
			assertEquals(Boolean.TRUE, call(canvas, "isNewRecord"));

			// The results put the money in place 5 and sort: 750 goes third, 400 drops off.
			int[] board = { 900, 800, 700, 600, 500, 400 };
			board[5] = 750;
			call(canvasType(), "sortDescending", board);
			assertArrayEquals(new int[] { 900, 800, 750, 700, 600, 500 }, board);
			int[] mixed = { 3, 9, 1, 7, 9, 0 };
			call(canvasType(), "sortDescending", mixed);
			assertArrayEquals(new int[] { 9, 9, 7, 3, 1, 0 }, mixed);
		}
		finally
		{
			System.arraycopy(keepSlots, 0, slots, 0, 6);
			System.arraycopy(keepFour, 0, four, 0, 6);
			set(engineType(), "variant", 1);
		}
	}
}
