/*
 * Runs one background thread that renders and updates a list of objects once per frame on a
 * SurfaceHolder. Paintables and Updateables are kept in Vectors, and every change made under the
 * object lock copies them into fixed snapshot arrays that the loop reads without locking. The
 * thread starts in the constructor and sleeps until startDrawing, which needs setSurfaceHolder
 * first. Each frame clears width × height to black, paints in list order, posts the canvas, calls
 * update with the elapsed seconds and waits 10 ms. endDrawing pauses the loop and exit ends the
 * thread.
 */
package com.dorridex.utils.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.dorridex.utils.Updateable;

import java.util.Vector;

/**
 * the Drawer class contains all the paintables and update the canvas each loop.
 * To activate the drawer call startDrawing(). to stop the drawer call
 * endDrawing()
 */

public class Drawer implements Runnable, PaintablesModel, CanvasSizeChangedListener {
    /**
     * capacity of the drawing and updating arrays
     */
    private final static int MAX_DRAWABLES = 1000;

    ////////////////////drawers stuff/////////////////
    private Vector container;
    /**
     * Snapshot of container that run() reads without locking; it holds at most MAX_DRAWABLES
     * entries, because Vector.copyInto throws IndexOutOfBoundsException when the array is too
     * small.
     */
    private Object[] drawingArray;
    private int drawingArraySize;
    private Vector containerUpd;
    /**
     * Snapshot of containerUpd with the same capacity rule as drawingArray.
     */
    private Object[] updatingArray;
    private int updatingArraySize;
    private Canvas canvas;
    private Paint paint;
    private SurfaceHolder holder;
    private Thread drawerThread;
    /**
     * running gates the inner frame loop and alive gates the outer loop, so clearing running
     * pauses the thread and clearing alive ends it.
     */
    private boolean running;
    private boolean alive;
    private long time;
    /**
     * Reset by startMessureFPS and incremented once per completed frame in run().
     */
    private int frames;
    private int width;
    private int height;
    /**
     * Start time of the previous frame, used to compute dt; startDrawing resets it so time spent
     * paused is not passed to the first update.
     */
    private long lastFrameTime;
    private FutureGameCanvas gameCanvas;

    /**
     * creates a new drawer
     *
     * @param image - not used
     */
    public Drawer(Bitmap image) {
        container = new Vector();
        drawingArray = new Object[MAX_DRAWABLES];
        containerUpd = new Vector();
        updatingArray = new Object[MAX_DRAWABLES];
        canvas = null;
        holder = null;
        drawerThread = new Thread(this, getClass().getName());
        this.running = false;
        this.alive = true;
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);

        // The thread starts at once but blocks in wait() until startDrawing, since running starts
        // false.
        drawerThread.start();
    }

    public Drawer(FutureGameCanvas gameCanvas) {
        this.gameCanvas = gameCanvas;
        container = new Vector();
        drawingArray = new Object[MAX_DRAWABLES];
        containerUpd = new Vector();
        updatingArray = new Object[MAX_DRAWABLES];
        canvas = null;
        holder = null;
        drawerThread = new Thread(this, getClass().getName());
        this.running = false;
        this.alive = true;
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);

        drawerThread.start();
    }

    /**
     * Nulls the old slots before copying so removed Paintables are not held, and sets the size to
     * 0 first so the unlocked loop walks no stale slots during the rebuild. Example: shrinking
     * from 3 to 2 clears slots 0 to 2 and then copies 2 entries.
     */
    private synchronized void updateDrawerArray() {
        int size = drawingArraySize;
        drawingArraySize = 0;
        for (int i = 0; i < size; i++) {
            drawingArray[i] = null;
        }
        drawingArraySize = container.size();
        container.copyInto(drawingArray);
    }

    private synchronized void updateUpdaterArray() {
        int size = updatingArraySize;
        updatingArraySize = 0;
        for (int i = 0; i < size; i++) {
            updatingArray[i] = null;
        }
        updatingArraySize = containerUpd.size();
        containerUpd.copyInto(updatingArray);
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        this.holder = holder;
    }

    public void setDimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * add newPaintable to drawer
     *
     * @param newPaintable the new Paintable to add
     */
    @Override
    public synchronized void addPaintable(Paintable newPaintable) {
        container.addElement(newPaintable);
        updateDrawerArray();
    }

    /**
     * add newPaintable to drawer at locatin index
     *
     * @param newPaintable the new Paintable to add
     */
    @Override
    public synchronized void addPaintable(Paintable newPaintable, int index) {
        // Index 0 is painted first, so later entries are drawn on top of it.
        container.insertElementAt(newPaintable, index);
        updateDrawerArray();
    }

    @Override
    public synchronized void removePaintable(Paintable p) {
        container.removeElement(p);
        updateDrawerArray();
    }

    @Override
    public synchronized Vector getContainer() {
        // Returns the live Vector; changes made to it directly reach the draw loop only when a
        // mutator here next rebuilds the snapshot.
        return container;
    }

    /**
     * set the container to be the given container
     */
    @Override
    public synchronized void setContainer(Vector container) {
        this.container = container;
        updateDrawerArray();
    }

    @Override
    public synchronized void removeAll() {
        container.removeAllElements();
        updateDrawerArray();
    }

    /**
     * add updateable to drawer
     *
     * @param newUpdateable the new Updateable to add
     */
    public synchronized void addUpdateable(Updateable newUpdateable) {
        containerUpd.addElement(newUpdateable);
        updateUpdaterArray();
    }

    public synchronized void addUpdateable(Updateable newUpdateable, int index) {
        containerUpd.insertElementAt(newUpdateable, index);
        updateUpdaterArray();
    }

    /**
     * remove updateable from the drawer
     *
     * @param u the Updateable to remove
     */
    public synchronized void removeUpdateable(Updateable u) {
        containerUpd.removeElement(u);
        updateUpdaterArray();
    }

    public synchronized Vector getUpdateablesContainer() {
        return containerUpd;
    }

    /**
     * set the container to be the given container
     */
    public synchronized void setUpdateablesContainer(Vector container) {
        this.containerUpd = container;
        updateUpdaterArray();
    }

    public synchronized void removeAllUpdateables() {
        containerUpd.removeAllElements();
        updateUpdaterArray();
    }

    public synchronized void startDrawing() {
        // Checked here because run() dereferences holder on every frame.
        if (holder == null) {
            throw new IllegalStateException("SurfaceHolder cannot be null");
        }
        running = true;
        // Wakes the thread parked in wait() in run().
        notify();
        lastFrameTime = System.currentTimeMillis();
    }

    public synchronized void endDrawing() {
        // Does not notify: the loop sees the flag after its current frame and 10 ms wait, then
        // parks in wait().
        this.running = false;
    }

    public synchronized void exit() {
        alive = false;
        endDrawing();
        // Wakes a parked thread so it can see that alive is false and return.
        notify();
    }

    /**
     * drawing loop: paints all the paintables and then updates all the
     * updateables, once per frame
     */
    @Override
    public void run() {
        while (alive) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            synchronized (this) {
                // A single if: any wakeup falls through, and the inner loop then does not run
                // while running is false.
                if (!running) {
                    try {
                        wait(); // no need to run here, suspend thread
                    } catch (InterruptedException e) {
                    }
                }
            }

            while (running) {
                try {
                    Surface surface = this.holder.getSurface();
                    if (surface == null || !surface.isValid()) {
                        // continue still passes through the finally block but skips the updates
                        // and the 10 ms wait, so the loop retries at once until the surface is
                        // valid.
                        continue;
                    }
                    try {
                        // lockCanvas failures are ignored; canvas stays null and the frame draws
                        // nothing.
                        canvas = holder.lockCanvas(null);
                    } catch (Throwable thr) {
                    }

                    if (canvas != null) {
                        // Clears to black with paint; width and height are 0 until setDimension or
                        // sizeChanged runs.
                        canvas.drawRect(0, 0, width, height, paint);
                        for (int i = 0; i < drawingArraySize; i++) {
                            Paintable p = (Paintable) drawingArray[i];
                            if (p != null) {
                                p.paint(canvas);
                            }
                        }
                    }
                } finally {
                    // always release the canvas (graphic object)
                    if (running && alive) {
                        // While the drawer is still active, only a locked canvas is posted; after
                        // endDrawing or exit the post is attempted regardless and any error is
                        // ignored.
                        if (canvas != null) {
                            holder.unlockCanvasAndPost(canvas);
                        }
                    } else {
                        try {
                            holder.unlockCanvasAndPost(canvas);
                        } catch (Throwable thr) {
                        }
                    }
                    canvas = null;
                }
                long currentFrameTime = System.currentTimeMillis();

                // Elapsed milliseconds since the last frame, passed as seconds: 16 ms gives
                // update(0.016f).
                int dt = (int) (currentFrameTime - lastFrameTime);

                for (int i = 0; i < updatingArraySize; i++) {
                    // A slot being rebuilt by another thread may be null for a moment.
                    Updateable u = (Updateable) updatingArray[i];
                    if (u != null) {
                        u.update((dt / 1000f));
                    }
                }

                frames++;
                lastFrameTime = currentFrameTime;
                synchronized (this) {
                    try {
                        // Waiting releases the lock, so mutators can run in the meantime, and a
                        // notify from startDrawing or exit ends the pause early.
                        wait(10);
                    } catch (InterruptedException e) {
                    }
                }
            } // while
        } // while
    }

    /**
     * Records a start time and zeroes frames, which run() increments once per frame.
     */
    public void startMessureFPS() {
        time = System.currentTimeMillis();
        frames = 0;
    }

    @Override
    public synchronized void sizeChanged(int newWidth, int newHeight) {
        // Only records the size; the new values take effect at the next frame's clear.
        this.setDimension(newWidth, newHeight);
    }
}
