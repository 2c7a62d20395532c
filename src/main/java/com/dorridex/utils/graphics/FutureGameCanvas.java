package com.dorridex.utils.graphics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

public class FutureGameCanvas extends SurfaceView implements SurfaceHolder.Callback
{

	/**
	 * Stays null in this class, so getGraphics returns null.
	 */
	private Bitmap bitmap;
	private SurfaceHolder sh;
	private int width;
	private int height;
	private boolean finishedInit;
	
	private CanvasSizeChangedListener sizeChangedListener;
	/**
	 * Constructor - initiates graphical surface
	 */
	public FutureGameCanvas(Context context)
	{
		super(context);
		init();
	}
	
	public FutureGameCanvas(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public FutureGameCanvas(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	/**
	 * Reads the display size and registers this view as the surface holder callback.
	 */
	@SuppressLint("NewApi")
	private void init()
	{
		// The width and height fields hold the full display size, not the view size.
		this.finishedInit = false;
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		sh = getHolder();
		sh.addCallback(this);
	}
	
	/**
	 * getGraphics returns the bitmap of the graphic object.
	 */
	public Bitmap getGraphics()
	{
		return bitmap;
	}
	
	/**
	 * The listener gets the surface's reported size; the width and height fields here are the
	 * parameters, so the fields keep the display size from init.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		sh = holder;
		if(this.sizeChangedListener != null)
			this.sizeChangedListener.sizeChanged(width, height);
	}
	
	/**
	 * Threads blocked in wait() on this canvas are woken here; they must synchronize on the canvas
	 * itself.
	 */
	public void surfaceCreated(SurfaceHolder holder)
	{
		// wake up threads waiting for the surface, once the flag they wait for is set
		synchronized(this)
		{
			sh = holder;
			this.finishedInit = true;
			notifyAll();
		}
	}
	
	public boolean isFinishedInit()
	{
		return this.finishedInit;
	}
	
	public void surfaceDestroyed(SurfaceHolder holder)
	{

	}
	
	public void setSizeChangedListener(CanvasSizeChangedListener listener)
	{
		this.sizeChangedListener = listener;
	}
}
