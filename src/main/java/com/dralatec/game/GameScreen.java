/*
 * Full-screen canvas that drives the game. run, on its own thread, calls repaint about every 70 ms
 * until requestQuit. While stage is non-negative, paint plays a logo sequence; after that, each
 * frame calls the engine's step, publishes the latest key press and renders. Key callbacks only
 * record codes in static fields that paint consumes once per frame. The static draw helpers use
 * the Graphics that paint stores, so they work only during paint.
 */
package com.dralatec.game;

import app.game.GameCanvas;
import app.game.GameEngine;

import com.dralatec.archive.ImageArchive;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends FullCanvas implements Runnable
{
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int lastKey;
	public static int heldKey;
	private static int releasedKey;
	private static int idleTicks;
	private static int pressedKey;
	private GameEngine engine;
	private static boolean quitRequested;
	private static boolean paused;
	/**
	 * Non-negative values step the logo sequence, and a negative value switches paint to the game
	 * for good.
	 */
	private int stage = 0;
	public static Graphics graphics;
	private static Sprite sprite;
	private static Image blankImage;
	private int frameCounter;
	private Image logoImage;
	private Image logoFlashImage;
	private static SoundPlayer currentSound;
	private static boolean soundPlaying;
	public static int volume = 80;
	private static Random random;
	private static byte[] saveData;

	// 268435455 marks "no key"
	public GameScreen() { engine = new GameEngine(this); lastKey = 268435455; heldKey = 268435455; releasedKey = 268435455; pressedKey = 268435455; idleTicks = 0; quitRequested = false; random = new Random(GameCanvas.getTimeMillis()); }

	public static void requestQuit()
	{
		// run checks this once per tick, so the loop ends after the current frame and the MIDlet
		// is then destroyed.
		quitRequested = true;
	}

	/**
	 * Main loop: runs at a fixed 70 ms tick interval.
	 */
	public final synchronized void run()
	{
		try
		{
			while (!quitRequested)
			{
				// The deadline is taken before repaint, so time spent painting counts toward the
				// 70 ms, and the wait spins with yield.
				long tickEnd = GameCanvas.getTimeMillis() + 70L;
				repaint();
				while (true)
				{
					if (tickEnd <= GameCanvas.getTimeMillis()) break;
					Thread.yield();
				}
			}
		}
		catch (Exception e) { }
		// Reached after a quit request or any exception in the loop; it needs Gamelet.instance,
		// which startGame sets before starting this thread.
		Gamelet.instance.notifyDestroyed();
	}

	protected final void showNotify() { paused = false; }
	protected final void hideNotify() { paused = true; }
	protected final void keyPressed(int key) { pressedKey = key; heldKey = key; idleTicks = 0; }
	protected final void keyReleased(int key) { releasedKey = key; }

	public final void paint(Graphics g)
	{
		graphics = g;
		// Created once; a 10 by 10 blank image stays in the sprite between draws.
		if (sprite == null) { blankImage = Image.createImage(10, 10); sprite = new Sprite(blankImage); }

		graphics.setClip(0, 0, 240, 320);
		graphics.setFont(font);
		// While paused, only key -6 resumes, and it restarts a looped sound if one was playing.
		// Every key slot is cleared, so presses made while paused never reach the game.
		if (paused)
		{
			if (pressedKey == -6)
			{
				if (volume != 0 && currentSound != null && soundPlaying) playLooped(currentSound);
				paused = false;
			}
			
			pressedKey = 268435455;
			releasedKey = 268435455;
			heldKey = 268435455;
			return;
		}
		
		if (stage < 0)
		{
			engine.step();
			// Set after step, so step sees the previous frame's key while render already sees this
			// frame's key.
			lastKey = pressedKey;
			pressedKey = 268435455;
			engine.render(graphics);
			idleTicks++;
			// heldKey keeps the last pressed key until a release is seen.
			if (releasedKey != 268435455) { releasedKey = 268435455; heldKey = 268435455; }
			// Forces a collection every 20 frames, about every 1.4 s at 70 ms a tick.
			frameCounter++;
			frameCounter %= 20;
			if (frameCounter == 0) System.gc();
		}
		else
		{
			try
			{
				if (logoImage == null)
				{
					// Both logo images can be read back to back because an archive with startIndex
					// 0 leaves its stream at entry 0.
					ImageArchive logoReader = new ImageArchive("logo", 0, 0);
					logoImage = logoReader.readImage();
					logoFlashImage = logoReader.readImage();
					logoReader.closeStream();
				}
				
				fillScreen(0xffffff);
				drawClipped(logoImage, 62, 59, 0, 0, 116, 77);
				drawClipped(logoImage, 27, 195, 116, 0, 61, 77);
				// Stage 0 goes to 10, which sets slideStep to 5 and moves to 1. Stage 1 draws the
				// flash at x 242, 217 and so on down to 117 until slideStep drops below 0, then
				// moves to 20. Stage 20 draws once and moves to 2, which counts flashCount up to
				// 10 before requesting scene 0.
				switch (stage)
				{
					case 0: stage = 10; break;
					case 20: graphics.drawImage(logoFlashImage, 117, 206, 20); stage = 2; break;
					case 1:
						graphics.drawImage(logoFlashImage, 117 + GameEngine.slideStep * 25, 206, 20);
						if (--GameEngine.slideStep < 0) stage = 20;
						break;
					case 2:
						graphics.drawImage(logoFlashImage, 117, 206, 20);
						GameEngine.flashCount++;
						if (GameEngine.flashCount == 10)
						{
							// The logo images are dropped before the game scene starts, and stage
							// -100 keeps paint in the game branch.
							logoImage = null;
							logoFlashImage = null;
							System.gc();
							GameEngine.requestScene(0);
							stage = -100;
							break;
						}
						break;
					case 10: GameEngine.slideStep = 5; stage = 1; break;
				}
			}
			catch (Exception e) { }
			pressedKey = 268435455;
		}
		
		// Cleared so the static helpers work only while paint is running.
		graphics = null;
	}

	public static void fillScreen(int color) { graphics.setColor(color); graphics.fillRect(0, 0, 240, 320); }

	/**
	 * Shows the w-wide strip starting at srcX by shifting the image left and clipping to w by 77
	 * at (x, y).
	 */
	private static void drawClipped(Image image, int x, int y, int srcX, int srcY, int w, int h)
	{
		graphics.setClip(x, y, w, 77);
		graphics.drawImage(image, x - srcX, y, 20);
		graphics.setClip(0, 0, 240, 320);
	}

	public static void drawSprite(Image image, int x, int y, int anchor, int transform)
	{
		int w = image.getWidth();
		int h = image.getHeight();
		int dx = x;
		int dy = y;
		// Sprite is positioned by its top-left corner, so the anchor is applied by hand: mask 13
		// keeps the horizontal bits and 50 the vertical ones. For example, a 40-wide image with
		// HCENTER at x 120 starts at 100, while LEFT and TOP leave the point unchanged.
		switch (anchor & 13) { case 0: break; case Graphics.HCENTER: dx -= w >> 1; break; case Graphics.RIGHT: dx -= w; break; default: break; }
		switch (anchor & 50) { case Graphics.TOP: break; case Graphics.VCENTER: dy -= h >> 1; break; case Graphics.BOTTOM: dy -= h; break; default: break; }
		sprite.setImage(image, w, h);
		sprite.setTransform(transform);
		sprite.setPosition(dx, dy);
		sprite.paint(graphics);
		sprite.setImage(blankImage, 10, 10);
		sprite.setTransform(Sprite.TRANS_NONE);
	}

	public static void drawSpriteTopLeft(Image image, int x, int y, int transform)
	{
		sprite.setImage(image, image.getWidth(), image.getHeight());
		sprite.setTransform(transform);
		sprite.setPosition(x, y);
		sprite.paint(graphics);
		sprite.setImage(blankImage, 10, 10);
		sprite.setTransform(Sprite.TRANS_NONE);
	}

	public static void drawSpriteMirrored(Image image, int x, int y, int anchor)
	{
		int w = image.getWidth();
		int h = image.getHeight();
		int dx = x;
		int dy = y;
		sprite.setImage(image, w, h);
		switch (anchor & 13) { case 0: break; case Graphics.HCENTER: dx -= w >> 1; break; case Graphics.RIGHT: dx -= w; break; default: break; }
		switch (anchor & 50) { case Graphics.TOP: break; case Graphics.VCENTER: dy -= h >> 1; break; case Graphics.BOTTOM: dy -= h; break; default: break; }
		// Sprite.TRANS_MIRROR is a horizontal mirror.
		sprite.setTransform(Sprite.TRANS_MIRROR);
		sprite.setPosition(dx, dy);
		sprite.paint(graphics);
		sprite.setImage(blankImage, 10, 10);
		sprite.setTransform(Sprite.TRANS_NONE);
	}

	public static void drawSpriteFlipped(Image image, int x, int y, int anchor)
	{
		int w = image.getWidth();
		int h = image.getHeight();
		int dx = x;
		int dy = y;
		sprite.setImage(image, w, h);
		switch (anchor & 13) { case 0: break; case Graphics.HCENTER: dx -= w >> 1; break; case Graphics.RIGHT: dx -= w; break; default: break; }
		switch (anchor & 50) { case Graphics.TOP: break; case Graphics.VCENTER: dy -= h >> 1; break; case Graphics.BOTTOM: dy -= h; break; default: break; }
		// Sprite.TRANS_MIRROR_ROT180 flips the image vertically.
		sprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
		sprite.setPosition(dx, dy);
		sprite.paint(graphics);
		sprite.setImage(blankImage, 10, 10);
		sprite.setTransform(Sprite.TRANS_NONE);
	}

	public static void playLooped(SoundPlayer player)
	{
		// A volume of 0 returns before stopSound, so whatever is already playing continues.
		if (volume == 0) return;
		GameScreen.stopSound();
		if (player == null) return;
		try
		{
			// The player becomes current only if prepare succeeds, and soundPlaying marks it as
			// looped so that resuming from pause restarts it.
			if (player.prepare())
			{
				player.playLooped();
				GameScreen.currentSound = player;
				GameScreen.soundPlaying = true;
			}
		}
		catch (Exception exception) { }
	}

	public static void playOnce(SoundPlayer player)
	{
		if (volume == 0) return;
		GameScreen.stopSound();
		if (player == null) return;
		// A one-shot sound is made current so stopSound can stop it, but soundPlaying stays false,
		// so resuming from pause does not replay it.
		try { if (player.prepare()) { player.playOnce(); GameScreen.currentSound = player; } }
		catch (Exception exception) { }
	}

	public static void stopSound()
	{
		if (GameScreen.currentSound != null)
		{
			try { GameScreen.currentSound.stop(); }
			catch (Exception exception) { }
			GameScreen.currentSound = null;
		}
		
		GameScreen.soundPlaying = false;
	}

	/**
	 * Both bounds are inclusive: min 1 and max 6 give abs(nextInt) % 6 + 1, a value from 1 to 6.
	 */
	public static int randomInRange(int min, int max) { return Math.abs(random.nextInt()) % (max - min + 1) + min; }
	/**
	 * Adds one and clamps at limit - 1; val 4 with limit 5 stays 4.
	 */
	public static int stepUp(int val, int limit, boolean item) { if (++val >= limit) { val = limit - 1; } return val; }
	public static int stepDown(int val, int amount, boolean dir) { if (--val < 0) { val = 0; } return val; }
	/**
	 * Writes the whole saveData buffer over record 1, creating the store if it is absent.
	 * loadRecords must have filled saveData first; any failure is ignored and the store is still
	 * closed.
	 */
	public static void saveRecords() { RecordStore store = null; try { if ((store = RecordStore.openRecordStore("LordMM_v6", true)) == null) return; store.setRecord(1, saveData, 0, saveData.length); } catch (Exception e) { } finally { try { if (store != null) store.closeRecordStore(); } catch (Exception e) { } } }
	/**
	 * An empty store gets a zeroed 91-byte record so that record 1 exists; otherwise saveData
	 * becomes record 1's bytes.
	 */
	public static void loadRecords() { RecordStore store = null; try { if ((store = RecordStore.openRecordStore("LordMM_v6", true)) == null) return; if (store.getNumRecords() == 0) { saveData = new byte[91]; store.addRecord(saveData, 0, 91); } else { saveData = new byte[91]; saveData = store.getRecord(1); } } catch (Exception e) { } finally { try { if (store != null) store.closeRecordStore(); } catch (Exception e) { } } }

	/**
	 * Uses place>>4 as the byte index and ignores the low 4 bits. An index of 91 or more reads
	 * 0.
	 */
	public static byte readSaveByte(int place)
	{
		int idx;
		if ((idx = place >> 4) < 91) return GameScreen.saveData[idx];
		return 0;
	}

	/**
	 * The high bits of place are a base index and the low 4 bits a width in bytes. Bytes are
	 * read low-first from base plus index times width. For example, place 82 means base 5
	 * and width 2; with index 3 it reads bytes 11 and 12.
	 */
	public static int readSaveInt(int place, int index)
	{
		int result = 0; int width = place & 15; int pos;
		if ((pos = (place = place >> 4) + index * width) >= 91) return 0;
		// Bytes past index 90 are dropped mid-field, so a field that runs off the end returns only
		// its low bytes.
		for (int i = 0; pos < 91 && i < width; i++, pos++) { result |= (255 & GameScreen.saveData[pos]) << (i << 3); }
		return result;
	}

	public static void writeSaveByte(byte val, int place)
	{
		int idx;
		if ((idx = place >> 4) < 91) GameScreen.saveData[idx] = val;
	}

	/**
	 * Mirrors readSaveInt and stores the low byte first. Fields past byte 90 are cut off.
	 */
	public static void writeSaveInt(int value, int place, int index)
	{
		int width = place & 15; int pos;
		if ((pos = (place = place >> 4) + index * width) >= 91) return;
		for (int i = 0; pos < 91 && i < width; i++, pos++) { GameScreen.saveData[pos] = (byte)(255 & value); value >>= 8; }
	}
}
