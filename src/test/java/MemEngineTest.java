import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import net.rim.device.api.ui.TouchEvent;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The jobs of MemEngine, the canvas and the device, through MemEngine as its host starts it.
 */
public class MemEngineTest
	{
	@After
	public void tearDown() throws Exception
		{
		Harness.stop();
		}

	@Test
	public void startShowsTheMainMenuRunsTheGameThreadAndPlays() throws Exception
		{
		GameCanvas canvas = Harness.start();
		assertTrue(canvas.isShown());
		assertEquals(6, MemEngine.state);
		assertEquals(240, MemEngine.screenWidth);
		assertEquals(320, MemEngine.screenHeight);
		assertTrue(GameCanvas.gameThread.isAlive());
		assertEquals(Player.STARTED, Harness.music());
		}

	@Test
	public void fireOnExitEndsTheMidlet() throws Exception
		{
		GameCanvas canvas = Harness.start();
		canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
		assertTrue(Harness.ended());
		}

	@Test
	public void tapOnExitEndsTheMidlet() throws Exception
		{
		GameCanvas canvas = Harness.start();
		canvas.pointerPressed(120, 160);
		canvas.pointerReleased(120, 160);
		assertTrue(Harness.ended());
		}

	@Test
	public void landscapeAtStartShowsAMessageAndAnyKeyExits() throws Exception
		{
		GameCanvas canvas = Harness.start(320, 240, new String[0]);
		assertTrue(GameCanvas.exitPending);
		Harness.waitFor("exit message", () -> GameCanvas.textLines != null && GameCanvas.textLines[0].startsWith("runs upright only"));
		canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
		assertTrue(Harness.ended());
		}

	@Test
	public void landscapeLaterDropsKeysUntilUpright() throws Exception
		{
		GameCanvas canvas = Harness.start();
		canvas.sizeChanged(320, 240);
		Harness.waitFor("turn message", () -> GameCanvas.textLines != null && GameCanvas.textLines[0].startsWith("turn the device upright"));
		canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
		assertFalse(Harness.ended());

		canvas.sizeChanged(240, 320);
		Harness.waitFor("message gone", () -> GameCanvas.textLines == null);
		canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
		assertTrue(Harness.ended());
		}

	@Test
	public void hidingStopsTheMusicAndReturningResumesIt() throws Exception
		{
		GameCanvas canvas = Harness.start();
		Display display = Display.getDisplay(Harness.midlet());
		display.setCurrent(new Form("other"));
		Harness.waitFor("hidden", () -> MemEngine.wasHidden);
		assertEquals(Player.PREFETCHED, Harness.music());

		display.setCurrent(canvas);
		Harness.waitFor("back", () -> !MemEngine.wasHidden);
		assertEquals(Player.STARTED, Harness.music());
		}

	@Test
	public void pauseEventAndHostPauseStopTheMusicAndResumeStartsIt() throws Exception
		{
		GameCanvas canvas = Harness.start();
		canvas.eventOccurred(5961289116197897667L, 0, 0, null, null);
		assertEquals(Player.PREFETCHED, Harness.music());

		MIDletBridge.getMIDletAccess(Harness.midlet()).startApp();
		assertEquals(Player.STARTED, Harness.music());
		MIDletBridge.getMIDletAccess(Harness.midlet()).pauseApp();
		assertEquals(Player.PREFETCHED, Harness.music());
		}

	@Test
	public void trackwheelClickChooses() throws Exception
		{
		GameCanvas canvas = Harness.start();
		canvas.trackwheelClick(0, 0);
		assertTrue(Harness.ended());
		}

	@Test
	public void touchEventPressAndReleaseTap() throws Exception
		{
		GameCanvas canvas = Harness.start();
		canvas.touchEvent(new TouchEvent(13569, new int[] {120}, new int[] {160}));
		canvas.touchEvent(new TouchEvent(13570, new int[] {120}, new int[] {160}));
		assertTrue(Harness.ended());
		}
	}
