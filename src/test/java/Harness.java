import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Starts MemEngine in MicroEmulator in-process, as its host does, and waits for conditions.
 */
public final class Harness
	{
	/** The links the MIDlet asked the host to open, oldest first. */
	public static final Vector requests = new Vector();

	static
		{
		/* The headless host reports each platform request as a message */
		Message.addListener((level, title, text, throwable) ->
			{
			if (text.startsWith("MIDlet requests that the device handle the following URL: "))
				requests.addElement(text.substring(text.indexOf("URL: ") + 5));
			});
		}

	/** A condition to wait for. */
	public interface Condition
		{
		boolean met() throws Exception;
		}

	/**
	 * Ends the last run, then starts MemEngine on a screen of the given size.
	 *
	 * @param extra	More host arguments, placed before the MIDlet's name.
	 * @return The canvas the MIDlet shows.
	 */
	public static GameCanvas start(int width, int height, String[] extra) throws Exception
		{
		stop();
		requests.removeAllElements();
		GameCanvas.running = true;
		GameCanvas.exitPending = GameCanvas.wrongOrientation = MemEngine.wasHidden = false;
		GameCanvas.textLines = null;
		String[] args = {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "" + width, "" + height};
		String[] all = new String[args.length + extra.length + 1];
		System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(extra, 0, all, args.length, extra.length);
		all[all.length - 1] = "MemEngine";
		Headless.main(all);
		return (GameCanvas)Display.getDisplay(midlet()).getCurrent();
		}

	/** Starts MemEngine upright, 240x320. */
	public static GameCanvas start() throws Exception
		{
		return start(240, 320, new String[0]);
		}

	/** Ends a run that is still going and waits for its game thread. */
	public static void stop() throws Exception
		{
		if (GameCanvas.running && midlet() instanceof MemEngine)
			((MemEngine)midlet()).destroyApp(true);
		if (GameCanvas.gameThread != null)
			GameCanvas.gameThread.join(5000);
		}

	/** The MIDlet the host runs now. */
	public static MIDlet midlet()
		{
		return MIDletBridge.getCurrentMIDlet();
		}

	/** True once the MIDlet has ended: the game thread stopped and the host runs another MIDlet. */
	public static boolean ended()
		{
		return !GameCanvas.running && !(midlet() instanceof MemEngine);
		}

	/** The state of the music player: Player.STARTED while it plays. */
	public static int music() throws Exception
		{
		Field player = Audio.class.getDeclaredField("player");
		player.setAccessible(true);
		return ((Player)player.get(MemEngine.audio)).getState();
		}

	/** Paints the canvas into an image and returns its pixels, row by row, without alpha. */
	public static int[] screen(GameCanvas canvas)
		{
		Image image = Image.createImage(MemEngine.screenWidth, MemEngine.screenHeight);
		canvas.paint(image.getGraphics());
		int[] rgb = new int[MemEngine.screenWidth * MemEngine.screenHeight];
		image.getRGB(rgb, 0, MemEngine.screenWidth, 0, 0, MemEngine.screenWidth, MemEngine.screenHeight);
		for (int i = 0; i < rgb.length; i++)
			rgb[i] &= 0xFFFFFF;
		return rgb;
		}

	/** The color the canvas paints at a point. */
	public static int pixel(GameCanvas canvas, int x, int y)
		{
		return screen(canvas)[y * MemEngine.screenWidth + x];
		}

	/** Waits up to five seconds for the condition, failing with the message. */
	public static void waitFor(String message, Condition condition) throws Exception
		{
		long end = System.currentTimeMillis() + 5000;
		while (!condition.met())
			{
			assertTrue(message, System.currentTimeMillis() < end);
			Thread.sleep(20);
			}
		}
	}
