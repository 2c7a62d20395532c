package com.dorridex.utils.ui.controls;

/**
 * Base of everything that has a position and a size; subclasses read the fields directly.
 */
public abstract class Dimensionable
{
	protected int x, y, width, height;

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setPos(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public void setDimension(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
}
