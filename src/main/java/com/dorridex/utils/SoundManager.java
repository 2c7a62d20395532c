package com.dorridex.utils;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.Hashtable;

/**
 * Process-wide holder of MediaPlayers keyed by name. setContext and setSoundsMapping must be
 * called before loadSound.
 */
public class SoundManager
{
	private static SoundManager instance;

	private Context context;

	private Hashtable<String, Integer> map = new Hashtable<String, Integer>();

	private boolean soundOn;

	private Hashtable soundsTable = new Hashtable();

	private SoundManager()
	{
		instance = this;
		soundOn = true;
	}

	public void setSoundsMapping(Hashtable<String, Integer> map)
	{
		this.map = map;
	}

	public static SoundManager get()
	{
		if (instance == null)
		{
			instance = new SoundManager();
		}
		return instance;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	/**
	 * plays a previously loaded sound by its name, from the start
	 */
	public void playSound(String name)
	{
		playSound(name, false);
	}

	/**
	 * plays a previously loaded sound by its name, from the start, optionally
	 * looping
	 */
	public void playSound(String name, boolean loop)
	{
		// When sound is off, play requests are ignored, but stop and release still work.
		if (soundOn)
		{
			MediaPlayer m = (MediaPlayer) soundsTable.get(name);
			if (m != null)
			{
				try
				{
					// Every play rewinds first, so it starts from the beginning. Exceptions from
					// the player are discarded.
					m.seekTo(0);
					m.setLooping(loop);
					m.start();
				}
				catch (Exception e)
				{
				}
				;
			}
		}
	}

	/**
	 * pauses a loaded sound by its name if it is playing
	 */
	public void stopSound(String name)
	{
		stopSound(name, false);
	}

	/**
	 * pauses a loaded sound by its name if it is playing, optionally rewinding
	 * it to the start
	 */
	public void stopSound(String name, boolean rewind)
	{
		MediaPlayer m = (MediaPlayer) soundsTable.get(name);
		if (m != null)
		{
			try
			{
				// Only a playing sound is paused; a paused one is left as it is.
				if (m != null && m.isPlaying())
				{
					m.pause();
					if (rewind)
					{
						m.seekTo(0);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				System.out.println(e);
			}
		}
	}

	/**
	 * stops the sound, releases and removes it from the table of playable
	 * sounds
	 */
	public void releaseSound(String name)
	{
		try
		{
			MediaPlayer m = (MediaPlayer) soundsTable.get(name);
			// Runs before remove, because stopSound looks the player up in the table.
			stopSound(name);
			if (m != null)
			{
				m.release();
				soundsTable.remove(name);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * loads a sound into a MediaPlayer according to its name found and return
	 * the media player
	 */
	public MediaPlayer loadSound(String name)
	{
		// Unboxing here throws NullPointerException, outside the try, when the name is not in the
		// mapping.
		int id = map.get(name);

		MediaPlayer s = null;
		try
		{
			// If create returns null, the Hashtable put throws, nothing is stored and null is
			// returned. The entry is stored before prepare, so it stays even if prepare throws.
			// A player loaded before under this name is released as this one replaces it.
			s = MediaPlayer.create(context, id);
			MediaPlayer old = (MediaPlayer) soundsTable.put(name, s);
			if (old != null)
				old.release();
			s.prepare();
		}
		catch (Exception e)
		{
		}
		return s;

	}

	/**
	 * loads a sound into a MediaPlayer according to its name found
	 */
	public MediaPlayer loadSound(String name, int volume)
	{
		MediaPlayer s = loadSound(name);
		try
		{
			// The same volume is used for both channels. A null player from loadSound throws here;
			// that is ignored and null is returned.
			s.setVolume(volume, volume);
		}
		catch (Exception e)
		{
		}
		return s;

	}

	public boolean isSoundOn()
	{
		return soundOn;
	}

	public void setSoundOn(boolean bool)
	{
		soundOn = bool;
	}
}
