import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the looping music from the resource "/music.mid". A device with no sound plays nothing.
 */
public final class Audio
	{
	private Player player = null; /* Music player; null until it could be made */

	/**
	 * Starts or resumes the music.
	 */
	public final void play()
		{
		/* Try to play; a device with no sound throws */
		try
			{
			/* Create player once */
			if (player == null)
				{
				InputStream in = getClass().getResourceAsStream("/music.mid");
				player = Manager.createPlayer(in, "audio/midi");
				player.setLoopCount(-1);
				}
			player.start();
			}
		/* No sound here */
		catch (Exception e)
			{
			}
		}

	/**
	 * Stops the music, if it plays.
	 */
	public final void stop()
		{
		/* Try to stop */
		try
			{
			if (player != null)
				player.stop();
			}
		/* Nothing to stop */
		catch (Exception e)
			{
			}
		}
	}
