/*
 * Paints a resizable frame from nine bitmaps over the inherited x, y, width and height. The four
 * corners are drawn at the box corners. The top and bottom edges fill the width between the
 * corners, and the left and right edges fill the height between the edge rows. The centre is tiled
 * over the rest.
 */
package com.dorridex.utils.ui.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.dorridex.utils.graphics.GFX;
import com.dorridex.utils.graphics.PaintableArea;

public class NinePatchImageBG extends Dimensionable implements PaintableArea {
	private Bitmap topLeft, topCenter, topRight;
	
	private Bitmap leftFill, centerFill, rightFill;
	
	private Bitmap bottomLeft, bottomCenter, bottomRight;
	
	public NinePatchImageBG(Bitmap topLeft, Bitmap topCenter, Bitmap topRight, 
			Bitmap leftFill, Bitmap centerFill, Bitmap rightFill,
			Bitmap bottomLeft, Bitmap bottomCenter, Bitmap bottomRight){
		this.topRight = topRight;
		this.topLeft = topLeft;
		this.topCenter = topCenter;
		this.rightFill = rightFill;
		this.leftFill = leftFill;
		this.centerFill = centerFill;
		this.bottomRight = bottomRight;
		this.bottomCenter = bottomCenter;
		this.bottomLeft = bottomLeft;
	}

	@Override
	public void paint(Canvas canvas) {
		canvas.save();
		// Clipping to the box keeps fills and corners larger than the remaining space from
		// painting outside it; the save/restore pair removes the clip for later drawing.
		canvas.clipRect(x, y, x + width, y + height);
		// Top
		canvas.drawBitmap(topLeft, x, y, null);
		GFX.fillGraphicsWithImageHorizontal(canvas, topCenter, 
				x + topLeft.getWidth(), 
				(x + width) - topRight.getWidth(), 
				y);
		canvas.drawBitmap(topRight, (x + width) - topRight.getWidth(), y, null);
		
		// Second row
		GFX.fillGraphicsWithImageVertical(canvas, 
				leftFill, y + topCenter.getHeight(), 
				y + height - bottomCenter.getHeight(),
				x);
		// The centre spans from the left fill's right edge to the right fill's left edge, and
		// between edge rows whose heights come from topCenter and bottomCenter, not the corners. A
		// 100x60 box with 8-wide sides and 6-high edges gets an 84x48 centre at (x+8, y+6).
		GFX.fillGraphicsWithImageTiled(canvas, centerFill, 
				x + leftFill.getWidth(), 
				y + topCenter.getHeight(), 
				width - rightFill.getWidth() - leftFill.getWidth(),
				height - topCenter.getHeight() - bottomCenter.getHeight());
		GFX.fillGraphicsWithImageVertical(canvas, 
				rightFill, y + topCenter.getHeight(), 
				y + height - bottomCenter.getHeight(), 
				x + width - rightFill.getWidth());
		
		// Third row (bottom)
		canvas.drawBitmap(bottomLeft, x, y + height - bottomLeft.getHeight(), null);
		GFX.fillGraphicsWithImageHorizontal(canvas, 
				bottomCenter, 
				x + bottomLeft.getWidth(), 
				(x + width) - bottomRight.getWidth(), 
				(y + height) - bottomCenter.getHeight());
		canvas.drawBitmap(bottomRight, (x + width) - bottomRight.getWidth(), y + height - bottomRight.getHeight(), null);
		
		canvas.restore();
	}
}
