/*
 * Runs a ManualFireworksPainter as a full screen. Layout calls copy this screen's position and
 * size into the painter before its own init or reLayout runs. paint draws the painter first, then
 * a centred hint that fades over successive frames. Drags go to updateTrail, and on release a
 * firework is added whenever popTrail returns false. The back key hands the screen to
 * Main.instance.screenClosed, and close frees the painter.
 */
package com.dorridex.fireworkstouchfree;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;

import com.dorridex.utils.graphics.BMFont;

public class TouchFireworksScreen extends ActivityScreen {
	private ManualFireworksPainter fireworks;
	private boolean showMessage;
	private BMFont font;
	/**
	 * Only the top byte is used, as the hint colour's alpha; show sets it to fully opaque and each
	 * paint lowers it.
	 */
	private int currentMsgColorAlpha;
	private boolean showTrail;

	public TouchFireworksScreen(BMFont font, AssetManager manager) {
		fireworks = new ManualFireworksPainter(manager);
		showMessage = false;
		this.font = font;
	}

	public void init() {
		fireworks.setPos(this.getX(), this.getY());
		fireworks.setDimension(this.getWidth(), this.getHeight());
		fireworks.init();
	}

	public void reLayout() {
		fireworks.setPos(this.getX(), this.getY());
		fireworks.setDimension(this.getWidth(), this.getHeight());
		fireworks.reLayout();

	}

	@Override
	public void paint(Canvas g) {
		fireworks.paint(g);
		if (showMessage) {
			font.drawStringWithAlpha(
					g,
					"Tap Screen For Fireworks",
					this.getWidth() / 2
							- font.stringWidth("Tap Screen For Fireworks") / 2,
					this.getHeight() / 2, 0xFFFFFF | currentMsgColorAlpha,
					0);
			// fade the message out by lowering its alpha each frame
			int tmpAlpha = currentMsgColorAlpha >>> 24;
			// Alpha drops by 10 per frame and is clamped at zero. Starting from 255, the hint is
			// drawn at 255, 245, and so on down to 5, then reaches 0 on the 26th frame and is
			// hidden.
			tmpAlpha = Math.max(0, tmpAlpha - 10);
			currentMsgColorAlpha = tmpAlpha << 24;
			if (currentMsgColorAlpha == 0)
				showMessage = false;
		}
	}

	public Bitmap getSnapshot() {
		return fireworks.getSnapshot();
	}

	@Override
	public void pointerPressed(int x, int y) {

	}

	@Override
	public void pointerDragged(int x, int y) {
		fireworks.updateTrail(x, y);
	};

	@Override
	public void pointerReleased(int x, int y) {
		// showTrail picks between the trailed and the instant kind of firework, and is read on
		// each release.
		if (!fireworks.popTrail(x, y))
			if (showTrail)
				fireworks.addFirework(x, y);
			else
				fireworks.addInstantFirework(x, y);
	}

	@Override
	public void keyPressed(int keyKode, int actionCode) {
		if (keyKode == KeyEvent.KEYCODE_BACK && Main.instance != null) {
			Main.instance.screenClosed(this);
		}
	}

	@Override
	public void keyReleased(int keyKode, int actionCode) {

	}

	@Override
	public void show() {
		showMessage = true;
		currentMsgColorAlpha = 0xFF000000;
	}

	public void startNewYearsMode() {
		fireworks.startNewYearsMode();
	}

	@Override
	public void close() {
		fireworks.deallocate();
	}

	@Override
	public void keyRepeated(int keyKode, int actionCode) {

	}

	public void setAutoFire(boolean state) {
		fireworks.setAutoFire(state);
	}

	public void setShowTrail(boolean state) {
		showTrail = state;
		fireworks.setShowTrail(state);
	}

	public void setBackground(Bitmap bitmap) {
		fireworks.setBackground(bitmap);
	}
}
