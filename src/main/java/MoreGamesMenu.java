import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.rim.device.api.system.Application;

/**
 * Game menu built from key=value lines in the resource "mi". When that resource is missing, empty
 * or unparsable, available is false and the other fields keep their defaults.
 */
public final class MoreGamesMenu {
	
	public boolean available = false; //Determines if the more-games menu is available
	
	private MemEngine engine = null;
	private boolean forceQuit = false;	
	
	private Hashtable properties = null;

	/**
	 * Pairs of background and text colors: 0 and 1 for a game page, 2 and 3 for the operator page,
	 * 4 and 5 for the operator page when platform requests are off. This is set only when
	 * available, and the paint methods read it without a null check.
	 */
	private int[] colors = null;
	private int gameCount = 0;
	private int gameIndex = 0;
	private String currentLink = null;
	
	private Image softkeyIcons = null;
	private Image gameIcon = null;
	private int softkeyWidth = 0;
	private int softkeyHeight = 0;
	
	private int leftX = 0;
	private int descY = 0;
	private int descWidth = 0;
	private int descLimit = 0;
	private int descScroll = 0;
	private int descDelay = 0;
	
	private String[] descLines = null;
	
	private int popupWidth = 0;
	private int popupHeight = 0;
	private int popupScroll = 0;
	private int popupDelay = 0;
	
	private String[] popupLines = null;
	
	private boolean canRequestPlatform = true;
	
	public static int platformResult = -1;
	
	/**
	* Class constructor. 
	*/
	public MoreGamesMenu(MemEngine engine)
		{
		this.engine = engine;
		
		/* Init properties table */
		properties = new Hashtable();
		
		/* Load properties */
		available = loadProperties();
		
		/* Only init the rest if available */
		if (!available)
			return;
		
		/* Apply properties */
		applyProperties();
		}
	
	/**
	* Applies properties. 
	*/
	private final void applyProperties()
		{
		int i = 0;
		String s = null;
		
		engine.clearRect(8, 6, 89, 33, 1, 255);
		
		/* Parse number of games */
		if (!properties.containsKey("moregames.url") && !properties.containsKey("moregames.url.jad.key"))
			{
			// Counting starts at moregames.game.1.name and stops at the first gap, so names 1, 2
			// and 4 give two games. The operator entry, if present, is one more page after them.
			// With a direct URL key none of this runs and gameCount stays 0.
			i = 1;
			while (properties.containsKey("moregames.game." + i + ".name"))
				{
				gameCount++;
				i++;
				}
			/* Check for and update operator-menu */
			if (properties.containsKey("moregames.operator.name"))
				gameCount++;
			}
		
		/* Parse colors */
		colors = new int[6];
		
		/* Game */
		if (properties.containsKey("moregames.color.game.bg"))
			colors[0] = Integer.parseInt((String)properties.get("moregames.color.game.bg"), 16);
		else
			colors[0] = 0;
		// Values are hex without a prefix, so "FF8000" gives 0xFF8000. A malformed value throws
		// NumberFormatException out of the constructor.
		if (properties.containsKey("moregames.color.game.desc"))
			colors[1] = Integer.parseInt((String)properties.get("moregames.color.game.desc"), 16);
		else
			colors[1] = 0xFFFFFF;
		
		/* Operator */
		if (properties.containsKey("moregames.color.operator.bg"))
			colors[2] = Integer.parseInt((String)properties.get("moregames.color.operator.bg"), 16);
		else
			colors[2] = 0;
		if (properties.containsKey("moregames.color.operator.desc"))
			colors[3] = Integer.parseInt((String)properties.get("moregames.color.operator.desc"), 16);
		else
			colors[3] = 0xFFFFFF;
		
		/* N/A */
		if (properties.containsKey("moregames.color.na.bg"))
			colors[4] = Integer.parseInt((String)properties.get("moregames.color.na.bg"), 16);
		else
			colors[4] = 0xFF0000;
		if (properties.containsKey("moregames.color.na.desc"))
			colors[5] = Integer.parseInt((String)properties.get("moregames.color.na.desc"), 16);
		else
			colors[5] = 0xFFFFFF;
		
		/* Parse remaining properties */
		if (properties.containsKey("moregames.force.quit"))
			{
			/* Update forceQuit from property */
			s = (String)properties.get("moregames.force.quit");
			// Only the exact string "true" enables it; any other value, such as "TRUE", disables
			// it. Without the key, the field keeps its default.
			if (s.equals("true"))
				forceQuit = true;
			else
				forceQuit = false;
			}
		if (properties.containsKey("moregames.device.platformrequest"))
			{
			/* Update canRequestPlatform from property */
			s = (String)properties.get("moregames.device.platformrequest");
			if (s.equals("true"))
				canRequestPlatform = true;
			else
				canRequestPlatform = false;
			}
		}
	
	/**
	 * Loads properties from file.
	 */
	private final boolean loadProperties()
		{
		/* Try loading */
		try
			{
			// A missing resource gives a null stream, so available() throws and the catch returns
			// false. An empty resource also returns false.
			DataInputStream in = null;
			StringBuffer fileContent = new StringBuffer();
			
			/* Load from resources */
			in = new DataInputStream(getClass().getResourceAsStream("mi"));
			
			/* Check for existance */
			if(in.available() > 0)
				{
				/* Read strings */
				int readChar = -1;
				// The cast keeps only the low 16 bits, so a four-byte character such as 0x1F600
				// becomes 0xF600.
				while ((readChar = readUtf8Char(in)) != -1)
					fileContent.append((char)readChar);
				
				/* Close stream to free memory */
				in.close();
				in = null;
				
				/* Parse */
				parseProperties(fileContent.toString());
				
				/* Free buffer memory */
				fileContent = null;
				
				/* As were able to load from resource, return true */
				return true;
				}
			
			/* Empty; close stream */
			in.close();
			}
		
		/* Caught exption */
		catch (Exception e)
			{
			}
		
		/* No file loaded; return false */
		return false;
		}
	
	/**
	 * Read UTF-8 chars from stream.
	 * Stream is read byte-wise until first character has been made up. The character is then returned as 'int'.
	 * 
	 * @param input Stream
	 */
	private final int readUtf8Char(InputStream input)
		{
		/* Check for null */
		if (input == null)
			return -1;
				
		int length = 0;
		int bitmask = 0;
		boolean charRead = false;
		int resultChar = -1;
		int charValue = 0;
		
		/* Try */
		try
			{
			/* Read chars from byte-array */
			int currentByte = -1;
			// The lead byte sets how many continuation bytes follow: C3 A9 gives (0x03 << 6) |
			// 0x29 = 0xE9. A stray continuation byte, or a byte from F8 to FF, matches no branch
			// and is skipped. A new lead byte abandons an unfinished sequence. End of stream
			// returns -1 and drops any partial character.
			while (!charRead && (currentByte = input.read()) != -1)
				{
				/* Continue - the current byte-value is used to increment char */
				if (length > 0 && (currentByte & 0xC0) == 0x80)
					{
					/* Update length of char */
					length--;
					
					/* Increment char */
					charValue |= (currentByte & 0x3F) << (length * 6);
					
					/* Char done? */
					if (length == 0)
						{
						resultChar = charValue;
						charRead = true;
						}
					}
				
				/* Reset values */
				else
					{
					/* Reset length and accumulated value */
					charValue = length = 0;
					
					/* Check how the char is encoded */
					
					/* 1-byte char */
					if ((currentByte & 0x80) == 0)
						{
						charRead = true;
						resultChar = currentByte;
						}
					
					/* 2-byte char */
					else if ((currentByte & 0xE0) == 0xC0)
						{
						length = 1;
						charValue = (currentByte & 0x1F) << 6;
						}
					
					/* 3-byte char */
					else if ((currentByte & 0xF0) == 0xE0)
						{
						length = 2;
						charValue = (currentByte & 0x0F) << 12;
						}
					
					/* 4-byte char */
					else if ((currentByte & 0xF8) == 0xF0)
						{
						length = 3;
						charValue = (currentByte & 0x07) << 18;
						}
					}
				}
			}
		
		/* Caught exception */
		catch (Exception e)
			{
			}
		
		/* Return char */
		return resultChar;
		}
	
	/**
	 * Iterate the properties-file and parse elements.
	 */
	private final void parseProperties(String content)
		{
		/* Keep track of position */
		int prevPos = 0;
		int currentPos = 0;
		
		/* Iterate the data */
		int pos = 0;
		// Each line must end with a carriage return plus one more character, which is skipped as
		// the line break. Text after the last carriage return is dropped, so "x=1\r\ny=2\r\n"
		// stores x and y.
		while (true)
			{
			/* Go through and find each property; each property is separated by certain characters */
			currentPos = content.indexOf('\r', prevPos);
			
			/* No further line; break */
			if (currentPos == -1)
				break;
			
			/* Assemble key and value; key is split from value with '=' sign */
			pos = content.indexOf('=', prevPos);
			// The key is everything before the first '=' after the line start, and the value runs
			// to the carriage return; neither is trimmed. A line with no '=' of its own makes a
			// substring call throw, so loading reports failure. For a duplicate key, the later
			// line wins.
			properties.put(content.substring(prevPos, pos), content.substring(pos + 1, currentPos));
			
			/* Set previous position to current plus the step past the "split-character", which was two */
			prevPos = currentPos + 2;
			}
		}
	
	/**
	* Draw game-menu.
	*
	* @return False.
	*/
	public final boolean paintMenu(Graphics g)
		{
		// The clip is reset because drawText and paintSoftkeys leave narrower clips behind. Font 1
		// is the one that wrapText and drawText measure with.
		g.setClip(0, 0, MemEngine.screenWidth, MemEngine.screenHeight);
		g.setFont(MemEngine.fonts[1]);
		
		/* More games */
		if (properties.containsKey("moregames.game." + (gameIndex + 1) + ".name"))
			{
			/* Background */
			g.setColor(colors[0]);
			g.fillRect(0, 0, MemEngine.screenWidth, MemEngine.screenHeight);
			
			/* Desc */
			g.setColor(colors[1]);
			
			// The icon is centred horizontally, 4 px below the top, to match descY in selectGame.
			if (gameIcon != null && popupLines == null)
				g.drawImage(gameIcon, (MemEngine.screenWidth >> 1) - (gameIcon.getWidth() >> 1), 0 + 4, Graphics.TOP|Graphics.LEFT);
			}
		
		/* Selection to operator menu */
		else if (properties.containsKey("moregames.operator.name"))
			{
			/* Background */
			/* If can't request platform, will display "menu not available" */
			if (canRequestPlatform)
				g.setColor(colors[2]);
			else
				g.setColor(colors[4]);
			// With platform requests off, the operator page uses the N/A colors, pairing with the
			// jarsize1 text chosen in selectGame.
			g.fillRect(0, 0, MemEngine.screenWidth, MemEngine.screenHeight);
			
			/* Desc */
			if (canRequestPlatform)
				g.setColor(colors[3]);
			else
				g.setColor(colors[5]);
			
			// The right edge sits at the left of the back key and the bottom edge on the soft-key
			// row. On a 240x320 screen with 20 px keys and a 40 px icon, it spans x 180 to 220 and
			// y 260 to 300.
			if (gameIcon != null && popupLines == null)
				g.drawImage(gameIcon, MemEngine.screenWidth - softkeyWidth, MemEngine.screenHeight - softkeyHeight - gameIcon.getHeight(), Graphics.TOP|Graphics.RIGHT);
			}
		
		/* Draw texts; an open popup's text stands in place of the description */
		if (popupLines != null)
			drawText(g, popupLines, popupScroll, 10, 10, popupWidth - (10 * 2), popupHeight - (10 * 2));
		else
			drawText(g, descLines, descScroll, leftX, descY, descWidth, descLimit);
		
		/* Draw soft-keys */
		paintSoftkeys(g);
		
		return false;
		}
	
	/**
	* Draws soft-keys.
	*/
	private final void paintSoftkeys(Graphics g)
		{
		boolean canVisit = false;
		g.setColor(colors[1]);
		
		/* Check whether to draw visit */
		if (properties.containsKey("moregames.game." + (gameIndex + 1) + ".link") || properties.containsKey("moregames.game." + (gameIndex + 1) + ".link.jad.key"))
			{
			canVisit = true;
			}
		
		// The operator link enables visit whenever the current game has no plain link, so it also
		// applies on game pages.
		if (!properties.containsKey("moregames.game." + (gameIndex + 1) + ".link") && (properties.containsKey("moregames.operator.link") || properties.containsKey("moregames.operator.link.jad.key")))
			canVisit = true;
		
		// With platform requests off, visit is hidden except while the popup is open.
		if (!canRequestPlatform && popupLines == null)
			canVisit = false;
		
		/* Check for arrow icons */
		if (softkeyIcons != null && gameCount > 1 && popupLines == null)
			{
			/* Draw left arrow */
			g.setClip(0, 0, softkeyWidth, MemEngine.screenHeight);
			// The sheet holds six frames of softkeyWidth. Shifting it left by 5 widths shows frame
			// 5 inside the left clip, and the right arrow shows frame 4. The vertical centre is
			// half the screen width, the same point handlePointer tests.
			g.drawImage(softkeyIcons, 0 - (5 * softkeyWidth), (MemEngine.screenWidth >> 1) - (softkeyHeight >> 1), Graphics.TOP|Graphics.LEFT);
			
			/* Draw right arrow */
			g.setClip(MemEngine.screenWidth - softkeyWidth, 0, softkeyWidth, MemEngine.screenHeight);
			g.drawImage(softkeyIcons, MemEngine.screenWidth - softkeyWidth - (4 * softkeyWidth), (MemEngine.screenWidth >> 1) - (softkeyHeight >> 1), Graphics.TOP|Graphics.LEFT);
			}
		
		/* Check whether to draw visit */
		if (canVisit)
			{		
			/* Check for icons */
			if (softkeyIcons != null && currentLink != null)
				{
				int posX = 0;
				
				/* Visit */
				g.setClip(0, MemEngine.screenHeight - softkeyHeight, softkeyWidth, softkeyHeight);
				// Frame 0 is visit.
				g.drawImage(softkeyIcons, posX * softkeyWidth, MemEngine.screenHeight - softkeyHeight, Graphics.TOP|Graphics.LEFT);
				}
			
			/* Use text */
			else
				{
				// The text fallback draws only if its text key exists.
				g.setClip(0, 0, MemEngine.screenWidth, MemEngine.screenHeight);
				
				if (properties.containsKey("moregames.text.visit"))
					g.drawString((String)properties.get("moregames.text.visit"), 0, MemEngine.screenHeight - softkeyHeight, (Graphics.LEFT|Graphics.TOP));
				}
			}
		
		/* Check for icons */
		if (softkeyIcons != null)		
			{
			int posX = 1;
			
			/* Back */
			g.setClip(MemEngine.screenWidth - softkeyWidth, MemEngine.screenHeight - softkeyHeight, softkeyWidth, softkeyHeight);
			// Frame 1 is back. With a 240 px screen and 20 px frames the sheet starts at 200, so
			// frame 1 covers 220 to 240, exactly the clip.
			g.drawImage(softkeyIcons, MemEngine.screenWidth - softkeyWidth - (posX * softkeyWidth), MemEngine.screenHeight - softkeyHeight, Graphics.TOP|Graphics.LEFT);
			}
		
		/* Use text */
		else
			{
			g.setClip(0, 0, MemEngine.screenWidth, MemEngine.screenHeight);
			
			if (properties.containsKey("moregames.text.back"))
				g.drawString((String)properties.get("moregames.text.back"), MemEngine.screenWidth, MemEngine.screenHeight - softkeyHeight, (Graphics.RIGHT|Graphics.TOP));
			}
		}
	
	/**
	* Draws the specified StringArray line-by-line.
	*
	* @param g			Graphics context used for drawing.
	* @param textLines	Text to draw.
	* @param scrollVal	Scroll value.
	* @param x			X coordinate of text.
	* @param y			Y coordinate of text.
	* @param width		Width of text.
	* @param height	Height of text.
	*/
	public final void drawText(Graphics g, String[] textLines, int scrollVal, int x, int y, int width, int height)
		{
		/* Cannot draw null */
		if (textLines == null)
			return;
		
		/* Declarations */
		int fontHeight = MemEngine.fonts[1].getHeight();
		// This is the offset within the first line: scroll 23 with a 10 px font starts 3 px above
		// y at line 2. When the text is taller than the area, one cycle is length + 2 lines, so
		// two blank rows separate the end from the restart. An empty array makes the modulus zero
		// and throws ArithmeticException. Lines are centred on the screen width; x and width only
		// set the clip.
		int yPos = y - scrollVal % fontHeight;	
		int startLine = (scrollVal / fontHeight) % ((fontHeight * textLines.length > height) ? textLines.length + 2 : textLines.length);
		int endLine = ((fontHeight * textLines.length > height) ? textLines.length + 2 : textLines.length);
		
		/* Set clip */
		g.setClip(x, y, width, height);
		
		/* Draw text */
		for (int lineCount = 0; lineCount < endLine; lineCount++)
			{
			/* Draw current line */
			if (startLine < textLines.length)
				g.drawString(textLines[startLine], MemEngine.screenWidth / 2, yPos, Graphics.HCENTER|Graphics.TOP);
			
			/* Move to next line */
			yPos += fontHeight;
			
			/* Check */
			if (++startLine >= endLine)
				startLine = 0;
			}
		}
	
	/**
	* Should be called when selecting a specific game in the game menu.
	*
	* @param selGame	Selected game index (shown), not index in memory.
	* @return False.
	*/
	public final boolean selectGame(int selGame)
		{
		descLines = null; // Free description text aray
		
		/* Load softkey icons */
		if (softkeyIcons == null)
			{
			try {
				softkeyIcons = Image.createImage("/mg/softkeyicons.png");
				// The sheet is six equal frames wide. If it can't load, the soft keys fall back to
				// text sized by the font height.
				softkeyWidth = softkeyIcons.getWidth() / 6;
				softkeyHeight = softkeyIcons.getHeight();
				}
			catch (Exception e)
				{
				softkeyIcons = null;
				}
			}
		
		/* Check for icons */
		if (softkeyIcons == null)
			{
			softkeyWidth = softkeyHeight = MemEngine.fonts[1].getHeight();
			}
		
		/* Init variables */
		leftX = softkeyWidth;
		// The description spans between the soft-key columns, for example 240 - 2 * 20 = 200 px.
		descWidth = MemEngine.screenWidth - (2 * leftX);
		descY = 0 + 4;
		descLimit = MemEngine.screenHeight - (descY + softkeyHeight);
		String desc = "";
		
		/* Selecting game */
		if (properties.containsKey("moregames.game." + (selGame + 1) + ".name"))
			{
			desc = (String)properties.get("moregames.game." + (selGame + 1) + ".desc");
			/* Load icon */
			try {
				gameIcon = Image.createImage("/mg/game" + (selGame + 1) + ".png");
				// 4 px above and below the icon, so a 48 px icon puts the text at 56.
				descY = gameIcon.getHeight() + (4 + 4);
				descLimit = MemEngine.screenHeight - (descY + softkeyHeight);
				}
			catch (Exception e) {
				gameIcon = null;
				}
			
			/* Current link */
			currentLink = (String)properties.get("moregames.game." + (selGame + 1) + ".link");
			System.out.println(currentLink);
			if (properties.containsKey("moregames.game." + (selGame + 1) + ".link.jad.key"))
				{
				/* Get key */
				currentLink = (String)properties.get("moregames.game." + (selGame + 1) + ".link.jad.key");
				// The jad.key value names an application property, and that property's value
				// replaces the plain link.
				currentLink = engine.getAppProperty(currentLink);
				}
			}
		
		/* Get text and image from operator */
		else if (properties.containsKey("moregames.operator.name"))
			{
			/* Choose text */
			if (!canRequestPlatform)
				desc = (String)properties.get("moregames.text.jarsize1");
			else
				desc = (String)properties.get("moregames.operator.desc");
			
			/* Load image */
			try {
				gameIcon = Image.createImage("/mg/operator.png");
				// The operator icon sits at the bottom, so descY stays at 4 and the icon height
				// comes off the text area instead.
				descLimit = MemEngine.screenHeight - (descY + softkeyHeight + gameIcon.getHeight());
				}
			catch (Exception e) {
				gameIcon = null;
				}
			
			/* Current link */
			currentLink = (String)properties.get("moregames.operator.link");
			if (properties.containsKey("moregames.operator.link.jad.key"))
				{
				/* Get key */
				currentLink = (String)properties.get("moregames.operator.link.jad.key");
				currentLink = engine.getAppProperty(currentLink);
				}
			}
		
		/* Assemble StringArray from description */
		descLines = MemEngine.wrapText(desc, MemEngine.fonts[1], descWidth, 0);
		
		/* Reset scroll */
		descScroll = 0;
		// Scrolling starts after eight updateScroll calls, each taking 100 off the delay.
		descDelay = 800;
		
		return false;
		}
	
	/**
	* Updates description- and popup-scroll.
	*/
	public final void updateScroll()
		{
		/* Scroll description */
		if (descLines == null || descDelay > 0)
			descDelay -= 100;
		else if (descLines.length * MemEngine.fonts[1].getHeight() > descLimit)
			descScroll += 1;
		
		/* Scroll popup-dialog */
		if (popupLines == null || popupDelay > 0)
			popupDelay -= 100;
		else if (popupLines.length * MemEngine.fonts[1].getHeight() > popupHeight)
			popupScroll += 1;
		}
	
	/**
	* Pointer events for game-menu. Should be passed the pointer's X and Y position at an event.
	*
	* @param x	X coordinate of the pointer.
	* @param y	Y coordinate of the pointer.
	* @return True if a soft-key or the left arrow was touched, else false.
	*/
	public final boolean handlePointer(int x, int y)
		{
		/* Check if touched lower left corner */
		if (x >= 0 && x <= softkeyWidth && y >= (MemEngine.screenHeight - softkeyHeight) && y <= MemEngine.screenHeight)
			{
			// The hit boxes mirror paintSoftkeys: lower-left sends visit (33), lower-right sends
			// back (46), and the side arrows at half the screen width send -997 and -996. Both
			// edges of each box count as inside.
			handleKey(33);
			return true;
			}
		
		/* Check if touched lower right corner */
		if (x >= (MemEngine.screenWidth - softkeyWidth) && x <= MemEngine.screenWidth && y >= (MemEngine.screenHeight - softkeyHeight) && y <= MemEngine.screenHeight)
			{
			handleKey(46);
			return true;
			}
		
		/* Check if touched left center */
		if (x >= 0 && x <= softkeyWidth && y >= (MemEngine.screenWidth >> 1) - (softkeyHeight >> 1) && y <= (MemEngine.screenWidth >> 1) + (softkeyHeight >> 1))
			{
			handleKey(-997);
			return true;
			}
		
		/* Check if touched right center */
		if (x >= (MemEngine.screenWidth - softkeyWidth) && x <= MemEngine.screenWidth && y >= (MemEngine.screenWidth >> 1) - (softkeyHeight >> 1) && y <= (MemEngine.screenWidth >> 1) + (softkeyHeight >> 1))
			{
			handleKey(-996);
			}
		
		return false;
		}
	
	/**
	* Handles key-press for mainmenu.
	*
	* @param k Key that was pressed.
	* @return False.
	*/
	public final boolean handleKey(int k)
		{
		/* Normal menu */
		if (popupLines == null)
			{
			/* Check for cancel */
			switch(k)
				{
				/* Select previous game */
				case -997:
					// Selection wraps: with 3 pages, previous from 0 goes to 2 and next from 2
					// goes to 0.
					if (gameIndex > 0)
						gameIndex--;
					else
						gameIndex = gameCount - 1;
					
					/* Re-select game */
					selectGame(gameIndex);
					break;
				
				/* Select next game */
				case -996:
					if (gameIndex < gameCount - 1)
						gameIndex++;
					else
						gameIndex = 0;
					
					/* Re-select game */					
					selectGame(gameIndex);
					break;
				
				/* Visit */
				case 33:
				case Canvas.KEY_NUM5:
					// When an exit text is set and forceQuit is on, visiting first shows a popup;
					// confirming it in popup mode opens the link.
					if (currentLink != null)
						{
						/* Force Quit? */
						if (properties.get("moregames.text.exitapp") != null && forceQuit && popupLines == null && canRequestPlatform)
							showPopup((String)properties.get("moregames.text.exitapp"));
						
						/* Else; can go directly to link */
						else
							openLink();
						}
					break;
					
				/* Back */
				case 46:
					/* Reset */
					gameIcon = null;
					softkeyIcons = null;
					
					/* Go back to start */
					gameIndex = 0;
					
					if (MemEngine.cache != null)
						MemEngine.cache.removeAllElements();
					
					// The icons are dropped so selectGame reloads them, and the cache is emptied
					// before returning to state 6.
					engine.setState(6);
					break;
				}
			}
		
		/* Popup menu */
		else
			{
			/* Check for cancel */
			switch(k)
				{
				/* Select previous game */
				case -997:
				// The arrows still change game while the popup stays open.
				if (gameIndex > 0)
					gameIndex--;
				else
					gameIndex = gameCount - 1;
				
				/* Re-select game */
				selectGame(gameIndex);
				break;
				
				/* Select next game */
				case -996:
				if (gameIndex < gameCount - 1)
					gameIndex++;
				else
					gameIndex = 0;
				
				/* Re-select game */
				selectGame(gameIndex);
				break;
				
				/* Continue */
				case 33:
				case Canvas.KEY_NUM5:
				/* Visit */
				if (canRequestPlatform)
					{
					/* Open link */
					openLink();
					
					/* Go to mainmenu? */
					if (properties.containsKey("moregames.url"))
						{
						if (MemEngine.cache != null)
							MemEngine.cache.removeAllElements();
						
						engine.setState(6);
						}
					}
				break;
				
				/* Close */
				case 46:
				closePopup();
				break;
				}
			}
		
		/* Return */
		return false;
		}
	
	/**
	* Attempts to open the current link.
	*/
	private final void openLink()
		{
		System.out.println(currentLink);
		
		/* Temp value; store app-property if available */
		String value = null;
		
		/* URL in plain text? */
		if (properties.containsKey("moregames.url"))
			currentLink = (String)properties.get("moregames.url");
		
		/* Get key? */
		if ((value = (String)properties.get("moregames.url.jad.key")) != null)
			currentLink = engine.getAppProperty(value);

		// The global URL replaces the selected link, and its jad key replaces both.
		Application.getApplication().invokeLater(new Runnable()
			{
			public final void run()
				{
				try {
					// This runs later on the event thread and reads currentLink then, not when it
					// was posted. The app is destroyed when forceQuit is set or the result is 1.
					// Exceptions are swallowed and leave platformResult unchanged.
					if (engine.platformRequest(currentLink))
						platformResult = 1;
					else
						platformResult = 0;
					if (forceQuit || platformResult == 1)
						engine.destroyApp(true);
					}
				catch (Exception e) {
					}
				}
			});
		}
	
	/**
	* Handles back-button and back-soft-keys.
	*/
	public final void handleBack()
		{
		/* Change Menu */
		if (available)
			{
			// With games, this reselects the current page. In direct-URL mode it opens the link at
			// once and returns to state 6.
			if (gameCount > 0)
				selectGame(gameIndex);
			else
				{
				openLink();
				
				if (MemEngine.cache != null)
					MemEngine.cache.removeAllElements();
				
				engine.setState(6);
				}
			}
		}
	
	/**
	* Shows popup-dialog.
	*
	* @param text	Text to show.
	*/
	private final void showPopup(String text)
		{
		popupWidth = MemEngine.screenWidth;
		popupHeight = MemEngine.screenHeight;
		// Leaves a 10 px margin on each side of the wrapped popup text.
		popupLines = MemEngine.wrapText(text, MemEngine.fonts[1], popupWidth - (10 * 2), 0);
		popupScroll = 0;
		popupDelay = 800;
		}
	
	/**
	* Hides popup-dialog.
	*/
	private final void closePopup()
		{
		// A null popupLines is what handleKey and paintSoftkeys treat as no popup.
		popupWidth = popupHeight = 0;
		popupLines = null;
		}
	}
