package com.dorridex.utils;

/**
 * Advanced once per frame by the draw loop.
 */
public interface Updateable
{
	/**
	 * @param seconds time passed since the previous frame, in seconds
	 */
	public void update(float seconds);
}
