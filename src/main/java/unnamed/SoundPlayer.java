package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the sound files of the archive through MMAPI, one player per file. Where the device
 * cannot play, the failure is dropped and the game goes on without sound.
 */
public final class SoundPlayer
{
	private static boolean enabled = true;
	private final AssetArchive archive = new AssetArchive("/zz.dat");
	private final Hashtable players = new Hashtable();
	private final Vector paused = new Vector();

	/**
	 * With sound off, play and resume start nothing.
	 */
	public static final void setEnabled(boolean on)
	{
		enabled = on;
	}

	/**
	 * Makes a player for file. type is its MIME type, or null to take it from the name (".mid"
	 * MIDI, else WAV); with loop set it repeats without end.
	 */
	public final void load(String file, String type, boolean loop)
	{
		if(type == null) type = file.endsWith(".mid") ? "audio/midi" : "audio/x-wav";
		try
		{
			Player player = Manager.createPlayer(new ByteArrayInputStream(archive.readFile(file)), type);
			player.realize();
			player.prefetch();
			if(loop) player.setLoopCount(-1);
			players.put(file, player);
		}
		catch(Throwable e)
		{
		}
	}

	/**
	 * Plays file from its start count times; -1 repeats it without end. A file not loaded yet is
	 * loaded first.
	 */
	public final void play(String file, int count)
	{
		if(!enabled) return;
		if(players.get(file) == null) load(file, null, false);
		Player player = (Player)players.get(file);
		if(player == null) return;
		try
		{
			player.stop();
			player.setMediaTime(0);
			player.setLoopCount(count);
			player.start();
		}
		catch(Throwable e)
		{
		}
	}

	/**
	 * Stops every player; with release set they are closed as well.
	 */
	public final void stop(boolean release)
	{
		for(Enumeration e = players.elements(); e.hasMoreElements();)
		{
			try
			{
				((Player)e.nextElement()).stop();
			}
			catch(Throwable t)
			{
			}
		}
		if(release) close();
	}

	/**
	 * Stops the players that are playing, for resume to start them again.
	 */
	public final void pause()
	{
		for(Enumeration e = players.elements(); e.hasMoreElements();)
		{
			Player player = (Player)e.nextElement();
			if(player.getState() != Player.STARTED) continue;
			try
			{
				player.stop();
				paused.addElement(player);
			}
			catch(Throwable t)
			{
			}
		}
	}

	public final void resume()
	{
		for(int i = 0; enabled && i < paused.size(); i++)
		{
			try
			{
				((Player)paused.elementAt(i)).start();
			}
			catch(Throwable t)
			{
			}
		}
		paused.removeAllElements();
	}

	/**
	 * Closes every player.
	 */
	public final void close()
	{
		for(Enumeration e = players.elements(); e.hasMoreElements();)
			((Player)e.nextElement()).close();
		players.clear();
		paused.removeAllElements();
	}

	public final void release(String file)
	{
		Player player = (Player)players.get(file);
		if(player == null) return;
		players.remove(file);
		paused.removeElement(player);
		player.close();
	}
}
