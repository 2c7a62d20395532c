/*
 * Shows an animated frame strip with an optional bitmap-font caption above it. The strip holds
 * frameCount equal-width frames side by side. A TimerTask started by start() advances currentFrame
 * on the Timer given to setTimer, and paint() draws the current frame through a one-frame clip
 * window. The task's update and paint() both lock the instance, so paint never sees a half-updated
 * frame index.
 */
package com.dorridex.utils.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.dorridex.utils.ui.controls.Dimensionable;

import java.util.Timer;
import java.util.TimerTask;

public class TickerAnimation extends Dimensionable implements PaintableArea {
	private Bitmap strip;
	private int frameCount;
	private int frameWidth;
	private String text;
	private BMFont font;
	private int currentFrame;
	private Timer t;
	private TimerTask animateTask;
	private int animationInterval;
	private int textDirection;
	public TickerAnimation(Bitmap strip, int frameCount, int animationInterval) {
		super();
		this.strip = strip;
		this.frameCount = frameCount;
		// Integer division: a 100-pixel strip with 4 frames gives 25-pixel frames, and a
		// frameCount of 0 throws here.
		this.frameWidth = this.strip.getWidth()/this.frameCount;
		this.text="";
		this.currentFrame = 0;
		this.animationInterval = animationInterval;
	}
	@Override
	public int getWidth() {
		return Math.max(this.frameWidth, this.font!=null?this.font.stringWidth(this.text):0);
	}
	@Override
	public int getHeight() {
		return strip.getHeight()+(this.font!=null?this.font.fontHeight():0);
	}
	@Override
	public synchronized void paint(Canvas g) {
		
		g.save();
		g.clipRect(getX(), getY(), getX() + getWidth(), getY() + getHeight());
		if(this.font!=null && this.text!=""){
			this.font.drawString(g, text, getX()+getWidth()/2 - this.font.stringWidth(this.text)/2 , getY(), 0xffffff,this.textDirection);
		}
		// show only the current frame of the strip
		g.clipRect(getX()+getWidth()/2-frameWidth/2, getY()+(this.font!=null?this.font.fontHeight():0), getX()+getWidth()/2-frameWidth/2 + frameWidth, getY()+(this.font!=null?this.font.fontHeight():0)+ strip.getHeight());
		// The strip is shifted left by frameWidth*currentFrame so that the chosen frame lands in
		// the window clipped above; with 25-pixel frames, frame 2 moves the strip 50 pixels left.
		g.drawBitmap(strip, getX() + getWidth()/2-frameWidth/2-frameWidth*currentFrame, getY()+(this.font!=null?this.font.fontHeight():0),null);
		g.restore();
		
	}
	public synchronized void start(){
		// Cancelling the old task first keeps a single task advancing frames; setTimer must have
		// been called before this, as t is used unchecked.
		if(this.animateTask!=null)
			this.animateTask.cancel();
		final TickerAnimation locker = this;
		this.animateTask = new TimerTask() {
			@Override
			public void run() {
				synchronized (locker) {
					currentFrame++;
					currentFrame = currentFrame % frameCount;
				}
			}
		};
		// Runs at once, then every animationInterval milliseconds.
		this.t.schedule(animateTask, 0, animationInterval);
	}
	public synchronized void stop(){
		if(this.animateTask!=null)
			this.animateTask.cancel();
		this.animateTask = null;
	}
	public void setTimer(Timer t) {
		this.t = t; 
	}
	public void setFont(BMFont font) {
		this.font = font;
		
	}
	public void setText(String text) {
		this.text = text;
		
	}
	public void setTextDirection(int direction) {
		this.textDirection = direction;
		
	}
	
}
