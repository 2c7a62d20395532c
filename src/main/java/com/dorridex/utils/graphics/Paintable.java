package com.dorridex.utils.graphics;

import android.graphics.Canvas;

/**
 * Anything the Drawer can paint.
 */
public interface Paintable
{
	public void paint(Canvas g);
}
