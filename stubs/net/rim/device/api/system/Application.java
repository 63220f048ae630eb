/*
 * Stand-in for the BlackBerry device API, which can't be had here: the running application, which
 * keeps the listeners it is given and runs posted work later.
 */
package net.rim.device.api.system;

import java.util.Vector;

/**
 * The running application.
 */
public class Application
	{
	private static final Application application = new Application(); /* The one instance */

	private final Vector listeners = new Vector(); /* Listeners given for the device's events */

	/**
	 * Returns the running application.
	 */
	public static final Application getApplication()
		{
		return application;
		}

	/**
	 * Keeps a key listener.
	 */
	public final void addKeyListener(KeyListener listener)
		{
		listeners.addElement(listener);
		}

	/**
	 * Keeps a trackwheel listener.
	 */
	public final void addTrackwheelListener(TrackwheelListener listener)
		{
		listeners.addElement(listener);
		}

	/**
	 * Keeps a global-event listener.
	 */
	public final void addGlobalEventListener(GlobalEventListener listener)
		{
		listeners.addElement(listener);
		}

	/**
	 * Runs the given work later, off the caller's thread.
	 */
	public final void invokeLater(Runnable runnable)
		{
		new Thread(runnable).start();
		}
	}
