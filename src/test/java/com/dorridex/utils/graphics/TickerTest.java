/*
 * Checks the painted frame of ticker animations built from a 30x8 strip holding three 10-pixel
 * frames, red, green and blue from left to right. frameShown repaints the ticker into a shared
 * bitmap and names the frame colour it finds. The first test advances a SimpleTickerAnimation only
 * through explicit update calls. The second lets a TickerAnimation run on a daemon Timer and
 * samples it in a loop.
 */
package com.dorridex.utils.graphics;

import static com.dorridex.utils.TestAssets.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.dorridex.utils.TestAssets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

/** Ticker animations play a strip of frames, with optional text above it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TickerTest {
    private static final int[] FRAMES = {Color.RED, Color.GREEN, Color.BLUE};
    /**
     * Shared by every frameShown call, which erases it first so no earlier paint is counted.
     */
    private final Bitmap bmp = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);

    private static Bitmap strip() {
        // Column x takes colour FRAMES[x / 10], so columns 0 to 9 are red, 10 to 19 green and 20
        // to 29 blue.
        Bitmap strip = Bitmap.createBitmap(30, 8, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 30; x++)
            for (int y = 0; y < 8; y++)
                strip.setPixel(x, y, FRAMES[x / 10]);
        return strip;
    }

    /**
     * A colour counts as shown only if it covers exactly 80 pixels (one 10x8 frame) in the whole
     * bitmap and all 80 lie in the 8 rows from top. A strip painted whole, or at the wrong height,
     * matches nothing. In that case 0 is returned, the same value the bitmap was erased to.
     */
    private int frameShown(Paintable ticker, int top) {
        bmp.eraseColor(0);
        ticker.paint(new Canvas(bmp));
        for (int color : FRAMES)
            if (count(bmp, 0, 0, 100, 40, color) == 80 && count(bmp, 0, top, 100, top + 8, color) == 80)
                return color;
        return 0;
    }

    @Test
    public void simpleTickerShowsOneFrameUnderItsTextAndAdvancesByUpdates() {
        BMFont font = TestAssets.font();
        SimpleTickerAnimation ticker = new SimpleTickerAnimation(strip(), 3, 100);
        ticker.setFont(font);
        ticker.setText("Loading");
        ticker.setPos(10, 5);
        ticker.start();
        // The strip sits directly below one line of text drawn at y 5. Its frame must cover the
        // text's horizontal centre, 10 + w / 2.
        int w = font.stringWidth("Loading"), top = 5 + font.fontHeight();
        assertEquals(Color.RED, frameShown(ticker, top));
        assertEquals(Color.RED, bmp.getPixel(10 + w / 2, top));
        assertTrue(count(bmp, 10, 5, 10 + w, top, Color.WHITE) > 10);

        // Running totals of 0.05, 0.10, 0.15, 1.15 and 1.25 seconds give red, green, green, blue
        // and then red again as the strip wraps.
        int[] expected = {Color.RED, Color.GREEN, Color.GREEN, Color.BLUE, Color.RED};
        float[] seconds = {0.05f, 0.05f, 0.05f, 1f, 0.1f};
        for (int i = 0; i < seconds.length; i++) {
            ticker.update(seconds[i]);
            assertEquals(expected[i], frameShown(ticker, top));
        }

        // While stopped, updates leave the shown frame at the first one, red.
        ticker.stop();
        for (int i = 0; i < 10; i++) {
            ticker.update(0.03f);
            assertEquals(Color.RED, frameShown(ticker, top));
        }
        // After a restart, one 0.1 update moves from red to green, as it did before stop.
        ticker.start();
        ticker.update(0.1f);
        assertEquals(Color.GREEN, frameShown(ticker, top));
    }

    @Test
    public void tickerPlaysOnItsTimerUntilStopped() throws Exception {
        TickerAnimation ticker = new TickerAnimation(strip(), 3, 30);
        // A daemon timer thread cannot keep the test JVM alive after the test ends.
        ticker.setTimer(new Timer(true));
        ticker.setPos(0, 0);
        assertEquals(Color.RED, frameShown(ticker, 0));
        ticker.start();
        Set<Integer> seen = new HashSet<Integer>();
        // Polls for up to 3 seconds until three distinct results have been seen.
        for (long end = System.currentTimeMillis() + 3000; seen.size() < 3 && System.currentTimeMillis() < end;)
            seen.add(frameShown(ticker, 0));
        assertEquals(3, seen.size());
        ticker.stop();
        // The 50 ms pause gives a tick already under way time to finish before the reference frame
        // is sampled. The frame must then stay unchanged for 150 ms.
        Thread.sleep(50);
        int stopped = frameShown(ticker, 0);
        Thread.sleep(150);
        assertEquals(stopped, frameShown(ticker, 0));
    }
}
