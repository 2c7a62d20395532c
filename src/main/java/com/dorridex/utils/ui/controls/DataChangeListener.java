package com.dorridex.utils.ui.controls;

/**
 * Told each time a text field's text changes.
 */
public interface DataChangeListener
{
	public void dataChanged(TextField field);
}
