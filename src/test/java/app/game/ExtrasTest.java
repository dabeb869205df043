package app.game;

import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.*;
import org.junit.runners.MethodSorters;

/**
 * The table's extras: the morale meter (morale, 0..22), the rub (搓牌) it pays for, key 0 (the
 * landlord's cards) and * (the turned view). Rules run on bare models and on a separate GameCanvas whose host
 * is the live engine while the main menu shows (as CanvasRulesTest does); the play… tests share one live game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExtrasTest
{
	private static final int NONE = GameHarness.NO_KEY;
	private static final long ALL = (1L << 54) - 1;
	private static GameHarness game;
	private static Object engine;
	private static Class<?> canvasType, engineType, screenType;
	private static Random realRandom;

	/** The game's random source, except that the call from GameCanvas.processTurn (the rub's roll) rolls roll. */
	private static final class Roll extends Random
	{
		private final int roll;
		Roll(int roll) { this.roll = roll; }
		@Override public int nextInt() { return new Throwable().getStackTrace()[2].getMethodName().equals("processTurn") ? roll - 1 : realRandom.nextInt(); }
	}

	@BeforeClass
	public static void boot() throws Exception
	{
		game = GameHarness.boot();
		engine = game.engine();
		canvasType = game.type("app.game.GameCanvas");
		engineType = game.type("app.game.GameEngine");
		screenType = game.type("com.dralatec.game.GameScreen");
		realRandom = (Random) get(screenType, "random");
	}

	@After
	public void restore() throws Exception { sets(screenType, "random", realRandom); sets(engineType, "variant", 1, "gameMode", 0); }

	private static Object call(Object t, String m, Object... a) throws Exception { return GameHarness.call(t, m, a); }
	private static Object get(Object t, String f) throws Exception { return GameHarness.get(t, f); }
	private static int num(Object t, String f) throws Exception { return ((Number) get(t, f)).intValue(); }
	private static boolean yes(Object t, String f) throws Exception { return (Boolean) get(t, f); }
	private static long[] masks(Object m) throws Exception { return (long[]) get(m, "handMasks"); }
	private static byte[] buffer(Object m) throws Exception { return (byte[]) get(m, "cardCodes"); }
	private static String popup() throws Exception { return yes(engine, "popupOpen") ? (String) get(engine, "popupText") : null; }
	// keys: ticks of seat 0's turn, a key each; sets: name, value pairs; show: fields to compare at once.
	private static void keys(Object c, int... keys) throws Exception { for (int k : keys) call(c, "processTurn", k); }
	private static Object sets(Object t, Object... p) throws Exception { for (int i = 0; i < p.length; i += 2) GameHarness.set(t, (String) p[i], p[i + 1]); return t; }
	private static String show(Object t, String... f) throws Exception { String s = ""; for (String x : f) s += " " + get(t, x); return s.trim(); }
	/** Cards from (nibble, suit bits) pairs, as PokerTableTest writes them. */
	private static long cards(int... nb) { long c = 0; for (int i = 0; i < nb.length; i += 2) c |= (long) nb[i + 1] << 4 * nb[i]; return c; }
	/** A PokerTable slot's card bit; the rub's rank index of a bit (rankNames: 0 big joker, 1 small, 2 the 2 … 14 the 3). */
	private static int bitOf(byte b) { return (b & 7) == 4 ? 52 : (b & 7) == 5 ? 53 : ((b >> 3 & 15) - 1) * 4 + (b & 3); }
	private static int rankIndex(int bit) { return bit == 53 ? 0 : bit == 52 ? 1 : 14 - bit / 4; }

	/** A separate table on the live engine, the main menu showing (popups and menus closed); seat 0 to act. */
	private Object table(int variant) throws Exception
	{
		if (game.scene() != 4) game.requestScene(4);
		sets(engineType, "variant", variant);
		sets(engine, "popupOpen", false, "menuOpen", false);
		return sets(canvasType.getConstructor(engineType).newInstance(engine), "showHelp", false, "currentPlayer", 0, "turnPhase", 0);
	}

	/** A model (a new one of the class named, or the one given) dealt, the bottom cards given to seat 0, slots filled. */
	private Object deal(Object m) throws Exception
	{
		if (m instanceof String) m = game.type("app.game." + m).getConstructor().newInstance();
		call(m, "resetRound");
		call(m, "deal", 0);
		if (m.getClass().getSimpleName().equals("Table")) { call(sets(m, "landlord", 0), "assignBottomCards"); return m; }
		long[] h = masks(m);
		h[0] |= ALL & ~(h[0] | h[1] | h[2]);
		call(m, "buildCardCodes");
		return m;
	}

	/** A rank index the rub offers (getIncompleteRanks), picked at random. */
	private static int takable(Object m, Random pick) throws Exception { int r = pick.nextInt(15); return ((boolean[]) call(m, "getIncompleteRanks"))[r] ? r : takable(m, pick); }

	@Test
	public void fullMeterArmsKeyThreeWhoseRubIsCountedAndLevelledInCareerPlay() throws Exception
	{
		Object c = table(1), m = deal(get(c, "model"));
		long[] h = masks(m);
		// Seat 0 takes all four 3s (giving back its highest cards): the 3 (index 14) cannot be rubbed.
		for (h[1] &= ~0xFL, h[2] &= ~0xFL, h[0] |= 0xF; Long.bitCount(h[0]) > 20; h[0] &= ~Long.highestOneBit(h[0])) h[1] |= Long.highestOneBit(h[0]);
		call(m, "buildCardCodes");
		Graphics g = Image.createImage(240, 320).getGraphics();
		for (int meter = 21; meter <= 22; meter++)
		{
			call(sets(c, "morale", meter), "drawPowerMeter", g, true);
			keys(c, 51, NONE);
			assertEquals("meter " + meter, meter == 22 ? "true 3 0 1" : "false 0 21 0", show(c, "rubbing", "meterState", "morale", "rubStep"));
		}
		assertArrayEquals((boolean[]) call(m, "getIncompleteRanks"), (boolean[]) get(c, "selectable"));
		keys(c, -3, -5);
		assertEquals("left wraps to the 3, refused", "14 1 不能选择这张牌", show(c, "rubCursor", "rubStep") + " " + popup());
		sets(engine, "popupOpen", false);
		// In play mode 1 a rub (step 22) is counted and saved (bytes 16-19); two at level 0 raise the level
		// (byte 20), never past the top (9); a quick game counts none.
		call(screenType, "writeSaveInt", 7, 260, 0);
		for (int[] s : new int[][] { { 1, 0, 1, 1, 0, 1 }, { 1, 1, 0, 1, 1, 0 }, { 1, 9, 3, 9, 3, 0 }, { 0, 0, 0, 0, 0, 0 } }) // mode, level, count; after; level-up
		{
			sets(engineType, "gameMode", s[0]);
			sets(c, "rubbing", true, "meterState", 3, "rubLevel", (byte) s[1], "rubCount", s[2], "rubStep", 21, "handCursor", 4, "rubCursor", takable(m, new Random(s[2])), "levelUpPending", false);
			keys(c, NONE);
			assertEquals(s[3] + " " + s[4] + " " + (s[5] == 1), show(c, "rubLevel", "rubCount", "levelUpPending"));
			if (s[0] == 1 && s[1] < 9) assertEquals(s[3] + " " + s[4], call(screenType, "readSaveByte", 321) + " " + call(screenType, "readSaveInt", 260, 0));
		}
		// Once the rub is over, the level-up notice shows and waits for 5.
		keys(sets(c, "levelUpPending", true, "rubLevel", (byte) 1, "rubbing", false), NONE);
		assertEquals("搓牌等级提升为 2.半生不熟", get(engine, "popupTitle") + " " + popup());
		keys(c, -5, NONE);
		assertEquals("closed", "null false", popup() + " " + get(c, "levelUpPending"));
	}

	@Test
	public void keyZeroShowsTheLandlordsCardsOnlyWhenShownAndNotToTheLandlord() throws Exception
	{
		Object c = table(1);
		String[] answers = { "无需查看自己 0", "地主未亮牌 0", "地主明牌 1" }; // the text and the dialog kind (1 shows the cards)
		for (int i = 0; i < 3; i++)
		{
			sets(engine, "popupOpen", false);
			sets(get(c, "model"), "landlord", i == 0 ? 0 : 2);
			keys(sets(c, "cardsShown", i == 2), 48);
			assertEquals(answers[i], popup() + " " + get(engine, "popupKind"));
		}
		keys(c, -5);
		assertEquals("only 0 closes it", "地主明牌", popup());
		keys(c, 48);
		assertEquals("0 closes it and opens nothing else", null, popup());
	}

	@Test
	public void modelRubTurnsTheSlotIntoTheChosenRankOrOnAMissIntoAnotherKeepingEveryCardOnce() throws Exception
	{
		Random pick = new Random(9);
		for (int trial = 0; trial < 60; trial++)
		{
			boolean hit = trial % 2 == 0;
			// Three seats (PokerTable): one bit a card; all 54 are held once the bottom cards went to seat 0.
			Object m = deal("PokerTable");
			long[] h = masks(m), before = h.clone();
			int slot = pick.nextInt(20), old = bitOf(buffer(m)[slot]), rank = takable(m, pick);
			call(m, "rubCard", slot, rank, hit);
			int now = bitOf(buffer(m)[slot]);
			String what = "trial " + trial + (hit ? ", a hit" : ", a miss");
			assertEquals(what + ": only the slot's card changed, to one seat 0 did not hold", (before[0] & ~(1L << old) | 1L << now) + " 0", h[0] + " " + (before[0] >> now & 1));
			assertEquals(what, hit, rankIndex(now) == rank);
			assertEquals(what, ALL, h[0] | h[1] | h[2]);
			for (int s = 0; s < 3; s++) assertEquals(what, Long.bitCount(before[s]), Long.bitCount(h[s]));
			// Four seats (Table): two bits a suit, one per deck; both copies of every card held by seats 0-3.
			int[][] t = (int[][]) get(m = deal("Table"), "hands");
			int[] was = t[0].clone();
			byte b = buffer(m)[slot = pick.nextInt(33)];
			rank = takable(m, pick);
			call(m, "rubCard", slot, rank, hit);
			int r0 = (b >> 3 & 15) - 1, r1 = (buffer(m)[slot] >> 3 & 15) - 1, bit = buffer(m)[slot] & 7;
			assertEquals(what + ", a card seat 0 did not hold", 0, was[r1] >> bit & 1);
			was[r0] &= ~(1 << (b & 7));
			was[r1] |= 1 << bit;
			assertArrayEquals(what, was, t[0]);
			assertEquals(what, hit, (r1 == 13 ? (bit >= 2 ? 0 : 1) : 14 - r1) == rank);
			for (int r = 0; r < 14; r++)
				for (int suit = 0, copies = 0; suit < (r == 13 ? 2 : 4); suit++, copies = 0)
				{
					for (int s = 0; s < 4; s++) copies += Integer.bitCount(t[s][r] >> 2 * suit & 3);
					assertEquals(what + ": copies of rank " + r + " suit " + suit, 2, copies);
				}
		}
	}

	@Test
	public void moraleGrowsByHandTypeForEverySeatWithinZeroAndTwentyTwo() throws Exception
	{
		Object c = table(1), m = get(c, "model");
		// singles 3, 2, jokers; pairs 5, 2; triple, with one, with a pair; straight; three pairs; planes
		// of two and three; planes with singles, with pairs; four with two, with two pairs; bomb; rocket
		long[] plays = { cards(0, 1), cards(12, 8), cards(13, 1), cards(13, 2), cards(2, 5), cards(12, 3), cards(6, 0xB),
				cards(4, 0xB, 0, 1), cards(4, 7, 1, 0xA), cards(0, 1, 1, 2, 2, 1, 3, 4, 4, 8), cards(1, 3, 2, 3, 3, 3),
				cards(3, 7, 4, 7), cards(0, 7, 1, 7, 2, 7), cards(0, 7, 1, 7, 5, 1, 9, 1), cards(0, 7, 1, 7, 5, 3, 9, 3),
				cards(2, 0xF, 0, 1, 6, 1), cards(2, 0xF, 0, 3, 6, 3), cards(2, 0xF), cards(13, 3) };
		int[] gains = { 0, 0, 5, 5, 0, 5, 6, 6, 6, 0, 8, 0, 8, 10, 10, 10, 10, 16, 20 };
		int[] effects = { -1, -1, 1, 1, -1, 2, 8, 8, 8, 8, 8, -1, 8, 6, 6, 50, 50, 100, 101 };
		for (int i = 0; i < plays.length; i++)
		{
			// Seat 0 lifts it from a hand one card larger, plays it (5: 3) and it resolves: meter, effect, mode 15.
			long[] h = masks(m), pending = (long[]) get(m, "pendingMasks");
			h[0] = plays[i] | Long.lowestOneBit(ALL & ~plays[i]);
			pending[1] = pending[2] = 0;
			call(m, "buildCardCodes");
			byte[] b = buffer(m);
			for (int k = 0; k < b.length; k++) if (b[k] != 0 && (plays[i] >> bitOf(b[k]) & 1) != 0) b[k] |= (byte) 0x80;
			keys(sets(c, "currentPlayer", 0, "turnPhase", 0, "nextMode", -1, "morale", 0), -5);
			String play = Long.toHexString(plays[i]), effect = effects[i] == -1 ? "-1 -1" : effects[i] + " 15";
			keys(c, NONE);
			assertEquals(play, Math.min(22, 3 + gains[i]) + " " + effect, show(c, "morale", "effectType", "nextMode"));
		}
		// A computer seat's bomb fills the meter as well, up to 22; nothing takes it below 0.
		sets(((Object[]) get(m, "seats"))[2], "played", cards(5, 0xF));
		keys(sets(c, "currentPlayer", 2, "turnPhase", 1, "morale", 20), NONE);
		assertEquals(22, num(c, "morale"));
		call(c, "addMorale", -25);
		assertEquals(0, num(c, "morale"));
	}

	/** The live quick game with seat 0 to act in mode 7, nothing open and no mode queued (an effect's 15); started on first use. */
	private static Object ourTurn() throws Exception
	{
		if (game.scene() != 2)
		{
			sets(engine, "menuIndex", 0);
			game.press(-5);
			game.playUntil(7, 60000);
		}
		return game.awaitOurTurn();
	}

	@Test
	public void playFillsTheMeterAndRubsTheCardUnderTheCursor() throws Exception
	{
		// A real play (hint, then play: 3 and its type's gain) fills a meter left 3 short by earlier plays.
		Object c = ourTurn(), m = get(c, "model");
		for (boolean lifted = false; !lifted; game.press(-5))
		{
			sets(ourTurn(), "morale", 19);
			game.press(-7);
			for (byte b : buffer(m)) lifted |= b < 0;
		}
		assertEquals(22, num(c, "morale"));
		for (boolean hit : new boolean[] { true, false })
		{
			ourTurn();
			if (!hit) sets(c, "morale", 22); // full again, as strong plays would make it
			game.frames(2);
			assertEquals("the full meter arms key 3", 1, num(c, "meterState"));
			long before = masks(m)[0];
			int old = bitOf(buffer(m)[num(c, "handCursor")]);
			game.press(51);
			assertEquals("rubbing, the meter spent, ranks offered", "true 0 1", show(c, "rubbing", "morale", "rubStep"));
			// A rank seat 0 can take, other than the card's: rightwards the first time, leftwards (wrapping) the second.
			boolean[] flags = (boolean[]) get(c, "selectable");
			int step = hit ? 1 : -1, rank = hit ? 1 : 14;
			while (!flags[rank] || rank == rankIndex(old)) rank += step;
			for (int k = hit ? 0 : 15; k != rank; k += step) game.press(hit ? -4 : -3);
			// The roll (1..100, a hit when at most 55 + 5 per level) is forced: 1 hits, 100 misses.
			sets(screenType, "random", new Roll(hit ? 1 : 100));
			game.press(-5);
			boolean missed = false;
			for (long end = System.currentTimeMillis() + 20000; yes(c, "rubbing") && System.currentTimeMillis() < end; Thread.sleep(5))
				missed |= "搓牌失手了！".equals(popup());
			assertFalse("the rub ended", yes(c, "rubbing"));
			sets(screenType, "random", realRandom);
			int now = bitOf(buffer(m)[num(c, "handCursor")]);
			assertEquals("the cursor's card, and only it, changed", (before & ~(1L << old) | 1L << now) + " true", masks(m)[0] + " " + (now != old));
			assertEquals("to the rank, or on a miss (said) another", hit + " " + !hit, (rankIndex(now) == rank) + " " + missed);
			assertEquals("over, the meter empty", "0 0", show(c, "meterState", "morale"));
		}
	}

	@Test
	public void playStarTurnsTheViewOncePerPressLoadingThePortraitsAnimations() throws Exception
	{
		byte[][] frames = (byte[][]) get(ourTurn(), "leftPartImages");
		byte[] mark = frames[0] = new byte[0];
		// Held for some 8 frames, * turns the view once (sampled every 5 ms), loading the portraits' animations.
		game.display().keyPressed(42);
		String seen = "";
		for (long end = System.currentTimeMillis() + 600; System.currentTimeMillis() < end; Thread.sleep(5))
			if (!seen.endsWith(" " + get(engineType, "wideLayout"))) seen += " " + get(engineType, "wideLayout");
		game.display().keyReleased(42);
		game.frames(3);
		assertEquals("held, it turns once", " false true true", seen + " " + get(engineType, "wideLayout"));
		assertNotSame("refreshPanels reloaded the animations", mark, frames[0]);
		frames[0] = mark;
		game.press(42);
		game.frames(2);
		assertFalse("and back", yes(engineType, "wideLayout"));
		assertSame("turning back loads nothing", mark, frames[0]);
	}
}
