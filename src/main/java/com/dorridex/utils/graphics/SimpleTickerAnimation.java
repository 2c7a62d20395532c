package com.dorridex.utils.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.dorridex.utils.Updateable;
import com.dorridex.utils.ui.controls.Dimensionable;

/**
 * 
 * This class displays a ticker with optional string.
 *
 */
public class SimpleTickerAnimation extends Dimensionable implements PaintableArea, Updateable
{
	private Bitmap strip;
	private int currentFrame;
	private int animAggregator;
	private int frameCount;
	private String text;
	private int frameWidth;
	private BMFont font;
	private int animationInterval;
	private int textDirection;
	
	/**
	 * The strip holds frameCount equal frames side by side, and frameCount must be nonzero. For
	 * example, 120 px and 4 frames give frameWidth 30.
	 */
	public SimpleTickerAnimation(Bitmap strip, int frameCount, int animationInterval)
	{
		this.strip = strip;
		this.frameCount = frameCount;
		this.frameWidth = this.strip.getWidth()/this.frameCount;
		this.text = "";
		this.currentFrame = 0;
		this.animationInterval = animationInterval;
	}
	
	public void update(float elapsedTime)
	{
		// elapsedTime is in seconds and the aggregator in milliseconds. At most one frame is
		// advanced per call, and any excess time is dropped. A stopped ticker keeps its frame.
		if(this.animAggregator == Integer.MAX_VALUE)
			return;
		this.animAggregator += elapsedTime*1000;
		
		if(this.animAggregator >= this.animationInterval)
		{
			this.currentFrame++;
			this.currentFrame %=this.frameCount;
			this.animAggregator = 0;
		}
	}
	
	public int getWidth()
	{
		return Math.max(frameWidth, font !=null? font.stringWidth(this.text):0);
	}
	
	public int getHeight()
	{
		return strip.getHeight()+(font != null?font.fontHeight():0);
	}
	public void paint(Canvas g)
	{
		g.save();
		g.clipRect(getX(), getY(), getX()+getWidth(), getY()+getHeight());
		// Text is centred above the strip; the strip is drawn below the font height.
		if(font != null && text != "")
			font.drawString(g, text, this.getX()+this.getWidth()/2-font.stringWidth(this.text)/2, this.getY(), 0xFFFFFF, textDirection);
		// clip to a single frame of the strip and shift the strip to the current frame
		g.clipRect(this.getX()+this.getWidth()/2-frameWidth/2, this.getY()+(font != null?font.fontHeight():0), this.getX()+this.getWidth()/2-frameWidth/2+frameWidth, this.getY()+(font != null?font.fontHeight():0)+strip.getHeight());
		// Shifts the strip left by whole frames so the current frame lands in the clip. Frame 2
		// with frameWidth 30 moves it 60 px.
		g.drawBitmap(strip, (this.getX()+this.getWidth()/2-frameWidth/2 - frameWidth*currentFrame), (this.getY()+(font != null?font.fontHeight():0)), null);
		g.restore();
	}
	
	public void start()
	{
		this.animAggregator = 0;
	}
	
	public synchronized void stop()
	{
		this.animAggregator = Integer.MAX_VALUE;
	}
	public void setFont(BMFont font)
	{
		this.font= font;
	}
	
	public void setText(String txt)
	{
		this.text = txt;
	}
	
	public void setTextDirection(int dir)
	{
		this.textDirection = dir;
	}
	
}
