package com.dorridex.utils.ui.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.dorridex.utils.graphics.GFX;
import com.dorridex.utils.graphics.PaintableArea;

/**************************************
 * 
 * The default item background for the list control.
 *
 */
public class DefaultItemBG extends Dimensionable implements PaintableArea {

	//The filler image of the background.
	private Bitmap fillImg;
	//The side images (left and right).
	private Bitmap sideImg;
	
	/************************************
	 * Creates a new default background 
	 * object with side image imgSide and
	 * fill image imgFill.
	 * @param imgSide Side image of the background (left and right).
	 * @param imgFill Fill image of the background.
	 */
	public DefaultItemBG(Bitmap imgSide, Bitmap imgFill)
	{
		fillImg = imgFill;
		sideImg = imgSide;
	}
	
	/**********************************
	 * Paints the default background to
	 * canvas c.
	 * @param c Canvas to paint to.
	 */
	public void paint(Canvas c) {
		//save the graphics current state.
		c.save();
		//enforce clipping.
		c.clipRect(x, y, x + width, y + height);
		//if we have a side image.
		if(sideImg != null)
			//draw it.
			c.drawBitmap(sideImg, x, y + (height/2 - sideImg.getHeight()/2), null);
		//calculate the rectangle inside which the fill image should
		//be drawn.
		int fillx1 = (x + (sideImg != null ? sideImg.getWidth() : 0));
		// The fill spans the gap between the two side images. E.g. x=0, width=200, side 12 px wide
		// gives a fill from 12 to 188.
		int fillx2 = (x + width - (sideImg != null ? sideImg.getWidth() : 0));
		// The fill is centred vertically. E.g. height 40 with a 10 px image gives y+15.
		int filly = (y + (height/2 - fillImg.getHeight()/2));
		//draw the fill image inside the fill rectangle.
		GFX.fillGraphicsWithImageHorizontal(c, fillImg, fillx1, fillx2 , filly);
		//create the mirror matrix.
		Matrix m = new Matrix();
		//set the scale of the matrix to flip over x coord.
		m.setScale(-1, 1);
		//if we have a side image
		if(sideImg != null)
			//draw now the transformed (mirror) image to get the
			//right side image.
			c.drawBitmap(Bitmap.createBitmap(sideImg, 0, 0, sideImg.getWidth(), sideImg.getHeight(), m, true), x + width - sideImg.getWidth(), y + (height/2 - sideImg.getHeight()/2), null);
		//restore graphics current state.
		c.restore();
	}
}
