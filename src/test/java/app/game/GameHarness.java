package app.game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots Gamelet in MicroEmulator, headless, as the README's start command does, and reaches the
 * game through the emulator: key presses in, state out by reflection. The game's classes live in
 * the emulator's MIDlet class loader, so they are named by string and reached through it.
 */
public final class GameHarness
{
	public static final int NO_KEY = 268435455;
	public final MIDlet midlet;
	public final ClassLoader loader;

	private GameHarness(MIDlet midlet)
	{
		this.midlet = midlet;
		this.loader = midlet.getClass().getClassLoader();
	}

	/** Starts the MIDlet and waits until the splash and the logo are over and the menu shows. */
	public static GameHarness boot() throws Exception
	{
		Headless.main(new String[] { "--resizableDevice", "240", "320", "com.dralatec.game.Gamelet" });
		return started(null);
	}

	/**
	 * Quits this MIDlet from the main menu's last entry and starts it again in the same emulator,
	 * whose record stores stay, as a person restarts the program.
	 */
	public GameHarness restart() throws Exception
	{
		requestScene(4);
		press(-1);
		press(-5);
		long end = System.currentTimeMillis() + 10000;
		while (MIDletBridge.getCurrentMIDlet() == midlet && System.currentTimeMillis() < end) Thread.sleep(50);
		((org.microemu.app.Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		return started(midlet);
	}

	/** Asks the engine for a scene and waits a few frames for it. */
	public void requestScene(int scene) throws Exception
	{
		call(type("app.game.GameEngine"), "requestScene", Integer.valueOf(scene));
		frames(4);
	}

	private static GameHarness started(MIDlet previous) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end)
		{
			MIDlet m = MIDletBridge.getCurrentMIDlet();
			if (m != null && m != previous && m.getClass().getName().equals("com.dralatec.game.Gamelet"))
			{
				GameHarness h = new GameHarness(m);
				if (h.screen() != null && h.screen().getClass().getName().equals("com.dralatec.game.GameScreen") && h.scene() == 4) return h;
			}
			Thread.sleep(50);
		}
		MIDlet m = MIDletBridge.getCurrentMIDlet();
		String state = "midlet " + m;
		if (m != null)
		{
			GameHarness h = new GameHarness(m);
			state += ", screen " + h.screen();
			try { Class<?> c = h.type("app.game.GameCanvas"); state += ", connection " + get(c, "connectionState") + ", elapsed " + get(c, "elapsedMillis") + ", scene " + h.scene(); }
			catch (Throwable t) { state += ", " + t; }
		}
		throw new AssertionError("the main menu did not show: " + state);
	}

	/** The MIDlet's display, or null once the MIDlet has ended. */
	public DisplayAccess display() { return MIDletBridge.getMIDletContext(midlet) == null ? null : MIDletBridge.getMIDletAccess(midlet).getDisplayAccess(); }

	public Displayable screen() { DisplayAccess d = display(); return d == null ? null : d.getCurrent(); }

	public Object engine() throws Exception { return get(screen(), "engine"); }

	public int scene() throws Exception { return ((Integer) get(type("app.game.GameEngine"), "scene")).intValue(); }

	/** Presses and releases a key, then waits until a frame has read it. */
	public void press(int key) throws Exception
	{
		Class<?> screenType = type("com.dralatec.game.GameScreen");
		display().keyPressed(key);
		display().keyReleased(key);
		long end = System.currentTimeMillis() + 5000;
		// The emulator queues key events; a call queued behind them runs once both reached the screen.
		CountDownLatch delivered = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(delivered::countDown);
		if (!delivered.await(5, TimeUnit.SECONDS)) throw new AssertionError("key " + key + " was not delivered");
		while (((Integer) get(screenType, "pressedKey")).intValue() != NO_KEY)
		{
			if (System.currentTimeMillis() > end) throw new AssertionError("key " + key + " was not read");
			Thread.sleep(10);
		}
		// Two more whole frames, counted by the screen, so the key's frame has finished.
		for (int i = 0; i < 2 && screenType.isInstance(screen()); i++)
		{
			Object count = get(screen(), "frameCounter");
			while (screenType.isInstance(screen()) && count.equals(get(screen(), "frameCounter")))
			{
				if (System.currentTimeMillis() > end) throw new AssertionError("frames stopped after key " + key);
				Thread.sleep(5);
			}
		}
	}

	/** The table's mode, or -1 when no table is shown. */
	public int mode() throws Exception
	{
		Object canvas = get(engine(), "canvas");
		return canvas == null ? -1 : ((Integer) get(canvas, "mode")).intValue();
	}

	/**
	 * Plays the table with keys as a person would until it reaches mode target: a key skips the
	 * shuffle and the deal and closes the messages that wait for one, seat 0 bids one up and plays
	 * the hint (the right soft key) or passes. Returns the modes seen, in order.
	 */
	public java.util.List<Integer> playUntil(int target, long millis) throws Exception
	{
		java.util.List<Integer> seen = new java.util.ArrayList<Integer>();
		long end = System.currentTimeMillis() + millis;
		boolean hinted = false;
		while (System.currentTimeMillis() < end)
		{
			Object engine = engine();
			Object canvas = get(engine, "canvas");
			int mode = canvas == null ? -1 : ((Integer) get(canvas, "mode")).intValue();
			if (seen.isEmpty() || seen.get(seen.size() - 1).intValue() != mode) seen.add(Integer.valueOf(mode));
			if (mode == target) return seen;
			boolean ours = canvas != null && ((Integer) get(canvas, "currentPlayer")).intValue() == 0 && ((Integer) get(canvas, "turnPhase")).intValue() == 0;
			boolean popup = messageOpen();
			if (messageClosesByItself()) frames(1);
			else if (popup || mode == 17 || mode == 3 || mode == 40 || mode == 11 || mode == 9 || mode == 23) press(-5);
			else if (ours && mode == 5) { press(-4); press(-5); }
			// Only the show-cards choice waits for a key (modeTick 0, nothing queued, still mode 41, read in that order); a key
			// pressed after it would close the next mode's message unseen.
			else if (ours && mode == 41 && (Integer) get(canvas, "modeTick") == 0 && (Integer) get(canvas, "nextMode") == -1 && mode() == 41) press(-5);
			else if (ours && mode == 7) { press(hinted ? -5 : -7); hinted = !hinted; }
			else frames(1);
		}
		throw new AssertionError("mode " + target + " not reached; modes seen " + seen);
	}

	/** A message or a dialog is open over the screen. */
	public boolean messageOpen() throws Exception
	{
		return Boolean.TRUE.equals(get(engine(), "popupOpen")) || Boolean.TRUE.equals(get(engine(), "menuOpen"));
	}

	/** A message is open that closes by itself: leave it, since at seat 0's turn the key that closes it also acts. */
	public boolean messageClosesByItself() throws Exception
	{
		return Boolean.TRUE.equals(get(engine(), "popupOpen")) && ((Integer) get(engine(), "popupFrames")).intValue() > 0;
	}

	/** Waits for seat 0's turn in mode 7 with nothing open or queued and no help page due, closing messages that wait for a key. */
	public Object awaitOurTurn() throws Exception
	{
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; )
		{
			Object c = get(engine(), "canvas");
			if (messageClosesByItself()) frames(1);
			else if (messageOpen()) press(-5);
			else if (c != null && mode() == 7 && (Integer) get(c, "currentPlayer") == 0 && (Integer) get(c, "turnPhase") == 0
					&& Boolean.FALSE.equals(get(c, "showHelp")) && (Integer) get(c, "nextMode") == -1) return c;
			else frames(1);
		}
		throw new AssertionError("seat 0's turn did not come; mode " + mode());
	}

	/** Waits about n frames of 70 ms. */
	public void frames(int n) throws InterruptedException { Thread.sleep(75L * n); }

	public Class<?> type(String name) throws ClassNotFoundException { return Class.forName(name, true, loader); }

	/** Reads a field of an object, or a static field when target is a Class. */
	public static Object get(Object target, String name) throws Exception
	{
		Field f = field(target instanceof Class ? (Class<?>) target : target.getClass(), name);
		return f.get(target instanceof Class ? null : target);
	}

	public static void set(Object target, String name, Object value) throws Exception
	{
		Field f = field(target instanceof Class ? (Class<?>) target : target.getClass(), name);
		f.set(target instanceof Class ? null : target, value);
	}

	/** Calls a method by name and argument count, or a static one when target is a Class. */
	public static Object call(Object target, String name, Object... args) throws Exception
	{
		for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
				{
					m.setAccessible(true);
					return m.invoke(target instanceof Class ? null : target, args);
				}
		throw new NoSuchMethodException(name);
	}

	private static Field field(Class<?> c, String name) throws NoSuchFieldException
	{
		for (; c != null; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.getName().equals(name)) { f.setAccessible(true); return f; }
		throw new NoSuchFieldException(name);
	}
}
