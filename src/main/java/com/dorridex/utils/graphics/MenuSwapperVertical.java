/*
 * Animates a menu swap on a shared Timer, moving one button at a time. menuOut drops items off the
 * bottom, starting with the last, and menuIn raises items from below into their layout positions,
 * starting with the first. Timer tasks move buttons under this instance's lock, which paint also
 * holds. The listener is told when the last item finishes, or at once if there are no items.
 * setTimer must be called before either swap starts.
 */
package com.dorridex.utils.graphics;

import android.graphics.Canvas;

import com.dorridex.utils.ui.controls.Button;
import com.dorridex.utils.ui.controls.Dimensionable;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Paints the menu swap animation with vertically "falling" items.
 */
public class MenuSwapperVertical extends Dimensionable implements PaintableArea, MenuSwapAnimation
{
	private static final int moveDelay = 40;
	/**
	 * Per-tick speed factor: a speed of 2 grows to 3.8, then 7.22, 13.7 and 26.1.
	 */
	private static final double acceleration = 1.9;

	private int currentItemMoved;
	private double[] verticalSpeed;
	/**
	 * Holds the layout y of each incoming item, recorded before the item is moved below the view.
	 */
	private int[] inItemsYPos;
	private Button[] currentItems;
	private Timer timer;
	private MenuSwapStateListener listener;
	
	public synchronized void paint(Canvas g)
	{
		// menuOut and menuIn may be given null for no items
		if(this.currentItems == null)
			return;
		for(int i=0; i<this.currentItems.length; ++i)
			this.currentItems[i].paint(g);
	}
	
	public synchronized void menuOut(Button[] currentItems, MenuSwapStateListener listener)
	{
		this.currentItems = currentItems;
		this.listener = listener;
		
		if(currentItems == null || currentItems.length == 0)
		{
			listener.menuOutFinished();
			return;
		}
		
		this.currentItemMoved = currentItems.length-1;
		this.verticalSpeed = new double[currentItems.length];
		for(int i=0; i<verticalSpeed.length; ++i)
		{
			this.verticalSpeed[i] = 2;
		}
		this.timer.schedule(new MoveItemsOutTask(), 0, moveDelay);
	}
	
	public synchronized void menuIn(Button[] items, MenuSwapStateListener listener)
	{
		this.currentItems = items;
		this.listener = listener;
		
		if(items == null || items.length == 0)
		{
			listener.menuInFinished();
			return;
		}
		
		this.currentItemMoved = 0;
		this.verticalSpeed = new double[this.currentItems.length];
		this.inItemsYPos = new int[this.currentItems.length];
		Button item;
		for(int i = 0; i < this.currentItems.length; ++i)
		{
			this.verticalSpeed[i] = -2;
			this.inItemsYPos[i] = this.currentItems[i].getY();
			item = this.currentItems[i];
			// start below the visible area
			item.setPos(item.getX(), this.getHeight()+2);
		}
		this.timer.schedule(new MoveItemsInTask(), 0, moveDelay);
	}
	
	private class MoveItemsOutTask extends TimerTask
	{
		public void run()
		{
			// Speed grows before the move, so the first step is 3.8 pixels, which the int cast
			// truncates to 3.
			verticalSpeed[currentItemMoved]*=acceleration;
			synchronized(MenuSwapperVertical.this)
			{
				currentItems[currentItemMoved].setPos(currentItems[currentItemMoved].getX(), (int) (currentItems[currentItemMoved].getY() + verticalSpeed[currentItemMoved]));
			}
			// An item counts as gone once its y passes the view height. The next lower index then
			// starts moving from its own speed of 2.
			if(currentItems[currentItemMoved].getY() > getHeight())
			{
				--currentItemMoved;
				if(currentItemMoved < 0)
				{
					// cancel() stops only this task and leaves the timer usable for the next swap.
					this.cancel();
					listener.menuOutFinished();
				}
			}
		}
	}
	
	private class MoveItemsInTask extends TimerTask
	{

		/**
		 * Counts the ticks the current item has spent at the overshoot point; it resets when the
		 * item settles.
		 */
		private int itemOverDestCounter = 0;
		private static final int EXCEED_Y_POS_DELTA = 12;
		private static final int ITEM_OVER_DEST_STAY_ROUNDS = 4;
		public void run()
		{
			// the item overshoots its destination, stays there a few rounds and then snaps into place
			if(currentItems[currentItemMoved].getY() <= inItemsYPos[currentItemMoved]-EXCEED_Y_POS_DELTA)
			{
				this.itemOverDestCounter++;
				// The item waits four ticks of 40 ms, about 160 ms, at the overshoot before
				// snapping to its layout y.
				if(this.itemOverDestCounter == ITEM_OVER_DEST_STAY_ROUNDS)
				{
					this.itemOverDestCounter = 0;
					synchronized(MenuSwapperVertical.this)
					{
						currentItems[currentItemMoved].setPos(currentItems[currentItemMoved].getX(), inItemsYPos[currentItemMoved]);
					}
					currentItemMoved++;
					if(currentItemMoved >= currentItems.length)
					{
						this.cancel();
						listener.menuInFinished();
					}
				}
			}
			else
			{
				verticalSpeed[currentItemMoved]*=acceleration;
				synchronized(MenuSwapperVertical.this)
				{
					// Math.max stops the upward move exactly 12 pixels above the target, which
					// makes the check at the top of run() true on the next tick.
					currentItems[currentItemMoved].setPos(currentItems[currentItemMoved].getX(), Math.max((int) (currentItems[currentItemMoved].getY() + verticalSpeed[currentItemMoved]), inItemsYPos[currentItemMoved]-EXCEED_Y_POS_DELTA));
				}
			}
		}
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}
}
