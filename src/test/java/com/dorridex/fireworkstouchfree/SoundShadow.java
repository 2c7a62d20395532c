package com.dorridex.fireworkstouchfree;

import android.media.MediaPlayer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's sound output: a MediaPlayer plays its raw resource and the host notes which one.
 */
@Implements(MediaPlayer.class)
public class SoundShadow extends ShadowMediaPlayer {
    /** Names of the raw resources started, in order. */
    public static final List<String> played = new CopyOnWriteArrayList<String>();

    @Implementation
    @Override
    protected void start() {
        super.start();
        int id = ReflectionHelpers.getField(this, "sourceResId");
        played.add(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
    }
}
