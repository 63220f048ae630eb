/*
 * Runs more-games cases, each against its own "mi" resource, by loading this class again in a
 * fresh URLClassLoader over the test class path. Its parent sits above the system loader, so
 * Harness, MemEngine, the emulator and their static state are all loaded anew, and only the lookup
 * of "mi" is redirected. Each public static case method runs inside that loader, and that loader's
 * Harness.stop ends its run afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The more-games screen built from other "mi" files. Each case runs in a class loader of its own,
 * a fresh host and game on the test's class path, where "mi" is the case's file (or none).
 */
public class MiVariantsTest
	{
	/**
	 * Runs the named case of this class in a class loader whose "mi" holds the given bytes.
	 *
	 * @param mi	The file; null for none.
	 */
	private static void isolated(byte[] mi, String scenario) throws Throwable
		{
		// A null URL makes findResource report "mi" as missing.
		URL file = null;
		if (mi != null)
			{
			File f = File.createTempFile("more-games", "");
			f.deleteOnExit();
			FileOutputStream out = new FileOutputStream(f);
			out.write(mi);
			out.close();
			file = f.toURI().toURL();
			}
		final URL miUrl = file;
		Vector urls = new Vector();
		for (StringTokenizer t = new StringTokenizer(System.getProperty("java.class.path"), File.pathSeparator); t.hasMoreTokens();)
			urls.addElement(new File(t.nextToken()).toURI().toURL());
		URL[] path = new URL[urls.size()];
		urls.copyInto(path);
		// Skipping the system loader keeps the test classes and the emulator from being shared,
		// with their statics, between cases.
		URLClassLoader device = new URLClassLoader(path, ClassLoader.getSystemClassLoader().getParent())
			{
			public URL findResource(String name)
				{
				// Only "mi" is redirected; other resources, such as the music, still come from the
				// class path.
				return "mi".equals(name) ? miUrl : super.findResource(name);
				}
			};
		try
			{
			// Reflection reaches the copy of this class in the new loader, not the copy running
			// the test.
			device.loadClass("MiVariantsTest").getMethod(scenario).invoke(null);
			}
		catch (InvocationTargetException e)
			{
			// Rethrows the case's own failure, so JUnit reports the assertion instead of the
			// reflection wrapper.
			throw e.getCause();
			}
		finally
			{
			// Runs after a failure as well, stopping the run that the case started through its own
			// loader.
			device.loadClass("Harness").getMethod("stop").invoke(null);
			}
		}

	private static byte[] lines(String text) throws Exception
		{
		// Turns each newline into CR LF, so the file is read with those line ends, and encodes it
		// as UTF-8.
		return text.replaceAll("\n", "\r\n").getBytes("UTF-8");
		}

	@Test
	public void directUrlOpensTheLinkAtOnceAndStaysInTheMainMenu() throws Throwable
		{
		isolated(lines("moregames.url=http://localhost/direct\n"), "directUrl");
		}

	public static void directUrl() throws Exception
		{
		GameCanvas canvas = Harness.start();
		canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
		Harness.waitFor("request", () -> !Harness.requests.isEmpty());
		assertEquals(Arrays.asList("http://localhost/direct"), Harness.requests);
		assertEquals(6, MemEngine.state);
		assertEquals(2, MemEngine.cache.size());
		assertFalse(Harness.ended());
		}

	@Test
	public void platformRequestsOffShowTheOperatorPageInTheNaColorsWithoutVisit() throws Throwable
		{
		// With platformrequest=false the operator page is expected to paint on red and to show no
		// Visit entry.
		isolated(lines("moregames.game.1.name=One\nmoregames.game.1.desc=One\nmoregames.game.1.link=http://localhost/1\n"
			+ "moregames.operator.name=Operator\nmoregames.operator.desc=Operator\nmoregames.operator.link=http://localhost/operator\n"
			+ "moregames.text.visit=Visit\nmoregames.text.jarsize1=Not here\nmoregames.device.platformrequest=false\n"), "platformOff");
		}

	public static void platformOff() throws Exception
		{
		GameCanvas canvas = Harness.start();
		canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
		canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
		int[] screen = Harness.screen(canvas);
		assertEquals(0xFF0000, screen[2 * 240 + 2]);

		/* Nothing but the background where Visit would stand */
		for (int y = 300; y < 320; y++)
			for (int x = 0; x < 60; x++)
				assertEquals(0xFF0000, screen[y * 240 + x]);
		}

	@Test
	public void miLinesSplitAtTheFirstEqualsTheLaterDuplicateWinsAndUtf8Decodes() throws Throwable
		{
		// The link key appears twice; the later line must win, and its accented letter and euro
		// sign must survive UTF-8 decoding.
		isolated(lines("moregames.game.1.name=One\nmoregames.game.1.desc=One\nmoregames.game.1.link=http://localhost/old\n"
			+ "moregames.game.1.link=http://localhost/caf\u00e9/\u20ac?a=b\n"), "rules");
		}

	public static void rules() throws Exception
		{
		GameCanvas canvas = Harness.start();
		canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
		canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
		Harness.waitFor("request", () -> !Harness.requests.isEmpty());
		assertEquals(Arrays.asList("http://localhost/caf\u00e9/\u20ac?a=b"), Harness.requests);
		}

	@Test
	public void aMissingOrEmptyMiLeavesTheMenuUnavailable() throws Throwable
		{
		isolated(null, "unavailable");
		// A missing file and an empty one must both leave More games out, so only Exit is listed.
		isolated(new byte[0], "unavailable");
		}

	public static void unavailable() throws Exception
		{
		Harness.start();
		assertEquals(Arrays.asList("Exit"), MemEngine.cache);
		}
	}
