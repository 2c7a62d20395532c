package com.dorridex.utils;

/**
 * Receives key events; keyCode is the platform key code and key the game's own key value.
 */
public interface KeyListener
{
	public void keyPressed(int keyCode, int key);

	public void keyReleased(int keyCode, int key);

	public void keyRepeated(int keyCode, int key);
}
