/*
 * Checks the more-games screen built from the shipped "mi" and the JAD properties, through key
 * presses, repeats and taps on the canvas. Pages are told apart by the color of their icon at
 * fixed points, and text by white pixels in given rows, read with Harness.screen. Each test enters
 * the screen through moreGames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/**
 * The more-games screen built from the shipped "mi", through MemEngine as its host starts it.
 */
public class MoreGamesTest
	{
	/**
	 * The game icons are read at 120, 28 and the operator's at 200, 280.
	 */
	private static final int GAME1 = 0x3366CC, GAME2 = 0xCC6633, OPERATOR = 0x33AA55; /* Placeholder icons */

	@After
	public void tearDown() throws Exception
		{
		Harness.stop();
		}

	/** Starts MemEngine with its JAD and chooses "More games". */
	private static GameCanvas moreGames() throws Exception
		{
		GameCanvas canvas = Harness.start(240, 320, new String[] {"--propertiesjad", "MemEngine.jad"});
		canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
		assertEquals(13, MemEngine.state);
		return canvas;
		}

	/** True when white text stands in the rows from top to bottom. */
	private static boolean textIn(GameCanvas canvas, int top, int bottom)
		{
		int[] screen = Harness.screen(canvas);
		// Rows are 240 pixels wide, so row r starts at index r * 240.
		for (int i = top * 240; i < bottom * 240; i++)
			if (screen[i] == 0xFFFFFF)
				return true;
		return false;
		}

	@Test
	public void leftAndRightGoRoundThePagesByKeysAndTaps() throws Exception
		{
		GameCanvas canvas = moreGames();
		// RIGHT goes from the first game to the second, and a repeated RIGHT goes on to the
		// operator page, because MemEngine repeats LEFT and RIGHT in state 13.
		assertEquals(GAME1, Harness.pixel(canvas, 120, 28));
		canvas.keyPressed(canvas.getKeyCode(Canvas.RIGHT));
		assertEquals(GAME2, Harness.pixel(canvas, 120, 28));
		canvas.keyRepeated(canvas.getKeyCode(Canvas.RIGHT));
		assertEquals(OPERATOR, Harness.pixel(canvas, 200, 280));

		/* Taps on the side arrows' spots */
		canvas.pointerPressed(238, 120);
		// A tap on the right edge goes from the operator page round to the first game; one on the
		// left edge goes back.
		canvas.pointerReleased(238, 120);
		assertEquals(GAME1, Harness.pixel(canvas, 120, 28));
		canvas.pointerPressed(2, 120);
		canvas.pointerReleased(2, 120);
		assertEquals(OPERATOR, Harness.pixel(canvas, 200, 280));
		}

	@Test
	public void aLongDescriptionScrolls() throws Exception
		{
		GameCanvas canvas = moreGames();
		canvas.keyPressed(canvas.getKeyCode(Canvas.RIGHT));
		int[] first = Harness.screen(canvas);
		// The description scrolls through MemEngine.update on the game thread, so the screen
		// changes with no input.
		Harness.waitFor("scrolled", () -> !Arrays.equals(first, Harness.screen(canvas)));
		}

	@Test
	public void visitAsksFirstThenRequestsTheJadLinkAndQuits() throws Exception
		{
		GameCanvas canvas = moreGames();
		canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
		assertEquals(OPERATOR, Harness.pixel(canvas, 200, 280));

		/* The popup's text takes the page's place; Back closes it */
		assertFalse(textIn(canvas, 30, 60));
		canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
		assertNotEquals(OPERATOR, Harness.pixel(canvas, 200, 280));
		assertTrue(textIn(canvas, 30, 60));
		// MemEngine passes -7 on as 46, which is expected to close the popup without a request.
		canvas.keyPressed(-7);
		assertEquals(OPERATOR, Harness.pixel(canvas, 200, 280));
		assertTrue(Harness.requests.isEmpty());

		/* Visit, then a tap on the lower-left corner confirms */
		canvas.keyPressed(-6);
		// After -6, passed on as 33, opens the popup again, a tap on the lower-left corner
		// confirms; the request and the end of the run can come later, so the test waits.
		canvas.pointerPressed(0, 319);
		canvas.pointerReleased(0, 319);
		Harness.waitFor("request", () -> !Harness.requests.isEmpty() && Harness.ended());
		assertEquals(Arrays.asList("http://localhost/operator"), Harness.requests);
		}

	@Test
	public void backReturnsToTheMainMenu() throws Exception
		{
		GameCanvas canvas = moreGames();
		canvas.keyPressed(-7);
		assertEquals(6, MemEngine.state);
		assertEquals(2, MemEngine.cache.size());

		canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
		// After FIRE reopens the screen, a tap on the lower-right corner is expected to act as
		// Back, returning to the main menu without ending the run.
		canvas.pointerPressed(239, 319);
		canvas.pointerReleased(239, 319);
		assertEquals(6, MemEngine.state);
		assertFalse(Harness.ended());
		}
	}
