package com.dorridex.utils.graphics;

/**
 * Told the new size when the drawing surface changes size.
 */
public interface CanvasSizeChangedListener
{
	public void sizeChanged(int width, int height);
}
