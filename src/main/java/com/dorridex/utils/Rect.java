package com.dorridex.utils;

/**
 * x,y is one corner and dx,dy the size.
 */
public class Rect
{
	public int x,y;
	public int dx,dy;

	public static void setRect(Rect r, int x, int y, int dx, int dy)
	{
		r.x = x;	r.y = y;	r.dx = dx;r.dy = dy;
	}

	public static Rect makeRect(int x, int y, int dx, int dy)
	{
		Rect ret = new Rect();
		ret.x = x;ret.y = y;ret.dx = dx;ret.dy = dy;
		return ret;
	}

	/**
	 * For example, spans 0..10 and 5..15 cover 15 < 20, so they overlap; 0..10 and 10..20 cover
	 * 20, so edges that only touch do not collide.
	 */
	public static boolean rectColide(Rect r1, Rect r2)
	{	
		// the rects overlap when their combined extent on each axis is shorter than the sum of their sizes
		return Math.max(r1.x + r1.dx, r2.x + r2.dx) - Math.min(r1.x, r2.x) < r1.dx + r2.dx
				&& Math.max(r1.y + r1.dy, r2.y + r2.dy) - Math.min(r1.y, r2.y) < r1.dy + r2.dy;
	}
}
