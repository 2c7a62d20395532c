/*
 * Lays out PaintableArea children in a grid of col columns inside a clipped rectangle and scrolls
 * them vertically by dragging, by the scrollbar or by D-pad focus. innerY is the screen y of the
 * content's top: it equals y at the top and falls toward y + height - childTotalHeight as the
 * content scrolls down. addChild fixes each child's x and adds up childTotalHeight, paint
 * recomputes every child's y from innerY each frame, and updateScrollPos maps innerY to the thumb
 * position.
 */
package com.dorridex.fireworkstouchfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;

import com.dorridex.utils.KeyListener;
import com.dorridex.utils.TouchListener;
import com.dorridex.utils.Utils;
import com.dorridex.utils.graphics.PaintableArea;
import com.dorridex.utils.ui.controls.Button;
import com.dorridex.utils.ui.controls.Dimensionable;

import java.util.Vector;

public class ScrollableContainer extends Dimensionable implements PaintableArea, KeyListener, TouchListener {
    private static final int SPACE = 2;
    private static final int SCROLLBAR_WIDTH = 2;
    private static final int SCROLLBAR_COLOR = 0xff777777;
    /**
     * The first drag after a release chooses the mode, and it stays until pointerReleased resets
     * it.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_SCROLLBAR = 1;
    private static final int DRAG_ITEMS = 2;
    private static final int DEFAULT_COL = 1;

	private Bitmap imgScrollbar;
    /**
     * Track length: the container height minus the thumb image's height.
     */
    private int scrollbarHeight;
    private Vector paintables = new Vector();
    private Button lastPointerDown = null;
    private int col = DEFAULT_COL;

    private double innerY;
    private int lastPointerY;
    private int scrollX, scrollY;
    private int dragMode;
    /**
     * One height plus SPACE per row, each row measured by the child that started it.
     */
    private int childTotalHeight;

    public ScrollableContainer() {}

	public void setScrollbarImage(Bitmap img) {
		imgScrollbar = img;
		// Uses the current height; setDimension recomputes this track length when the size
		// changes.
		scrollbarHeight = height - imgScrollbar.getHeight();
		updateScrollPos();
	}
    public void setColumns(int col) {
        this.col = col;
    }

	public void paint(Canvas g) {
		g.save();
		g.clipRect(x, y, x + width, y + height);

        // Each row's y starts at innerY and steps, after every col-th child, by that child's
        // height plus SPACE; x stays where addChild put it.
        int posX, posY = (int) innerY;
        for (int i = 0; i < paintables.size(); i++) {
            PaintableArea paintable = (PaintableArea) paintables.elementAt(i);
            posX = paintable.getX();

			// Every child is placed, so a tap only meets a child where it lies, but only those in
			// the view are painted.
            paintable.setPos(posX, posY);
			if (paintable.getHeight() + posY > y && posY < y + height)
	            paintable.paint(g);

            if ((i + 1) % col == 0)
                posY += paintable.getHeight() + SPACE;
		}

        // draw scroll bar
		if (imgScrollbar != null) {
			// The track is drawn whenever a thumb image is set, but the thumb only when the
			// content is taller than the view.
			boolean isDrawScrollbar = childTotalHeight > height;
			Paint paint = new Paint();
			paint.setColor(SCROLLBAR_COLOR);
			paint.setStyle(Paint.Style.FILL);
			g.drawRect(x + width - SPACE - SCROLLBAR_WIDTH, y + imgScrollbar.getHeight() / 2, 
					x + width - SPACE - SCROLLBAR_WIDTH + SCROLLBAR_WIDTH, y + imgScrollbar.getHeight() / 2 + scrollbarHeight, paint);
			if (isDrawScrollbar) g.drawBitmap(imgScrollbar, scrollX, scrollY, null);
		}
		
        g.restore();
	}

    private void updateScrollPos() {
        if (imgScrollbar == null) return;
        scrollX = x + width - SPACE - (imgScrollbar.getWidth() + SPACE) / 2;
        // Example: y 0, height 100, childTotalHeight 300, innerY -100 and scrollbarHeight 80 give
        // -100 / 200 = -0.5; made positive and times 80, so scrollY = 40.
        double position = (innerY - y)/(childTotalHeight - height);
        position = (position < 0 ? -position : position) * scrollbarHeight;
        scrollY = y + (int) position;
    }

    public void addChild(PaintableArea paintable) {
        // offsetX centres the child in its column. Example: width 200, col 2, no scrollbar image:
        // the column is 98 wide, so an 80-wide child gets offsetX 9. The first child sits at x +
        // 9; the second at (x + 9 + 80) + 9 + 2, plus 9 in setPos, giving x + 109, centred in the
        // column that starts at x + 100.
        int posX, offsetX = (getPrefChildWidth() - paintable.getWidth()) / 2;
        int posY;
        if (paintables.size() > 0) {
            PaintableArea lastPaintable = (PaintableArea) paintables.elementAt(paintables.size() - 1);
            if (paintables.size() % col == 0) {
                posX = x;
                posY = lastPaintable.getY() + lastPaintable.getHeight() + SPACE;
            }
            else {
                posX = lastPaintable.getX() + lastPaintable.getWidth() + offsetX + SPACE;
                posY = lastPaintable.getY();
            }
        }
        else {
            posX = x;
            posY = y + SPACE;
        }
        paintable.setPos(posX + offsetX, posY);
        // A first child that is a Button starts focused, which gives key navigation a starting
        // point.
        if (paintables.size() == 0 && paintable instanceof Button)
    		((Button) paintable).setFocused(true);
        paintables.addElement(paintable);

        // childTotalHeight grows by one row height when the added child starts a row.
        if ((paintables.size() - 1) % col == 0)
            childTotalHeight += paintable.getHeight() + SPACE;
    }
    /**
     * The total shrinks by one row, measured by the removed child, only when the remaining count
     * is a multiple of col.
     */
    public void removePaintable(PaintableArea paintable) {
        if (paintables.removeElement(paintable) && (paintables.size()) % col == 0)
            childTotalHeight -= paintable.getHeight() + SPACE;
    }
	public void removeAll() {
        childTotalHeight = 0;
		paintables.removeAllElements();
	}

	public void pointerPressed(int px, int py) {
        lastPointerY = py;
		// A press on the shown scrollbar jumps the content and skips the buttons. Example: y 0,
		// thumb 20 high, scrollbarHeight 80, press at py 50: (50 - 10) / 80 = 0.5, so with
		// childTotalHeight 300 and height 100, innerY becomes -100.
		if (imgScrollbar != null && childTotalHeight > height && Utils.pointInRect(px, py, scrollX, py, imgScrollbar.getWidth(), scrollbarHeight)) {
			double percent = (py - (y + imgScrollbar.getHeight() / 2))/(double)scrollbarHeight;
			if (percent < 0) percent = 0;
			if (percent > 1) percent = 1;
			innerY = y - percent * (childTotalHeight - height);
			updateScrollPos();
			return;
		}
		// Every Button under the point gets the press and the last one becomes lastPointerDown;
		// focused buttons not under it lose focus.
		if (lastPointerDown != null) lastPointerDown.setFocused(false);
		for (int i = 0; i < paintables.size(); i++) {
		    Object child = paintables.elementAt(i);
		    if (child instanceof Button) {
		        Button button = (Button) child;
    			if (Utils.pointInRect(px, py, button.getX(), button.getY(), button.getWidth(), button.getHeight())) {
    				button.pointerPressed(px, py);
    				lastPointerDown = button;
    			}
    			else if (button.isFocused()) {
    		        button.setFocused(false);
    		    }
		    }
		}
	}
	public void pointerDragged(int px, int py) {
		if (dragMode == DRAG_NONE) {
			if (imgScrollbar != null && childTotalHeight > height && Utils.pointInRect(px, py, scrollX, py, imgScrollbar.getWidth(), scrollbarHeight))
				dragMode = DRAG_SCROLLBAR;
			else {
			    dragMode = DRAG_ITEMS;
			}
		}
		if (dragMode == DRAG_ITEMS) {
            // The bottom clamp runs before the top clamp, so content shorter than the view stays
            // at y. Example: y 0, height 100, childTotalHeight 50: the bottom clamp gives 50, then
            // the top clamp gives 0.
            int deltaY = py - lastPointerY;
            lastPointerY = py;
			innerY += deltaY;
			if (innerY + childTotalHeight < y + height) 
				innerY = y + height - childTotalHeight;
			if (innerY > y) innerY = y;
		}
		else if (dragMode == DRAG_SCROLLBAR) {
			double percent = (py - (y + imgScrollbar.getHeight() / 2))/(double)scrollbarHeight;
			if (percent < 0) percent = 0;
			if (percent > 1) percent = 1;
			innerY = y - percent * (childTotalHeight - height);
		}
		updateScrollPos();
	}
	public void pointerReleased(int px, int py) {
		if (lastPointerDown != null) {
			// A press that became a drag is not passed on as a release, but the button is still
			// reset to up and keeps focus.
			if (dragMode == DRAG_NONE) lastPointerDown.pointerReleased(px, py);
			lastPointerDown.setState(Button.STATE_UP);
	        lastPointerDown.setFocused(true);
	        lastPointerDown = null;
		}
        lastPointerY = py;
		dragMode = DRAG_NONE;
	}

	public void keyReleased(int keyCode, int gameAction) {
		// Passes the release to the first focused Button. After down or right with that button
		// below the view, or up or left with it above, the content scrolls by its height (or its
		// icon's height if larger) plus 4, clamped to the content limits.
		Button button = null;
        for (int i = 0; i < paintables.size(); i++) {
        	if (paintables.elementAt(i) instanceof Button) {
                Button candidate = (Button) paintables.elementAt(i);
                if (candidate.isFocused()) {
                    button = candidate;
        			button.keyReleased(keyCode, gameAction);
        			break;
                }
        	}
	    }
        if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) 
				&& button != null && button.getY() + button.getHeight() > y + height) {
				int buttonHeight = Math.max(button.getHeight(), button.getIcon().getHeight());
				innerY = Math.max(innerY - (buttonHeight + 4), y + height - childTotalHeight);
		        updateScrollPos();
        }
		else if ((keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) 
				&& button != null && button.getY() < y) {
			int buttonHeight = Math.max(button.getHeight(), button.getIcon().getHeight());
			innerY = Math.min(innerY + (buttonHeight + 4), y);
	        updateScrollPos();
		}
	}
	public void keyPressed(int keyCode, int gameAction) {
        // Moves focus from index i: up and down by col, left and right by one, within the list;
        // the neighbour is cast to Button. Returning after the first focused button moves focus
        // only one step.
        for (int i = 0; i < paintables.size(); i++) {
        	if (paintables.elementAt(i) instanceof Button) {
                Button button = (Button) paintables.elementAt(i);
    	        if (button.isFocused()) {
    	        	button.keyPressed(keyCode, gameAction);
    	        	switch (gameAction) {
    	        		case KeyEvent.KEYCODE_DPAD_UP:
    	        			if (i >= col) {
	    	        			button.setFocused(false);
	    	        			((Button) paintables.elementAt(i - col)).setFocused(true);
    	        			}
    				        break;
    	        		case KeyEvent.KEYCODE_DPAD_DOWN:
    	        			if (i + col < paintables.size()) {
	    	        			button.setFocused(false);
	    	        			((Button) paintables.elementAt(i + col)).setFocused(true);
    	        			}
    				        break;
    	        		case KeyEvent.KEYCODE_DPAD_LEFT:
    	        			if (i > 0) {
	    	        			button.setFocused(false);
	    	        			((Button) paintables.elementAt(i - 1)).setFocused(true);
    	        			}
    				        break;
    	        		case KeyEvent.KEYCODE_DPAD_RIGHT:
    	        			if (i + 1 < paintables.size()) {
	    	        			button.setFocused(false);
	    	        			((Button) paintables.elementAt(i + 1)).setFocused(true);
    	        			}
    				        break;
    	        	}
    	        	return;
    	        }
        	}
	    }
	}
	/**
	 * A repeat acts as a release: it is forwarded and may scroll, but focus moves only in
	 * keyPressed.
	 */
	public void keyRepeated(int keyCode, int gameAction) {
		keyReleased(keyCode, gameAction);
	}
	
	public void setDimension(int width, int height) {
		super.setDimension(width, height);
		if (imgScrollbar != null)
			scrollbarHeight = this.height - imgScrollbar.getHeight();
        updateScrollPos();
	}

	public void setPos(int x, int y) {
        super.setPos(x, y);
        // Moving the container scrolls it back to the top.
        innerY = this.y;
        updateScrollPos();
	}

    public int getPrefChildWidth() {
        int width = this.width - SPACE * col;
        if (imgScrollbar != null) width -= imgScrollbar.getWidth();
        return width / col;
    }
    public int getPrefChildHeight() {
        return (height - SPACE * col)/col;
    }
}
