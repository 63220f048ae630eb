/*
 * Stand-in for the BlackBerry device API, which can't be had here: the running application, which
 * takes the listeners it is given (no device sends them events here) and runs posted work later.
 */
package net.rim.device.api.system;

/**
 * The running application.
 */
public class Application
	{
	private static final Application application = new Application(); /* The one instance */

	/**
	 * Returns the running application.
	 */
	public static final Application getApplication()
		{
		return application;
		}

	/**
	 * Takes a key listener.
	 */
	public final void addKeyListener(KeyListener listener)
		{
		}

	/**
	 * Takes a trackwheel listener.
	 */
	public final void addTrackwheelListener(TrackwheelListener listener)
		{
		}

	/**
	 * Takes a global-event listener.
	 */
	public final void addGlobalEventListener(GlobalEventListener listener)
		{
		}

	/**
	 * Runs the given work later, off the caller's thread.
	 */
	public final void invokeLater(Runnable runnable)
		{
		new Thread(runnable).start();
		}
	}
