/*
 * Drives the shared SoundManager with two names mapped to raw resources. It checks, through
 * Robolectric's MediaPlayer shadow, how load, play, stop, release and the sound switch reach each
 * player.
 */
package com.dorridex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.dorridex.fireworkstouchfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Hashtable;

/** Named sounds are loaded, played, stopped, released and muted. */
@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {
    /**
     * get hands out one shared instance, so setUp maps the names and sets the context and sound-on
     * again before every test.
     */
    private final SoundManager sounds = SoundManager.get();

    @Before
    public void setUp() {
        // Every media source reports a 300 ms duration and no preparation delay, so players can be
        // prepared and positioned.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Hashtable<String, Integer> map = new Hashtable<String, Integer>();
        map.put("boom", R.raw.explosion1);
        map.put("launch", R.raw.launch1);
        sounds.setContext(RuntimeEnvironment.getApplication());
        sounds.setSoundsMapping(map);
        sounds.setSoundOn(true);
    }

    @Test
    public void loadsPlaysStopsAndReleasesNamedSounds() {
        // A volume of 1 shows up as the player's left volume.
        MediaPlayer boom = sounds.loadSound("boom", 1);
        assertNotNull(boom);
        assertEquals(1f, shadowOf(boom).getLeftVolume(), 0);
        sounds.playSound("boom");
        assertTrue(boom.isPlaying());
        shadowOf(boom).setCurrentPosition(120);
        // Stopping with true rewinds; the main looper is idled so that queued player work
        // completes before position 0 is checked.
        sounds.stopSound("boom", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(boom.isPlaying());
        assertEquals(0, boom.getCurrentPosition());

        sounds.releaseSound("boom");
        // After release the player stays in END, and playing the name again does not revive it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(boom).getState());
        sounds.playSound("boom");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(boom).getState());
    }

    @Test
    public void muteIgnoresPlayButNotStopAndPlayRewindsAndLoops() {
        MediaPlayer launch = sounds.loadSound("launch");
        sounds.playSound("launch", true);
        assertTrue(launch.isLooping());
        shadowOf(launch).setCurrentPosition(200);
        // Playing without the loop flag restarts from 0 and clears looping.
        sounds.playSound("launch");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, launch.getCurrentPosition());
        assertFalse(launch.isLooping());

        // With sound off, stop still acts but play is ignored.
        sounds.setSoundOn(false);
        sounds.stopSound("launch");
        assertFalse(launch.isPlaying());
        sounds.playSound("launch");
        assertFalse(launch.isPlaying());
    }

    @Test(expected = NullPointerException.class)
    public void anUnmappedNameCannotBeLoaded() {
        // A name missing from the mapping throws NullPointerException.
        sounds.loadSound("missing");
    }
}
