package com.dorridex.utils.graphics;

/**
 * A paintable with a position and a size.
 */
public interface PaintableArea extends Paintable
{
	public int getX();

	public int getY();

	public int getWidth();

	public int getHeight();

	public void setPos(int x, int y);

	public void setDimension(int width, int height);
}
