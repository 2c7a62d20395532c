/*
 * A dialog box that paints a background, a header centred in the big font, an optional close
 * button, a text area and a row of buttons, and routes key and touch input among them. Setting the
 * position or size runs doLayout. doLayout places the text area below the header and moves the
 * background and the close button. setButtons places its buttons from the bounds current at that
 * call, so it should follow setPos and setDimension. Pressing the close button, or releasing a
 * close key while the button shows, reaches close(), which reports this box to the
 * ScreenCloseListener. Padding, close-button settings and images are read only during layout, so
 * set them before the bounds.
 */
package com.dorridex.utils.ui.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;

import com.dorridex.utils.ActionListener;
import com.dorridex.utils.KeyListener;
import com.dorridex.utils.ScreenCloseListener;
import com.dorridex.utils.TouchListener;
import com.dorridex.utils.Utils;
import com.dorridex.utils.graphics.BMFont;
import com.dorridex.utils.graphics.PaintableArea;

public class MessageBox implements KeyListener, TouchListener, PaintableArea, ActionListener {

	private int x, y;
	private int width, height;
	private int padding;
	/**
	 * Compared against CLOSE_BUTTON_OUT in doLayout; the default 0 equals CLOSE_BUTTON_OUT, so the
	 * button straddles the top edge unless this is changed.
	 */
	private int closeBtnPos = 0;
	
	private BMFont font;
	
	/**
	 * The font used for the header.
	 */
	private BMFont fontBig;
	private String headerText;
	/**
	 * Passed unchanged as the last argument of fontBig.drawStringGradiant when the header is
	 * painted.
	 */
	private int headerTextDirection = 0;
	
	/**
	 * Told of closing through close(); while null, close() does nothing.
	 */
	private ScreenCloseListener listener = null;
	
	private static final int CLOSE_ID = 0;
	
	/**
	 * The close button on the right of the header
	 */
	private Button closeBtn;
	private Bitmap closeImgPressed = null, closeImgUp = null;
	
	private boolean showCloseButton = false;
	
	public static final int CLOSE_BUTTON_IN = 1;
	public static final int CLOSE_BUTTON_OUT = 0;
	
	/**
	 * The Button on the left
	 */
	private Button leftButton; 
	
	private Button rightButton; 
	
	/**
	 * Holds the buttons
	 */
	private Button[] buttons;
	
	/**
	 * The text area shown in the box
	 */
	private TextArea textArea;
	
	private PaintableArea background;
	
	public MessageBox() {
		// The close button reports to this box, so its activation arrives in activateAction and
		// closes the dialog.
		closeBtn = new Button(CLOSE_ID);
		closeBtn.setListener(this);
	}
	
	private void close() {
		if(listener != null){
			listener.screenClosed(this);
		}
	}
	
	@Override
	public void keyPressed(int key, int code) {
		// soft keys are forwarded to the buttons as a center press
		if(leftButton != null && Utils.isSKLeft(key)){
			leftButton.keyPressed(key, KeyEvent.KEYCODE_DPAD_CENTER);
		} else if(rightButton != null && Utils.isSKRight(key)){
			rightButton.keyPressed(key, KeyEvent.KEYCODE_DPAD_CENTER);
		} else {
			// Any other key goes to the text area, including a soft key whose button is unset, so
			// the text area must be set before keys arrive.
			textArea.keyPressed(key, code);
		}
	}
	
	@Override
	public void keyReleased(int key, int code) {
		// soft keys are forwarded to the buttons as a center press
		if(leftButton != null && Utils.isSKLeft(key)){
			leftButton.keyReleased(key, KeyEvent.KEYCODE_DPAD_CENTER);
		} else if(rightButton != null && Utils.isSKRight(key)){
			rightButton.keyReleased(key, KeyEvent.KEYCODE_DPAD_CENTER);
		} else if(showCloseButton && (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER || Utils.isBackKey(key))){
			close();
		}
		else {
			textArea.keyReleased(key, code);
		}
	}
	
	@Override
	public void keyRepeated(int key, int code) {
		// Repeats go only to the text area, so holding a soft key repeats nothing on the buttons.
		textArea.keyRepeated(key, code);
	}
	
	@Override
	public void pointerDragged(int pX, int pY) {
		// While shown, the close button gets every drag, but the text area gets only drags inside
		// its bounds; each entry in buttons gets every drag unfiltered.
		if(showCloseButton) closeBtn.pointerDragged(pX, pY);
		
		if(Utils.pointInRect(pX, pY, textArea.getX(), textArea.getY(), textArea.getWidth(), textArea.getHeight())){
			textArea.pointerDragged(pX, pY);
		}
		if(buttons != null){
			for(int i = 0; i < buttons.length; ++i){
				buttons[i].pointerDragged(pX, pY);
			}
		}
	}
	
	@Override
	public void pointerPressed(int pX, int pY) {

		// A press inside the text area never reaches the close button, so an overlapping close
		// button cannot be pressed there; the buttons array receives the press either way.
		if(Utils.pointInRect(pX, pY, textArea.getX(), textArea.getY(), textArea.getWidth(), textArea.getHeight())){
			textArea.pointerPressed(pX, pY);
		} else if(showCloseButton){
			closeBtn.pointerPressed(pX, pY);
		}
		
		if(buttons != null){
			for(int i = 0; i < buttons.length; ++i){
				buttons[i].pointerPressed(pX, pY);
			}
		}
	}
	
	@Override
	public void pointerReleased(int pX, int pY) {
		// The release goes to the close button whether or not the press landed on it.
		if(showCloseButton) closeBtn.pointerReleased(pX, pY);
		
		if(Utils.pointInRect(pX, pY, textArea.getX(), textArea.getY(), textArea.getWidth(), textArea.getHeight())){
			textArea.pointerReleased(pX, pY);
		}
		if(buttons != null){
			for(int i = 0; i < buttons.length; ++i){
				buttons[i].pointerReleased(pX, pY);
			}
		}
	}
	
	@Override
	public int getHeight() {
		return height;
	}
	
	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getX() {
		return x;
	}

	@Override
	public int getY() {
		return y;
	}

	@Override
	public void setDimension(int w, int h) {
		width = w;
		height = h;
		
		doLayout();
	}

	@Override
	public void setPos(int x, int y) {
		this.x = x;
		this.y = y;
		
		doLayout();
	}
	
	private void doLayout(){
		if(textArea != null){
			// The text area starts padding in from the left and top, plus one line of the big font
			// for the header; with padding 10 and a 20-pixel header font at y=0 it starts at y=30.
			textArea.setPos(x + padding, y + padding + (fontBig != null ? fontBig.fontHeight() : 0));
		}
		
		if(background != null){
			background.setPos(x, y);
			background.setDimension(width, height);
		}
		
		// Needs closeImgUp to be set, since its size becomes the button's size in either branch.
		if(showCloseButton){
			// With a pressed image, images serve as backgrounds for the normal, focused and down
			// states; without one, closeImgUp is only the icon.
			if(closeImgPressed != null){
				closeBtn.setNormalBackground(new PaintableImageBG(closeImgUp, PaintableImageBG.MODE_CENTERED));
				closeBtn.setFocusedBackground(new PaintableImageBG(closeImgUp, PaintableImageBG.MODE_CENTERED));
				closeBtn.setDownBackground(new PaintableImageBG(closeImgPressed, PaintableImageBG.MODE_CENTERED));
			} else {
				closeBtn.setIcon(closeImgUp);
			}
			closeBtn.setDimension(closeImgUp.getWidth(), closeImgUp.getHeight());
			// Position 0 centres the button on the box's top edge and reads closeImgPressed's
			// height, or closeImgUp's when there is no pressed image. Any other value puts it
			// inside the top-right corner. Example: x=0, width=200, padding=10, button 30 wide
			// gives left 175.
			if (closeBtnPos == CLOSE_BUTTON_OUT){
				closeBtn.setPos((x + width) - padding - (closeBtn.getWidth()/2), y - ((closeImgPressed != null ? closeImgPressed : closeImgUp).getHeight()/2));
			}else{
				// Inside position: the right edge sits padding in from the box's right edge and
				// the top sits half a padding below the box top; with x=0, width=200, padding=10
				// and a 30-wide button the left is 160 and the top is y+5.
				closeBtn.setPos((x + width) - padding - closeBtn.getWidth(), y + (padding/2));
			}
		}
	}

	@Override
	public void paint(Canvas canvas) {
		// Painted back to front: background, header, close button, text area, then buttons, so
		// later pieces cover earlier ones. The header is centred horizontally by its measured
		// width and sits 5 pixels below the top. When a pressed image exists it moves down by half
		// that image's height less half the font height, so a 40-high image and a 20-high font
		// give y+15. fontBig and headerText must be set before painting.
		if(background != null){
			background.paint(canvas);
		}
		
		// Header text
		fontBig.drawStringGradiant(canvas, headerText, 
				x + (width/2) - (fontBig.stringWidth(headerText)/2), y + 4 + 1
				+ (closeImgPressed != null ? (closeImgPressed.getHeight()/2) - (fontBig.fontHeight()/2) : 0), 0xFFD4A017, 0xFFFFFFFF, headerTextDirection);
		
		if(showCloseButton){
			closeBtn.paint(canvas);
		}
		textArea.paint(canvas);

		if(buttons != null){
			for(int i = 0; i < buttons.length; ++i){
				buttons[i].paint(canvas);
			}
		}
	}

	public BMFont getFont() {
		return font;
	}

	public void setFont(BMFont font) {
		this.font = font;
	}

	public void setScreenClosedListener(ScreenCloseListener listener) {
		this.listener = listener;
	}
	
	public void setTextArea(TextArea textArea) {
		this.textArea = textArea;
		// Runs layout again so the new text area is placed below the header at once.
		doLayout();
	}

	public void setTextHeader(String headerText) {
		this.headerText = headerText;
	}
	
	public void setFontBig(BMFont fontBig) {
		this.fontBig = fontBig;
		// Passing the current text area back through setTextArea runs layout again, because the
		// text area's top depends on the header font height.
		setTextArea(textArea);
	}
	
	public void setCloseImgPressed(Bitmap closeImgPressed) {
		this.closeImgPressed = closeImgPressed;
	}
	
	public void setCloseImgUp(Bitmap closeImgUp) {
		this.closeImgUp = closeImgUp;
	}
	
	public boolean isShowCloseButton() {
		return showCloseButton;
	}
	
	public void setShowCloseButton(boolean showCloseButton) {
		// Layout only picks this up at the next setPos or setDimension, while painting and input
		// read it at once.
		this.showCloseButton = showCloseButton;
	}
	
	public void setHeaderTextDirection(int headerTextDirection) {
		this.headerTextDirection = headerTextDirection;
	}
	
	public Button[] getButtons() {
		return buttons;
	}

	public void setButtons(Button[] buttons) {
		this.buttons = buttons;
		
		// Buttons are laid out around the box's horizontal centre, with index 0 rightmost and a
		// 3-pixel step between them. Their bottoms sit padding above the box bottom, and each
		// button needs its size set first. Example: two 50-wide buttons get offsets 0 and -53 from
		// the centre, so button 1 ends 3 pixels left of where button 0 begins.
		for(int i = 0; i < buttons.length; ++i){
			buttons[i].setPos((x + (width/2)) 
					+ (int)(((float)buttons.length/2 - (i + 1)) * buttons[i].getWidth())
					+ (int)(((float)buttons.length/2 - (i + 1)) * 3)
					, y + height - padding - buttons[i].getHeight());
		}
	}
	
	public void setLeftButton(Button button){
		leftButton = button;
	}
	
	public void setRightButton(Button button){
		rightButton = button;
	}

	public Bitmap getBgImage() {
		return null;
	}

	public void setBgImage(Bitmap bgImage) {
	}
	
	public void setBorderCornerImg(Bitmap borderCornerImg) {
	}
	
	public void setBorderFillImg(Bitmap borderFillImg){
	}
	
	/**
	 * @return the background
	 */
	public PaintableArea getBackground() {
		return background;
	}

	/**
	 * @param background the background to set
	 */
	public void setBackground(PaintableArea background) {
		this.background = background;
	}
	
	public int getPadding() {
		return padding;
	}

	public void setPadding(int padding) {
		// Read only by doLayout and setButtons, so a change takes effect only after a later
		// setPos, setDimension or setButtons.
		this.padding = padding;
	}

	public int getCloseBtnPos() {
		return closeBtnPos;
	}

	public void setCloseBtnPos(int closeBtnPos) {
		this.closeBtnPos = closeBtnPos;
	}

	@Override
	public void activateAction(Button butt) {
		// Any button that reports to this box closes it; in this class only the close button is
		// given this box as its listener.
		close();
	}

	/**
	 * @return the textArea
	 */
	public TextArea getTextArea() {
		return textArea;
	}
}
