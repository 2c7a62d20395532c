package com.dorridex.utils.graphics;

/**
 * Told when a menu swap animation has moved its items out or in.
 */
public interface MenuSwapStateListener
{
	public void menuOutFinished();

	public void menuInFinished();
}
