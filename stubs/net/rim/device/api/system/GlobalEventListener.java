/*
 * Stand-in for the BlackBerry device API, which can't be had here: the global-event listener's method.
 */
package net.rim.device.api.system;

/**
 * Hears the device's global events, each named by its GUID.
 */
public interface GlobalEventListener
	{
	void eventOccurred(long guid, int data0, int data1, Object object0, Object object1);
	}
