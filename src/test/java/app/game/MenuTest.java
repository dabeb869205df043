package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The in-game menu and its confirmation, help and settings from the table and the main menu, the
 * settings kept across a restart, pause and resume, and quitting. One boot; the tests run in name
 * order because the last one ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
	private static final String[] QUICK_MENU = { "继续游戏", "游戏设置", "游戏帮助", "回主菜单", "退出游戏" };
	private static final String QUESTION = "当前牌局将不被保存，是否继续？";
	private static GameHarness game;

	@BeforeClass
	public static void boot() throws Exception { game = GameHarness.boot(); }

	private static Object get(Object t, String f) throws Exception { return GameHarness.get(t, f); }
	private static void set(Object t, String f, Object v) throws Exception { GameHarness.set(t, f, v); }
	private static Object call(Object t, String m, Object... a) throws Exception { return GameHarness.call(t, m, a); }
	private static int num(Object t, String f) throws Exception { return ((Integer) get(t, f)).intValue(); }
	private static boolean flag(Object t, String f) throws Exception { return ((Boolean) get(t, f)).booleanValue(); }
	private static Class<?> engineType() throws Exception { return game.type("app.game.GameEngine"); }
	private static Class<?> screenType() throws Exception { return game.type("com.dralatec.game.GameScreen"); }
	private static int saveByte1() throws Exception { return ((Byte) call(screenType(), "readSaveByte", 16)).intValue(); }
	private static void keys(int... keys) throws Exception { for (int k : keys) game.press(k); }

	private static void waitFor(String what, Callable<Boolean> done) throws Exception
	{
		for (long end = System.currentTimeMillis() + 5000; !done.call().booleanValue(); Thread.sleep(20))
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
	}
	private static void waitMode(final int mode) throws Exception { waitFor("mode " + mode, () -> game.mode() == mode); }
	private static void waitScene(final int scene) throws Exception { waitFor("scene " + scene, () -> game.scene() == scene); }
	/** The table reaches the mode and the engine's menu there has been on screen a frame, so its keys count. */
	private static void waitMenu(int mode) throws Exception { waitMode(mode); waitFor("the menu", () -> flag(engineType(), "dialogReady")); }

	/** Pauses the live game as the device does, and lets a frame already under way finish. */
	private static void pause() throws Exception { MIDletBridge.getMIDletAccess(game.midlet).pauseApp(); Thread.sleep(150); }

	/** The in-game menu is open over the live table, in scene 2. */
	private static void assertInGameMenu(Object engine) throws Exception
	{
		waitMenu(8); assertEquals(2, game.scene());
		assertTrue("the in-game menu is open", flag(engine, "menuOpen"));
		assertArrayEquals(QUICK_MENU, (String[]) get(engine, "menuEntries"));
	}

	// ---- 1. the in-game menu during play, by keys ----

	@Test
	public void a_inGameMenuContinuesOpensSettingsAndHelpAndLeavesForTheMainMenuAfterAsking() throws Exception
	{
		game.requestScene(4);
		game.press(-5); assertEquals("quick game", 0, get(engineType(), "gameMode"));
		game.playUntil(7, 120000);
		game.awaitOurTurn();
		final Object engine = game.engine(), canvas = get(engine, "canvas");
		game.press(-6); assertInGameMenu(engine);
		assertEquals(0, num(engine, "menuSelected"));
		game.press(-5); waitMode(7);
		assertFalse("continue closes the menu", flag(engine, "menuOpen"));
		// Settings from the table: hints off, then back to the menu over the same table.
		game.press(-6); assertInGameMenu(engine);
		game.press(-2);
		assertEquals(1, num(engine, "menuSelected"));
		game.press(-5); waitScene(6);
		game.press(-5);
		assertFalse("hints switched off", (Boolean) get(engineType(), "hintsEnabled"));
		game.press(-7); assertInGameMenu(engine);
		assertSame(canvas, get(engine, "canvas"));
		// Help from the table, and back to the menu.
		keys(-2, -2, -5); waitScene(5);
		game.press(-5); assertInGameMenu(engine);
		// The right soft key continues; with hints off the hint key only says so.
		game.press(-7); waitMode(7);
		assertFalse(flag(engine, "menuOpen"));
		game.press(-7);
		assertTrue(flag(engine, "popupOpen"));
		assertEquals("提示未开启！", get(engine, "popupText"));
		set(engineType(), "hintsEnabled", Boolean.TRUE);
		waitFor("the toast to close", () -> !flag(engine, "popupOpen"));
		// 回主菜单 asks first; 取消 goes back to the menu, the table kept.
		game.press(-6); assertInGameMenu(engine);
		keys(-2, -2, -2);
		assertEquals("回主菜单", ((String[]) get(engine, "menuEntries"))[num(engine, "menuSelected")]);
		game.press(-5); waitMenu(25);
		assertTrue(flag(engine, "menuOpen")); assertEquals(QUESTION, get(engine, "menuTitle"));
		assertArrayEquals(new String[] { "确定", "取消" }, (String[]) get(engine, "menuEntries"));
		keys(-2, -5); assertInGameMenu(engine);
		// Again, and 确定 leaves for the main menu with no table.
		keys(-2, -2, -2, -5); waitMenu(25);
		game.press(-5); waitScene(4);
		assertNull(get(engine, "canvas"));
		assertFalse(flag(engine, "menuOpen"));
	}

	// ---- 2. entries to actions in both menu sizes, and the confirmation's outcomes ----

	/** A separate table whose host is the live engine (the live game paused, so no frame runs meanwhile). */
	private static Object table() throws Exception
	{
		Object canvas = game.type("app.game.GameCanvas").getConstructor(engineType()).newInstance(game.engine());
		set(canvas, "nextMode", -1); // its own setup (mode 1), which the engine would run
		return canvas;
	}

	/** A frame of the separate table with a key, drawn off-screen. */
	private static void frame(Object canvas, int key) throws Exception
	{
		Graphics g = Image.createImage(240, 320).getGraphics();
		set(screenType(), "graphics", g); set(screenType(), "lastKey", key);
		call(canvas, "paintScene", g);
		set(screenType(), "lastKey", GameHarness.NO_KEY);
	}

	/** What entry i of the in-game menu does: a queued mode (confirm with its pendingAction for 25) or a requested scene. */
	private static String action(int i) throws Exception
	{
		set(engineType(), "requestedScene", -1);
		Object canvas = table(); call(canvas, "handleKeyAction", i);
		int next = num(canvas, "nextMode"), scene = num(engineType(), "requestedScene");
		set(engineType(), "requestedScene", -1);
		return next == 25 ? "confirm " + num(canvas, "pendingAction") : next >= 0 ? "mode " + next : scene >= 0 ? "scene " + scene : "none";
	}

	@Test
	public void b_eachMenuEntryDoesWhatItsLabelSaysInBothMenuSizes() throws Exception
	{
		game.requestScene(4);
		Object engine = game.engine();
		pause();
		try
		{
			Map<String, String> expected = new HashMap<String, String>();
			String[] labels = { "继续游戏", "mode 7", "游戏设置", "scene 6", "游戏帮助", "scene 5", "场景地图", "confirm 1", "回主菜单", "confirm 2", "退出游戏", "confirm 3", "排行榜", "mode 21" };
			for (int i = 0; i < labels.length; i += 2) expected.put(labels[i], labels[i + 1]);
			String[][] menus = { QUICK_MENU, { "继续游戏", "游戏设置", "场景地图", "游戏帮助", "回主菜单", "退出游戏" }, { "继续游戏", "游戏设置", "排行榜", "游戏帮助", "回主菜单", "退出游戏" } };
			for (int playMode = 0; playMode < 3; playMode++)
			{
				set(engineType(), "gameMode", playMode);
				call(engine, "showScreen", 6, 0);
				String[] entries = (String[]) get(engine, "menuEntries");
				assertArrayEquals("play mode " + playMode, menus[playMode], entries);
				for (int i = 0; i < entries.length; i++) assertEquals("play mode " + playMode + ", " + entries[i], expected.get(entries[i]), action(i));
				assertEquals("no entry past the last", "none", action(entries.length));
			}
			// From the menu (mode 8) to the confirmation: select on 确定 runs the queued action, on 取消 goes back.
			int[][] cases = { { 1, 2, 0 }, { 1, 2, 1 }, { 2, 4, 0 } }; // play mode, menu entry, confirmation entry
			String[] outcomes = { "venue map 39", "back to mode 8", "scene 4" };
			for (int k = 0; k < cases.length; k++)
			{
				int[] c = cases[k];
				set(engineType(), "gameMode", c[0]);
				Object canvas = table();
				call(canvas, "setPendingState", 8, false, false); call(canvas, "processState");
				call(canvas, "handleKeyAction", c[1]); call(canvas, "processState");
				assertTrue(flag(engine, "menuOpen")); assertEquals(QUESTION, get(engine, "menuTitle"));
				set(engine, "menuSelected", c[2]);
				frame(canvas, -5);
				assertFalse("select closes the confirmation", flag(engine, "menuOpen"));
				frame(canvas, GameHarness.NO_KEY);
				int next = num(canvas, "nextMode"), scene = num(engineType(), "requestedScene");
				assertEquals(outcomes[k], next == 39 ? "venue map 39" : next == 8 ? "back to mode 8" : "scene " + scene);
				assertEquals("the queued action is spent", 0, num(canvas, "pendingAction"));
				set(engineType(), "requestedScene", -1);
			}
		}
		finally { set(engineType(), "gameMode", 0); call(engine, "closeMenu"); set(engineType(), "confirmed", Boolean.FALSE); game.press(-6); }
		assertEquals(4, game.scene());
	}

	// ---- 3. settings from the main menu, kept across a restart; help from the main menu ----

	private static boolean settingOn(String f) throws Exception { return f.equals("volume") ? num(screenType(), "volume") != 0 : flag(engineType(), f); }

	/** Opens settings from the main menu, selects each entry whose value is not `on` (which must switch it) and leaves. */
	private static void settings(boolean on) throws Exception
	{
		game.requestScene(4);
		keys(-2, -2, -2, -2, -2, -2, -5); waitScene(6);
		String[] fields = { "hintsEnabled", "showClock", "volume" };
		for (int i = 0; i < 3; i++)
		{
			if (settingOn(fields[i]) != on) game.press(-5);
			assertEquals(fields[i], on, settingOn(fields[i]));
			game.press(-2);
		}
		assertEquals("save byte 1", on ? 0 : 7, saveByte1());
		game.press(-7); waitScene(4);
	}

	@Test
	public void c_settingsSwitchHintsClockAndSoundIntoTheSaveAndARestartReadsThemBack() throws Exception
	{
		settings(false);
		// The values a fresh start has: only the save can bring the settings back.
		set(engineType(), "hintsEnabled", Boolean.TRUE); set(engineType(), "showClock", Boolean.TRUE); set(screenType(), "volume", 80);
		game = game.restart();
		assertFalse(flag(engineType(), "hintsEnabled")); assertFalse(flag(engineType(), "showClock"));
		assertEquals(0, num(screenType(), "volume")); assertEquals(7, saveByte1());
		settings(true);
		// Help from the main menu goes back to the main menu.
		keys(-2, -2, -2, -2, -2, -5); waitScene(5);
		game.press(-5); waitScene(4);
	}

	// ---- 4. pause and resume ----

	@Test
	public void d_pauseStopsTheFramesAndOnlyTheLeftSoftKeyResumes() throws Exception
	{
		game.requestScene(4);
		final Object screen = game.screen(), engine = game.engine();
		pause();
		assertTrue((Boolean) get(screenType(), "paused"));
		call(engine, "showToast", "x", 3);
		Object frame = get(screen, "frameCounter");
		Thread.sleep(500);
		assertEquals("no frames while paused", frame, get(screen, "frameCounter"));
		assertTrue("the engine does not step: the 3-frame toast stays", flag(engine, "popupOpen"));
		game.display().keyPressed(-5); game.display().keyReleased(-5);
		waitFor("the key to be dropped", () -> num(screenType(), "pressedKey") == GameHarness.NO_KEY);
		Thread.sleep(300);
		assertTrue("select does not resume", (Boolean) get(screenType(), "paused"));
		assertEquals(frame, get(screen, "frameCounter"));
		game.press(-6);
		assertFalse((Boolean) get(screenType(), "paused"));
		waitFor("the toast to close", () -> !flag(engine, "popupOpen"));
		assertEquals("the resume key is not passed on to the menu", 4, game.scene());
		assertNull(get(engine, "canvas"));
	}

	// ---- 5. quitting ----

	@Test
	public void e_quitFromTheInGameMenuAndFromTheMainMenuEndsTheMidlet() throws Exception
	{
		// The quick game menu's 退出游戏, confirmed, on a separate table (the live game paused).
		game.requestScene(4);
		Object engine = game.engine();
		pause();
		Object canvas = table(); call(canvas, "handleKeyAction", 4); call(canvas, "processState");
		assertEquals(QUESTION, get(engine, "menuTitle"));
		frame(canvas, -5); frame(canvas, GameHarness.NO_KEY);
		assertEnded(game);
		// Started again, the main menu's last entry quits too.
		((org.microemu.app.Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		game = (GameHarness) call(GameHarness.class, "started", game.midlet);
		game.press(-1);
		assertEquals("up from the top reaches the last entry, 退出游戏", 8, num(game.engine(), "menuIndex"));
		game.press(-5);
		assertEnded(game);
	}

	private static void assertEnded(final GameHarness h) throws Exception
	{
		waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != h.midlet);
		assertNotSame(h.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
