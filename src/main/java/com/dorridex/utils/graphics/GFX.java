/*
 * Static helpers for packed ARGB colour ints and Canvas drawing. HSL_TO_RGB builds each channel
 * with Hue_2_RGB and roundInt. RGB_TO_HSL writes into one static array that every call reuses.
 * Each tiling helper wraps its clip in save() and restore(), so the caller's clip is unchanged
 * afterwards.
 */
package com.dorridex.utils.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 
 * Static helper class used to provide misc
 * drawing functions, etc.
 *
 */
public class GFX
{
	private static double[] RGB_TO_HSL_RES = new double[3];
	
	/**
	 * c1's alpha weights c1 against c2, c2's alpha is ignored, and the result is always opaque.
	 * Alpha 255 yields c1's channels and alpha 0 yields c2's, with each channel truncated.
	 */
	public static int blendColors(int c1, int c2)
	{
		double alph = GFX.colorAlpha(c1) / 255.0;
		int r = (int) (GFX.colorR(c1)*alph + GFX.colorR(c2)*(1-alph));
		int g = (int) (GFX.colorG(c1)*alph + GFX.colorG(c2)*(1-alph));
		int b = (int) (GFX.colorB(c1)*alph + GFX.colorB(c2)*(1-alph));
		return GFX.makeRGB(r, g, b)|0xFF000000;
	}
	
	/**
	 * RBG_TO_HSL expects RGB as input, and returns the HSL values as fractions in a double array output.
	 * The returned array is shared between calls - clone it if it has to be stored.
	 */
	public static double[] RGB_TO_HSL(int rgb)
	{
		final double max = 255.0;
		double r = ((rgb&0x00FF0000)>>16)/max;
		double g = ((rgb&0x0000FF00)>>8 )/max;
		double b = ((rgb&0x000000FF))/max;
		
		double hue;
		double saturation;
		double lightness;
		double min = Math.min(r, Math.min(g, b));//min RGB value
		double maxRGB = Math.max(r, Math.max(g, b));
		double delta = maxRGB - min;
		
		lightness = ((maxRGB + min) / 2);

		// A grey, with all channels equal, has no hue or saturation. Example for pure red
		// 0xFF0000: max 1, min 0, delta 1, lightness 0.5, saturation 1/(2-1-0) = 1, and hue =
		// deltaB - deltaG = 0.
		if (delta == 0)
		{
		    hue = 0;
		    saturation = 0;
		}
		else
		{
		    if (lightness < 0.5) {
		        saturation = delta / (maxRGB + min);
		    } else {
		        saturation = delta / (2 - maxRGB - min);
		        }

		        double deltaR = (((maxRGB - r) / 6) + (delta / 2)) / delta;
		        double deltaG = (((maxRGB - g) / 6) + (delta / 2)) / delta;
		        double deltaB = (((maxRGB - b) / 6) + (delta / 2)) / delta;

		    if (r == maxRGB) {
		        hue = deltaB - deltaG;
		    } else if (g == maxRGB) {
		        hue = (1.0 / 3.0) + deltaR - deltaB;
		    } else if (b == maxRGB) {
		        hue = (2.0 / 3.0) + deltaG - deltaR;
		    } else {
		        hue = 0;
		    }

		    if (hue < 0) {
		        hue = hue + 1;
		    }

		    if (hue > 1) {
		        hue = hue - 1;
		    }
		}
		
		RGB_TO_HSL_RES[0] = hue;
		RGB_TO_HSL_RES[1] = saturation;
		RGB_TO_HSL_RES[2] = lightness;
		
		return RGB_TO_HSL_RES;
	}
	
	/**
	 * Rounds half up. For example, 2.5 gives 3 and 2.4 gives 2. -1.5 gives -1, because floor(-1.5)
	 * is -2 and -1.5 is not below -1.5.
	 */
	private static int roundInt(double val)
	{
		int res = (int) Math.floor(val);
		if(val < res + 0.5)
		{
			return res;
		}
		else
		{
			return res+=1;
		}
	}
	
	/**
	 * Takes h, s and l as fractions in 0..1 and returns an opaque ARGB int. Example h 0, s 1, l
	 * 0.5: q = 1 and p = 0. Red samples t = 1/3 and gets q. Green samples t = 0 and gets p. Blue
	 * samples t = -1/3, wrapped to 2/3, and gets p. The result is 0xFFFF0000.
	 */
	public static int HSL_TO_RGB(double h, double s, double l)
	{
		double r, g, b;
		
		if (s == 0.0)
		{
			r = l*255.0;
			g =l*255.0;
			b=l*255.0;
		}
		else
		{
			double q;
			if (l < 0.5) q = l * (1 + s);
			else q = (l + s) - (s * l);

			double p = 2 * l - q;

			r =roundInt( Hue_2_RGB(p, q, h + (1.0 / 3.0)) *255.0);
			g =roundInt( Hue_2_RGB(p, q, h) *255.0);
			b =roundInt( Hue_2_RGB(p, q, h - (1.0 / 3.0)) *255.0);
		}
		
		return (255<<24)|((int)r<<16)|((int)g<<8)|(int)b;
	}


	/**
	 * Gives the channel level for hue position t, after wrapping t once into 0..1. The level rises
	 * from p to q over the first sixth, stays at q until one half, falls back to p by two thirds,
	 * and is p after that.
	 */
	public static double Hue_2_RGB(double p, double q, double t)
	{
		if ( t < 0 ) t += 1;
		if ( t > 1 ) t -= 1;
		if ( 6.0 * t < 1.0 ) return p + ( ( q - p )    *    6.0 * t );
		if ( 2.0 * t < 1.0 ) return q;
		if ( 3.0 * t < 2.0 ) return p + ( ( q - p ) * ( ( 2.0 / 3.0 ) - t ) * 6 );
		return p;
	}
	
	public static int colorAlpha(int col)
	{
		// Masked after the shift because >> keeps the sign: 0xFF000000 >> 24 is -1, and & 0xFF
		// makes it 255.
		return (col>>24)&0xFF;
	}
	
	public static int colorR(int col)
	{
		return (col&0x00FF0000)>>16;
	}
	
	public static int colorG(int col)
	{
		return (col&0x0000FF00)>>8;
	}
	
	public static int colorB(int col)
	{
		return (col&0x000000FF);
	}
	
	/**
	 * Components are not masked and no alpha is set, so callers pass values in 0..255 and add
	 * alpha themselves, as blendColors does.
	 */
	public static int makeRGB(int r,int g,int b)
	{
		return (r<<16)|(g<<8)|b;
	}
	
	/**
	 * Tiles img from x1 towards x2 along row y, stepping by the image width. The clip cuts the
	 * last tile off at x2 and limits the height to one image.
	 */
	public static void fillGraphicsWithImageHorizontal(Canvas graphics, Bitmap img, int x1, int x2, int y)
	{
		if(img == null)
			throw new NullPointerException();
		
		Rect clipRect = graphics.getClipBounds();
		int tx = clipRect.left;
		int ty = clipRect.top;
		int tw = clipRect.right-clipRect.left;
		int th = clipRect.bottom-clipRect.top;
		graphics.save();
		//clip the drawing area to the intersection with the current clip
		graphics.clipRect(Math.max(x1, tx), Math.max(y, ty), Math.min(x2, tx+tw), Math.max(y, ty) + Math.min(img.getHeight(), th));
		for(int x = x1; x < x2; x+=img.getWidth())
		{
			graphics.drawBitmap(img, x, y, null);
		}
		graphics.restore();
	}
	
	public static void fillGraphicsWithImageVertical(Canvas graphics, Bitmap img, int y1, int y2, int x)
	{
		if(img == null)
			throw new NullPointerException();
		
		Rect clipRect = graphics.getClipBounds();
		int tx = clipRect.left;
		int ty = clipRect.top;
		int tw = clipRect.right-clipRect.left;
		int th = clipRect.bottom-clipRect.top;
		graphics.save();
		//clip the drawing area to the intersection with the current clip
		graphics.clipRect(Math.max(x, tx), Math.max(y1, ty), Math.max(x, tx)+Math.min(img.getWidth(),tw), Math.min(y2, ty+th));
		for(int y=y1; y < y2; y+=img.getHeight())
		{
			graphics.drawBitmap(img, x, y, null);
		}
		graphics.restore();
	}
	
	public static void fillGraphicsWithImageTiled(Canvas graphics, Bitmap img, int x, int y, int w, int h)
	{
		Rect clipRect = graphics.getClipBounds();
		int tx = clipRect.left;
		int ty = clipRect.top;
		int tw = clipRect.right-clipRect.left;
		int th = clipRect.bottom-clipRect.top;
		graphics.save();
		// The right and bottom edges reduce to min(x+w, tx+tw) and min(y+h, ty+th), so the clip is
		// the requested rectangle intersected with the current clip.
		graphics.clipRect(Math.max(x, tx), Math.max(y, ty), Math.max(x, tx)+Math.min((x+w),(tx+tw)) - Math.max(x, tx), Math.max(y, ty)+Math.min((y+h),(ty+th)) - Math.max(y, ty));
		for(int i = x; i < (x+w); i+=img.getWidth())
		{
			for(int j=y; j < (y+h); j+=img.getHeight())
			{
				if(img!=null)
					graphics.drawBitmap(img, i, j, null);
			}
		}
		graphics.restore();
	}
	
	public static void drawImageCenterScreen(Canvas g, Bitmap img, int w, int h, int bg)
	{
		drawImageCenterRegion(g, img, 0, 0, w, h, true, bg);
	}
	
	public static void drawImageCenterRegion(Canvas g, Bitmap img, int x, int y, int w, int h, int bg)
	{
		drawImageCenterRegion(g, img, x, y, w, h, true, bg);
	}
	
	/**
	 * Integer division centres the image: w 100 and an image width of 31 give x + 50 - 15 = x +
	 * 35.
	 */
	public static void drawImageCenterRegion(Canvas g, Bitmap img, int x, int y, int w, int h, boolean fillbg, int bg)
	{
		if(fillbg)
		{
			Paint p = new Paint();
			p.setColor(bg);
			p.setStyle(Paint.Style.FILL);
			g.drawRect(x, y, x+w, y+h, p);
		}
		g.drawBitmap(img, x+w/2-img.getWidth()/2, y+h/2-img.getHeight()/2, null);
	}
}
