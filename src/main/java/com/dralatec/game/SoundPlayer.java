/*
 * Holds one media Player over a sound resource that is read fully into memory. GameScreen calls
 * prepare, then playLooped or playOnce, and calls stop when switching sounds.
 */
package com.dralatec.game;

import app.game.GameCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{
	private Player player; private byte[] soundData;
	/**
	 * Reads resource "/a"+type into memory. A type below 100 is MIDI, 100 to 199 is WAV, and
	 * anything higher is AMR.
	 */
	public SoundPlayer(int type) { try { InputStream is = GameCanvas.getResourceStream("".getClass(), "/a" + type); soundData = new byte[is.available()]; new DataInputStream(is).readFully(soundData); is.close(); player = Manager.createPlayer(new ByteArrayInputStream(soundData), type < 100 ? "audio/midi" : type < 200 ? "audio/x-wav" : "audio/amr"); } catch (Throwable t) { throw rethrow(t); } }

	/**
	 * Realizes and prefetches on each call and applies GameScreen.volume on VolumeControl's 0 to
	 * 100 scale when the player offers that control; returns false only when there is no player.
	 */
	public final boolean prepare() throws MediaException
	{
		if (player == null) return false;
		player.realize();
		player.prefetch();
		VolumeControl volumeControl;
		if ((volumeControl = (VolumeControl)player.getControl("VolumeControl")) != null) volumeControl.setLevel(GameScreen.volume);
		return true;
	}

	public final void stop() throws MediaException { if (player == null) return; player.stop(); }
	/**
	 * Loops 10000 times rather than forever.
	 */
	public final boolean playLooped() throws MediaException { player.setLoopCount(10000); player.start(); return true; }
	public final boolean playOnce() throws MediaException { player.setLoopCount(1); player.start(); return true; }

	/**
	 * Lets the constructor pass on checked I/O and media exceptions unchanged.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T { throw (T) thrown; }
}
