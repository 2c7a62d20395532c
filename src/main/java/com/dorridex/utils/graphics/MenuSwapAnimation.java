package com.dorridex.utils.graphics;

import com.dorridex.utils.ui.controls.Button;

/**
 * Animates a menu's items out of and into view, reporting each end to the listener.
 */
public interface MenuSwapAnimation extends Paintable
{
	public void menuOut(Button[] currentItems, MenuSwapStateListener listener);

	public void menuIn(Button[] items, MenuSwapStateListener listener);
}
