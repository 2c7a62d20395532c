/*
 * Two tests drive the whole app through Host, reading pixels from the screen and keys from Main's
 * saved settings. The third builds BackgroundsActivity on its own and clicks each of its 36 cells.
 * Colours are compared with near, shared with OptionsMenuTest, so small scaling differences still
 * match. After each step that starts or finishes an activity, Host.settle must run, because it
 * passes the backgrounds screen's result back to Main.
 */
package com.dorridex.fireworkstouchfree;

import static com.dorridex.fireworkstouchfree.OptionsMenuTest.dialogTitle;
import static com.dorridex.fireworkstouchfree.OptionsMenuTest.near;
import static com.dorridex.fireworkstouchfree.OptionsMenuTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.dorridex.utils.TestAssets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Backgrounds: the grid of free and locked pictures, the trial and rate dialogs in front of the
 * locked ones and the gallery, and the picked background on the fireworks screen and in Main's
 * saved settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {GameSurfaceShadow.class, SoundShadow.class, GalleryShadow.class})
public class BackgroundsTest {
    // Colours without alpha, for the lock drawn over locked cells and for three of the pictures.
    private static final int LOCK = 0xd4a017, SUNFLOWER = 0x64731d, NEBULA = 0x942537, GRASS = 0x25944a;
    private Host host;

    @After
    public void tearDown() {
        if (host != null)
            host.close();
    }

    private SharedPreferences prefs() {
        // The preferences file in which the tests find Main's BackgroundID and BackgroundPath.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Main", 0);
    }

    /** The colour at the left edge of the fireworks screen, where the background shows. */
    private int background() {
        // Gives the draw loop time to post a frame after a change, so the frame read shows the new
        // background.
        host.waitMs(100);
        return host.surface.frame().getPixel(4, 200);
    }

    /** A picture file of one colour, as the gallery would hand it over. */
    private static String picture(int rgb) throws Exception {
        // Alpha is set to full, so the decoded pixels compare against rgb alone.
        Bitmap b = TestAssets.solid(90, 160, 0xff000000 | rgb);
        File f = File.createTempFile("picked", ".png");
        f.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file: URI, which GalleryShadow reads straight from disk; the test later expects Main
        // to save exactly this string as BackgroundPath.
        return f.toURI().toString();
    }

    @Test
    public void freeLockedAndGalleryPicksBecomeTheBackgroundAndAreSaved() throws Exception {
        host = new Host(System.out);
        assertTrue(host.waitForFireworks());
        host.menu("btnBackgrounds");
        host.settle();
        GridView grid = host.backgrounds().findViewById(R.id.gridView1);
        assertEquals(36, grid.getAdapter().getCount());
        // the cells on screen: the lock over the fifth to the ninth
        Bitmap screen = host.screen();
        int[] at = new int[2];
        for (int n = 0; n < 9; n++) {
            View cell = grid.getChildAt(n);
            cell.getLocationInWindow(at);
            // Sampled two thirds down each cell, where the lock shows; locked() below checks the
            // same spot (y 40 of 60).
            int c = screen.getPixel(at[0] + cell.getWidth() / 2, at[1] + cell.getHeight() * 2 / 3);
            assertEquals("cell " + n, n >= 4, near(c, LOCK));
        }

        // Cell 1 is free, so picking it finishes the backgrounds screen, and settle hands the
        // result to Main.
        host.pick(1);
        host.settle();
        assertTrue(near(background(), SUNFLOWER));
        assertEquals(R.drawable.bg_sunflower, prefs().getInt("BackgroundID", -1));

        // a locked one: the trial dialog, Unlock, then Rate opens the store page and grants it
        host.menu("btnBackgrounds");
        host.settle();
        host.pick(5);
        assertEquals("Paid Version Feature", dialogTitle());
        host.click("btnUnlock");
        assertEquals("Rate us", dialogTitle());
        // Rate: idle(0) runs the posted work, so the store intent has started before started()
        // reads it.
        host.dialog("POSITIVE");
        host.idle(0);
        assertEquals("market://details?id=com.dorridex.fireworkstouchfree", started().getDataString());
        host.settle();
        // A granted locked picture also closes the screen, so backgrounds() is null after settle.
        assertNull(host.backgrounds());
        assertTrue(near(background(), NEBULA));
        assertEquals(R.drawable.bg_nebula, prefs().getInt("BackgroundID", -1));

        // Cancel in the rate dialog grants nothing
        host.menu("btnBackgrounds");
        host.settle();
        host.pick(6);
        host.click("btnUnlock");
        host.dialog("NEGATIVE");
        host.settle();
        // After Cancel the screen stays open, so the next step can reach btnGallery on it.
        assertFalse(host.backgrounds().isFinishing());

        // the gallery: the same dialogs, then the chooser; the picked file becomes the background
        host.click("btnGallery");
        assertEquals("Paid Version Feature", dialogTitle());
        host.click("btnUnlock");
        host.dialog("POSITIVE");
        host.settle();
        String picked = picture(0x2040c0);
        host.gallery(picked);
        host.settle();
        assertTrue(near(background(), 0x2040c0));
        assertEquals(picked, prefs().getString("BackgroundPath", null));
        // Picking a file removes the stored id, so only the path remains.
        assertFalse(prefs().contains("BackgroundID"));

        host.menu("btnBackgrounds");
        host.settle();
        host.click("btnGallery");
        host.click("btnUnlock");
        host.dialog("POSITIVE");
        host.settle();
        // The file does not exist, so GalleryShadow fails to open it and the app shows the error
        // dialog.
        host.gallery(new File("missing.png").getAbsoluteFile().toURI().toString());
        host.settle();
        assertEquals("Error loading picture", dialogTitle());
    }

    @Test
    public void aStoredPictureIdWinsOverAStoredPathAndNoBackgroundClearsBoth() throws Exception {
        // commit writes both keys before Main starts and reads them.
        prefs().edit().putInt("BackgroundID", R.drawable.bg_grass).putString("BackgroundPath", picture(0x2040c0))
                .commit();
        host = new Host(System.out);
        assertTrue(host.waitForFireworks());
        // The id wins: grass shows, not the picture file's colour.
        assertTrue(near(background(), GRASS));

        // "No background" hands Main the id -100
        host.menu("btnBackgrounds");
        host.settle();
        host.click("btnNoBg");
        host.settle();
        // Opaque black, with no picture drawn; both saved keys are gone.
        assertEquals(0xff000000, background());
        assertFalse(prefs().contains("BackgroundID"));
        assertFalse(prefs().contains("BackgroundPath"));
    }

    // Draws the drawable into a 60 by 60 bitmap and looks for the lock colour at (30, 40).
    private static boolean locked(Drawable d) {
        Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 60, 60);
        d.draw(new Canvas(b));
        return near(b.getPixel(30, 40), LOCK);
    }

    @Test
    public void theFifthToNinthPicturesAreLockedBehindTheTrialAndTheOthersAreFree() {
        // Built alone with an empty intent; a free pick can be read back from its own intent's
        // BG_ID extra.
        BackgroundsActivity bg = Robolectric.buildActivity(BackgroundsActivity.class, new Intent()).setup().get();
        GridView grid = bg.findViewById(R.id.gridView1);
        Set<Integer> free = new HashSet<Integer>();
        for (int n = 0; n < 36; n++) {
            View cell = grid.getAdapter().getView(n, null, grid);
            // A dialog newer than this one after the click means the cell asked for the trial.
            Dialog before = ShadowDialog.getLatestDialog();
            // Cleared before each click, so an id left by the previous free cell is not read as
            // this cell's pick.
            bg.getIntent().removeExtra(BackgroundsActivity.BG_ID);
            grid.performItemClick(cell, n, n);
            boolean asked = ShadowDialog.getLatestDialog() != before;
            int id = bg.getIntent().getIntExtra(BackgroundsActivity.BG_ID, -1);
            boolean isLocked = n >= 4 && n <= 8;
            assertEquals("cell " + n, isLocked, asked);
            assertEquals("cell " + n, isLocked, locked(((ImageView) cell).getDrawable()));
            if (asked) {
                assertEquals("Paid Version Feature", dialogTitle());
                // A locked cell sets no id, so the default -1 comes back.
                assertEquals(-1, id);
                ShadowDialog.getLatestDialog().dismiss();
            } else {
                // A free cell sets the id of a drawable whose resource name starts with "bg_".
                assertTrue(bg.getResources().getResourceEntryName(id).startsWith("bg_"));
                free.add(id);
            }
        }
        // 36 cells minus the five locked ones leaves 31, and the set size shows each free cell
        // picks a different picture.
        assertEquals(31, free.size());
    }
}
