/*
 * Checks the two prompts Main raises by itself, reading the title of the dialog on top through
 * dialogTitle and pressing its buttons through Host. The start count lives in stored params that
 * survive Host.restart, so one test can play several launches in a row. fireworks waits for the
 * fireworks screen and then runs the tasks already posted, so a prompt raised on arrival is up
 * before it is checked.
 */
package com.dorridex.fireworkstouchfree;

import static com.dorridex.fireworkstouchfree.OptionsMenuTest.dialogTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.dorridex.utils.RMSParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The prompts Main shows by itself: "Rate us" the fourth time the fireworks screen is reached, and
 * the invite a minute after start; each once ever.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {GameSurfaceShadow.class, SoundShadow.class, GalleryShadow.class})
public class PromptsTest {
    private Host host;

    @After
    public void tearDown() {
        if (host != null)
            host.close();
    }

    private void fireworks() {
        assertTrue(host.waitForFireworks());
        // idle(0) runs the pending tasks, so a dialog raised on reaching the fireworks shows
        // before the check.
        host.idle(0);
    }

    @Test
    public void rateUsShowsTheFourthTimeTheFireworksAreReachedCountedAcrossStartsOnceEver() {
        // as after two earlier starts
        new RMSParams("rms", RuntimeEnvironment.getApplication()).put("APP_STARTED_TIMES", "2", true);
        // With the count seeded to 2, this launch is the third, showing no prompt, and the restart
        // below is the fourth, where "Rate us" appears.
        host = new Host(System.out);
        fireworks();
        assertNull(dialogTitle());
        host.restart();
        fireworks();
        assertEquals("Rate us", dialogTitle());
        // After the prompt is declined, a further start shows nothing.
        host.dialog("NEGATIVE");
        host.restart();
        fireworks();
        assertNull(dialogTitle());
    }

    @Test
    public void theInviteShowsAMinuteAfterStartOnceEverAndOkHandsItToFacebook() {
        long start = SystemClock.uptimeMillis();
        host = new Host(System.out);
        fireworks();
        // Idles until 59 s after a start time taken before the Host was built, so this check comes
        // a second before the minute is up.
        host.idle(start + 59000 - SystemClock.uptimeMillis());
        assertNull(dialogTitle());
        host.idle(1000);
        assertEquals("Invite your friends", dialogTitle());
        host.dialog("POSITIVE");
        host.idle(0);
        // The positive button hands the invite link to the invite dialog, which logs it under its
        // tag.
        assertEquals("app invite: https://fb.me/000000000000000", ShadowLog.getLogsForTag("AppInviteDialog").get(0).msg);

        host.restart();
        fireworks();
        // After a restart, 61 s pass with no second invite.
        host.idle(61000);
        assertNull(dialogTitle());
    }
}
