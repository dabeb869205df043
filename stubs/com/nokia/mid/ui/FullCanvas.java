/*
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves: a plain Canvas
 * that takes the whole screen. GameScreen extends it and overrides the usual Canvas callbacks.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
	protected FullCanvas() { setFullScreenMode(true); }
}
