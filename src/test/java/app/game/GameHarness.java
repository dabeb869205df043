package app.game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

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
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end)
		{
			MIDlet m = MIDletBridge.getCurrentMIDlet();
			if (m != null && m.getClass().getName().equals("com.dralatec.game.Gamelet"))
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

	public DisplayAccess display() { return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess(); }

	public Displayable screen() { DisplayAccess d = display(); return d == null ? null : d.getCurrent(); }

	public Object engine() throws Exception { return get(screen(), "archive"); }

	public int scene() throws Exception { return ((Integer) get(type("app.game.GameEngine"), "scene")).intValue(); }

	/** Presses and releases a key, then waits until a frame has read it. */
	public void press(int key) throws Exception
	{
		Class<?> screenType = type("com.dralatec.game.GameScreen");
		display().keyPressed(key);
		display().keyReleased(key);
		long end = System.currentTimeMillis() + 5000;
		while (((Integer) get(screenType, "pressedKey")).intValue() != NO_KEY)
		{
			if (System.currentTimeMillis() > end) throw new AssertionError("key " + key + " was not read");
			Thread.sleep(10);
		}
		frames(2);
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
