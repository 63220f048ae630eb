/*
 * Stand-in for the BlackBerry device API, which can't be had here: a plain MIDP canvas.
 */
package net.rim.device.api.lcdui;

import javax.microedition.lcdui.Canvas;

/**
 * The BlackBerry canvas; here it adds nothing to the MIDP canvas.
 */
public abstract class BlackBerryCanvas extends Canvas
	{
	}
