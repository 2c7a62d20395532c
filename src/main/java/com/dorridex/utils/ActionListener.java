package com.dorridex.utils;

import com.dorridex.utils.ui.controls.Button;

/**
 * Told when a button is activated.
 */
public interface ActionListener
{
	public void activateAction(Button button);
}
