package com.dorridex.utils.ui.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.dorridex.utils.Utils;
import com.dorridex.utils.graphics.BMFont;
import com.dorridex.utils.graphics.PaintableArea;

/**********************************
 * 
 * This class defines a label that contains
 * an integer coordinate, and a string text.
 * It can be painted to a graphic canvas 
 * using a bitmap font, and can contain also
 * an icon.
 *
 */
public class Label extends Dimensionable implements PaintableArea
{
	
	/**
	 * Selects the drawString variant used in paint. Any other value draws as TEXT_NORMAL.
	 */
	public static final int TEXT_NORMAL = 0;
	public static final int TEXT_GRADIANT = 1;
	public static final int TEXT_SHADED = 2;
	public static final int TEXT_INLINE = 3;
	
	//Coordinates to draw the text at
	int drawingX, drawingY;
	//The dimensions of the text string.
	int strWidth, strHeight;
	//Horizontal alignment flags.
	protected int hAlign = Utils.HCENTER;
	//Vertical alignment flags.
	protected int vAlign = Utils.VCENTER;
	//The direction of the text.
	protected int textDirection;
	//The Y offset to draw the icon at
	int iconYAdd = 0;
	//The label's text
	private String text = "";
	//The two color used to draw the text (if they can be used),
	//or two colors of the gradiant.
	protected int textColor, selectedTextColor, textColor2;
	//The label's font.
	protected BMFont font;
	//The background image.
	protected PaintableArea  bg = null;
	//The icon image
	private Bitmap icon;
	//Decoration
	private int textDecoration = 0;
	
	/**
	 * Creates a new label.
	 */
	public Label()
	{
		// With height -1 the clip in paint is empty until a height is set.
		height = -1;	
		icon = null;
	}
	
	/********************************
	 * Creates a label with text text.
	 * @param text
	 */
	public Label(String text)
	{
		this();
		this.text = text;
	}
	
	/****************************************
	 * Paints the label to graphics g
	 * @param g
	 */
	public void paint(Canvas g)
	{
		//save the graphics current state.
		g.save();
		
		//clip to the label's bounds
		g.clipRect(x, y, x+width, y + height);
		
		//can take 2 values, 1 or 2; the icon offset is
		//icon.getWidth() / iconDivisor in both directions.
		//Used to compensate for empty or null strings.
		int iconDivisor = 1 + (text == null || text.equals("") ? 1 : 0); 
		
		//If we have a background, draw it.
		if(bg != null)
			bg.paint(g);
		
		// The font must be set before paint. Unlike Button, the text is drawn even when empty (but
		// not when null), and the three decorated variants take textColor2 as their second color.
		if(text != null)
			switch(this.textDecoration)
			{
				case TEXT_NORMAL:
				{
					font.drawString(g, text, drawingX, drawingY, textColor, textDirection);
				}break;
				
				case TEXT_GRADIANT:
				{
					font.drawStringGradiant(g, text, drawingX, drawingY, textColor, textColor2, textDirection);
				}break;
				
				case TEXT_SHADED:
				{
					font.drawStringShaded(g, text, drawingX, drawingY, textColor, textColor2, textDirection);
				}break;
				
				case TEXT_INLINE:
				{
					font.drawStringInline(g, text, drawingX, drawingY, textColor, textColor2, textDirection);
				}break;
				
				default:
				{
					font.drawString(g, text, drawingX, drawingY, textColor, textDirection);
				}break;
			}
		
		// Divides the signed icon width, with no extra offset. E.g. a 32 px icon, empty text,
		// LTR is drawn at drawingX-16; with text it is drawn at drawingX-32.
		if(this.icon != null)
			g.drawBitmap(icon, drawingX + (textDirection == BMFont.LTR ? -icon.getWidth(): icon.getWidth())/iconDivisor, drawingY + iconYAdd, null);
		
		g.restore();
	}
	
	//private helper method. re-sets the alignment
	//of the icon and text.
	private void setAlignment()
	{
		//initialize drawing coords.
		drawingX = x;
		drawingY = y;
		//horizontal alignment, LEFT takes precedence
		if((hAlign & Utils.LEFT) != 0)
		{
			// Same rules as in Button. E.g. x=10, strWidth=50: LTR gives 10 (plus the icon
			// width), RTL gives 60.
			drawingX += (textDirection == BMFont.LTR ? 0 : strWidth);
			//apply the icon offset
			drawingX += (icon != null && textDirection == BMFont.LTR ? icon.getWidth() : 0);
		}
		//HCENTER
		else if((hAlign & Utils.HCENTER) != 0)
		{
			// E.g. x=0, width=100, strWidth=40 gives 30 in LTR and 70 in RTL.
			drawingX += width>>1;
			drawingX += (this.textDirection == BMFont.LTR ? -strWidth: strWidth)/2;
		}
		//RIGHT
		else if((hAlign & Utils.RIGHT) != 0)
		{
			// E.g. x=0, width=100, strWidth=40 gives 60 in LTR.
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
			// E.g. height 40, strHeight 16 gives y+12. A 24 px icon gets iconYAdd -4.
			drawingY += (height>>1) - (strHeight>>1);
			iconYAdd = (strHeight >> 1) - ((icon != null ? icon.getHeight(): 0) >> 1);
		}
		//BOTTOM
		else if((vAlign & Utils.BOTTOM) != 0)
		{
			// E.g. height 40, strHeight 16 gives y+24, with the icon bottom-aligned to the text.
			drawingY += (height) - strHeight;
			iconYAdd =  strHeight - (icon != null ? icon.getHeight() : 0);
		}
	}
	
	/*********************************
	 * Sets the horizontal alignment 
	 * of the label.
	 * @param align Integer mask of the 
	 * horizontal alignment of the label.
	 */
	public void setHorizontalAlignment(int align)
	{
		hAlign = align;
		setAlignment();
		
	}
	
	/**********************************
	 * Sets the vertical alignment of the
	 * label.
	 * @param align Integer mask of the
	 * vertical alignment of the label.
	 */
	
	public void setVerticalAlignment(int align)
	{
		vAlign = align;
		setAlignment();
	}
	
	/**********************************
	 * Sets the font of the label
	 * @param fnt Font to set the Label to.
	 */
	public void setFont(BMFont fnt)
	{
		// No realignment here. The new sizes take effect at the next setPos, setDimension,
		// alignment or direction call.
		font = fnt;
		if(text != null)
			strWidth = font.stringWidth(text);
		strHeight = font.fontHeight();
	}
	
	/**********************************
	 * Returns the font of the label,
	 * or null if none is set
	 * @return Font of the label, or
	 * null if none is set.
	 */
	public BMFont getFont()
	{
		return font;
	}
	
	/*********************************
	 * Sets the background of the label
	 * @param b	The background item.
	 */
	public void setBackground(PaintableArea b)
	{
		bg = b;
		if(bg != null)
		{
			bg.setPos(x,  y);
			bg.setDimension(width, height);
		}
	}	
	
	@Override
	/**********************************
	 * Sets the position of the label to
	 * x,y
	 */
	public void setPos(int x, int y)
	{
		// super runs first so the background and the alignment see the new position.
		super.setPos(x,  y);
		if(bg != null)
			bg.setPos(this.x,  this.y);
		setAlignment();
	}
	
	@Override
	/**************************************
	 * Sets dimension of the label and all
	 * of its components (background images
	 * etc.) to the provided width and height.
	 */
	public void setDimension(int width, int height)
	{
		super.setDimension(width, height);
		if(bg != null)
			bg.setDimension(width, height);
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
	
	/*****************************************
	 * Gets the color of the label's text. 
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
	
	/********************************
	 * Gets the text of the label, as
	 * a string.
	 * @return The label's text as a string.
	 */
	public String getText() {
		return text;
	}
	
	/*******************************
	 * Sets the text of the label
	 * to text.
	 * @param text Text to set the label's
	 * text to.
	 */
	public void setText(String text) {
		// Unlike Button.setText, this does not realign. Text of a new width stays placed by the
		// old strWidth until a realigning setter runs.
		this.text = text;
		
		if(font != null)
		{  
			if(text != null)
				strWidth = font.stringWidth(text);
			strHeight = font.fontHeight();
		}
	}
	
	/*****************************
	 * Gets the icon of the label.
	 */
	public Bitmap getIcon()
	{
		return icon;
	}
	
	/******************************
	 * Sets the icon of the label.
	 * @param i Icon to set the label
	 * to
	 */
	public void setIcon(Bitmap i)
	{
		// The icon size is used only in setAlignment, so a new icon is placed by the old layout
		// until a realigning setter runs.
		icon = i;
	}

	public int getTextColor2() {
		return textColor2;
	}

	/**
	 * Second color for the gradient, shaded and inline decorations.
	 */
	public void setTextColor2(int textColor2) {
		this.textColor2 = textColor2;
	}

	public int getTextDecoration() {
		return textDecoration;
	}

	/**
	 * Any int is accepted; unknown values draw as TEXT_NORMAL.
	 */
	public void setTextDecoration(int textDecoration) {
		this.textDecoration = textDecoration;
	}

	public int getTextDirection() {
		return textDirection;
	}
}
