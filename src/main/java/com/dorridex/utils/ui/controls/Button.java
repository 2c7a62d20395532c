package com.dorridex.utils.ui.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;

import com.dorridex.utils.ActionListener;
import com.dorridex.utils.KeyListener;
import com.dorridex.utils.TouchListener;
import com.dorridex.utils.Utils;
import com.dorridex.utils.graphics.BMFont;
import com.dorridex.utils.graphics.PaintableArea;

/***********************************
 * Defines a button for the button
 * panel.
 */
public class Button extends Dimensionable implements PaintableArea, TouchListener, KeyListener{

	/************************************
	 * Up state for the button.
	 */
	public final static int STATE_UP = 1;
	
	/*****************************************
	 * Down state for the button.
	 */
	public final static  int STATE_DOWN = 0;
	
	//coordinates at which to draw the text
	int drawingX, drawingY;
	//text strings width and height.
	int strWidth, strHeight;
	//text horizontal alignment flags
	protected int hAlign = Utils.HCENTER;
	//text vertical alignment flags
	protected int vAlign = Utils.VCENTER;
	//text direction
	protected int textDirection;
	//whether or not the button is selected (is the current focused item)
	private boolean isFocused;
	//the unique ID of the button
	private int ID;
	//whether a button is focusable (e.g labels are not focusable)
	private boolean isFocusable;
	//text of this button, initialized to empty string
	private String text = "";
	//the icon of the button and its offset from the text.
	private Bitmap icon;
	/**
	 * Extra gap between icon and text, read directly by paint. setIconOffset therefore needs no
	 * realignment.
	 */
	private int iconOffset;
	/**
	 * Vertical shift of the icon relative to drawingY, recomputed by setAlignment.
	 */
	int iconYAdd = 0;
	//The current state
	private int state;
	//text color and selected text color
	protected int textColor, selectedTextColor;
	//fonts of the button
	protected BMFont font;
	//different backgrounds for the button
	protected PaintableArea focusedBG = null;
	protected PaintableArea normalBG = null;
	protected PaintableArea downBG = null;
	//the listener for activating actions
	private ActionListener listener = null;
	
	/********************************
	 * Creates a button with unique ID
	 * id.
	 * @param id ID of the button.
	 */
	public Button(int id)
	{
		ID = id;
		isFocused = false;
		isFocusable = true;
		// With height -1 the clip rectangle in paint is empty, so nothing shows until a height is
		// set.
		height = -1;
		//set the normal button state
		state = STATE_UP;
		icon = null;
		iconOffset = 0;
	}
	
	/*********************************
	 * Creates the button with unique 
	 * ID id and label text.
	 * @param id ID of the button
	 * @param text The button's text
	 */
	public Button(int id, String text)
	{
		//call the main constructor
		this(id);
		this.text = text;
	}
	
	/************************************
	 * Paints the button to the graphics.
	 * @param g The graphics to paint to.
	 */
	public void paint(Canvas g)
	{
		//save the graphics current state.
		g.save();
		
		//clip to the button bounds
		g.clipRect(x, y, x+width, y + height);
		
		// 2 when the text is empty or null, else 1. With no text the icon moves by half its width
		// instead of a full width. E.g. a 32 px icon in LTR is drawn 16 px left of drawingX
		// (minus iconOffset) rather than 32 px.
		int iconDivisor = 1 + (text == null || text.equals("") ? 1 : 0);     
		
		//if the button is selected.
		if(isFocused)
		{
			//if the button is held down.
			if(state == STATE_DOWN)
			{
				//if we have a down image.
				if(downBG != null)
					//draw it.
					downBG.paint(g);
				//get the x-offset to use to simulate tactile pressing
				int toffset = (textDirection == BMFont.LTR ? 1 : -1);
				//if we have text.
				if(text != null && text != "")
					//if we have fonts.
					if(font != null)
					{
						//draw the text.
						font.drawString(g, text, drawingX + toffset, drawingY + 1, selectedTextColor, textDirection);
					}
				//if there is an icon.
				if(this.icon != null)
					g.drawBitmap(icon, drawingX + toffset + (textDirection == BMFont.LTR ? -icon.getWidth()/iconDivisor  - iconOffset: icon.getWidth()/iconDivisor + iconOffset), drawingY + 1 + iconYAdd, null);
			}
			//the button is selected.
			else
			{
				//if we have a selected background.
				if(focusedBG != null)
					//draw it.
					focusedBG.paint(g);
				
				//if we have text.
				if(text != null && text != "")
					//if we have a font.
					if(font != null)
						//draw the text.
						font.drawString(g, text, drawingX, drawingY, selectedTextColor, textDirection);
				//if there is an icon
				if(this.icon != null)
					g.drawBitmap(icon, drawingX + (textDirection == BMFont.LTR ? -icon.getWidth()/iconDivisor  - iconOffset: icon.getWidth()/iconDivisor + iconOffset), drawingY + iconYAdd, null);
			}
		}
		//the button is not selected.
		else
		{
			//if the button is in normal state.
			if(state == STATE_UP)
			{
				//if we have a normal background.
				if(normalBG != null)
					//draw it.
					normalBG.paint(g);
								
				//if we have text.
				if(text != null && text != "")
					//if we have a font.
					if(font != null)
						//draw the text.
						font.drawString(g, text, drawingX,  drawingY, textColor, textDirection);
				//if there is an icon
				if(this.icon != null)
					g.drawBitmap(icon, drawingX + (textDirection == BMFont.LTR ? -icon.getWidth()/iconDivisor  - iconOffset : icon.getWidth()/iconDivisor + iconOffset), drawingY + iconYAdd, null);
			}
			//if the button is in down state.
			if(state == STATE_DOWN)
			{
				// Pressed but not focused paints like the focused pressed state: down background,
				// selected color, content shifted 1 px along the text direction and 1 px down.
				if(downBG != null)
					downBG.paint(g);
				int toffset = (textDirection == BMFont.LTR ? 1 : -1);
				if(text != null && text != "")
					if(font != null)
					{
						font.drawString(g, text, drawingX + toffset, drawingY + 1, selectedTextColor, textDirection);
					}
				if(this.icon != null)
					g.drawBitmap(icon, drawingX + toffset + (textDirection == BMFont.LTR ? -icon.getWidth()/iconDivisor  - iconOffset : icon.getWidth()/iconDivisor + iconOffset), drawingY + 1 + iconYAdd, null);
			}
		}
		//restore the graphics to previous state.
		g.restore();
	}

	/**
	 * Repeats are ignored, so holding the key fires the listener once, on release.
	 */
	public void keyRepeated(int key, int keyCode) {
		
	}
	
	/************************************
	 * Called on each drag of the pointer
	 * @param x X coord of the drag point
	 * @param y Y coord of the drag point
	 */
	public void pointerDragged(int x, int y){
		//if the dragged point lies outside the button's
		//dimensions, the button is no longer selected.
		if(!Utils.pointInRect(x, y, this.x, this.y, width, height))
		{
			// Dragging off cancels the press. With the state back to up, a later release inside
			// the bounds does not fire the listener.
			state = Button.STATE_UP;
			isFocused = false;
		}
	}
	
	/*************************************
	 * Called whenever the pointer is pressed.
	 * @param x X-coord of the pressed point
	 * @param y Y-coord of the pressed point
	 */
	public void pointerPressed(int x, int y)
	{
		// A press outside the bounds leaves state and focus as they were.
		if(Utils.pointInRect(x, y, this.x, this.y, width, height))
		{
			state = Button.STATE_DOWN;
			isFocused = true;
		}
		
	}
	
	/*************************************
	 * Called when the pointer is released.
	 * @param x X-coord of the released point
	 * @param y Y-coord of the released point
	 */
	public void pointerReleased(int x, int y)
	{
		//if the button is in the down state
		//and the pointer was released inside
		//the button bounds.
		if(state == Button.STATE_DOWN && Utils.pointInRect(x, y, this.x, this.y, width, height))
		{
			//set the state to unselected and notify the listener
			//that the button was activated.
			state = Button.STATE_UP;
			// Focus is cleared on release, so after activation the button paints in its normal
			// state.
			isFocused = false;
			if(listener != null)
				listener.activateAction(this);
		}
	}
	
	/****************************************
	 *	Called when a key is pressed.
	 *	@param keyCode The keyCode of the
	 *	key that was pressed.
	 */
	public void keyPressed(int keyCode, int keyRawCode)
	{
		// Only these two raw codes press the button, and keyCode is ignored. Unlike
		// pointerPressed, focus is not changed.
		if(keyRawCode == KeyEvent.KEYCODE_DPAD_CENTER || keyRawCode == KeyEvent.KEYCODE_ENTER)
		{
			state = STATE_DOWN;
		}
	}
	
	/*****************************************
	 * Called when a key is pressed and released
	 * @param keyCode The keyCode of the key
	 * that was pressed and released.
	 */
	public void keyReleased(int keyCode, int keyRawCode)
	{
		// Fires only after a matching keyPressed has set the down state.
		if(state == STATE_DOWN)
			if(keyRawCode == KeyEvent.KEYCODE_DPAD_CENTER || keyRawCode == KeyEvent.KEYCODE_ENTER)
			{
				// The listener runs while the state is still STATE_DOWN, and the state is reset
				// afterwards. pointerReleased resets the state before notifying.
				if(listener != null)
					listener.activateAction(this);
				state = STATE_UP;
			}
	}
	
	//private helper method. re-sets the alignment
	//of the icon and text.
	private void setAlignment()
	{
		//initialize drawing coords.
		drawingX = x;
		// Flags are tested in the order LEFT, HCENTER, RIGHT and then TOP, VCENTER, BOTTOM. If no known flag is set,
		// drawing starts at x or y.
		drawingY = y;
		//horizontal alignment, LEFT takes precedence
		if((hAlign & Utils.LEFT) != 0)
		{
			// E.g. x=10, strWidth=50: LTR gives 10 (plus the icon width if there is an
			// icon), RTL gives 60.
			drawingX += (textDirection == BMFont.LTR ? 0 : strWidth);
			//apply the icon offset
			drawingX += (icon != null && textDirection == BMFont.LTR ? icon.getWidth() : 0);
		}
		//HCENTER
		else if((hAlign & Utils.HCENTER) != 0)
		{
			// Centre. E.g. x=0, width=100, strWidth=40 gives 30 in LTR and 70 in RTL.
			drawingX += width>>1;
			drawingX += (this.textDirection == BMFont.LTR ? -strWidth: strWidth)/2;
		}
		//RIGHT
		else if((hAlign & Utils.RIGHT) != 0)
		{
			// Right edge. E.g. x=0, width=100, strWidth=40 gives 60 in LTR. RTL
			// backs off by the icon width instead.
			drawingX += width + (icon != null && textDirection == BMFont.RTL ? -icon.getWidth(): 0);
			drawingX += (this.textDirection == BMFont.LTR ? -strWidth: 0);
		}
		//vertical alignment
		iconYAdd  = 0;
		//TOP
		if((vAlign & Utils.TOP) != 0)
		{
			//nothing to be done.
		}
		//VCENTER
		else if((vAlign & Utils.VCENTER) != 0)
		{
			// E.g. height 40, strHeight 16 gives y+12. A 24 px icon gets iconYAdd 8-12 = -4, which
			// centres it on the text.
			drawingY += (height>>1) - (strHeight>>1);
			iconYAdd = (strHeight >> 1) - ((icon != null ? icon.getHeight(): 0) >> 1);
		}
		//BOTTOM
		else if((vAlign & Utils.BOTTOM) != 0)
		{
			// E.g. height 40, strHeight 16 gives y+24. The icon's bottom lines up with the text's
			// bottom.
			drawingY += (height) - strHeight;
			iconYAdd =  strHeight - (icon != null ? icon.getHeight() : 0);
		}
	}
	
	/*********************************
	 * Sets the horizontal alignment 
	 * of the button.
	 * @param align Integer mask of the 
	 * horizontal alignment of the button.
	 */
	public void setHorizontalAlignment(int align)
	{
		hAlign = align;
		setAlignment();
		
	}
	
	/**********************************
	 * Sets the vertical alignment of the
	 * button.
	 * @param align Integer mask of the
	 * vertical alignment of the button.
	 */
	
	public void setVerticalAlignment(int align)
	{
		vAlign = align;
		setAlignment();
	}
	
	/**********************************
	 * Sets the font of the button
	 * @param fnt Font to set the button to.
	 */
	public void setFont(BMFont fnt)
	{
		// Only the cached sizes change here. Drawing coordinates move at the next call that runs
		// setAlignment. For null text the previous strWidth is kept.
		font = fnt;
		if(text != null)
			strWidth = font.stringWidth(text);
		strHeight = font.fontHeight();
	}
	
	/**********************************
	 * Returns the font of the button,
	 * or null if none is set
	 * @return Font of the button, or
	 * null if none is set.
	 */
	public BMFont getFont()
	{
		return font;
	}
	
	/*********************************
	 * Sets the background of the button
	 * @param b	The image (background)
	 * to set the button to, in normal state.
	 */
	public void setNormalBackground(PaintableArea b)
	{
		// The background takes the current bounds. setPos and setDimension keep it in step
		// afterwards.
		normalBG = b;
		if(normalBG != null)
		{
			normalBG.setPos(x,  y);
			normalBG.setDimension(width, height);
		}
	}
	
	/*********************************
	 * Sets the background of the button
	 * @param b	The image (background)
	 * to set the button to, in down state.
	 */
	public void setDownBackground(PaintableArea b)
	{
		downBG = b;
		if(downBG != null)
		{
			downBG.setPos(x,  y);
			downBG.setDimension(width, height);
		}
	}
	
	/*********************************
	 * Sets the background of the button
	 * @param b	The image (background)
	 * to set the button to, in selected state.
	 */
	public void setFocusedBackground(PaintableArea b)
	{
		focusedBG = b;
		if(focusedBG != null)
		{
			focusedBG.setPos(x,  y);
			focusedBG.setDimension(width, height);
		}
	}
	
	@Override
	/**********************************
	 * Sets the position of the button to
	 * x,y
	 */
	public void setPos(int x, int y)
	{
		// super runs first so the backgrounds and the alignment see the new this.x and this.y.
		super.setPos(x,  y);
		if(focusedBG != null)
			focusedBG.setPos(this.x,  this.y);
		if(normalBG != null)
			normalBG.setPos(this.x,  this.y);
		if(downBG != null)
			downBG.setPos(this.x,  this.y);
		setAlignment();
	}
	
	@Override
	/**************************************
	 * Sets dimension of the button and all
	 * of its components (background images
	 * etc.) to the provided width and height.
	 */
	public void setDimension(int width, int height)
	{
		// super runs first so the alignment uses the new width and height.
		super.setDimension(width, height);
		if(focusedBG != null)
			focusedBG.setDimension(width, height);
		if(normalBG != null)
			normalBG.setDimension(width, height);
		if(downBG != null)
			downBG.setDimension(width, height);
		setAlignment();
	}
	
	/**************************************
	 * Sets the direction of the text
	 * (0 or 1).
	 * @param direction Direction integer mask.
	 */
	public void setDirection(int direction)
	{
		textDirection = direction;
		setAlignment();
	}
	
	/**************************************
	 * Checks if a button is selected.
	 * @return True is the button is selected,
	 * false otherwise.
	 */
	public boolean isFocused()
	{
		return isFocused;
	}
	
	/****************************************
	 * Checks if a button is focusable. 
	 * @return True if the button is focusable,
	 * false otherwise.
	 */
	public boolean isFocusable()
	{
		return isFocusable;
	}
	
	/**********************************
	 * Sets a button to be selected or
	 * unselected.
	 * @param f
	 */
	public void setFocused(boolean f)
	{
		// Only focus changes; the pressed state is left as it is.
		isFocused = f;
	}
	
	/***********************************
	 * Sets a button to be focusable or non-focusable.
	 * @param f
	 */
	public void setFocusable(boolean f)
	{
		isFocusable = f;
	}
	
	/*****************************************
	 * Gets the color of the button's text. 
	 * @return ARGB integer value of the color
	 * to set the text to.
	 */
	public int getTextColor() {
		return textColor;
	}

	/********************************
	 * Sets the color of the text
	 * @param textColor The color to set the
	 * text to, in ARGB format.
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	
	/*******************************
	 * Gets the unique ID of
	 * the button.
	 * @return The button's ID.
	 */
	public int getID()
	{
		return ID;
	}
	/*****************************************
	 *Gets the color of the text when it is selected.
	 * @return Integer in ARGB format, of the color
	 * to set the text to when it is selected.
	 */
	public int getSelectedTextColor() {
		return selectedTextColor;
	}

	/*******************************
	 * Sets the color of the text when
	 * it is selected.
	 * @param selectedTextColor Integer
	 * value in ARGB format, of the
	 * color to set the text to when it is
	 * selected.
	 */
	public void setSelectedTextColor(int selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
	}
	
	/***********************************
	 * Sets the activation listener of the button
	 * @param l The listener to set the button's
	 * listener to.
	 */
	public void setListener(ActionListener l)
	{
		listener = l;
	}

	/********************************
	 * Gets the text of the button, as
	 * a string.
	 * @return The button's text as a string.
	 */
	public String getText() {
		return text;
	}
	
	/*******************************
	 * Sets the text of the button
	 * to text.
	 * @param text Text to set the button's
	 * text to.
	 */
	public void setText(String text) {
		this.text = text;
		
		// Without a font the sizes stay as they were and no realignment happens. setFont measures
		// the text later.
		if(font != null)
		{
			if(text != null)
				strWidth = font.stringWidth(text);
			strHeight = font.fontHeight();
			setAlignment();
		}
	}

	/********************************
	 * Gets the button's state, of the button
	 * @return The button's current state
	 * (whether it is being held down or not)
	 */
	public int getState() {
		return state;
	}
		
	/*****************************
	 * Gets the icon of the button.
	 */
	public Bitmap getIcon()
	{
		return icon;
	}
	
	/******************************
	 * Sets the icon of the button.
	 * @param i Icon to set the button
	 * to
	 */
	public void setIcon(Bitmap i)
	{
		icon = i;
		// The icon's width and height feed into setAlignment, so it is rerun here.
		setAlignment();
	}

	/**
	 * Sets the button's unique ID
	 * to newID.
	 * @param newID
	 */
	public void setID(int newID)
	{
		ID = newID;
	}
	/**
	 * Any int is accepted. A state other than STATE_UP or STATE_DOWN paints as the focused
	 * background when focused, and paints nothing when not focused.
	 */
	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Returns the icon offset, which is the shift in the
	 * icon (away from the text).
	 * @return Icon offset of the button
	 */
	public int getIconOffset() {
		return iconOffset;
	}

	/**
	 * Sets the icon offset (in pixels) to offset.
	 * @param offset Offset to set the icon to.
	 */
	public void setIconOffset(int offset) {
		this.iconOffset = offset;
	}
}
