/*
 * The first startApp only starts a GameCanvas thread. Later calls reach startGame, which builds
 * one GameScreen, shows it and runs its loop on a new thread; after that, startGame only clears
 * the screen's paused flag.
 */
package com.dralatec.game;

import app.game.GameCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Gamelet extends MIDlet
{
	private GameScreen canvas;
	public static int startCount = 0;
	
	public void startApp() { if (startCount == 0) { new GameCanvas(this, 0).startThread(); startCount++; } else { startGame(); } }
	public void pauseApp() { if (canvas != null) canvas.hideNotify(); }
	public void destroyApp(boolean unconditional) { }
	public void stopGame() { }
	
	public void startGame()
	{
		if (canvas != null) { canvas.showNotify(); return; }

		// Set before the thread starts, since GameScreen.run uses it to destroy the MIDlet.
		Gamelet.instance = this;
		canvas = new GameScreen();
		Display.getDisplay(this).setCurrent(canvas);
		Thread t = new Thread(canvas);
		t.start();
	}

    public void pauseGame() { stopGame(); }
    public void resumeGame() { startGame(); }
    
    public static Gamelet instance;
}
