/*
 * Stand-in for the BlackBerry device API, which can't be had here: the trackwheel listener's methods.
 */
package net.rim.device.api.system;

/**
 * Hears the device's trackwheel; each method returns true when it consumed the event.
 */
public interface TrackwheelListener
	{
	boolean trackwheelClick(int status, int time);

	boolean trackwheelUnclick(int status, int time);

	boolean trackwheelRoll(int amount, int status, int time);
	}
