package app.game;

import static app.game.GameHarness.call;
import static app.game.GameHarness.get;
import static app.game.GameHarness.set;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The career (play mode 1): one round played with keys from the main menu; the rules on a separate
 * GameCanvas whose host is the live engine, while the live game is paused on the main menu
 * (GameScreen.paused: no step, no keys read), with the save record put back after each test.
 */
public class CareerTest
{
	private static final int NO_KEY = GameHarness.NO_KEY;
	/** Save record places: saved flag, money and seats per play mode; venue flags; highest venue. */
	private static final int FLAG = 33, MONEY = 4 << 4 | 4, VARIANT = 12 << 4 | 1, VENUES = 337, TOP_VENUE = 385;
	private static final int[][] THRESHOLDS = { { 40000, 200000, 500000 }, { 50000, 300000, 800000 } };

	private static GameHarness game;
	private Class<?> canvasType, engineType, screenType;
	private Object engine, canvas, model;
	private byte[] savedRecord;
	private Graphics g;

	@BeforeClass
	public static void boot() throws Exception { game = GameHarness.boot(); }

	private static int num(Object t, String f) throws Exception { return ((Integer) get(t, f)).intValue(); }
	private static int[] ints(Object t, String f) throws Exception { return (int[]) get(t, f); }
	private int savedInt(int place, int index) throws Exception { return ((Integer) call(screenType, "readSaveInt", place, index)).intValue(); }
	private void writeSavedInt(int value, int place, int index) throws Exception { call(screenType, "writeSaveInt", value, place, index); }
	private int saveByte(int place) throws Exception { return ((Byte) call(screenType, "readSaveByte", place)).intValue(); }

	/** Asserts fields of target: a field's name, its expected value, the next name, and so on. */
	private static void expect(String at, Object target, Object... fieldsAndValues) throws Exception
	{
		for (int i = 0; i < fieldsAndValues.length; i += 2)
			assertEquals(at + ": " + fieldsAndValues[i], fieldsAndValues[i + 1], get(target, (String) fieldsAndValues[i]));
	}

	private void types() throws Exception
	{
		canvasType = game.type("app.game.GameCanvas");
		engineType = game.type("app.game.GameEngine");
		screenType = game.type("com.dralatec.game.GameScreen");
		engine = game.engine();
	}

	private Object waitMode(int target) throws Exception
	{
		for (long end = System.currentTimeMillis() + 5000; game.mode() != target && System.currentTimeMillis() < end;) game.frames(1);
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
		expect("a new career on the venue map", engineType, "scene", 2, "gameMode", 1);
		expect("a new career", table, "chips", 5000, "selectedVenue", 0);
		// Doublings (robs, bombs, spring) have cost seat 0 96 points in a round: more money keeps it in play.
		set(table, "chips", 30000);
		game.press(-5);
		game.playUntil(23, 300000);
		assertEquals("venue 0", 0, get(canvasType, "tableIndex"));
		int points = ((int[]) get(get(table, "model"), "scoreChanges"))[0];
		for (int i = 0; i < 40 && game.mode() == 23; i++) game.press(-5);
		assertTrue("the results lead on: mode " + game.mode() + ", points " + points, game.mode() != 23 && game.mode() != 36);
		int money = num(table, "chips");
		assertEquals("30000 plus seat 0's " + points + " points at 100", 30000 + points * 100, money);
		assertEquals("career saved", 1, savedInt(FLAG, 0));
		assertEquals("saved money", money, savedInt(MONEY, 0));
		assertEquals("saved seats", 1, savedInt(VARIANT, 0));
		game = game.restart();
		types();
		for (int i = 0; i < 4; i++) game.press(-2);
		game.press(-5);
		table = waitMode(39);
		expect("continued", engineType, "gameMode", 1, "variant", 1);
		expect("continued", table, "chips", money);
	}

	/** A fresh career table of the given seat variant; the first in a test pauses the live loop. */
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
		call(engine, "closePopup");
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
		call(engine, "closePopup");
		set(engineType, "variant", 1);
		set(screenType, "paused", false);
		canvas = null;
	}

	private void enter(int mode) throws Exception { call(canvas, "setPendingState", mode, true, false); call(canvas, "processState"); }

	/** A frame per key as the engine runs it: the step, then the paint, which reads the key. */
	private void frame(int... keys) throws Exception
	{
		for (int key : keys)
		{
			call(canvas, "processState");
			set(screenType, "graphics", g);
			set(screenType, "lastKey", key);
			call(canvas, "paintScene", g);
			set(screenType, "lastKey", NO_KEY);
		}
	}

	/** The results (mode 23) at a venue after a round from money, until they wait for a key or leave. */
	private void results(int venue, int money, int... points) throws Exception
	{
		set(canvasType, "tableIndex", venue);
		set(canvas, "chips", money);
		System.arraycopy(points, 0, ints(model, "scoreChanges"), 0, points.length);
		enter(23);
		set(canvas, "modeTick", 0);
		for (int i = 0; i < 60 && num(canvas, "resultsPhase") < 2 && num(canvas, "nextMode") < 0; i++) frame(NO_KEY);
	}

	@Test
	public void venuesUnlockOnceEachWhenTheMoneyFirstReachesTheirThresholds() throws Exception
	{
		// The map's setup (mode 39), for three seats and for four.
		for (int variant = 1; variant <= 2; variant++)
		{
			table(variant);
			for (int v = 0; v < 3; v++) writeSavedInt(0, VENUES, v);
			call(screenType, "writeSaveByte", (byte) 0, TOP_VENUE);
			boolean[] unlocked = (boolean[]) get(canvas, "unlocked");
			for (int venue = 1; venue <= 3; venue++)
			{
				String at = variant + " variant, venue " + venue;
				set(canvas, "chips", THRESHOLDS[variant - 1][venue - 1] - 1);
				enter(39);
				assertFalse(at + " one short", unlocked[venue - 1]);
				expect(at + " one short", canvas, "venueUnlocked", false, "selectedVenue", 0);
				set(canvas, "chips", THRESHOLDS[variant - 1][venue - 1]);
				enter(39);
				assertArrayEquals(at + " reached", new boolean[] { true, venue > 1, venue > 2 }, unlocked);
				expect(at + " shown and picked on the map", canvas, "venueUnlocked", true, "selectedVenue", venue);
				assertEquals(at + " saved", 1, savedInt(VENUES, venue - 1));
				assertEquals(at + " highest venue saved", venue, saveByte(TOP_VENUE));
				enter(39);
				expect(at + " not unlocked twice", canvas, "venueUnlocked", false, "selectedVenue", 0);
			}
		}
		// Money past every threshold: one venue a visit, the lowest first; the highest saved stays.
		table(1);
		call(screenType, "writeSaveByte", (byte) 3, TOP_VENUE);
		set(canvas, "chips", 600000);
		for (int venue = 1; venue <= 3; venue++)
		{
			enter(39);
			assertArrayEquals(new boolean[] { true, venue > 1, venue > 2 }, (boolean[]) get(canvas, "unlocked"));
			assertEquals(3, saveByte(TOP_VENUE));
		}
		// The results: 39000 + 2 points at venue 2 (500 a point) make 40000 and open the map.
		table(1);
		results(2, 39000, 2, -1, -1);
		expect("40000 reached", canvas, "nextMode", 39, "chips", 40000);
		call(canvas, "processState");
		assertTrue("the map unlocks venue 1", ((boolean[]) get(canvas, "unlocked"))[0]);
		// 38000 + 1000 stays short, and venue 1 is open already: both wait on the results for a key.
		for (int money : new int[] { 38000, 45000 })
		{
			results(2, money, 2, -1, -1);
			expect(money + " stays on the results", canvas, "nextMode", -1, "resultsPhase", 2);
		}
	}

	@Test
	public void eachVenuePaysItsMoneyPerPointIntoTheCarriedAndSavedMoney() throws Exception
	{
		int[] perPoint = { 100, 200, 500, 1000 };
		for (int venue = 0; venue < 4; venue++)
		{
			String at = "venue " + venue;
			int inc = perPoint[venue];
			table(1);
			writeSavedInt(0, FLAG, 0);
			results(venue, 10000, 2, -1, -1);
			assertArrayEquals(at + " counted", new int[] { 2 * inc, -inc, -inc }, ints(canvas, "bets"));
			assertEquals(at + " saved", 1, savedInt(FLAG, 0));
			assertEquals(at + " saved money", 10000 + 2 * inc, savedInt(MONEY, 0));
			frame(-5);
			expect(at + " carried into the next round", canvas, "nextMode", 17, "chips", 10000 + 2 * inc);
		}
	}

	private void move(int key, int venue) throws Exception
	{
		frame(key);
		assertEquals("key " + key, venue, num(canvas, "selectedVenue"));
	}

	@Test
	public void theMapMovesBetweenVenuesRefusesALockedOneAndEntersAnOpenOne() throws Exception
	{
		table(1);
		set(canvas, "chips", 5000);
		enter(39);
		move(-4, 1);
		frame(-5);
		expect("venue 1 is locked", engine, "popupOpen", true, "popupText", "场景未解锁！");
		frame(NO_KEY);
		expect("stays on the map", canvas, "mode", 39, "nextMode", -1);
		// Three venues until the last is open: right from 2 wraps to 0, left from 0 to 2; then four.
		call(engine, "closePopup");
		move(-4, 2);
		move(-4, 0);
		move(-3, 2);
		((boolean[]) get(canvas, "unlocked"))[2] = true;
		move(-4, 3);
		frame(-5);
		expect("venue 3 is entered", canvas, "nextMode", 1);
		call(canvas, "processState");
		expect("the round is played at the chosen venue", canvasType, "tableIndex", 3);
		// Venue 0 is always open; the right soft key goes back to the main menu.
		enter(39);
		frame(-5);
		assertEquals(1, num(canvas, "nextMode"));
		enter(39);
		frame(-7);
		assertEquals(4, get(engineType, "requestedScene"));
	}

	@Test
	public void outOfMoneyIsNotSavedAndTheCashOutGivesFiveThousandAndPlaysOn() throws Exception
	{
		table(1);
		writeSavedInt(1, FLAG, 0);
		writeSavedInt(700, MONEY, 0);
		results(0, 300, -3, 2, 1);
		expect("300 - 3 x 100 leaves nothing", canvas, "bankrupt", true, "nextMode", 36, "chips", 0);
		assertEquals("the bust round is not saved", 700, savedInt(MONEY, 0));
		assertEquals("the saved career is over", 0, savedInt(FLAG, 0));
		frame(NO_KEY, NO_KEY, -4);
		expect("out of money", canvas, "mode", 36, "chips", 0);
		expect("waits for the cash-out key", engine, "popupText", "您已经输光了！", "popupOpen", true);
		frame(-5, NO_KEY, NO_KEY);
		expect("cashed out", engine, "popupText", "取现5K杀回牌桌！", "popupOpen", true);
		assertEquals("waits for the message", -1, num(canvas, "nextMode"));
		call(engine, "closePopup");
		frame(NO_KEY);
		assertEquals(1, num(canvas, "nextMode"));
		call(canvas, "processState");
		expect("back to play", canvas, "nextMode", 17, "chips", 5000);
	}

	@Test
	public void aWinAfterTheCashOutIsSavedAndPlayGoesOn() throws Exception
	{
		table(1);
		results(0, 300, -3, 2, 1);
		frame(NO_KEY, -5);
		results(0, 5000, 2, -1, -1);
		expect("a winning round after the cash-out", canvas, "nextMode", -1, "bankrupt", false);
	}
}
