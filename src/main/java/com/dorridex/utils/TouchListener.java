package com.dorridex.utils;

/**
 * Receives pointer events in canvas coordinates, besides key events.
 */
public interface TouchListener extends KeyListener
{
	public void pointerPressed(int x, int y);

	public void pointerReleased(int x, int y);

	public void pointerDragged(int x, int y);
}
