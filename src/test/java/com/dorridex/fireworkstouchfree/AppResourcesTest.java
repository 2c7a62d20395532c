/*
 * Two tests build no activity: they call Strings and RMSParams directly. Only
 * mainFindsItsLayoutResourcesAndFont starts Main through Host, and it waits for the fireworks
 * screen before reading the options menu. The Host sits in a field so tearDown can close it even
 * when an assertion fails partway through.
 */
package com.dorridex.fireworkstouchfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorridex.utils.RMSParams;
import com.dorridex.utils.TestAssets;
import com.dorridex.utils.graphics.BMFont;
import com.dorridex.utils.graphics.FutureGameCanvas;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's own resources as Main maps them: the bitmap font, strings.txt, settings, and Main's
 * layout and menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {GameSurfaceShadow.class, SoundShadow.class})
public class AppResourcesTest {
    // Set only by the first test; the other two leave it null, and tearDown skips it.
    private Host host;

    @After
    public void tearDown() {
        // Closing pauses, stops and destroys Main and any open backgrounds screen, so no activity
        // keeps running into the next test.
        if (host != null)
            host.close();
    }

    @Test
    public void mainFindsItsLayoutResourcesAndFont() {
        host = new Host(System.out);
        assertTrue(host.main.findViewById(R.id.SurfaceView01) instanceof FutureGameCanvas);
        assertEquals("1.0", Main.VERSION);
        assertEquals("Info", Strings.INFO);

        BMFont font = BMFont.getFont("smallbuttons");
        assertEquals(13, font.fontHeight());
        // each glyph advances by its width plus 2; a space by the '.' glyph's width plus 2
        int w = font.charWidth('L') + font.charWidth('o') + font.charWidth('a') + font.charWidth('d')
                + font.charWidth('i') + font.charWidth('n') + font.charWidth('g') + 3 * font.charWidth('.');
        // Worked example: "Loading..." is seven letters and three dots, so the expected width is
        // the sum of those ten charWidth values.
        assertEquals(w, font.stringWidth("Loading..."));
        assertTrue(font.charWidth('W') > font.charWidth('i'));
        assertEquals(font.charWidth('.'), font.charWidth(' '));

        // The menu is only read once Host finds it may be shown, which happens on the fireworks
        // screen; waitForFireworks gives up after 15 seconds of real time.
        assertTrue(host.waitForFireworks());
        assertEquals(9, host.menu().size());
        // Items 1 and 2 read "On" because trails and autoplay start off on a fresh install.
        assertEquals("Turn Trails On", host.menu().getItem(1).getTitle());
        assertEquals("Turn Autoplay On", host.menu().getItem(2).getTitle());
    }

    @Test
    public void stringsReadsAllFourteenLinesInOrder() {
        // Makes the raw strings resource readable under the file name that loadStrings is given;
        // Main does not need to run.
        TestAssets.font("strings.txt", R.raw.strings);
        Strings.loadStrings("strings.txt");
        // TOS is checked only by its start, the other thirteen fields exactly, fourteen in all.
        assertTrue(Strings.TOS.startsWith("Terms of use"));
        assertEquals("Start", Strings.START);
        assertEquals("Settings", Strings.SETTINGS);
        assertEquals("Quit", Strings.QUIT);
        assertEquals("Back", Strings.BACK);
        assertEquals("About", Strings.ABOUT);
        assertEquals("Version", Strings.VERSION);
        assertEquals("Made by", Strings.MADE_BY);
        assertEquals("More apps", Strings.MORE_APPS);
        assertEquals("On", Strings.ON);
        assertEquals("Off", Strings.OFF);
        assertEquals("Touch Fireworks", Strings.TOUCH_FIREWORKS);
        assertEquals("Sound", Strings.SOUND);
        assertEquals("Info", Strings.INFO);
    }

    @Test
    public void rmsParamsKeepsValuesAcrossInstances() {
        Context context = RuntimeEnvironment.getApplication();
        // Two instances on the same name "rms" stand for two runs of the app.
        RMSParams rms = new RMSParams("rms", context);
        // The third argument decides whether the value lasts: the second instance sees "3", but
        // for the key put with false it falls back to the default "0", while the first instance
        // still holds "x".
        rms.put("APP_STARTED_TIMES", "3", true);
        rms.put("unsaved", "x", false);
        RMSParams again = new RMSParams("rms", context);
        assertEquals("3", again.get("APP_STARTED_TIMES", "0"));
        assertEquals("0", again.get("unsaved", "0"));
        assertNotNull(rms.get("unsaved"));
    }
}
