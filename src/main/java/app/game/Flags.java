/*
 * Global mutable switches where sound starts on and pause starts off; any code may flip them.
 */
package app.game;

public final class Flags
{
	public static boolean paused = false;
	public static boolean soundEnabled = true;
}
