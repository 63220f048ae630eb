/*
 * Stand-in for the BlackBerry device API, which can't be had here: a touch event with its code
 * and the global points of its touches.
 */
package net.rim.device.api.ui;

/**
 * A touch event; touch 1 is the first touch.
 */
public class TouchEvent
	{
	private final int event; /* Event code */
	private final int[] x, y; /* Global points, touch 1 first */

	/**
	 * Made by the device.
	 *
	 * @param event	Event code.
	 * @param x		Global X of each touch, touch 1 first.
	 * @param y		Global Y of each touch, touch 1 first.
	 */
	public TouchEvent(int event, int[] x, int[] y)
		{
		this.event = event;
		this.x = x;
		this.y = y;
		}

	/**
	 * Returns the event code.
	 */
	public final int getEvent()
		{
		return event;
		}

	/**
	 * Returns the global X of the given touch.
	 */
	public final int getGlobalX(int touch)
		{
		return x[touch - 1];
		}

	/**
	 * Returns the global Y of the given touch.
	 */
	public final int getGlobalY(int touch)
		{
		return y[touch - 1];
		}
	}
