package com.dorridex.utils;

/**
 * Told when a screen or dialog closes itself.
 */
public interface ScreenCloseListener
{
	public void screenClosed(Object screen);
}
