/*
 * Lays out Button items in a centred column (portrait) or row (landscape), paints them over an
 * optional background, and routes key and pointer events to them while tracking one focused item.
 * An animated swap runs in steps: setMenuItems hands the old items to the MenuSwapAnimation's
 * menuOut, the animator calls back menuOutFinished, which installs the pending items and starts
 * menuIn, and menuInFinished clears the animation flag. While that flag is set, painting goes to
 * the animator and most input is dropped. Access to the item vector is guarded by the object's
 * monitor, and layout is redone when size, spacing or items change.
 */
package com.dorridex.utils.controllers;

import android.graphics.Canvas;
import android.view.KeyEvent;

import com.dorridex.utils.KeyListener;
import com.dorridex.utils.TouchListener;
import com.dorridex.utils.Utils;
import com.dorridex.utils.graphics.MenuSwapAnimation;
import com.dorridex.utils.graphics.MenuSwapStateListener;
import com.dorridex.utils.graphics.Paintable;
import com.dorridex.utils.graphics.PaintableArea;
import com.dorridex.utils.graphics.PaintablesModel;
import com.dorridex.utils.ui.controls.Button;
import com.dorridex.utils.ui.controls.Dimensionable;

import java.util.Vector;

public class MenuController extends Dimensionable implements Paintable, PaintablesModelController, KeyListener, TouchListener, MenuSwapStateListener {
	public static final int PORTRAIT = 1;
	public static final int LANDSCAPE = 2;
	
	private PaintablesModel paintables;
	private MenuSwapAnimation menuAnimator;
	
	/**
	 * PORTRAIT stacks items vertically and LANDSCAPE horizontally; the layout axis is chosen in
	 * calculateItemsPositions.
	 */
	private int mode;
	
	private int marginBeforeMenu = 0;
	private int margineAfterMenu = 0;
	
	/**
	 * Items waiting to be installed between setMenuItems and menuOutFinished.
	 */
	private Button[] swappedItems;
	private Vector menuItems=new Vector(10);
	private int menuItemsSpace;
	
	/**
	 * Index into menuItems of the item receiving keys and releases; -1 until a first item is set.
	 */
	private int focusedItem=-1;
	
	private PaintableArea background=null;
	/**
	 * Set by an animated setMenuItems and cleared by menuInFinished, or by menuOutFinished when
	 * there is nothing to swap in.
	 */
	private boolean animationInProgress=false;
	
	public MenuController()
	{
		super();
		mode=PORTRAIT;
		
	}
	public void setPaintablesModel(PaintablesModel paintables)
	{
		this.paintables=paintables;
	}
	public void setBackground(PaintableArea background)
	{
		this.background=background;
		if (this.background!=null)
		{
			this.background.setDimension(width, height);
			this.background.setPos(x, y);
		}
	}
	/**
	 * The background is resized before layout because calculateItemsPositions reads its width to
	 * cap item widths.
	 */
	public void setDimension(int width,int height)
	{
		super.setDimension(width, height);
		if (background!=null) background.setDimension(this.width, this.height);
		calculateItemsPositions();
	}
	public void setPos(int x,int y)
	{
		super.setPos(x, y);
		if (background!=null) background.setPos(this.x, this.y);
	}
	
	private synchronized int itemsTotalFontsHeight()
	{
		int sum=0;
		int l=menuItems.size();
		Button b;
		for (int i=0;i<l;i++)
		{
			b=(Button)menuItems.elementAt(i);
			sum+=b.getFont().fontHeight();
		}
		
		return sum;
	}
	private synchronized int itemsTotalHeight()
	{
		int sum=0;
		int l=menuItems.size();
		Button b;
		for (int i=0;i<l;i++)
		{
			b=(Button)menuItems.elementAt(i);
			sum+=b.getHeight();
		}
		
		return sum;
	}
	private synchronized int itemsTotalWidth()
	{
		int sum=0;
		int l=menuItems.size();
		Button b;
		for (int i=0;i<l;i++)
		{
			b=(Button)menuItems.elementAt(i);
			sum+=b.getWidth();
		}
		
		return sum;
	}
	
	/**
	 * The clip keeps items and animation inside the menu bounds, and save/restore stops the clip
	 * from affecting later drawing.
	 */
	public void paint(Canvas c)
	{
		c.save();
		c.clipRect(x, y, x+width, y+height);
		
		
		if (background!=null) background.paint(c);
		
		if (animationInProgress)  menuAnimator.paint(c);
		else
		{
			synchronized(this)
			{
			int l=menuItems.size();
			
			for (int i=0;i<l;i++) ((Button)menuItems.elementAt(i)).paint(c);
			}
		}
		c.restore();
	}
	
	
	/**
	 * With animate set and an animator present, only the old items go out now and the new ones are
	 * stored for menuOutFinished. Otherwise the list is replaced at once, all new items lose focus
	 * and the first one gains it.
	 */
	public synchronized void setMenuItems(Button[] items,boolean animate)
	{
		//cannot swap items while an animation is in progress
		if (animationInProgress) return;
		
		if (animate && menuAnimator!=null)
		{
			animationInProgress=true;
			
			//save new items
			this.swappedItems=items;
			
			// A snapshot array is passed because menuOutFinished clears the vector while the
			// animator may still hold the old items.
			Button[] oldItems=new Button[menuItems.size()];
			 menuItems.copyInto(oldItems);
			
			menuAnimator.menuOut(oldItems, this); 
			
		}
		else 
		{
			menuItems.removeAllElements();
			// A null or empty array leaves the menu empty and returns before layout, so
			// focusedItem keeps its old value.
			if (items==null) return;
			if (items.length==0)return;
			
			for (int i=0;i<items.length;i++)
			{
				menuItems.addElement(items[i]);
				items[i].setFocused(false);
			}
			
			focusedItem=0;
			((Button)menuItems.elementAt(focusedItem)).setFocused(true);
			
			calculateItemsPositions();

			
		}
	}
	public synchronized void setMenuItems(Button[] items)
	{
		setMenuItems(items, false);
	}
	
	private synchronized void calculateItemsPositions()
	{
		if (menuItems.size()==0) return;
		
		// Total extent along the layout axis, e.g. three 40 px buttons with spacing 10 give 120 +
		// 2*10 = 140.
		int val=(mode==PORTRAIT)?itemsTotalHeight():itemsTotalWidth();
		val+=Math.max(0,menuItems.size()-1)*menuItemsSpace;
		
		Button b;
		int l=menuItems.size();
		int current=0;
		
		if (mode==PORTRAIT)
		{
			// Centres the block in height minus the after-margin, but never above
			// y+marginBeforeMenu; e.g. y=0, height=400, after=100, val=140 gives 150-70=80, and
			// max(80, 20) keeps 80.
			current=Math.max(y+(height-margineAfterMenu)/2-val/2,y+marginBeforeMenu);
			for (int i=0;i<l;i++)
			{
				b=(Button)menuItems.elementAt(i);
				// Width is capped by the menu and background widths; height is capped by
				// height/(n-1) with the divisor at least 1, so 3 items in 400 px may be up to 200
				// px tall.
				b.setDimension
				(
					Math.min(b.getWidth(),Math.min(width, background==null?width:background.getWidth())),
					Math.min(b.getHeight(), height/Math.max(1, menuItems.size()-1) )
				);
				
				b.setPos
				(
					x+width/2-b.getWidth()/2,
					current
				);
				
				current+=b.getHeight()+menuItemsSpace;				
				
			}
		}
		else
		{
			// Same centring as portrait, applied to x and width.
			current=Math.max(x+(width-margineAfterMenu)/2-val/2,x+marginBeforeMenu);
			
			for (int i=0;i<l;i++)
			{
				b=(Button)menuItems.elementAt(i);
				b.setDimension
				(
					Math.min(b.getWidth(), width/Math.max(1, menuItems.size()-1) ),
					Math.min(height, b.getHeight())
				);
				b.setPos
				(
					current,
					y+height/2-b.getHeight()/2
				);
				current+=b.getWidth()+menuItemsSpace;				
			
			}
		}
	}
	
	/**
	 * Vector throws if position is outside 0..size. The first item added takes focus; otherwise
	 * inserting at or before the focused index shifts it so the same button stays focused.
	 */
	public synchronized void addMenuItem(Button item,int position)
	{
		menuItems.insertElementAt(item, position);
		if (menuItems.size()==1) 
		{
			focusedItem=0;
			((Button)menuItems.elementAt(0)).setFocused(true);
		}
		else 
		{
			if (position<=focusedItem) focusedItem++;
		}
		
		calculateItemsPositions();
		
	}	
	
	/**
	 * Removing at or before the focus moves it back one. E.g. focus 2 and remove index 1 gives
	 * focus 1, the same button; removing focus 0 gives -1, which falls back to 0 when items remain
	 * and otherwise stays -1.
	 */
	public synchronized void removeMenuItem(Button item)
	{
		if (!menuItems.contains(item)) return;
		item.setFocused(false);
		int p=menuItems.indexOf(item);
		menuItems.removeElement(item);
		//we have to perform another focusedItem choice
		if (p<=focusedItem)
		{
			focusedItem--;
			if (focusedItem>=0)
			{
				((Button)menuItems.elementAt(focusedItem)).setFocused(true);
			}
			else
			{
				if (menuItems.size()>0)
				{
					focusedItem=0;
					((Button)menuItems.elementAt(focusedItem)).setFocused(true);
				}
			}
		
		}
		
		calculateItemsPositions();
	}
	
	/**
	 * Forwards the press to the focused item.
	 */
	public void keyPressed(int keyUnicode, int keyCode) 
	{
		if (menuItems.size()==0) return;
		((Button)menuItems.elementAt(focusedItem)).keyPressed(keyUnicode, keyCode);
		
	}
	/**
	 * Focus moves inside the lock, then the release goes to f, the item focused before the move,
	 * outside the lock.
	 */
	public void keyReleased(int keyUnicode, int keyCode) {
		//animator is animating, cannot release key...
		if (animationInProgress) return;
		int l;
		Button f;
		synchronized(this)
		{
			//move focus, then dispatch event to the previously focused item
			
			l=menuItems.size();
			if (l==0) return;
			
			f=(Button) menuItems.elementAt(focusedItem);
			if
			(
				(keyCode==KeyEvent.KEYCODE_DPAD_UP && mode==PORTRAIT)
			||
				(keyCode==KeyEvent.KEYCODE_DPAD_LEFT && mode==LANDSCAPE)
			)
			{
				f.setFocused(false);
				// Up or left wraps from the first item to the last.
				if ( -- focusedItem <0 ) focusedItem=l-1;
				((Button) menuItems.elementAt(focusedItem)).setFocused(true);
			}
			if
			(
				(keyCode==KeyEvent.KEYCODE_DPAD_DOWN && mode==PORTRAIT)
			||
				(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT && mode==LANDSCAPE)
			)
			{
				f.setFocused(false);
				// Down or right wraps with modulo, e.g. l=3 and focus 2 gives 0.
				focusedItem=(focusedItem+1)%l;
				((Button) menuItems.elementAt(focusedItem)).setFocused(true);
			}
		}
		
		f.keyReleased(keyUnicode, keyCode);
	}
	public void keyRepeated(int keyUnicode, int keyCode) {

		
	}
		/**
		 * The parameters shadow the position fields, so the menu bounds are read through this.x
		 * and this.y.
		 */
		public void pointerDragged(int x, int y)
		{
			if (animationInProgress) return;
			
			if (Utils.pointInRect(x, y, this.x, this.y, width, height))
			{
				synchronized(this)
				{
				int l=menuItems.size();
				Button b;
				for (int i=0;i<l;i++)
				{
					b=(Button) menuItems.elementAt(i);
					
					//a button in the down state gets the drag wherever the pointer is
					if (b.getState()==Button.STATE_DOWN || Utils.pointInRect(x, y, b.getX(), b.getY(), b.getWidth(), b.getHeight()))
					{
					b.pointerDragged(x, y);
					}			
				}
				}
				
			}
		}
		/**
		 * Each item under the pointer takes focus and gets the press; where items overlap, the
		 * last one hit keeps focus.
		 */
		public void pointerPressed(int x,int y)
		{
			if (animationInProgress) return;
			if (Utils.pointInRect(x, y, this.x, this.y, width, height))
			{
				synchronized(this)
				{
				int l=menuItems.size();
				Button b;
				for (int i=0;i<l;i++)
				{
					b=(Button) menuItems.elementAt(i);
				
					if (Utils.pointInRect(x, y, b.getX(), b.getY(), b.getWidth(), b.getHeight()))
					{
						if (focusedItem!=-1)
						{
							((Button)menuItems.elementAt(focusedItem)).setFocused(false);							
						}
												
						focusedItem=i;
						((Button)menuItems.elementAt(focusedItem)).setFocused(true);
						b.pointerPressed(x, y);
					}
				}
				}
				
			}
		}		
		/**
		 * Only the focused item gets a release, and only if the pointer is inside it.
		 */
		public void pointerReleased(int x,int y)
		{
			if (animationInProgress) return;
			if (Utils.pointInRect(x, y, this.x, this.y, width, height))
			{
				synchronized(this)
				{
					if (menuItems.size()==0) return;
					Button b=(Button)menuItems.elementAt(focusedItem);
				
					if (Utils.pointInRect(x, y, b.getX(), b.getY(), b.getWidth(), b.getHeight()))
					{
						b.pointerReleased(x, y);
					}
				
				}
				
			}
		}

		public int getMenuItemsHeightSpace() {
			return menuItemsSpace;
		}
		/**
		 * The gap is applied along whichever axis mode selects.
		 */
		public void setMenuItemsHeightSpace(int menuItemsSpace) {
			this.menuItemsSpace = menuItemsSpace;
			calculateItemsPositions();
		}

		public MenuSwapAnimation getMenuAnimator() {
			return menuAnimator;
		}
		/**
		 * With a null animator, setMenuItems always replaces items directly.
		 */
		public void setMenuAnimator(MenuSwapAnimation menuAnimator) {
			this.menuAnimator = menuAnimator;
			
		}
		/**
		 * Called by the animator when the new items have finished coming in; layout is redone,
		 * then input is re-enabled.
		 */
		public synchronized void menuInFinished() {
			calculateItemsPositions();
			animationInProgress=false;
			
		}
		/**
		 * Called by the animator once the old items have gone out; the flag stays set until
		 * menuInFinished.
		 */
		public synchronized void menuOutFinished() {
			menuItems.removeAllElements();
			
			//swap items; with none to swap in, the swap ends here
			if (swappedItems==null || swappedItems.length==0)
			{
				animationInProgress=false;
				return;
			}
			
			for (int i=0;i<swappedItems.length;i++)
			{
				menuItems.addElement(swappedItems[i]);
			}
			focusedItem=0;
			((Button)menuItems.elementAt(focusedItem)).setFocused(true);
			
			//recalculate items positions
			calculateItemsPositions();
			
			
			//start menu in animation
			menuAnimator.menuIn(swappedItems,this);
			
		
		}
		
		
		public int getMode() {
			return mode;
		}
		/**
		 * Layout is not redone here; positions change on the next size, spacing or item change.
		 */
		public void setMode(int mode) {
			this.mode = mode;
		}
		public int getMarginBeforeMenu() {
			return marginBeforeMenu;
		}
		
		/**
		 * 
		 * @param margin before menu begins (in respect to y)
		 */
		public void setMarginBeforeMenu(int margin) {
			this.marginBeforeMenu = margin;
		}
		public int getMargineAfterMenu() {
			return margineAfterMenu;
		}
		
		/**
		 * define height of the area that menu will be put into
		 * so that it will be, eg centered within window
		 * 
		 * @param after menu margin (in respect to height). height includes margin and menu
		 */
		public void setMargineAfterMenu(int margin) {
			// Subtracted from height (or width) before centring in calculateItemsPositions.
			this.margineAfterMenu = margin;
		}
		

		
}
