/*
 * Drives MemEngine through its canvas as the host starts it, checking the main menu, the game
 * thread, the music, touch and key input, orientation handling and the device listener methods.
 * Each test starts a fresh run with Harness.start, then reads the results from static fields and
 * canvas fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import net.rim.device.api.ui.TouchEvent;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * The jobs of MemEngine, the canvas and the device, through MemEngine as its host starts it.
 */
public class MemEngineTest
	{
	/**
	 * Ends the run and joins its game thread, so no thread or static state carries into the next
	 * test.
	 */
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
		// STARTED shows that the play call in startApp made and started the MIDI player.
		assertEquals(Player.STARTED, Harness.music());
		}

	@Test
	public void upDownMoveTheHighlightHeldKeysRepeatAndFireChooses() throws Exception
		{
		GameCanvas canvas = Harness.start();
		assertEquals(Arrays.asList("More games", "Exit"), MemEngine.cache);
		// DOWN moves to entry 1 and the repeated UP wraps back, (1 + 2 - 1) % 2 = 0, so FIRE
		// chooses More games.
		canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
		canvas.keyRepeated(canvas.getKeyCode(Canvas.UP));
		canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
		assertEquals(13, MemEngine.state);
		}

	@Test
	public void aMoveOfMoreThan15PxStartsADragThatMovesTheHighlightAndItsReleaseChooses() throws Exception
		{
		GameCanvas canvas = Harness.start();
		// The menu is centered, so menuTop is 160 minus the entry height and entry 0 ends exactly
		// at y 160; with entries over 10 px tall, y 150 hits entry 0 and y 170 hits entry 1.
		canvas.pointerPressed(120, 150);
		// A 10 px move is expected not to start a drag; the next point, 20 px off on each axis,
		// does.
		canvas.pointerDragged(130, 150);
		assertNotEquals(4, canvas.touchState);
		canvas.pointerDragged(140, 130);
		assertEquals(4, canvas.touchState);
		canvas.pointerDragged(120, 170);
		// The highlight color shows at y 170 only once a paint draws entry 1 as selected.
		Harness.waitFor("highlight moved", () -> Harness.pixel(canvas, 2, 170) == 0x3060C0);
		canvas.pointerDragged(120, 150);
		canvas.pointerReleased(120, 150);
		assertEquals(13, MemEngine.state);
		}

	@Test
	public void aHoldOfFivePassesSendsAPressAndTheCooldownHoldsInputBack() throws Exception
		{
		GameCanvas canvas = Harness.start();
		// A long cooldown is expected to drop this tap on Exit at y 165, so the run goes on.
		canvas.cooldown = 60000;
		canvas.pointerPressed(120, 165);
		canvas.pointerReleased(120, 165);
		assertFalse(Harness.ended());

		canvas.cooldown = 0;
		canvas.pointerPressed(120, 150);
		// Holding still is expected to reach touch state 4 over the game thread's passes.
		Harness.waitFor("held", () -> canvas.touchState == 4);
		canvas.pointerReleased(120, 150);
		assertEquals(13, MemEngine.state);
		}

	@Test
	public void landscapeAtStartShowsAMessageAndAnyKeyExits() throws Exception
		{
		GameCanvas canvas = Harness.start(320, 240, new String[0]);
		assertTrue(GameCanvas.exitPending);
		// textLines is filled only when paintScreen runs, so the test waits for a paint.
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
		// FIRE through each of the three input paths is expected to be dropped while the device is
		// turned, leaving state 6.
		canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
		canvas.keyDown(canvas.getKeyCode(Canvas.FIRE), 0);
		canvas.trackwheelClick(0, 0);
		assertEquals(6, MemEngine.state);

		canvas.sizeChanged(240, 320);
		Harness.waitFor("message gone", () -> GameCanvas.textLines == null);
		canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
		assertEquals(13, MemEngine.state);
		}

	@Test
	public void hidingStopsTheMusicAndReturningResumesIt() throws Exception
		{
		GameCanvas canvas = Harness.start();
		Display display = Display.getDisplay(Harness.midlet());
		// Showing a Form hides the canvas; a stopped player reports PREFETCHED.
		display.setCurrent(new Form("other"));
		Harness.waitFor("hidden", () -> MemEngine.wasHidden);
		assertEquals(Player.PREFETCHED, Harness.music());

		display.setCurrent(canvas);
		Harness.waitFor("back", () -> !MemEngine.wasHidden);
		assertEquals(Player.STARTED, Harness.music());
		}

	@Test
	public void theBlackBerryPauseEventStopsTheMusic() throws Exception
		{
		GameCanvas canvas = Harness.start();
		// No device sends events here, so the test calls the listener method with the GUID
		// directly.
		canvas.eventOccurred(5961289116197897667L, 0, 0, null, null);
		assertEquals(Player.PREFETCHED, Harness.music());
		}

	@Test
	public void theHostsPauseStopsTheMusicAndItsResumeStartsIt() throws Exception
		{
		Harness.start();
		MIDletAccess host = MIDletBridge.getMIDletAccess(Harness.midlet());
		host.pauseApp();
		assertEquals(Player.PREFETCHED, Harness.music());
		host.startApp();
		Harness.waitFor("resumed", () -> Harness.music() == Player.STARTED);
		}

	@Test
	public void blackBerryKeysMoveAndTheTrackwheelChooses() throws Exception
		{
		GameCanvas canvas = Harness.start();
		// DOWN, UP and DOWN leave Exit selected; the trackwheel click is expected to reach it as
		// key -999 and end the run.
		canvas.keyDown(canvas.getKeyCode(Canvas.DOWN), 0);
		canvas.keyRepeat(canvas.getKeyCode(Canvas.UP), 0);
		canvas.keyRepeat(canvas.getKeyCode(Canvas.DOWN), 0);
		canvas.trackwheelClick(0, 0);
		assertTrue(Harness.ended());
		}

	@Test
	public void touchEventPressAndReleaseTap() throws Exception
		{
		GameCanvas canvas = Harness.start();
		// The two events at entry 0 are expected to act as a press and a release, choosing More
		// games.
		canvas.touchEvent(new TouchEvent(13573, new int[] {120}, new int[] {150}));
		canvas.touchEvent(new TouchEvent(0, new int[] {120}, new int[] {150}));
		assertEquals(13, MemEngine.state);
		}
	}
