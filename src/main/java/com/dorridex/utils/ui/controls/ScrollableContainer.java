/*
 * Lays out PaintableArea children in a grid of col columns and scrolls them vertically inside the
 * container's bounds. addChild fixes each child's x and adds its row's height to childTotalHeight.
 * paint re-stacks the children from innerY, the top of the first row, paints those overlapping the
 * view under a clip, and draws a scrollbar track and thumb. Item drags, presses or drags on the
 * scrollbar column and arrow-key releases change innerY, and updateScrollPos turns it into the
 * thumb position. When the first child is a Button, key presses move focus across the grid;
 * releases scroll by a child's height.
 */
package com.dorridex.utils.ui.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;

import com.dorridex.utils.KeyListener;
import com.dorridex.utils.TouchListener;
import com.dorridex.utils.Utils;
import com.dorridex.utils.graphics.PaintableArea;

import java.util.Vector;

public class ScrollableContainer extends Dimensionable implements PaintableArea,
		KeyListener,TouchListener {

	private static final int SCROLLBAR_WIDTH = 2;
	private static final int SCROLLBAR_COLOR = 0xff777777;
	/**
	 * Picked on the first drag after a release and kept until pointerReleased resets it to
	 * DRAG_NONE.
	 */
	private int dragMode;
	private static final int DRAG_NONE = 0;
	private static final int DRAG_SCROLLBAR = 1;
	private static final int DRAG_ITEMS = 2;
	/**
	 * Track length, the height minus the thumb image height, so the thumb's top runs from getY()
	 * to getY() plus this.
	 */
	private int scrollbarHeight;
	private int scrollX;
	private int scrollY;
	private Bitmap imgScrollbar;
	private int lastPointerY;
	/**
	 * Kept no greater than getY() and, when content is taller than the view, no less than getY() +
	 * getHeight() - childTotalHeight.
	 */
	private double innerY;

	private Vector paintables = new Vector();
	private static final int DEFAULT_COL = 1;
	private static final int SPACE = 2;
	private Button lastPointerDown = null;
	private int col = DEFAULT_COL;
	/**
	 * Sum of each row's first-child height plus SPACE; the content height used for clamping and
	 * the thumb.
	 */
	private int childTotalHeight;
	private boolean showScrollbar = true;
	
	public void setShowScrollbar(boolean isShow){
		showScrollbar=isShow;
	}
	public boolean isShowScrollbar(){
		return showScrollbar;		
	}
	

	public void setScrollbarImage(Bitmap img) {
		imgScrollbar = img;
		// The dimension must be set first. setDimension later recomputes this the same way.
		scrollbarHeight=this.getHeight()-this.imgScrollbar.getHeight();
	}

	/**
	 * Existing children keep their places, so set this before adding any; it must be at least 1,
	 * as addChild and paint take the remainder by it.
	 */
	public void setColumns(int col) {
		this.col = col;
	}

	

	@Override
	public void paint(Canvas g) {
		g.save();
		g.clipRect(this.getX(), this.getY(), this.getX()+getWidth(),  this.getY()+getHeight());
			// we use clip
			int nextY = (int)innerY;
			int i=0;
			while( i< paintables.size()) {
				PaintableArea p = (PaintableArea) paintables.elementAt(i);
				// Every child is placed, so a tap only meets a child where it lies, but only those
				// in the view are painted.
				p.setPos(p.getX(), nextY);
				if (p.getHeight()+nextY>this.getY() && nextY<this.getY()+this.getHeight()){
					p.paint(g);
					}
				i++;
				if(i%col==0){
					nextY+= p.getHeight()+SPACE;	
				}
			}
						

			if (showScrollbar&&imgScrollbar != null) {

				boolean isScroll = childTotalHeight > getHeight();
				Paint paint = new Paint();
				paint.setColor(SCROLLBAR_COLOR);
				paint.setStyle(Paint.Style.FILL);

				// The track is SCROLLBAR_WIDTH wide and SPACE in from the right edge; it starts
				// half a thumb below the top and runs scrollbarHeight, matching the range of the
				// thumb's centre. The thumb is drawn only when the content is taller than the
				// view.
				g.drawRect(this.getX() + getWidth() - SCROLLBAR_WIDTH - SPACE,
						this.getY() + imgScrollbar.getHeight() / 2, this.getX() + getWidth()
								- SPACE - SCROLLBAR_WIDTH + SCROLLBAR_WIDTH, this.getY()
								+ imgScrollbar.getHeight() / 2 + scrollbarHeight, paint);
				if (isScroll) {
					g.drawBitmap(imgScrollbar, scrollX, scrollY,null);
				}
			}

		g.restore();
	}
	

	/**
	 * Does nothing while imgScrollbar is unset, as paint draws no scrollbar then. innerY never
	 * exceeds getY(), so the ratio is negated to be positive. For example, y=0, height 100, total
	 * 300 and innerY=-100 give 0.5, and an 80 px track gives scrollY=40.
	 */
	private void updateScrollPos() {
		if (imgScrollbar == null) return;
		// Centres the thumb on the track: a 4 px image gives right-2-3, so it spans right-5 to
		// right-1 around the track centre, right-3.
		scrollX = this.getX() + getWidth() - SPACE
				- (imgScrollbar.getWidth() + SPACE) / 2;
		double percentOnY = (innerY - this.getY())
				/ (childTotalHeight - getHeight());
		if (percentOnY < 0)
			percentOnY = -percentOnY;
		scrollY = this.getY()
				+ (int) (percentOnY * scrollbarHeight);

	}

	public void addChild(PaintableArea btn) {
		int nextX  ;
		int nextY  ;
		
		// space centres each child in its column cell: width 100, col 2 and no scrollbar give a 48
		// px cell, so a 40 px child gets 4 px each side.
		int space = (this.getPrefChildWidth()-btn.getWidth())/2;
		if (paintables.size() > 0) {
			PaintableArea tempBtn =  (PaintableArea) paintables.elementAt(paintables
					.size() - 1);
			
			// A full last row makes the child start a new row at the left, below the previous
			// child; otherwise it follows across. In that example child 0 sits at (x+4, y+2),
			// child 1 at x+54, and child 2 at x+4 on the next row.
			if(paintables.size()%col==0){
				nextX = this.getX() ;
				nextY= tempBtn.getY()+tempBtn.getHeight()+SPACE;
			}
			else{
				nextX = tempBtn.getX()+tempBtn.getWidth() + space+SPACE;
				nextY = tempBtn.getY();
			}
		}
		else{
			nextX =  this.getX() ;
			nextY= this.getY()+SPACE;
		}
		
		// x is fixed here, as paint rewrites only y, so the container's x must be set first. The
		// first Button added takes the focus that key navigation starts from.
		btn.setPos(nextX+space, nextY);
		if (paintables.size() == 0 && (btn instanceof Button)) {
			((Button)btn).setFocused(true);
		}
		paintables.addElement(btn);
		// The total height grows when a child starts a row, so a partial last row is counted.
		if((paintables.size()-1)%col==0){
			childTotalHeight += btn.getHeight() + SPACE;	
		}
	}
	
	public void removePaintable(PaintableArea btn){
		// The removed child's height is subtracted only when it was in the list and the remaining
		// count ends on a whole row, so the row it leaves is gone.
		if(paintables.removeElement(btn) && paintables.size()%col==0){
			childTotalHeight -= btn.getHeight() + SPACE;	
		}
	}
	
	public void removeAll(){
		childTotalHeight=0;
		paintables.removeAllElements();
	}

	public void pointerPressed(int pointerX, int pointerY) {
		lastPointerY = pointerY;
		// A press in the scrollbar column turns the pointer's place along the track into a 0..1
		// fraction of the scrollable range. Top 0, a 20 px thumb, an 80 px track and pointer y=50
		// give 0.5; with content 300 and view 100, innerY becomes -100. The max keeps content that
		// fits from scrolling.
		if (showScrollbar&&imgScrollbar != null&&Utils.pointInRect(pointerX, pointerY, scrollX, pointerY, imgScrollbar
				.getWidth(), scrollbarHeight)) {
			double percent = ((double) pointerY - this.getY() - imgScrollbar.getHeight()/2)
					/ scrollbarHeight ;
			if (percent < 0)
				percent = 0;
			if (percent > 1)
				percent = 1;
			innerY = this.getY() - percent
					* Math.max((double) childTotalHeight - getHeight(), 0) ;

			updateScrollPos();
		} 
		else {
			
			// Every Button whose painted bounds hold the point gets the press and every other
			// Button loses focus; lastPointerDown ends as the last one hit.
			if (lastPointerDown != null) {
				lastPointerDown.setFocused(false);
			}

			Object it   ;
			for (int i=0;i<paintables.size();i++) {
				it =  paintables.elementAt(i);
				if (!(it instanceof Button)) {
					continue;
				}

				Button btn = (Button) it;
				if (Utils.pointInRect(pointerX, pointerY, btn.getX(), btn
						.getY(), btn.getWidth(), btn.getHeight())) {
					btn.pointerPressed(pointerX, pointerY);
					lastPointerDown = btn;
				}
				else{
					if(btn.isFocused()){
						btn.setFocused(false);
					}
				}
			}

		}
	}

	public void pointerDragged(int pointerX, int pointerY) {
		if (dragMode == DRAG_NONE) {
			if (showScrollbar&&imgScrollbar != null&&Utils
				.pointInRect(pointerX, pointerY, scrollX, pointerY, imgScrollbar
						.getWidth(), scrollbarHeight)) {
				dragMode = DRAG_SCROLLBAR;
			} else {
				dragMode = DRAG_ITEMS;
			}
		}
		if (dragMode == DRAG_ITEMS) {
			int deltaY = pointerY - lastPointerY ;
			lastPointerY = pointerY;
			innerY += deltaY;
			// The bottom clamp runs before the top one, so content shorter than the view stays at
			// the top: top 0, view 100 and content 60 give 40, then 0.
			if (innerY + childTotalHeight < this.getY() + this.getHeight()) {
				innerY = this.getY() + this.getHeight() - childTotalHeight;
			}
			if (innerY > this.getY()) {
				innerY = this.getY();
			}

		} else if (dragMode == DRAG_SCROLLBAR) {
			
			double percent = ((double) pointerY - this.getY() - imgScrollbar.getHeight()/2)
					/ scrollbarHeight ;
			if (percent < 0)
				percent = 0;
			if (percent > 1)
				percent = 1;
			innerY = this.getY() - percent
					* Math.max((double) childTotalHeight - getHeight(), 0) ;
		}
			
		updateScrollPos();
	}

	public void pointerReleased(int pointerX, int pointerY) {
		if (lastPointerDown != null) {
			// Only a tap with no drag delivers the release to the button; after a drag it is just
			// set back to up. In both cases it keeps focus.
			if (dragMode == DRAG_NONE)
				lastPointerDown.pointerReleased(pointerX, pointerY);
			lastPointerDown.setState(Button.STATE_UP);
			lastPointerDown.setFocused(true);

			lastPointerDown = null;
		}
		 lastPointerY = pointerY;
		 dragMode = DRAG_NONE;
	}

	private boolean isElementVisible(Object obj) {
		if (!(obj instanceof Dimensionable))
			return false;
		Dimensionable dim = (Dimensionable) obj;
		return ((dim.getY() + dim.getHeight() > this.getY()) && (dim.getY() < this
				.getY()
				+ this.getHeight()));
	}

	@Override
	public void keyReleased(int keyCode, int rawCode) {
		// The first child's type picks the mode: a Button means focus navigation, anything else
		// plain scrolling. An empty container ignores keys.
		if(paintables.size()>0){
			Object obj = paintables.elementAt(0);
			if(obj instanceof Button)
				buttonKeyReleased(keyCode,rawCode);
			else normalKeyReleased(keyCode,rawCode);					
		}
	}
	
	private void normalKeyReleased(int keyCode, int rawCode){
		Dimensionable selected = null;
		Object it = null;
		// find the first visible element
		for (int i=0;i<paintables.size();i++) {
			it =  paintables.elementAt(i);
			if (isElementVisible(it)) {
				selected = (Dimensionable) it;
				break;
			}
		}
		if(selected==null) return;
		
		// Scrolls by the first visible child's height. The min keeps content shorter than the view
		// at the top: top 0, view 100 and content 60 give min(0, 40) = 0.
		if (rawCode == KeyEvent.KEYCODE_DPAD_DOWN||rawCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				innerY -= selected.getHeight();

				if (innerY + childTotalHeight < this.getY() + this.getHeight()) {
					innerY =  Math.min(this.getY(), this.getY() + this.getHeight() - childTotalHeight);
				}
			updateScrollPos();
		} else if (rawCode == KeyEvent.KEYCODE_DPAD_UP||rawCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				innerY += selected.getHeight();

				if (innerY > this.getY()) {
					innerY =  this.getY();
				}
				updateScrollPos();
			
		}


}
	
	
	private void buttonKeyReleased(int keyCode, int rawCode){
		Button selected = null;
		Object it   ;
		// findout focused one
		for (int i=0;i<paintables.size();i++) {
			it =  paintables.elementAt(i);
			if (!(it instanceof Button)) {
				continue;
			}

			Button btn = (Button) it;
			// Only the first focused Button is used; keyPressed has already moved focus, so the
			// newly focused button gets the release.
			if (btn.isFocused()) {
				selected = btn;
				btn.keyReleased(keyCode,rawCode);
				break;
			}
		}

		// Left and right also scroll by a whole child height, even when focus did not move.
		if ((rawCode == KeyEvent.KEYCODE_DPAD_DOWN||rawCode == KeyEvent.KEYCODE_DPAD_RIGHT)
				&& selected != null) {

			innerY -= selected.getHeight();

			if (innerY + childTotalHeight < this.getY() + this.getHeight()) {
				innerY = Math.min(this.getY(), this.getY() + this.getHeight() - childTotalHeight);
			}
			updateScrollPos();
		} else if ((rawCode == KeyEvent.KEYCODE_DPAD_UP||rawCode == KeyEvent.KEYCODE_DPAD_LEFT)
				&& selected != null) {

			innerY += selected.getHeight();

			if (innerY > this.getY()) {
				innerY = this.getY();
			}
			updateScrollPos();
		}
		
	}

	@Override
	public void keyPressed(int keyCode, int rawCode) {
		
		// Up and down move focus by col, left and right by one, running across row ends; a move
		// off the grid keeps focus. Neighbours are cast to Button, so every child must be one.
		for (int i=0;i<paintables.size();i++) {
			Object it =  paintables.elementAt(i);
			if (!(it instanceof Button)) {
				continue;
			}
			Button btn = (Button) it;
			if (btn.isFocused()) {
				btn.keyPressed(keyCode,rawCode);
				switch(rawCode){
				case KeyEvent.KEYCODE_DPAD_UP:
					if(i>=col){
						btn.setFocused(false);
						((Button)paintables.elementAt(i-col)).setFocused(true);
					}
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					if(i+col<paintables.size()){
						btn.setFocused(false);
						((Button)paintables.elementAt(i+col)).setFocused(true);	
					}
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					if(i>0){
						btn.setFocused(false);
						((Button)paintables.elementAt(i-1)).setFocused(true);
					}
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					
					if(i+1<paintables.size()){
						btn.setFocused(false);
						((Button)paintables.elementAt(i+1)).setFocused(true);
					}
					break;
				}
				break;
			}
		}
		
	}

	@Override
	public void keyRepeated(int keyCode, int rawCode) {
		// Each repeat scrolls again, but focus does not move, as keyPressed is not called.
		keyReleased(keyCode, rawCode);

	}

	@Override
	public void setDimension(int newWidth, int newHeight) {
		super.setDimension(newWidth, newHeight);
		if(imgScrollbar!=null){
			scrollbarHeight=this.getHeight()-this.imgScrollbar.getHeight();
		}
		this.updateScrollPos();
	}
	
	public void setPos(int x,int y){
		super.setPos(x, y);
		// Moving the container resets the scroll to the top.
		innerY = this.getY();
		updateScrollPos();
	}
	public int getPrefChildWidth(){
		// Cell width: width 100, col 2 and a 4 px thumb give (100-4-4)/2 = 46.
		int width = this.getWidth()-col*SPACE;
		if(imgScrollbar!=null){
			width-=imgScrollbar.getWidth();
		}
		return width/col;
	}
	public int getPrefChildHeight(){
		return (this.getHeight()-col*SPACE)/col;
	}
}
