package com.dorridex.fireworkstouchfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's surface, as Android would give it to a SurfaceView: lockCanvas hands out a canvas on
 * a bitmap, and each posted frame is kept so that it can be saved or read.
 */
public class FrameHolder implements SurfaceHolder {
    private final List<Callback> callbacks = new CopyOnWriteArrayList<Callback>();
    private Bitmap drawing;
    private Bitmap posted;
    private volatile boolean valid;
    private int frames;
    private final Surface surface = new Surface() {
        @Override
        public boolean isValid() {
            return valid;
        }
    };

    /** Creates the surface at the given size and tells the callbacks, as Android does. */
    public void create(int width, int height) {
        drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        posted = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        valid = true;
        for (Callback c : callbacks) {
            c.surfaceCreated(this);
            c.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
        }
    }

    /** A copy of the last posted frame. */
    public synchronized Bitmap frame() {
        return posted.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** How many frames have been posted so far. */
    public synchronized int frames() {
        return frames;
    }

    @Override
    public Canvas lockCanvas() {
        return valid ? new Canvas(drawing) : null;
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        if (canvas == null)
            return;
        synchronized (this) {
            new Canvas(posted).drawBitmap(drawing, 0, 0, null);
            frames++;
        }
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public Rect getSurfaceFrame() {
        return drawing == null ? new Rect() : new Rect(0, 0, drawing.getWidth(), drawing.getHeight());
    }

    @Override
    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }
}
