/*
 * Drives the Main activity through a Host from launch to exit and checks what reaches the screen,
 * the list of played sounds and the log. setUp builds a new Host for each test and tearDown closes
 * it, so no test sees another's activity or draw loop. Pixel checks count lit pixels in boxes of
 * the frame the surface drew last, through lit. explosionPlayed looks through the names
 * SoundShadow records for any that starts with "explosion". Waits are bounded polls whose result
 * is asserted, so a state that never comes fails at its timeout.
 */
package com.dorridex.fireworkstouchfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorridex.utils.SoundManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Main as the start drives it: launch, tap, drag, back, trackball, pause and
 * the draw loop's shared Timer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {GameSurfaceShadow.class, SoundShadow.class})
public class MainTest {
    private Host host;

    @Before
    public void setUp() {
        host = new Host(System.out);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Pixels in the box around (cx, cy) brighter than the dark background. */
    static int lit(Bitmap b, int cx, int cy, int r) {
        // Turns the centre and half-size r into the corners of a box: (100, 150) with r 30 spans x
        // 70 to 130 and y 120 to 180.
        return OptionsMenuTest.lit(b, cx - r, cy - r, cx + r, cy + r);
    }

    private boolean explosionPlayed() {
        // Looks at every sound recorded so far, so one explosion anywhere in the list is enough.
        for (String s : SoundShadow.played)
            if (s.startsWith("explosion"))
                return true;
        return false;
    }

    @Test
    public void launchShowsSplashThenFireworksWithHintMenuBannerAndPush() {
        // More than three frames means the draw loop is running and the splash has been painted
        // before it is sampled.
        assertTrue(host.waitFor(() -> host.surface.frames() > 3, 5000));
        Bitmap splash = host.surface.frame();
        int w = splash.getWidth(), h = splash.getHeight();
        // "Loading" in white in the black box 50 px above the bottom
        int white = 0;
        // Counts exact white pixels in an 80 px wide, 13 px tall strip centred across the frame,
        // starting 50 px above the bottom; more than 30 means text rather than a stray pixel.
        for (int y = h - 50; y < h - 50 + 13; y++)
            for (int x = w / 2 - 40; x < w / 2 + 40; x++)
                if (splash.getPixel(x, y) == Color.WHITE)
                    white++;
        assertTrue(white > 30);
        // Three pixels above the strip is still the box's black, while the middle of the frame is
        // not black, so the box covers only part of the splash.
        assertEquals(Color.BLACK, splash.getPixel(w / 2, h - 53));
        assertNotEquals(Color.BLACK, splash.getPixel(w / 2, h / 2));
        // The options menu stays unavailable while the splash is up.
        assertFalse(host.menuAvailable());

        assertTrue(host.waitForFireworks());
        // "Tap Screen For Fireworks" fading out over the middle
        assertTrue(lit(host.surface.frame(), w / 2, h / 2 + 6, 60) > 30);
        host.waitMs(1000);
        assertEquals(0, lit(host.surface.frame(), w / 2, h / 2 + 6, 60));

        ViewGroup layout = host.main.findViewById(R.id.RelativeLayout01);
        View banner = layout.findViewById(2002);
        assertNotNull(banner);
        assertTrue(banner.getHeight() > 0);
        // The banner ends flush with the bottom of the layout.
        assertEquals(layout.getHeight(), banner.getBottom());
        boolean tagged = false;
        // Every captured log entry is checked, so the country tag may come anywhere among them.
        for (ShadowLog.LogItem l : ShadowLog.getLogs())
            tagged |= l.tag.equals("OneSignal") && l.msg.equals("tag country=US");
        assertTrue(tagged);
    }

    @Test
    public void tapBurstsWhereTappedWithSound() {
        assertTrue(host.waitForFireworks());
        host.waitMs(500);
        // The box is dark before the tap, so light found there afterwards comes from the tap.
        assertEquals(0, lit(host.surface.frame(), 100, 150, 30));
        host.tap(100, 150);
        assertTrue(host.waitFor(() -> explosionPlayed() && lit(host.surface.frame(), 100, 150, 40) > 15, 1000));
        // The far box at (240, 330) stays dark, so the burst is drawn only near the tap.
        assertEquals(0, lit(host.surface.frame(), 240, 330, 30));
    }

    @Test
    public void dragLeavesATrailThatBurstsOnRelease() {
        assertTrue(host.waitForFireworks());
        host.waitMs(500);
        host.touch(MotionEvent.ACTION_DOWN, 160, 350);
        // The move goes up from y 350 to 200; the trail shows just below its end, and no sound
        // plays while the finger is still down.
        host.move(160, 350, 160, 200);
        Bitmap trail = host.surface.frame();
        assertTrue(lit(trail, 160, 205, 12) > 5);
        assertFalse(explosionPlayed());
        host.touch(MotionEvent.ACTION_UP, 160, 200);
        // Lifting the finger bursts at the last point, checked in a wide 160 px box.
        assertTrue(host.waitFor(() -> explosionPlayed() && lit(host.surface.frame(), 160, 200, 80) > 15, 1000));
    }

    @Test
    public void backShowsTheLargeAdThenExitsAndReleasesSounds() {
        assertTrue(host.waitForFireworks());
        // The first back only adds the large ad view and keeps the activity running.
        host.key("BACK");
        ViewGroup layout = host.main.findViewById(R.id.RelativeLayout01);
        assertNotNull(layout.findViewById(2003));
        assertFalse(host.main.isFinishing());
        host.key("BACK");
        assertTrue(host.main.isFinishing());
        // After exit a played sound is no longer recorded, so the list keeps its size.
        int played = SoundShadow.played.size();
        SoundManager.get().playSound("explosion1");
        assertEquals(played, SoundShadow.played.size());
    }

    @Test
    public void backBeforeTheAdsAreSetUpExitsAtOnce() {
        // Back 200 ms after launch, before the ads are set up, finishes at once with no ad step.
        host.waitMs(200);
        host.key("BACK");
        assertTrue(host.main.isFinishing());
    }

    @Test
    @Config(qualifiers = "w160dp-h240dp")
    public void trackballMovesBecomeDpadKeysForTheScreenOnTop() {
        assertTrue(host.waitForFireworks());
        // The info screen is on top, so the trackball moves steer it rather than the fireworks.
        host.menu("btnInfo");
        host.waitMs(1000);
        Bitmap top = host.surface.frame();
        // One move of 0.3 stays below the threshold, so the frame does not change.
        host.trackball(0, 0.3f);
        host.waitMs(200);
        assertTrue(top.sameAs(host.surface.frame()));
        // the second move passes the threshold and scrolls the info text down a line
        host.trackball(0, 0.3f);
        host.waitMs(200);
        Bitmap scrolled = host.surface.frame();
        assertFalse(top.sameAs(scrolled));
        // a move the other way first drops what was gathered downwards
        host.trackball(0, -0.3f);
        host.waitMs(200);
        assertTrue(scrolled.sameAs(host.surface.frame()));
        host.trackball(0, -0.3f);
        host.waitMs(200);
        assertTrue(top.sameAs(host.surface.frame()));
    }

    @Test
    public void pauseStopsDrawingAndResumeGoesOn() {
        assertTrue(host.waitForFireworks());
        host.pause();
        // The 100 ms lets a frame already under way finish before the count is taken; after that
        // the count must not move for 300 ms.
        host.waitMs(100);
        int frames = host.surface.frames();
        host.waitMs(300);
        assertEquals(frames, host.surface.frames());
        host.resume();
        host.waitMs(300);
        // More than five new frames in 300 ms shows the loop is running again, not that it drew a
        // single frame.
        assertTrue(host.surface.frames() > frames + 5);
    }

    @Test
    public void touchWaitsForTheDrawLoopWhileDrawingIsStopped() {
        assertTrue(host.waitForFireworks());
        host.pause();
        host.waitMs(100);
        // A tap while drawing is stopped is held back: no explosion is heard even after 300 ms,
        // and the burst comes once drawing resumes.
        host.tap(100, 150);
        host.waitMs(300);
        assertFalse(explosionPlayed());
        host.resume();
        assertTrue(host.waitFor(() -> explosionPlayed() && lit(host.surface.frame(), 100, 150, 60) > 15, 1000));
    }
}
