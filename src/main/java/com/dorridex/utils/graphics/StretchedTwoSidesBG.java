/*
 * Paints a horizontal bar inside its Dimensionable bounds: an optional left cap at the left edge,
 * an optional right cap at the right edge, and the fill bitmap tiled between them, each centred
 * vertically and all clipped to the bounds.
 */
package com.dorridex.utils.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.dorridex.utils.ui.controls.Dimensionable;

public class StretchedTwoSidesBG extends Dimensionable implements
		PaintableArea {
	private Bitmap fillImg;
	private Bitmap rightImg;
	private Bitmap leftImg;

	public StretchedTwoSidesBG(Bitmap fillImg, Bitmap leftSide,
			Bitmap rightSIde) {
		this.fillImg = fillImg;
		rightImg = rightSIde;
		leftImg = leftSide;
	}

	@Override
	public void paint(Canvas g) {

		g.save();
		g.clipRect(x, y, x + width, y + height);
		if (leftImg != null) {
			g.drawBitmap(leftImg,x, y + height / 2
					- leftImg.getHeight() / 2 , null);
		}

		int xp = x + (leftImg != null ? leftImg.getWidth() : 0);
		// fillImg is used without a null check, so unlike the two caps it must be set.
		int yp = y + height / 2 - fillImg.getHeight() / 2;

		// The fill runs from the end of the left cap to the start of the right cap: x=10,
		// width=100, a left cap 8 wide and a right cap 12 wide give a span from 18 to 98.
		GFX.fillGraphicsWithImageHorizontal(g, fillImg, xp, (x + width)
				- (rightImg != null ? rightImg.getWidth() : 0), yp);

		if (rightImg != null) {
			g.drawBitmap(rightImg,x + width - rightImg.getWidth(),
					y + height / 2 - rightImg.getHeight() / 2,null );
		}
		
		g.restore();
	}
}
