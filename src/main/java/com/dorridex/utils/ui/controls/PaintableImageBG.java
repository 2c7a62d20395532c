/*
 * Paints one bitmap over its inherited bounds, either centred or tiled, with drawing limited to
 * where those bounds overlap the canvas's current clip.
 */
package com.dorridex.utils.ui.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.dorridex.utils.graphics.GFX;
import com.dorridex.utils.graphics.PaintableArea;

public class PaintableImageBG extends Dimensionable implements PaintableArea {

	public static final int MODE_TILED = 1;
	public static final int MODE_CENTERED = 2;

	/**
	 * MODE_CENTERED selects centred drawing; any other value tiles, including the 0 left by the
	 * no-argument constructor.
	 */
	private int mode;
	private Bitmap img;

	public PaintableImageBG(){}

	public PaintableImageBG(Bitmap img, int mode){
		setImage(img);
		setImageMode(mode);
	}

	@Override
	public void paint(Canvas canvas) {
		Rect clip = canvas.getClipBounds();
		int clipX = clip.left, clipY = clip.top, clipWidth = clip.right - clip.left, clipHeight = clip.bottom - clip.top;
		canvas.save();
		// The right and bottom arguments reduce to the smaller of the two right edges and the
		// smaller of the two bottom edges, so the clip is the overlap. Bounds x=10, width=50 under
		// a clip from 0 to 40 give 10 to 40.
		canvas.clipRect(Math.max(x, clipX), Math.max(y, clipY), 
				  Math.max(x, clipX) + Math.min(x + width, clipX + clipWidth) - Math.max(x, clipX), 
				  Math.max(y, clipY) + Math.min(y + height, clipY + clipHeight) - Math.max(y, clipY));
		if(mode == MODE_CENTERED)
			GFX.drawImageCenterRegion(canvas, img, x, y, width, height, false, 0);
		else 
			GFX.fillGraphicsWithImageTiled(canvas, img, x, y, width, height);
		canvas.restore();
	}

	/**
	 * @return the mode
	 */
	public int getImageMode() {
		return mode;
	}

	/**
	 * @param mode the mode to set
	 */
	public void setImageMode(int mode) {
		this.mode = mode;
	}

	/**
	 * @return the img
	 */
	public Bitmap getImage() {
		return img;
	}

	/**
	 * @param img the img to set
	 */
	public void setImage(Bitmap img) {
		this.img = img;
	}
}
