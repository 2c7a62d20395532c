/*
 * Draws a framed panel with a centred header, a close button and an embedded TextArea, and routes
 * input either to that TextArea or to the close button. The border, corner, background and close
 * images and the big font are shared by paint, layout and hit-testing, so they must be set before
 * setPos, setDimension, setTextArea or paint run. setPos, setDimension, setTextArea and setFontBig
 * all inset the TextArea by the border thickness and header height. Closing a touch press or
 * releasing a confirm or back key calls close(), which notifies the ScreenCloseListener.
 */
package com.dorridex.utils.ui.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.KeyEvent;

import com.dorridex.utils.KeyListener;
import com.dorridex.utils.ScreenCloseListener;
import com.dorridex.utils.TouchListener;
import com.dorridex.utils.Utils;
import com.dorridex.utils.graphics.BMFont;
import com.dorridex.utils.graphics.GFX;
import com.dorridex.utils.graphics.PaintableArea;

public class TextAreaScreen implements KeyListener, TouchListener, PaintableArea {
	
	private ScreenCloseListener listener = null;
	private TextArea textArea;
	private int x;
	private int y;
	private int width;
	private int height;
	private BMFont font;
	private BMFont fontBig;
	private Bitmap bgImage;
	private Bitmap closeImgPressed = null;
	private Bitmap closeImgUp = null;
	private Bitmap borderCornerImg;
	private Bitmap borderFillImg;
	
	private String headerText;
	
	/**
	 * Set when a press lands on the padded close-button area, and cleared when a drag leaves it;
	 * only a release while it is still set closes the screen.
	 */
	private boolean closedPressed = false; 
	
	/**
	 * The flag is cleared before the listener runs, so a screen that is shown again starts with
	 * the button drawn up.
	 */
	private void close(){
		closedPressed = false;
		if (listener != null) {
			listener.screenClosed(this);
		}
	}
	
	@Override
	public void paint(Canvas g) {
		int cornerW = borderCornerImg.getWidth();
		int cornerH = borderCornerImg.getHeight();
		
		Matrix m = new Matrix();
		// The fill image is tiled as-is along the top; bottom, left and right strips are rotated
		// or mirrored copies of it, so its height serves as the border thickness everywhere.
		GFX.fillGraphicsWithImageHorizontal(g, borderFillImg, x + cornerW, x + width - cornerW, y);
		m.setRotate(180);
		Bitmap bottomFill = Bitmap.createBitmap(borderFillImg, 0, 0, borderFillImg.getWidth(), borderFillImg.getHeight(), m,
				true);
		GFX.fillGraphicsWithImageHorizontal(g, bottomFill, x + cornerW, x + width - cornerW, y + height
				- borderFillImg.getHeight());

		m.reset();
		m.setRotate(270);
		Bitmap leftFill = Bitmap.createBitmap(borderFillImg, 0, 0, borderFillImg.getWidth(), borderFillImg.getHeight(),
				m, true);
		GFX.fillGraphicsWithImageVertical(g, leftFill, y + cornerH, y + height - cornerH, x);
		m.reset();
		// Mirroring the rotated left strip horizontally gives the right strip; m keeps this mirror
		// for the top-right corner below.
		m.setScale(-1, 1);
		Bitmap rightFill = Bitmap.createBitmap(leftFill, 0, 0, leftFill.getWidth(), leftFill.getHeight(), m,
				true);
		GFX.fillGraphicsWithImageVertical(g, rightFill, y + cornerH, y + height - cornerH, x + width
				- leftFill.getWidth());

		g.drawBitmap(borderCornerImg, x, y, null);
		// Uses the horizontal mirror still held in m from the right-strip step, so the top-right
		// corner is a flipped top-left corner.
		g.drawBitmap(Bitmap.createBitmap(borderCornerImg, 0, 0, cornerW, cornerH, m, true), x + width
				- cornerW, y, null);

		m.reset();
		m.setRotate(270);
		g.drawBitmap(Bitmap.createBitmap(borderCornerImg, 0, 0, cornerW, cornerH, m, true), x, y + height
				- cornerH, null);

		m.reset();
		m.setScale(-1, 1);
		// Mirror then rotate 90 degrees to get the bottom-right corner from the top-left image.
		m.postRotate(90);
		g.drawBitmap(Bitmap.createBitmap(borderCornerImg, 0, 0, cornerW, cornerH, m, true), x + width
				- cornerW, y + height - cornerH, null);
		
		// The background is tiled only inside the side strips and the top and bottom corner rows,
		// so it does not overdraw the frame.
		GFX.fillGraphicsWithImageTiled(g, bgImage, x + leftFill.getWidth(), y + cornerH, width - leftFill.getWidth() * 2, height
				- cornerH * 2);
		
		// The header is centred horizontally; vertically it sits 5 px down, plus enough to centre
		// it on the close button's half-height when a pressed image exists.
		fontBig.drawStringGradiant(g, headerText, x + width / 2 - fontBig.stringWidth(headerText) / 2,
				y + 4 + 1 + (closeImgPressed != null ? closeImgPressed.getHeight() / 2 - fontBig.fontHeight() / 2 : 0), 0xFFD4A017,
				0xFFFFFFFF, headerTextDirection);
		
		// The close button is centred on the inner edge of the top-right corner and half of it
		// sticks out above the panel's top edge.
		int closeX = x + width - cornerW - closeImgPressed.getWidth() / 2;
		int closeY = y - closeImgPressed.getHeight() / 2;
		g.drawBitmap(closedPressed ? closeImgPressed : closeImgUp, closeX, closeY, null);
		
		textArea.paint(g);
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
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public void setDimension(int width, int height) {
		this.width = width;
		this.height = height;

		if (textArea != null) {
			// The TextArea is inset by the border thickness on each side plus 10 px wide, and by
			// the border, header and 20 px tall; e.g. width 300 with a 12 px border gives 300 - 24
			// - 10 = 266.
			textArea.setDimension(width - borderFillImg.getHeight() * 2 - 10,
					height - borderFillImg.getHeight() * 2 - (fontBig != null ? fontBig.fontHeight() : 0) - 20);
		}

	}

	@Override
	public void setPos(int x, int y) {
		this.x = x;
		this.y = y;
		if (textArea != null) {
			textArea.setPos(this.x + borderFillImg.getHeight(), this.y + borderFillImg.getHeight() 
					+ (fontBig != null ? fontBig.fontHeight() : 0));
		}
	}

	@Override
	public void pointerPressed(int x, int y) {

		// Presses inside the TextArea go to it; anything else can only arm the close button.
		if (Utils.pointInRect(x, y, textArea.getX(), textArea.getY(), textArea.getWidth(), textArea.getHeight())) {
			textArea.pointerPressed(x, y);
		} else {
			int closeX = this.x + this.width - borderCornerImg.getWidth() - closeImgPressed.getWidth() / 2;
			int closeY = this.y - closeImgPressed.getHeight() / 2;
			// The hit area is the close image padded by 5 px on every side; e.g. x 0, width 300,
			// corner 20, 40x40 image gives the rectangle (255, -25, 50, 50).
			if (Utils.pointInRect(x, y, closeX - 5, closeY - 5, closeImgPressed.getWidth() + 10, closeImgPressed.getHeight() + 10)) {
				closedPressed = true;
			}
		}
	}

	@Override
	public void pointerDragged(int x, int y) {
		int closeX = this.x + this.width - borderCornerImg.getWidth() - closeImgPressed.getWidth() / 2;
		int closeY = this.y - closeImgPressed.getHeight() / 2;
		if (!Utils.pointInRect(x, y, closeX - 5, closeY - 5, closeImgPressed.getWidth() + 10, closeImgPressed.getHeight() + 10)) {
			closedPressed = false;
		}
		
		if (Utils.pointInRect(x, y, textArea.getX(), textArea.getY(), textArea.getWidth(), textArea.getHeight())) {
			textArea.pointerDragged(x, y);
		}
	}

	@Override
	public void pointerReleased(int x, int y) {

		int closeX = this.x + this.width - borderCornerImg.getWidth() - closeImgPressed.getWidth() / 2;
		int closeY = this.y - closeImgPressed.getHeight() / 2;
		int w = closeImgPressed.getWidth();
		int h = closeImgPressed.getHeight();
		
		// Closing needs both a press that armed the button and a release still inside its padded
		// area; any other release disarms it and may go to the TextArea.
		if (closedPressed && Utils.pointInRect(x, y, closeX - 5, closeY - 5, w + 10, h + 10)) {
			closedPressed = false;
			close();
		} else {
			closedPressed = false;

			if (Utils.pointInRect(x, y, textArea.getX(), textArea.getY(), textArea.getWidth(), textArea.getHeight())) {
				textArea.pointerReleased(x, y);
			}
		}
	}

	@Override
	public void keyPressed(int keyCode, int gameAction) {
		textArea.keyPressed(keyCode, gameAction);

	}

	@Override
	public void keyReleased(int keyCode, int gameAction) {
		// Centre or enter game actions and the back key close the screen and are not passed on;
		// every other released key goes to the TextArea.
		if (gameAction == KeyEvent.KEYCODE_DPAD_CENTER || gameAction == KeyEvent.KEYCODE_ENTER || Utils.isBackKey(keyCode)) {
			close();
		} else {
			textArea.keyReleased(keyCode, gameAction);
		}
	}

	@Override
	public void keyRepeated(int keyCode, int gameAction) {
		textArea.keyRepeated(keyCode, gameAction);
	}

	public BMFont getFont() {
		return font;
	}

	public void setFont(BMFont font) {
		this.font = font;
	}

	public void setScreenClosedListener(ScreenCloseListener l) {
		listener = l;
	}
	
	public void setTextArea(TextArea ta){
		textArea = ta;
		if (textArea != null) {
			textArea.setPos(this.x + borderFillImg.getHeight(), this.y + borderFillImg.getHeight() 
					+ (fontBig != null ? fontBig.fontHeight() : 0));
			textArea.setDimension(width - borderFillImg.getHeight() * 2 - 10,
					height - borderFillImg.getHeight() * 2 - (fontBig != null ? fontBig.fontHeight() : 0) - 20);
		}
	}
	
	public void setTextHeader(String text){
		headerText = text;
	}

	public void setFontBig(BMFont fontBig) {
		this.fontBig = fontBig;
		// Re-applies layout because the header height from the big font changes the TextArea's
		// position and size.
		setTextArea(textArea);
	}

	public void setCloseImgPressed(Bitmap closeImgPressed) {
		this.closeImgPressed = closeImgPressed;
	}

	public void setCloseImgUp(Bitmap closeImgUp) {
		this.closeImgUp = closeImgUp;
	}

	public void setBorderFillImg(Bitmap borderFillImg) {
		this.borderFillImg = borderFillImg;
	}

	public void setBorderCornerImg(Bitmap borderCornerImg) {
		this.borderCornerImg = borderCornerImg;
	}

	public Bitmap getBgImage() {
		return bgImage;
	}

	public void setBgImage(Bitmap bgImage) {
		this.bgImage = bgImage;
	}
	
	private int headerTextDirection = 0;

	public void setHeaderTextDirection(int textDirection) {
		headerTextDirection = textDirection;
	}
}
