import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: starts the canvas, its game thread and the music, and runs the main menu (state 6)
 * and the more-games screen (state 13).
 */
public final class MemEngine extends MIDlet
	{
	public static int screenWidth, screenHeight; /* Canvas size */
	public static int state = 0; /* Current state: 6 is the main menu, 13 more games */
	public static boolean wasHidden = false; /* Set when the canvas is hidden; cleared on return */
	public static Font[] fonts = null; /* 0 is the main-menu font, 1 the text font */
	public static Vector cache = null; /* Main-menu entries */
	public static Audio audio = null; /* Music */

	private static final String MORE_GAMES = "More games"; /* Main-menu entries */
	private static final String EXIT = "Exit";

	private GameCanvas canvas = null; /* The canvas; null until the first start */
	private MoreGamesMenu menu = null; /* The more-games screen */

	private int selected = 0; /* Highlighted main-menu entry */
	private int menuTop, entryHeight; /* Main-menu layout */

	/**
	 * Rectangle to clear on the next paint: x, y, width, height, color and alpha; null when none.
	 */
	private int[] clear = null;

	/**
	 * Starts the game the first time, and resumes it after a pause.
	 */
	protected final void startApp()
		{
		/* First start */
		if (canvas == null)
			{
			fonts = new Font[] {Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE),
				Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)};
			cache = new Vector();
			audio = new Audio();
			canvas = new GameCanvas(this);
			menu = new MoreGamesMenu(this);
			setState(6);

			/* Start game thread */
			GameCanvas.gameThread = new Thread(canvas);
			GameCanvas.gameThread.start();
			}

		/* Show the canvas and play the music */
		Display.getDisplay(this).setCurrent(canvas);
		audio.play();
		}

	/**
	 * Pauses the game: stops the music.
	 */
	public final void pauseApp()
		{
		audio.stop();
		}

	/**
	 * Ends the game: stops the game thread and the music, and tells the host.
	 *
	 * @param unconditional	Ignored; the game always ends.
	 */
	public final void destroyApp(boolean unconditional)
		{
		GameCanvas.running = false;
		audio.stop();
		notifyDestroyed();
		}

	/**
	 * Enters a state: 6 fills the main menu when it is empty and lays it out for the screen size;
	 * 13 shows the more-games screen.
	 *
	 * @param s	State to enter.
	 */
	public final void setState(int s)
		{
		state = s;

		/* Main menu */
		if (s == 6)
			{
			/* Fill entries */
			if (cache.isEmpty())
				{
				if (menu.available)
					cache.addElement(MORE_GAMES);
				cache.addElement(EXIT);
				selected = 0;
				}

			/* Lay out entries in the middle of the screen */
			entryHeight = fonts[0].getHeight() + 8;
			menuTop = (screenHeight - cache.size() * entryHeight) >> 1;
			}

		/* More games */
		else if (s == 13)
			menu.handleBack();
		}

	/**
	 * Lays out the more-games screen anew after a resize.
	 */
	public final void handleResize()
		{
		menu.handleBack();
		}

	/**
	 * Runs once a pass of the game thread.
	 */
	public final void update()
		{
		/* Back from hidden: resume music */
		if (wasHidden && canvas.isShown())
			{
			wasHidden = false;
			audio.play();
			}

		/* Scroll more-games texts */
		if (state == 13)
			menu.updateScroll();
		}

	/**
	 * Paints the screen of the current state, or the orientation message.
	 *
	 * @param g	Graphics object used for painting.
	 */
	public final void paintScreen(Graphics g)
		{
		g.setClip(0, 0, screenWidth, screenHeight);

		/* Orientation message */
		if (GameCanvas.exitPending || GameCanvas.wrongOrientation)
			{
			if (GameCanvas.textLines == null)
				GameCanvas.textLines = wrapText(GameCanvas.exitPending ? "runs upright only; any key exits" : "turn the device upright", fonts[1], screenWidth, 0);
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xFFFFFF);
			g.setFont(fonts[1]);
			for (int i = 0; i < GameCanvas.textLines.length; i++)
				g.drawString(GameCanvas.textLines[i], screenWidth >> 1, (screenHeight >> 1) + (i - (GameCanvas.textLines.length >> 1)) * fonts[1].getHeight(), Graphics.HCENTER|Graphics.TOP);
			return;
			}
		GameCanvas.textLines = null;

		/* More games */
		if (state == 13)
			menu.paintMenu(g);

		/* Main menu */
		else if (state == 6)
			{
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setFont(fonts[0]);
			for (int i = 0; i < cache.size(); i++)
				{
				if (i == selected)
					{
					g.setColor(0x3060C0);
					g.fillRect(0, menuTop + i * entryHeight, screenWidth, entryHeight);
					}
				g.setColor(0xFFFFFF);
				g.drawString((String)cache.elementAt(i), screenWidth >> 1, menuTop + i * entryHeight + 4, Graphics.HCENTER|Graphics.TOP);
				}
			}

		/* Pending clear */
		if (clear != null)
			{
			int[] rgb = new int[clear[2] * clear[3]];
			for (int i = 0; i < rgb.length; i++)
				rgb[i] = (clear[5] << 24) | clear[4];
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawRGB(rgb, 0, clear[2], clear[0], clear[1], clear[2], clear[3], true);
			clear = null;
			}
		}

	/**
	 * Clears a rectangle to a color at an alpha on the next paint.
	 */
	public final void clearRect(int x, int y, int width, int height, int color, int alpha)
		{
		clear = new int[] {x, y, width, height, color, alpha};
		}

	/**
	 * Handles a key press.
	 *
	 * @param keyCode	Key code; -999 is a trackwheel click.
	 */
	public final void handleKeyPress(int keyCode)
		{
		int action = gameAction(keyCode);

		/* Main menu */
		if (state == 6)
			{
			if (action == Canvas.UP)
				selected = (selected + cache.size() - 1) % cache.size();
			else if (action == Canvas.DOWN)
				selected = (selected + 1) % cache.size();
			else if (action == Canvas.FIRE || keyCode == -999)
				choose(selected);
			}

		/* More games; translate to its keys */
		else if (state == 13)
			{
			if (keyCode == -6)
				keyCode = 33;
			else if (keyCode == -7)
				keyCode = 46;
			else if (action == Canvas.LEFT)
				keyCode = -997;
			else if (action == Canvas.RIGHT)
				keyCode = -996;
			else if (action == Canvas.FIRE || keyCode == -999)
				keyCode = Canvas.KEY_NUM5;
			menu.handleKey(keyCode);
			}
		}

	/**
	 * Handles a held key: repeats UP and DOWN in the main menu, LEFT and RIGHT in more games.
	 *
	 * @param keyCode	Key code.
	 */
	public final void handleKeyRepeat(int keyCode)
		{
		int action = gameAction(keyCode);
		if ((state == 6 && (action == Canvas.UP || action == Canvas.DOWN)) || (state == 13 && (action == Canvas.LEFT || action == Canvas.RIGHT)))
			handleKeyPress(keyCode);
		}

	/**
	 * Handles a pointer event.
	 *
	 * @param x		X coordinate.
	 * @param y		Y coordinate.
	 * @param type	1 is a press, 2 the release of a drag, 3 a tap.
	 */
	public final void pointerEvent(int x, int y, int type)
		{
		/* Main menu */
		if (state == 6)
			{
			int entry = entryAt(y);
			if (entry >= 0)
				{
				selected = entry;
				if (type != 1)
					choose(entry);
				}
			}

		/* More games */
		else if (state == 13 && type == 3)
			menu.handlePointer(x, y);
		}

	/**
	 * Handles a drag: highlights the main-menu entry under the pointer.
	 */
	public final void handleDrag(int x, int y, int prevX, int prevY)
		{
		int entry = entryAt(y);
		if (state == 6 && entry >= 0)
			selected = entry;
		}

	/**
	 * Breaks a text at spaces into lines no wider than the given width; a longer word stands alone.
	 *
	 * @param text	Text to break.
	 * @param font	Font to measure with.
	 * @param width	Widest line.
	 * @param start	Index in the text to start from.
	 * @return The lines; one empty line for an empty text.
	 */
	public static String[] wrapText(String text, Font font, int width, int start)
		{
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		while (start < text.length())
			{
			int end = text.indexOf(' ', start);
			if (end == -1)
				end = text.length();
			String word = text.substring(start, end);

			/* Line full? */
			if (line.length() > 0 && font.stringWidth(line.toString() + " " + word) > width)
				{
				lines.addElement(line.toString());
				line.setLength(0);
				}
			if (line.length() > 0)
				line.append(' ');
			line.append(word);
			start = end + 1;
			}
		if (line.length() > 0 || lines.isEmpty())
			lines.addElement(line.toString());

		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
		}

	/**
	 * Chooses a main-menu entry.
	 */
	private final void choose(int entry)
		{
		if (cache.elementAt(entry) == MORE_GAMES)
			setState(13);
		else
			destroyApp(true);
		}

	/**
	 * Returns the main-menu entry at a Y coordinate, or -1.
	 */
	private final int entryAt(int y)
		{
		if (y < menuTop || y >= menuTop + cache.size() * entryHeight)
			return -1;
		return (y - menuTop) / entryHeight;
		}

	/**
	 * Returns the game action of a key, or 0 for a key that has none.
	 */
	private final int gameAction(int keyCode)
		{
		try
			{
			return canvas.getGameAction(keyCode);
			}
		catch (Exception e)
			{
			return 0;
			}
		}
	}
