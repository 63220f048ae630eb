import javax.microedition.lcdui.Graphics;

import net.rim.device.api.lcdui.BlackBerryCanvas;
import net.rim.device.api.system.Application;
import net.rim.device.api.system.GlobalEventListener;
import net.rim.device.api.system.KeyListener;
import net.rim.device.api.system.TrackwheelListener;
import net.rim.device.api.ui.TouchEvent;

/**
 * Canvas that forwards input events to MemEngine and drives its update cycles.
 *
 */
public final class GameCanvas extends BlackBerryCanvas implements Runnable, KeyListener, TrackwheelListener, GlobalEventListener
	{
	private MemEngine engine; /* Reference to Engine used for calling methods */

	/**
	 * Shared by all instances; run() uses them to hold each loop pass to at least 100 ms.
	 */
	private static long frameTime, lastFrameStart; /* Used for limiting frame-rate */

	public static Thread gameThread = null; /* Game thread */
	public static boolean running = true; /* Flag used to indicate that the game thread is active */
	public static boolean wrongOrientation = false; /* Set to true if device turned to landscape orientation */
	public static boolean exitPending = false; /* Set when the canvas starts in landscape; next input exits */
	public static String[] textLines = null; /* Text lines; cleared on resize while exit is pending */

	/**
	 * 0 is idle, 10 to 14 is pressed and counting passes, 4 is dragging; a release also treats 3
	 * as pressed.
	 */
	public byte touchState = 0; /* Used for keeping track of pointer state */
	public int pointerX, pointerY; /* Stores X and Y coordinates of last pointer position */
	public int prevX, prevY; /* Stores X and Y coordinates of previous pointer position */
	/**
	 * run() lowers it by 100 on each pass and clamps it at 0.
	 */
	public int cooldown = 0; /* Pointer cooldown in ms; pointer input is ignored while above zero */

	/**
	 * Constructs a GameCanvas object.
	 *
	 * @param engine	MemEngine instance which will be used for executing cycles, drawing, etc.
	 */
	public GameCanvas(MemEngine engine)
		{
		/* Assign engine */
		this.engine = engine;

		/* Add listeners */
		Application.getApplication().addKeyListener(this);
		Application.getApplication().addTrackwheelListener(this);
		Application.getApplication().addGlobalEventListener(this);

		/* Full screen, so the sizes below are the whole screen's */
		setFullScreenMode(true);

		/* Init engine variables */
		MemEngine.screenWidth = getWidth();
		// The sizes are stored before handleSize, so the engine holds them even when the canvas
		// starts in landscape.
		MemEngine.screenHeight = getHeight();

		/* Handle screen-size */
		handleSize(MemEngine.screenWidth, MemEngine.screenHeight, true);
		}

	/**
	 * Paints the canvas.
	 *
	 * @param g	Graphics object used for painting.
	 */
	public final void paint(Graphics g)
		{
		/* Try to paint; don't create exceptions */
		try
			{
			/* Synchronize; can not allow drawing to interfere with update cycles */
			synchronized (this)
				{
				/* Paint using engine */
				engine.paintScreen(g);
				}
			}
		/* Ignore painting errors */
		catch (Exception e)
			{
			}
		}

	/**
	 * Runs update cycle in MemEngine and the game-thread.
	 */
	public final void run()
		{
		/* Thread is running */
		while (running)
			{
			/* Check touch cooldown */
			if (cooldown > 0)
				{
				/* Cooldown of 100ms */
				if ((cooldown -= 100) < 0)
					cooldown = 0;
				}

			/* Synchronize; pointer input and painting can not interfere with update cycles */
			synchronized (this)
				{
				/* Check touch state */
				if (touchState == 4)
					{
					// Each drag reports the move since the previous pass, then the previous point
					// catches up, so only new movement is sent. A pass with no movement sends two
					// equal points.
					engine.handleDrag(pointerX, pointerY, prevX, prevY);
					prevX = pointerX;
					prevY = pointerY;
					}
				else if (touchState >= 10)
					{
					/* Check whether to press forced */
					if (++touchState >= 15)
						{
						/* Send forced pointer press to engine */
						engine.pointerEvent(pointerX, pointerY, 1);
						// Starting from 10, the hold reaches 15 on the fifth pass, about 500 ms at 100
						// ms per pass. A later release then sends 2, not 3.
						touchState = 4; /* Touch is now dragging */
						}
					}

				/* Update engine */
				engine.update();
				}

            /* Repaint */
            repaint();
            // serviceRepaints waits for the pending paint, so painting time counts toward this
            // pass before the frame time is measured.
            serviceRepaints();

			/* Maximum frame-rate */
			frameTime = System.currentTimeMillis() - lastFrameStart;
			// A pass that took 30 ms sleeps 70. On the first pass
			// lastFrameStart is 0, so the difference is large and no sleep happens.
			if (frameTime < 100)
				{
				/* Wait for a bit */
				try
					{
					Thread.sleep(100 - frameTime);
					}
				catch (Exception e)
					{
					/* Do nothing */
					}
				}

			/* Set frame start time for next frame */
			lastFrameStart = System.currentTimeMillis();
            }
		}

	/**
	 * Listener for pointerPressed events.
	 *
	 * @param x	X coordinate of event.
	 * @param y	Y coordinate of event.
	 */
	public final synchronized void pointerPressed(int x, int y)
		{
		/* Exit pending? */
		 if (exitPending)
		 	{
			/* Destroy */
			engine.destroyApp(false);
			// Any touch while an exit is pending ends the app; the return keeps the press from
			// being recorded.
			return;
		 	}

		/* Can only handle single events */
		if (cooldown == 0)
			{
			// A press is only recorded here. The engine hears of it on release, once the drag
			// threshold is passed, or when run() forces it after the hold.
			touchState = 10;
			pointerX = x;
			pointerY = y;
            }
		}

	/**
	 * Listener for pointerReleased events.
	 *
	 * @param x	X coordinate of event.
	 * @param y	Y coordinate of event.
	 */
	public final synchronized void pointerReleased(int x, int y)
		{
		/* Exit pending? */
	    if (exitPending)
	    	return;

		/* Can only handle single events */
		if (cooldown == 0)
			{
			// States 3 and 10 to 14 mean pressed but not yet dragging and are sent as 3; a drag
			// ends as 2. The state returns to 0 in every case.
			if (touchState == 3 || touchState >= 10) /* Pressed */
				engine.pointerEvent(x, y, 3);
			else if (touchState == 4) /* Drag complete - release pointer */
				engine.pointerEvent(x, y, 2);
			touchState = 0;
			}
		}

	/**
	 * Listener for pointerDragged events.
	 *
	 * @param x	X coordinate of event.
	 * @param y	Y coordinate of event.
	 */
	public final synchronized void pointerDragged(int x, int y)
		{
		/* Exit pending? */
	    if (exitPending)
	    	return;

		/* Can only handle single events */
		if (cooldown == 0)
			{
			// The threshold tests the sum of the sizes of both moves, so a move of 20 in x and -20
			// in y counts as 40, just as 20 and 20 do.
			if (touchState != 4) /* Is not already drag */
	    		{
				/* Only register once the cursor has moved far enough */
	   			if (Math.abs(pointerX - x) + Math.abs(pointerY - y) > 15)
	   				{
					/* Send pointer press */
        			engine.pointerEvent(pointerX, pointerY, 1);

	                /* Initiate dragging */
	                touchState = 4;
	        		// The previous point becomes the press point, so the first handleDrag in run()
	        		// covers the movement from where the touch started.
	        		prevX = pointerX;
	        		prevY = pointerY;
	        		pointerX = x;
	        		pointerY = y;
	   				}
        		}

	        else /* Is drag */
	        	{
	        	/* Set new pointer positions */
    			pointerX = x;
    			pointerY = y;
	        	}
            }
		}

	/**
	 * Listener for keyPressed events.
	 *
	 * @param keyCode	Key code denoting which key was pressed.
	 */
	public final void keyPressed(int keyCode)
		{
		/* Check wrong orientation flag */
		 if (wrongOrientation)
			 return;

		/* Exit pending? */
		 if (exitPending)
		 	{
			/* Destroy */
			engine.destroyApp(false);
			// wrongOrientation is tested before exitPending, so while it is set, keys are dropped
			// rather than used to exit.
			return;
		 	}

		/* Process key press */
		engine.handleKeyPress(keyCode);
		}

	 /**
	  * Listener for keyReleased events. Not implemented.
	  *
	  * @param keyCode	Key code denoting which key was released.
	  */
	public final void keyReleased(int keyCode)
		{
		}

	 /**
	  * Listener for keyRepeated events.
	  *
	  * @param keyCode	Key code denoting which key was pressed.
	  */
	public final void keyRepeated(int keyCode)
		{
		/* Check wrong orientation flag */
		 if (wrongOrientation)
			 return;

		/* Exit pending? */
		 if (exitPending)
		 	{
			/* Destroy */
			engine.destroyApp(false);
			return;
		 	}

		/* Process key press */
		engine.handleKeyRepeat(keyCode);
		}

	/**
	 * Is invoked when the Canvas is hidden.
	 */
	public final void hideNotify()
		{
		// Audio stops whenever the canvas is hidden; wasHidden tells the engine about it on
		// return.
		MemEngine.audio.stop();

		MemEngine.wasHidden = true;
		}

	/**
	 * Is invoked when the Canvas is shown. Not implemented.
	 */
	public final void showNotify()
		{
		}

	/**
	 * Is invoked when the screen-size changes.
	 *
	 * @param w	New width of Canvas.
	 * @param h	New height of Canvas.
	 */
	public final void sizeChanged(int w, int h)
		{
		/* Store sizes */
		MemEngine.screenWidth = w;
		// The new sizes are stored first so setState, handleSize and handleResize all see them.
		// Clearing textLines before handleSize means a pending exit never reaches pauseApp there.
		MemEngine.screenHeight = h;

		/* Check state */
		if (MemEngine.state == 6)
			engine.setState(6);

		/* Exit pending? */
		if (exitPending)
			textLines = null;

		/* Handle screen-size */
		handleSize (w, h, false);

		/* Check state */
		if (MemEngine.state == 13)
			engine.handleResize();
		}

	/**
	 * Handles screen size and orientation.
	 *
	 * @param w		New width of canvas.
	 * @param h		New height of canvas.
	 * @param init	Initialization equals true.
	 */
	public final void handleSize(int w, int h, boolean init)
		{
		/* Check orientation */
		if (w > h)
			{
			/* Wrong orientation */
			if (init)
				exitPending = true;
			else if (!exitPending)
				wrongOrientation = true;

			/* Has set text? */
			if (textLines != null)
				engine.pauseApp();
			}

		/* Right orientation; only needed after wrong orientation event */
		else if (!exitPending)
			wrongOrientation = false;
		}

	/**
	 * Listener for keyStatus events. Not implemented.
	 */
	public final boolean keyStatus(int keyCode, int time)
		{
		// Returning true reports the key event as consumed.
		return true;
		}

	/**
	 * Listener for keyRepeat events.
	 *
	 * @param keyCode	Key code denoting which key was repeated.
	 */
	public final boolean keyRepeat(int keyCode, int time)
		{
		/* Process key repeat; keyRepeated applies the orientation and exit checks */
		keyRepeated(keyCode);

		/* Listener */
		return true;
		}

	/**
	 * Listener for keyUp events. Not implemented.
	 */
	public final boolean keyUp(int keyCode, int time)
		{
		return true;
		}

	/**
	 * Listener for keyDown events.
	 *
	 * @param keyCode	Key code denoting which key was pressed.
	 */
	public final boolean keyDown(int keyCode, int time)
		{
		/* Process key press; keyPressed applies the orientation and exit checks */
		keyPressed(keyCode);

		/* Listener */
		return true;
		}

	/**
	 * Listener for keyChar events. Not implemented.
	 */
	public final boolean keyChar(char key, int status, int time)
		{
        return true;
		}

	/**
	 * Listener for trackwheelClick events.
	 */
	public final boolean trackwheelClick(int status, int time)
		{
		/* Send -999; TRACKWHEEL keycode */
		keyPressed(-999);

		/* Listener */
		return true;
		}

	/**
	 * Listener for trackwheelUnclick events. Not implemented.
	 */
	public final boolean trackwheelUnclick(int status, int time)
		{
		/* Listener */
		return true;
		}

	/**
	 * Listener for trackwheelRoll events. Not implemented.
	 */
	public final boolean trackwheelRoll(int amount, int status, int time)
		{
		/* Listener */
		return true;
	    }

	/**
	 * Listener for globalEventOccurred events.
	 */
	public final void eventOccurred(long guid, int data0, int data1, Object object0, Object object1)
		{
		/* Pause on this global event */
		 if (guid == 5961289116197897667L)
			engine.pauseApp();
		}

	/**
	 * Listener for touchEvents.
	 */
	public final void touchEvent(TouchEvent event)
		{
		// Only the first touch point's global coordinates are used. Codes not listed here,
		// including moves, are ignored, so drags arrive only through pointerDragged.
		switch (event.getEvent())
			{
			/* Touch pressed */
			case 13569:
			case 13573:
				pointerPressed(event.getGlobalX(1), event.getGlobalY(1));
				break;

			/* Touch released */
			case 0:
			case 13570:
			case 13574:
				pointerReleased(event.getGlobalX(1), event.getGlobalY(1));
				break;
			}
		}
	}
