/*
 * Runs a Drawer against a FrameHolder surface and checks the frames it produces. Paintables are
 * drawn in the order added, updateables run every frame, and an updateable that polls the shared
 * Timer drives its delayed, repeating and cancelled tasks. Frames start only once a holder is set,
 * drawing is started and the surface exists, and endDrawing halts frames and updates until the
 * next start.
 */
package com.dorridex.utils.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import com.dorridex.fireworkstouchfree.FrameHolder;
import com.dorridex.utils.Timer;
import com.dorridex.utils.TimerTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** The draw loop paints and updates each frame; the shared Timer is polled from it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerTest {
    private final FrameHolder holder = new FrameHolder();
    private final Drawer drawer = new Drawer((Bitmap) null);
    private final AtomicInteger updates = new AtomicInteger();

    @After
    public void tearDown() {
        drawer.exit();
    }

    /**
     * Polls every 10 ms for up to 5 s and then asserts, so a timeout fails the test instead of
     * hanging it.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean()
                && System.currentTimeMillis() < end;)
            Thread.sleep(10);
        assertTrue(condition.getAsBoolean());
    }

    private static Paintable bar(int left, int right, int color) {
        Paint p = new Paint();
        p.setColor(color);
        return g -> g.drawRect(left, 0, right, 30, p);
    }

    @Test
    public void paintsEachFrameAndRunsUpdateablesWithTheSharedTimer() throws Exception {
        Timer timer = Timer.sharedTimer();
        // Cancelling the shared timer first drops any tasks other tests may have left on it.
        timer.cancel();
        List<Long> delayed = new CopyOnWriteArrayList<Long>(), repeated = new CopyOnWriteArrayList<Long>();
        long start = System.currentTimeMillis();
        timer.scheduleTask(new TimerTask(150) {
            public void run() {
                delayed.add(System.currentTimeMillis());
            }
        });
        // Repeats every 50 ms from a zero delay and cancels itself on its third run.
        timer.scheduleTask(new TimerTask(0, true, 50) {
            public void run() {
                repeated.add(System.currentTimeMillis());
                if (repeated.size() == 3)
                    cancel();
            }
        });
        TimerTask cancelled = new TimerTask(0) {
            public void run() {
                delayed.add(0L);
            }
        };
        timer.scheduleTask(cancelled);
        // Cancelled before any check, so it must never run; a run would add 0 to delayed.
        cancelled.cancel();

        holder.create(40, 30);
        drawer.setSurfaceHolder(holder);
        drawer.setDimension(40, 30);
        Paintable green = bar(10, 30, Color.GREEN);
        drawer.addPaintable(bar(0, 20, Color.RED));
        drawer.addPaintable(green);
        // The shared Timer runs tasks only when polled, here once per frame from the draw loop.
        drawer.addUpdateable(dt -> {
            updates.incrementAndGet();
            Timer.sharedTimer().checkTasks();
        });
        drawer.startDrawing();

        await(() -> delayed.size() == 1 && repeated.size() == 3 && holder.frames() > 2);
        Bitmap frame = holder.frame();
        // Red from 0 to 20 is painted first and green from 10 to 30 over it, so x 15 shows green;
        // x 35 has no bar and shows black.
        assertEquals(Color.RED, frame.getPixel(5, 5));
        assertEquals(Color.GREEN, frame.getPixel(15, 5));
        assertEquals(Color.BLACK, frame.getPixel(35, 5));
        assertTrue(updates.get() > 2);
        assertTrue(delayed.get(0) - start >= 150);
        // Two 50 ms repeats separate the first and third runs, which is checked with 20 ms of
        // slack.
        assertTrue(repeated.get(2) - repeated.get(0) >= 80);
        Thread.sleep(150);
        // After 150 ms more there are no extra runs: the self-cancel held and the 150 ms task ran
        // once.
        assertEquals(3, repeated.size());
        assertEquals(1, delayed.size());

        drawer.removePaintable(green);
        int n = holder.frames();
        // Waiting for two more frames ensures that one of them was begun after the removal.
        await(() -> holder.frames() > n + 1);
        assertEquals(Color.RED, holder.frame().getPixel(15, 5));
    }

    @Test
    public void drawsOnlyWhileStartedOnAValidSurface() throws Exception {
        try {
            drawer.startDrawing();
            fail("no surface holder");
        } catch (IllegalStateException expected) {
        }
        drawer.addUpdateable(dt -> updates.incrementAndGet());
        drawer.setSurfaceHolder(holder);
        drawer.startDrawing();
        Thread.sleep(100);
        // With the holder set but its surface not yet created, neither frames nor updates happen.
        assertEquals(0, holder.frames() + updates.get());

        // Creating the surface starts frames without another startDrawing.
        holder.create(8, 8);
        await(() -> holder.frames() > 1 && updates.get() > 1);
        drawer.endDrawing();
        // After a 50 ms settle, the frame and update counts stay fixed while drawing is ended.
        Thread.sleep(50);
        int frames = holder.frames(), updated = updates.get();
        Thread.sleep(100);
        assertEquals(frames, holder.frames());
        assertEquals(updated, updates.get());
        drawer.startDrawing();
        await(() -> holder.frames() > frames);
    }
}
