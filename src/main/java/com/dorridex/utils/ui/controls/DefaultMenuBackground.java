package com.dorridex.utils.ui.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.dorridex.utils.JarDynamicResourceLoader;
import com.dorridex.utils.graphics.GFX;
import com.dorridex.utils.graphics.PaintableArea;

/*****************************************
 * Menu background default 
 *
 */

public class DefaultMenuBackground extends Dimensionable implements PaintableArea {

	//Default background and corner names.
	public static final String default_background = "menu_bg.png";
	public static final String default_corner = "corner.png";
	//The background image.
	private Bitmap  bgImg = null;
	//The corner fill image, to be drawn at the four corners.
	private Bitmap cornerImg = null;
	
	/****************************************
	 * Creates a menu background object with default resources.
	 */
	public DefaultMenuBackground()
	{
		this(default_background, default_corner);
	}
	
	/**
	 * Creates a new menu background object with bgRes as background
	 * and cornerRes as the corner resource name.
	 * @param bgRes Background image resource name.
	 * @param cornerRes Corner image resource name.
	 */
	public DefaultMenuBackground(String bgRes, String cornerRes)
	{
		// bgImg is loaded first. If anything throws, the exception is dropped and any image not
		// yet loaded stays null.
		try
		{
			//get the images from the resource names.
			bgImg = JarDynamicResourceLoader.getImage(bgRes);
			cornerImg = JarDynamicResourceLoader.getImage(cornerRes);
		}
		catch(Exception ex)
		{}
	}
	
	/***************************************
	 * Paints the default menu background to graphics g
	 */
	public void paint(Canvas g)
	{
		//save the graphics current state.
		g.save();
		//only draw within the background's bounds
		g.clipRect(x, y, x + width, y + height);
		
		//If we have a background image, draw it centered
		if(bgImg != null)
			GFX.drawImageCenterRegion(g, bgImg, x, y, width, height, false, 0xff000000);
		
		//if we have a corner image.
		if(cornerImg != null)
		{
			//get its dimensions
			int wd = cornerImg.getWidth();
			int ht = cornerImg.getHeight();
			//create a new matrix, to be used for transformations.
			Matrix m = new Matrix();
			//draw the top-left image
			g.drawBitmap(Bitmap.createBitmap(cornerImg, 0, 0, wd, ht), Math.max(x, x +  (width/2 - bgImg.getWidth()/2)), Math.max(y, y + (height/2 - bgImg.getHeight()/2)), null);
			//draw the top-right image transformed to flip over x.
			m.setScale(-1, 1);
			// Corners sit at the corners of the centred background image, clamped to the area.
			// E.g. x=0, width=300, image 200 wide, corner 20 wide gives the left corner at 50 and
			// the right corner at min(300,250)-20 = 230.
			g.drawBitmap(Bitmap.createBitmap(cornerImg, 0, 0, wd, ht, m, true), Math.min(x + width, x + (width/2 + bgImg.getWidth()/2)) - wd , Math.max(y, y + (height/2 - bgImg.getHeight()/2)), null);
			//draw the bottom-left image, rotated by 270 degrees.
			m.reset();
			m.setRotate(270);
			// Bottom corners end ht above the image's bottom edge or the area's bottom edge,
			// whichever is higher.
			g.drawBitmap(Bitmap.createBitmap(cornerImg, 0, 0, wd, ht, m, true), Math.max(x, x +  (width/2 - bgImg.getWidth()/2)), Math.min(y + height, y + (height/2 + bgImg.getHeight()/2)) - ht, null);
			//draw the bottom-right image, rotated by 90 degrees.
			m.reset();
			m.setScale(-1, 1);
			m.postRotate(90);
			g.drawBitmap(Bitmap.createBitmap(cornerImg, 0, 0, wd, ht, m, true), Math.min(x + width, x + (width/2 + bgImg.getWidth()/2)) - wd, Math.min(y + height, y + (height/2 + bgImg.getHeight()/2)) - ht, null);
		}
	
		//restore graphics to the previous state
		g.restore();
	}
	
	@Override
	/***************************************
	 * Returns the background's width which is
	 * the background image width
	 */
	public int getWidth() {
		// Reports the image size, not the bounds given to setDimension.
		return bgImg.getWidth();
	}
	
	@Override
	/***************************************
	 * Returns the background's height which is
	 * the background image height
	 */
	public int getHeight() {
		return bgImg.getHeight();
	}
	
}
