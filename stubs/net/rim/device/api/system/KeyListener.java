/*
 * Stand-in for the BlackBerry device API, which can't be had here: the key listener's methods.
 */
package net.rim.device.api.system;

/**
 * Hears the device's keys; each method returns true when it consumed the event.
 */
public interface KeyListener
	{
	boolean keyChar(char key, int status, int time);

	boolean keyDown(int keyCode, int time);

	boolean keyRepeat(int keyCode, int time);

	boolean keyStatus(int keyCode, int time);

	boolean keyUp(int keyCode, int time);
	}
