/*
 * Draws strings and single characters from the app's small bitmap font into 100 x 30 bitmaps. It
 * counts coloured pixels to check where glyphs land in both directions, with alpha, and for a
 * character the font lacks.
 */
package com.dorridex.utils.graphics;

import static com.dorridex.utils.TestAssets.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.dorridex.utils.TestAssets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The bitmap font draws strings on pixels, with alpha and anchors. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BMFontTest {
    private static final int BLUE = 0xFF0000FF;
    private final BMFont font = TestAssets.font();
    /**
     * The height of one line, used as the bottom of each glyph box.
     */
    private final int h = font.fontHeight();

    private static Bitmap blank() {
        return Bitmap.createBitmap(100, 30, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void drawsStringsLeftToRightRightToLeftAndWithAlpha() {
        Bitmap ltr = blank();
        int w = font.stringWidth("Hi");
        font.drawString(new Canvas(ltr), "Hi", 10, 5, BLUE, BMFont.LTR);
        int ink = count(ltr, 0, 0, 100, 30, BLUE);
        assertTrue(ink > 10);
        // the glyphs lie in the string's box, less the 2 px gap after the last one
        assertEquals(ink, count(ltr, 10, 5, 10 + w - 2, 5 + h, BLUE));

        // right to left: x is the right edge and the first character is drawn rightmost
        Bitmap rtl = blank(), reversed = blank();
        font.drawString(new Canvas(rtl), "Hi", 90, 5, BLUE, BMFont.RTL);
        // Reversing the string and drawing it left to right from 90 - w must give identical
        // pixels.
        font.drawString(new Canvas(reversed), "iH", 90 - w, 5, BLUE, BMFont.LTR);
        assertTrue(rtl.sameAs(reversed));
        assertEquals(ink, count(rtl, 90 - w, 5, 90, 5 + h, BLUE));

        Bitmap half = blank();
        font.drawStringWithAlpha(new Canvas(half), "Hi", 10, 5, 0x80FF0000, BMFont.LTR);
        // Colour 0 counts every non-clear pixel, so half-alpha red covers exactly as many pixels
        // as the opaque blue did.
        assertEquals(ink, count(half, 0, 0, 100, 30, 0));
        int pixel = half.getPixel(10 + 1, 5 + h / 2);
        // The sampled ink pixel has alpha 0x80 within rounding and stays pure red.
        assertEquals(0x80, pixel >>> 24, 1);
        assertEquals(0xFF0000, pixel & 0xFFFFFF);
    }

    @Test
    public void aCharacterWithoutAGlyphIsAnOutlinedBoxAsWideAsItsAdvance() {
        Bitmap box = blank();
        // A character the font has no glyph for returns an advance 3 px wider than a space.
        int x = font.drawChar(new Canvas(box), '\u05D0', 10, 5, BLUE);
        assertEquals(font.charWidth('\u05D0'), x);
        assertEquals(font.charWidth(' ') + 3, x);
        // The outline is a full-height left column at x 10 and a top row across the rest of the
        // advance, with an empty inside.
        assertEquals(h, count(box, 10, 5, 11, 5 + h, 0));
        assertEquals(x - 1, count(box, 11, 5, 10 + x, 6, 0));
        assertEquals(0, count(box, 11, 6, 9 + x, 4 + h, 0));
    }
}
