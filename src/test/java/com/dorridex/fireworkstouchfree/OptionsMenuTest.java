/*
 * Drives the options menu through a Host as a user would and judges each item by what shows on
 * screen, which sounds play, the dialog on top and the activities started. The pixel helpers share
 * two colour rules: bright takes the largest colour channel, and near compares colours channel by
 * channel with a tolerance of 12. shows finds text by drawing the string with a separate copy of
 * the app's font and searching the frame for an exact pixel match, so that font has to be loaded
 * before a test calls it. Each test makes its own Host, and tearDown closes it only when one was
 * made.
 */
package com.dorridex.fireworkstouchfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.dorridex.utils.TestAssets;
import com.dorridex.utils.graphics.BMFont;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.IntPredicate;

/**
 * The options menu driven through Main as the user does: trails, autoplay, sound, the New
 * Year's countdown, the info popup and the store pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {GameSurfaceShadow.class, SoundShadow.class, GalleryShadow.class})
public class OptionsMenuTest {
    private Host host;

    @After
    public void tearDown() {
        // A test that fails before creating its Host leaves the field null.
        if (host != null)
            host.close();
    }

    /** Pixels in the rectangle brighter than the night sky. */
    static int lit(Bitmap b, int x0, int y0, int x1, int y1) {
        // A pixel counts when its brightest channel is above 60, whatever its hue.
        return TestAssets.count(b, x0, y0, x1, y1, c -> bright(c, 60));
    }

    static int lit(Bitmap b) {
        // The whole-frame form, used to tell whether anything at all is lit.
        return lit(b, 0, 0, b.getWidth(), b.getHeight());
    }

    static boolean bright(int c, int level) {
        // Alpha is ignored; for example 0xff204080 has channels 32, 64 and 128, so it passes
        // bright(c, 60) through its blue but fails bright(c, 150).
        return Math.max(Math.max((c >> 16) & 255, (c >> 8) & 255), c & 255) > level;
    }

    static boolean near(int c, int rgb) {
        // Shifts 0, 8 and 16 pick blue, green and red, and alpha is never compared; 0xffd02a30
        // against 0xd32f2f differs by 1, 5 and 3, so it counts as near.
        for (int s = 0; s < 24; s += 8)
            if (Math.abs(((c >> s) & 255) - ((rgb >> s) & 255)) > 12)
                return false;
        return true;
    }

    /** The title of the dialog on top, or null when none is showing. */
    static String dialogTitle() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog that is no longer showing gives null, so a dismissed dialog can be checked with
        // assertNull.
        return d != null && d.isShowing() ? String.valueOf(((ShadowAlertDialog) shadowOf(d)).getTitle()) : null;
    }

    static Intent started() {
        // Each call takes the next started activity off the queue, so a second call returning null
        // proves that only one was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private long sounds(int from, String prefix) {
        // Only plays after index from are counted, and the pattern needs exactly one digit after
        // the prefix, so "explosion3" counts and a bare "explosion" does not.
        return SoundShadow.played.stream().skip(from)
                .filter(s -> s.matches(prefix + "\\d")).count();
    }

    private Bitmap frame() {
        return host.surface.frame();
    }

    private String title(int id) {
        // Reads the live menu item, so a title flipped by host.menu is seen straight away.
        return String.valueOf(host.menu().findItem(id).getTitle());
    }

    @Test
    public void trailsAndAutoplayChangeWhatATapAndTheSkyDoTheirTitlesFlipAndBothAreKept() {
        host = new Host(System.out);
        assertTrue(host.waitForFireworks());
        host.menu("btnTrail");
        assertEquals("Turn Trails Off", title(R.id.btnTrail));
        int s = SoundShadow.played.size();
        // With trails on, a tap first sends a rocket up from the bottom.
        host.tap(160, 150);
        // the rocket starts from the bottom below the tap point, nothing bursts there yet
        assertTrue(host.waitFor(() -> lit(frame(), 100, 300, 220, 414) > 0, 1000));
        assertEquals(0, lit(frame(), 120, 110, 200, 190));
        assertTrue(host.waitFor(() -> sounds(s, "explosion") > 0, 3000));

        host.menu("btnAutoplay");
        assertEquals("Turn Autoplay Off", title(R.id.btnAutoplay));
        // The restart proves that both settings are kept.
        host.restart();
        assertTrue(host.waitForFireworks());
        host.waitMs(600);
        assertEquals("Turn Trails Off", title(R.id.btnTrail));
        assertEquals("Turn Autoplay Off", title(R.id.btnAutoplay));
        // With autoplay on, fireworks appear within 4 s with no tap.
        assertTrue("fireworks go off by themselves", host.waitFor(() -> lit(frame()) > 0, 4000));

        host.menu("btnAutoplay");
        assertEquals("Turn Autoplay On", title(R.id.btnAutoplay));
        // a burst may burst once more after it fades, so the sky has to stay dark a while
        assertTrue("the sky goes dark", host.waitFor(() -> lit(frame()) == 0
                && !host.waitFor(() -> lit(frame()) > 0, 2500), 25000));
        host.tap(160, 150);
        // With trails still on and autoplay off, the tap spot is dark right after the tap.
        assertEquals(0, lit(frame(), 120, 110, 200, 190));
        host.menu("btnTrail");
        assertEquals("Turn Trails On", title(R.id.btnTrail));
        host.tap(160, 150);
        assertTrue("a tap bursts where tapped", host.waitFor(() -> lit(frame(), 120, 110, 200, 190) > 0, 1000));
    }

    private static Bitmap pixels(Drawable d) {
        // Both icons are drawn into 32 by 32 bitmaps, so sameAs compares what they look like
        // rather than the drawable objects.
        Bitmap b = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 32, 32);
        d.draw(new Canvas(b));
        return b;
    }

    @Test
    public void soundToggleMutesAndPlaysAndFlipsTitleAndIcon() {
        host = new Host(System.out);
        assertTrue(host.waitForFireworks());
        host.waitMs(100);
        host.menu("btnSound");
        // Sound is now off: the item offers to turn it on, and its icon matches the platform's
        // silent-mode-off drawable.
        assertEquals("Turn sound On", title(R.id.btnSound));
        assertTrue(pixels(host.menu().findItem(R.id.btnSound).getIcon()).sameAs(
                pixels(host.main.getDrawable(android.R.drawable.ic_lock_silent_mode_off))));
        int s = SoundShadow.played.size();
        host.tap(160, 150);
        host.waitMs(300);
        assertTrue(lit(frame()) > 0);
        // The tap still draws a burst but adds nothing to the played list.
        assertEquals(s, SoundShadow.played.size());

        host.menu("btnSound");
        assertEquals("Turn sound Off", title(R.id.btnSound));
        assertTrue(pixels(host.menu().findItem(R.id.btnSound).getIcon()).sameAs(
                pixels(host.main.getDrawable(android.R.drawable.ic_lock_silent_mode))));
        host.tap(100, 100);
        // Counted from the same mark s, an explosion here can only come from the second tap,
        // because the first added none.
        assertTrue(host.waitFor(() -> sounds(s, "explosion") > 0, 1000));
    }

    /** Width over height of the bright pixels around the point where the countdown shapes burst. */
    private double shapeAspect() {
        Bitmap b = frame();
        // The shapes burst at the horizontal centre, two sevenths of the way down; on a 420 px
        // tall frame that is y 120.
        int cx = b.getWidth() / 2, cy = b.getHeight() * 2 / 7;
        double n = 0, sx = 0, sy = 0, sxx = 0, syy = 0;
        // A threshold of 80 keeps faint glow out of the measured shape.
        for (int y = cy - 50; y < cy + 50; y++)
            for (int x = cx - 50; x < cx + 50; x++)
                if (bright(b.getPixel(x, y), 80)) {
                    n++;
                    sx += x;
                    sy += y;
                    sxx += x * x;
                    syy += y * y;
                }
        // Variance of x over variance of y, each taken as the mean of squares minus the square of
        // the mean; an even shape twice as wide as tall gives about 4. With no bright pixel n is 0
        // and the result is NaN, which fails both comparisons.
        return (sxx / n - sx * sx / n / n) / (syy / n - sy * sy / n / n);
    }

    /** Whether most of a 9 by 9 patch of the ball's left half, centred at y, has the colour. */
    private boolean ball(int y, int rgb) {
        Bitmap b = frame();
        int n = 0;
        // The patch is centred 12 px left of the middle of the frame at height y, 81 pixels in
        // all.
        for (int dy = -4; dy <= 4; dy++)
            for (int dx = -4; dx <= 4; dx++)
                if (near(b.getPixel(b.getWidth() / 2 - 12 + dx, y + dy), rgb))
                    n++;
        // More than 60 of the 81 must match, so a few sparks over the ball do not spoil the check.
        return n > 60;
    }

    @Test
    public void newYearsCountdownShowsTenToOneWhileTheBallSlidesDownThenTheFinaleAndAutoplayReturns() {
        host = new Host(System.out);
        assertTrue(host.waitForFireworks());
        // the hint fades from over the middle of the pole first
        host.waitMs(600);
        int h = frame().getHeight(), s = SoundShadow.played.size();
        // Autoplay is turned on first so the test can see the countdown turn it off and bring it
        // back later.
        host.menu("btnAutoplay");
        host.menu("btnNewYears");
        assertEquals("Turn Autoplay On", title(R.id.btnAutoplay));
        // each shape bursts with one explosion sound; the first is the wide "10"
        assertTrue(host.waitFor(() -> sounds(s, "explosion") == 1, 2000));
        host.waitMs(100);
        assertTrue(shapeAspect() > 2);
        // Grey at h / 2 is the unlit ball partway down its pole.
        assertTrue("the unlit ball halfway down its pole", ball(h / 2, 0x6e6e6e));
        // Ten bursts in all, one for each number, within 20 s.
        assertTrue(host.waitFor(() -> sounds(s, "explosion") == 10, 20000));
        // the last is the tall "1"; the ball has reached the foot of the pole
        host.waitMs(100);
        assertTrue(shapeAspect() < 1);
        assertTrue(ball(h - 24, 0x6e6e6e));
        assertFalse(ball(h / 2, 0x6e6e6e));
        assertTrue("the ball lights", host.waitFor(() -> ball(h - 24, 0xfff060), 2000));
        // At least three more explosions make up the finale.
        assertTrue("the finale bursts", host.waitFor(() -> sounds(s, "explosion") >= 13, 3000));
        assertTrue(host.waitFor(() -> "Turn Autoplay Off".equals(title(R.id.btnAutoplay)), 5000));
        // Once autoplay is back, the lit ball leaves the foot of the pole within half a second.
        assertTrue("the ball is gone", host.waitFor(() -> !ball(h - 24, 0xfff060), 500));
    }

    /**
     * The app's font loaded again under a name of its own: a font draws each glyph through a
     * buffer of its own, which the test must not share with the app's draw thread.
     */
    private static BMFont font;

    /** Whether the text, drawn in the app's font, shows somewhere in white in the frame. */
    static boolean shows(Bitmap frame, String text) {
        // -1 is 0xffffffff, opaque white, so only exact white pixels count as ink.
        return shows(frame, text, c -> c == -1);
    }

    /** Whether the text, drawn in the app's font, shows somewhere in the frame: ink where it has ink. */
    static boolean shows(Bitmap frame, String text, IntPredicate ink) {
        // The string is drawn in white with a 2 px margin; its exact ink box is then found below.
        Bitmap t = Bitmap.createBitmap(font.stringWidth(text) + 4, font.fontHeight() + 4, Bitmap.Config.ARGB_8888);
        font.drawString(new Canvas(t), text, 2, 2, 0xffffffff, 0);
        // Starting the bounds inverted lets the first inked pixel set all four.
        int x0 = t.getWidth(), y0 = t.getHeight(), x1 = 0, y1 = 0;
        for (int y = 0; y < t.getHeight(); y++)
            for (int x = 0; x < t.getWidth(); x++)
                if (t.getPixel(x, y) != 0) {
                    x0 = Math.min(x0, x);
                    y0 = Math.min(y0, y);
                    x1 = Math.max(x1, x);
                    y1 = Math.max(y1, y);
                }
        // Every position where the ink box fits inside the frame is tried.
        for (int fy = 0; fy + y1 - y0 < frame.getHeight(); fy++)
            next:
            for (int fx = 0; fx + x1 - x0 < frame.getWidth(); fx++) {
                // A position matches only if ink and no ink agree at every pixel of the box, so
                // one stray lit pixel or one missing pixel rejects it, and continue next moves on
                // to the next x.
                for (int y = y0; y <= y1; y++)
                    for (int x = x0; x <= x1; x++)
                        if ((t.getPixel(x, y) != 0) != ink.test(frame.getPixel(fx + x - x0, fy + y - y0)))
                            continue next;
                return true;
            }
        return false;
    }

    @Test
    @Config(qualifiers = "w400dp-h240dp")
    public void infoPopupShowsTheAppsDetailsScrollsAndClosesByButtonOrBack() {
        // Loads the app's font files again under the name "own", so the test draws text with a
        // buffer the app's draw thread does not use.
        TestAssets.font("ownspt.spt", R.raw.smallbuttonsspt, "own.png", R.drawable.smallbuttons);
        font = BMFont.getFont("own");
        host = new Host(System.out);
        assertTrue(host.waitForFireworks());
        host.waitMs(600);
        host.menu("btnInfo");
        // The popup title is matched by brightness above 150 rather than by pure white.
        assertTrue(host.waitFor(() -> shows(frame(), "Info", c -> bright(c, 150)), 1000));
        Bitmap b = frame();
        assertTrue(shows(b, "Fireworks Touch Version 1.0"));
        assertTrue(shows(b, "Made by: Sample Studio"));
        assertTrue(shows(b, "www.sample-studio.example"));
        // The last words of the terms start out below the visible area.
        assertFalse("the end of the terms is below", shows(b, "your own risk."));
        // Eight steps down bring the end into view and push the first line out.
        for (int i = 0; i < 8; i++)
            host.key("DPAD_DOWN");
        assertTrue(host.waitFor(() -> shows(frame(), "your own risk."), 1000));
        assertFalse(shows(frame(), "Fireworks Touch Version 1.0"));

        // the close button, found by its red
        int x0 = 0, y0 = 0, n = 0;
        // The close button is taken as the mean position of every pixel near its red in frame b,
        // which was grabbed before scrolling.
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (near(b.getPixel(x, y), 0xd32f2f)) {
                    x0 += x;
                    y0 += y;
                    n++;
                }
        // Integer division gives the centre pixel to tap.
        host.tap(x0 / n, y0 / n);
        assertTrue(host.waitFor(() -> !shows(frame(), "Info", c -> bright(c, 150)), 1000));
        // With the popup gone, a tap near the top-left must light the 40 px box around it.
        host.tap(60, 60);
        assertTrue("touch bursts a firework again", host.waitFor(() -> lit(frame(), 40, 40, 80, 80) > 0, 1000));

        host.menu("btnInfo");
        assertTrue(host.waitFor(() -> shows(frame(), "www.sample-studio.example"), 1000));
        // Back closes only the popup; the activity keeps running.
        host.key("BACK");
        assertTrue(host.waitFor(() -> !shows(frame(), "www.sample-studio.example"), 1000));
        assertFalse(host.main.isFinishing());
    }

    @Test
    public void screenshotAndWallpaperAskForTheFullVersionWhoseStorePageBuyOpens() {
        host = new Host(System.out);
        assertTrue(host.waitForFireworks());
        for (String id : new String[] {"btnTakeScreenshot", "btnSetWallpaper"}) {
            host.menu(id);
            // Both items show the same paid-feature dialog, and its positive button opens the full
            // version's store page.
            assertEquals("Paid Version Feature", dialogTitle());
            host.dialog("POSITIVE");
            // idle(0) runs what the click queued before the started activity is read.
            host.idle(0);
            Intent store = started();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.dorridex.fireworkstouch", store.getDataString());
            assertNull(started());
        }
        host.menu("btnSetWallpaper");
        host.dialog("NEGATIVE");
        host.idle(0);
        // Negative dismisses the dialog and opens nothing.
        assertNull(dialogTitle());
        assertNull(started());
    }

    @Test
    public void rateAppOpensTheStorePageOrItsWebAddressWithoutAStoreApp() {
        host = new Host(System.out);
        assertTrue(host.waitForFireworks());
        host.menu("btnRateApp");
        // With activity checks off, the store link is started as it is.
        assertEquals("market://details?id=com.dorridex.fireworkstouchfree", started().getDataString());

        // no store app, only a browser
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("browser", "browser.Main");
        shadowOf(host.main.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        // The browser takes only ACTION_VIEW with the http scheme in the default category, which
        // implicit starts require.
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(host.main.getPackageManager()).addIntentFilterForActivity(browser, web);
        // With activity checks on, a start throws unless some activity resolves the intent; the
        // store link finds none, so the app falls back to the web address that the browser
        // handles.
        host.menu("btnRateApp");
        Intent i = started();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.dorridex.fireworkstouchfree", i.getDataString());
    }
}
