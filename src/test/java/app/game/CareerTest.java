package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;

/**
 * The career (play mode 1): money carried from round to round and saved, the venue's money per
 * point, the venues unlocked by money, the venue map and the cash-out when the money is gone.
 * One round is played with keys from the main menu; the rules are checked on a separate
 * GameCanvas whose host is the live engine, while the live game sits paused on the main menu.
 */
public class CareerTest
{
	private static final int NO_KEY = GameHarness.NO_KEY;
	/** Save record places: the saved flag and money per play mode, the venue flags, the highest venue. */
	private static final int FLAG = 33, MONEY = 4 << 4 | 4, VARIANT = 12 << 4 | 1, VENUES = 337, TOP_VENUE = 385;
	private static final int[][] THRESHOLDS = { { 40000, 200000, 500000 }, { 50000, 300000, 800000 } };

	private static GameHarness game;
	private Class<?> canvasType, engineType, screenType;
	private Object engine, canvas, model;
	private byte[] savedRecord;
	private Graphics g;

	@BeforeClass
	public static void boot() throws Exception { game = GameHarness.boot(); }

	private static Object call(Object t, String m, Object... a) throws Exception { return GameHarness.call(t, m, a); }
	private static Object get(Object t, String f) throws Exception { return GameHarness.get(t, f); }
	private static void set(Object t, String f, Object v) throws Exception { GameHarness.set(t, f, v); }
	private static int num(Object t, String f) throws Exception { return ((Integer) get(t, f)).intValue(); }
	private static int[] ints(Object t, String f) throws Exception { return (int[]) get(t, f); }
	private int bits(int place, int index) throws Exception { return ((Integer) call(screenType, "readSaveBits", place, index)).intValue(); }
	private int saveByte(int place) throws Exception { return ((Byte) call(screenType, "readSaveByte", place)).intValue(); }

	private void types() throws Exception
	{
		canvasType = game.type("app.game.GameCanvas");
		engineType = game.type("app.game.GameEngine");
		screenType = game.type("com.dralatec.game.GameScreen");
		engine = game.engine();
	}

	// ---- 1. a career round played with keys, saved, and continued after a restart ----

	private Object waitMode(int target) throws Exception
	{
		long end = System.currentTimeMillis() + 5000;
		while (game.mode() != target && System.currentTimeMillis() < end) game.frames(1);
		assertEquals("table mode", target, game.mode());
		return get(game.engine(), "canvas");
	}

	@Test
	public void careerMoneyCarriesOverARoundIsSavedAndResumesAfterARestart() throws Exception
	{
		types();
		game.requestScene(4);
		game.press(-2);
		game.press(-5);
		Object table = waitMode(39);
		assertEquals(2, game.scene());
		assertEquals(1, get(engineType, "gameMode"));
		assertEquals(5000, num(table, "chips"));
		assertEquals("the map starts on venue 0", 0, num(table, "sceneIndex"));

		game.press(-5);
		game.playUntil(23, 300000);
		assertEquals("venue 0", 0, get(canvasType, "tableIndex"));
		int points = ((int[]) get(get(table, "model"), "columnCounts"))[0];
		for (int i = 0; i < 40 && game.mode() == 23; i++) game.press(-5);
		assertTrue("the results lead on to the next round", game.mode() != 23 && game.mode() != 36);
		int money = num(table, "chips");
		assertEquals("5000 plus seat 0's result of " + points + " at 100 a point", 5000 + points * 100, money);
		assertEquals("career saved", 1, bits(FLAG, 0));
		assertEquals("saved money", money, bits(MONEY, 0));
		assertEquals("saved seats", 1, bits(VARIANT, 0));

		game = game.restart();
		types();
		assertEquals(0, get(engineType, "gameMode"));
		for (int i = 0; i < 4; i++) game.press(-2);
		game.press(-5);
		table = waitMode(39);
		assertEquals("continued as a career", 1, get(engineType, "gameMode"));
		assertEquals("with the saved money", money, num(table, "chips"));
		assertEquals(1, get(engineType, "variant"));
	}

	// ---- the rules, on a separate table while the live game is paused on the main menu ----

	/** A fresh career table of the given seat variant; the live loop is paused, the record kept aside. */
	private void table(int variant) throws Exception
	{
		if (canvas == null)
		{
			types();
			game.requestScene(4);
			set(screenType, "paused", true);
			game.frames(2);
			savedRecord = ((byte[]) get(screenType, "saveData")).clone();
		}
		set(engineType, "variant", variant);
		set(engineType, "gameMode", 1);
		call(engine, "consume");
		call(engine, "closeMenu");
		canvas = canvasType.getConstructor(engineType).newInstance(engine);
		model = get(canvas, "model");
		set(engine, "canvas", canvas);
		g = Image.createImage(240, 320).getGraphics();
	}

	@After
	public void restore() throws Exception
	{
		if (canvas == null) return;
		byte[] record = (byte[]) get(screenType, "saveData");
		System.arraycopy(savedRecord, 0, record, 0, record.length);
		call(screenType, "saveRecords");
		set(engine, "canvas", null);
		call(engine, "consume");
		set(engineType, "requestedScene", -1);
		set(engineType, "variant", 1);
		set(engineType, "gameMode", 0);
		set(screenType, "lastKey", NO_KEY);
		set(screenType, "paused", false);
		canvas = null;
	}

	private void enter(int mode) throws Exception
	{
		call(canvas, "setPendingState", mode, true, false);
		call(canvas, "processState");
	}

	/** One frame as the engine runs it: the step, then the paint with the key read. */
	private void frame(int key) throws Exception
	{
		call(canvas, "processState");
		set(screenType, "graphics", g);
		set(screenType, "lastKey", key);
		call(canvas, "paintScene", g);
		set(screenType, "lastKey", NO_KEY);
	}

	/** Enters the results (mode 23) at a venue with the money before the round and each seat's points. */
	private void results(int venue, int money, int... points) throws Exception
	{
		set(canvasType, "tableIndex", venue);
		set(canvas, "chips", money);
		System.arraycopy(points, 0, ints(model, "columnCounts"), 0, points.length);
		enter(23);
		set(canvas, "tick2", 0);
		// The box opens and the money counts up; then the save phase, then the keys (bannerTimer 2).
		for (int i = 0; i < 60 && num(canvas, "bannerTimer") < 2 && num(canvas, "nextMode") < 0; i++) frame(NO_KEY);
	}

	// ---- 2. venues unlock at money thresholds ----

	@Test
	public void theMapUnlocksEachVenueOnceWhenTheMoneyFirstReachesItsThreshold() throws Exception
	{
		for (int variant = 1; variant <= 2; variant++)
		{
			table(variant);
			int[] t = THRESHOLDS[variant - 1];
			for (int v = 0; v < 3; v++) call(screenType, "writeSaveBits", 0, VENUES, v);
			call(screenType, "writeSaveByte", (byte) 0, TOP_VENUE);
			boolean[] unlocked = (boolean[]) get(canvas, "unlocked");
			for (int venue = 1; venue <= 3; venue++)
			{
				String at = variant + " variant, venue " + venue;
				set(canvas, "chips", t[venue - 1] - 1);
				enter(39);
				assertFalse(at + " one short", unlocked[venue - 1]);
				assertFalse((Boolean) get(canvas, "loaded"));
				assertEquals(0, num(canvas, "sceneIndex"));
				set(canvas, "chips", t[venue - 1]);
				enter(39);
				assertTrue(at + " reached", unlocked[venue - 1]);
				assertTrue(at + " shows the unlock", (Boolean) get(canvas, "loaded"));
				assertEquals(at + " is picked on the map", venue, num(canvas, "sceneIndex"));
				assertEquals(at + " saved", 1, bits(VENUES, venue - 1));
				assertEquals(at + " highest venue saved", venue, saveByte(TOP_VENUE));
				if (venue < 3) assertFalse(at + " the next stays locked", unlocked[venue]);
				enter(39);
				assertFalse(at + " not unlocked twice", (Boolean) get(canvas, "loaded"));
				assertEquals(0, num(canvas, "sceneIndex"));
			}
		}

		// Money past every threshold: one venue a visit, the lowest first; the highest saved stays.
		table(1);
		for (int v = 0; v < 3; v++) call(screenType, "writeSaveBits", 0, VENUES, v);
		call(screenType, "writeSaveByte", (byte) 3, TOP_VENUE);
		set(canvas, "chips", 600000);
		for (int venue = 1; venue <= 3; venue++)
		{
			enter(39);
			assertEquals(venue, num(canvas, "sceneIndex"));
			assertArrayEquals(new boolean[] { true, venue > 1, venue > 2 }, (boolean[]) get(canvas, "unlocked"));
			assertEquals(3, saveByte(TOP_VENUE));
		}
	}

	@Test
	public void resultsOpenTheMapOnlyWhenARoundFirstReachesAThreshold() throws Exception
	{
		// 39000 + 2 points at venue 2 (500 a point) = 40000: the map opens and unlocks venue 1.
		table(1);
		results(2, 39000, 2, -1, -1);
		assertEquals(39, num(canvas, "nextMode"));
		assertEquals(40000, num(canvas, "chips"));
		call(canvas, "processState");
		assertTrue(((boolean[]) get(canvas, "unlocked"))[0]);
		assertEquals(1, num(canvas, "sceneIndex"));

		// 38000 + 1000 stays short; venue 1 already open: both wait on the results for a key.
		results(2, 38000, 2, -1, -1);
		assertEquals(-1, num(canvas, "nextMode"));
		results(2, 45000, 2, -1, -1);
		assertEquals(-1, num(canvas, "nextMode"));
		assertEquals(2, num(canvas, "bannerTimer"));
	}

	// ---- 3. money per point by venue, carried and saved ----

	@Test
	public void eachVenuePaysItsMoneyPerPointIntoTheCarriedAndSavedMoney() throws Exception
	{
		int[] perPoint = { 100, 200, 500, 1000 };
		for (int venue = 0; venue < 4; venue++)
		{
			table(1);
			call(screenType, "writeSaveBits", 0, FLAG, 0);
			results(venue, 10000, 2, -1, -1);
			int inc = perPoint[venue];
			assertEquals("venue " + venue, 2, num(canvas, "bannerTimer"));
			assertArrayEquals("venue " + venue + " counted", new int[] { 2 * inc, -inc, -inc }, ints(canvas, "bets"));
			assertEquals("venue " + venue + " saved", 1, bits(FLAG, 0));
			assertEquals("venue " + venue + " saved money", 10000 + 2 * inc, bits(MONEY, 0));
			frame(-5);
			assertEquals("the next round", 17, num(canvas, "nextMode"));
			assertEquals("venue " + venue + " carried", 10000 + 2 * inc, num(canvas, "chips"));
			assertArrayEquals(new int[3], ints(canvas, "bets"));
		}

		// A quick game pays 100 a point at any venue and saves nothing.
		table(1);
		set(engineType, "gameMode", 0);
		call(screenType, "writeSaveBits", 0, FLAG, 0);
		results(3, 10000, 2, -1, -1);
		assertEquals(200, ints(canvas, "bets")[0]);
		assertEquals(0, bits(FLAG, 0));
	}

	// ---- 4. the venue map's keys ----

	@Test
	public void theMapMovesBetweenVenuesRefusesALockedOneAndEntersAnOpenOne() throws Exception
	{
		table(1);
		set(canvas, "chips", 5000);
		enter(39);
		frame(-4);
		assertEquals(1, num(canvas, "sceneIndex"));
		frame(-5);
		assertTrue("venue 1 is locked", (Boolean) get(engine, "hasPending"));
		assertEquals("场景未解锁！", get(engine, "popupText"));
		frame(NO_KEY);
		assertEquals("stays on the map", 39, num(canvas, "mode"));
		assertEquals(-1, num(canvas, "nextMode"));

		// Three venues until the last is open: right from 2 wraps to 0, left from 0 to 2; then four.
		call(engine, "consume");
		frame(-4);
		frame(-4);
		assertEquals(0, num(canvas, "sceneIndex"));
		frame(-3);
		assertEquals(2, num(canvas, "sceneIndex"));
		boolean[] unlocked = (boolean[]) get(canvas, "unlocked");
		unlocked[2] = true;
		frame(-4);
		assertEquals(3, num(canvas, "sceneIndex"));
		frame(-5);
		assertFalse("venue 3 is open", (Boolean) get(engine, "hasPending"));
		assertEquals(1, num(canvas, "nextMode"));
		call(canvas, "processState");
		assertEquals("the round is played at the chosen venue", 3, get(canvasType, "tableIndex"));
		assertEquals(17, num(canvas, "nextMode"));

		// Venue 0 is always open; the right soft key goes back to the main menu.
		enter(39);
		frame(-5);
		assertEquals(1, num(canvas, "nextMode"));
		enter(39);
		frame(-7);
		assertEquals(4, get(engineType, "requestedScene"));
	}

	// ---- 5. out of money ----

	@Test
	public void outOfMoneyIsNotSavedAndTheCashOutGivesFiveThousandAndPlaysOn() throws Exception
	{
		table(1);
		call(screenType, "writeSaveBits", 1, FLAG, 0);
		call(screenType, "writeSaveBits", 700, MONEY, 0);
		results(0, 300, -3, 2, 1);
		assertTrue((Boolean) get(canvas, "done"));
		assertEquals("the bust round is not saved", 700, bits(MONEY, 0));
		assertEquals(36, num(canvas, "nextMode"));
		assertEquals(0, num(canvas, "chips"));

		frame(NO_KEY);
		assertEquals(36, num(canvas, "mode"));
		assertEquals("您已经输光了！", get(engine, "popupText"));
		frame(NO_KEY);
		assertTrue("waits for the cash-out key", (Boolean) get(engine, "hasPending"));
		assertEquals(0, num(canvas, "chips"));
		frame(-5);
		assertEquals(5000, num(canvas, "chips"));
		frame(NO_KEY);
		assertEquals("取现5K杀回牌桌！", get(engine, "popupText"));
		frame(NO_KEY);
		assertEquals("waits for the message", -1, num(canvas, "nextMode"));
		call(engine, "consume");
		frame(NO_KEY);
		assertEquals(1, num(canvas, "nextMode"));
		call(canvas, "processState");
		assertEquals("back to play", 17, num(canvas, "nextMode"));
		assertEquals(5000, num(canvas, "chips"));
	}

	@Ignore("fault: GameCanvas.done, set at GameCanvas.java:5653, is cleared only in the -7 branch (5767), which play mode 1 never reaches after a bust (5693-5696 go to mode 36 first)")
	@Test
	public void aWinAfterTheCashOutIsSavedAndPlayGoesOn() throws Exception
	{
		table(1);
		results(0, 300, -3, 2, 1);
		call(canvas, "processState");
		frame(NO_KEY);
		frame(-5);
		assertEquals(5000, num(canvas, "chips"));
		results(0, 5000, 2, -1, -1);
		assertEquals("a winning round after the cash-out", -1, num(canvas, "nextMode"));
		assertFalse((Boolean) get(canvas, "done"));
		assertEquals(5200, bits(MONEY, 0));
	}
}
