/*
 * Draws a popup from an optional stretched background, a gradient header centred at the top, an
 * optional close button, one content PaintableArea and a row of buttons along the bottom. doLayout
 * places the background, content and close button using position, padding, header font height and
 * close images. It runs on setPos, setDimension and setPaintableArea, so those settings must be
 * made first; setButtons places its row once, from the current bounds. Soft keys go to the left
 * and right buttons, centre or back closes while the close button is shown, and other keys and
 * in-content touches go to the content. Closing, by key or through the close button calling
 * activateAction, notifies the ScreenCloseListener.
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

/**
 * Class that represent a popup dialog. </br>
 * Required setDimension to display.
 * 
 */
public class PopupDialog extends Dimensionable implements KeyListener,
		TouchListener, PaintableArea, ActionListener {

	private PaintableArea background = null;

	private int startHeaderTextColor = 0xffd4a017;

	private int endHeaderTextColor = 0xffffffff;

	/**
	 * CLOSE_BUTTON_OUT or CLOSE_BUTTON_IN; doLayout treats any value other than CLOSE_BUTTON_OUT
	 * as inside.
	 */
	private int closeBtnPos = 0;

	/**
	 * Inset for the content, the close button and the bottom buttons; a change shows only at the
	 * next layout.
	 */
	private int padding = 0;

	private static final int CLOSE_ID = 0;

	/**
	 * Only stored and returned by getFont; nothing here draws with it.
	 */
	private BMFont font = null;

	/**
	 * Header font; its line height also pushes the content below the header. paint uses it
	 * unchecked, so it must be set before painting.
	 */
	private BMFont fontBig = null;

	private ScreenCloseListener listener = null;

	/**
	 * Content area, placed under the header by doLayout; paint draws it unchecked, so it must be
	 * set before painting.
	 */
	private PaintableArea paintable = null;

	private String headerText = null;

	/**
	 * When set, the close button gets image backgrounds instead of an icon, and this image's
	 * height is used to place the header text and the outside close button.
	 */
	private Bitmap closeImgPressed = null;

	private Bitmap closeImgUp = null;

	private boolean showCloseButton = false;

	private int headerTextDirection = 0;

	private Button[] buttons = null;

	private Button closeBtn = new Button(CLOSE_ID);

	private Button leftButton;

	private Button rightButton;

	/**
	 * For close button inside the top right corner
	 */
	public static final int CLOSE_BUTTON_IN = 1;

	/**
	 * For close button on the upper right edge
	 */
	public static final int CLOSE_BUTTON_OUT = 0;

	public PopupDialog() {
		// A click on the close button then reaches activateAction, which closes the popup.
		closeBtn.setListener(this);
	}

	/**
	 * Sets the gradient colors of the header text.
	 */
	public void setHeaderTextColors(int start, int end) {
		startHeaderTextColor = start;
		endHeaderTextColor = end;
	}

	private void close() {
		if (listener != null)
			listener.screenClosed(this);
	}

	@Override
	public void keyPressed(int keyCode, int rawcode) {
		// The soft key is passed on with KEYCODE_DPAD_CENTER as its raw code, so the button sees a
		// centre press; the content gets the key only when no soft-key button matched.
		if (leftButton!=null && Utils.isSKLeft(keyCode)){
			leftButton.keyPressed(keyCode, KeyEvent.KEYCODE_DPAD_CENTER);
		}
		else if (rightButton!=null&&Utils.isSKRight(keyCode)){
			rightButton.keyPressed(keyCode, KeyEvent.KEYCODE_DPAD_CENTER);
		}
		else {
			if (paintable instanceof KeyListener) {
				((KeyListener) paintable).keyPressed(keyCode, rawcode);
			}
		}
	}

	@Override
	public void keyReleased(int keyCode, int rawcode) {
		// Order matters: soft-key buttons win, then centre or back close the popup while the close
		// button is shown, and only what is left reaches the content.
		if (leftButton != null && Utils.isSKLeft(keyCode)) {
			leftButton.keyReleased(keyCode, KeyEvent.KEYCODE_DPAD_CENTER);
		} else if (rightButton != null && Utils.isSKRight(keyCode)) {
			rightButton.keyReleased(keyCode, KeyEvent.KEYCODE_DPAD_CENTER);
		} else if (showCloseButton
				&& (rawcode == KeyEvent.KEYCODE_DPAD_CENTER || Utils.isBackKey(keyCode))) {
			close();
		} else {
			if (paintable instanceof KeyListener) {
				((KeyListener) paintable).keyReleased(keyCode, rawcode);
			}
		}
	}

	@Override
	public void keyRepeated(int keyCode, int rawcode) {
		if (paintable instanceof KeyListener) {
			((KeyListener) paintable).keyRepeated(keyCode, rawcode);
		}
	}

	@Override
	public void pointerDragged(int pointerX, int pointerY) {
		// A shown close button and every bottom button get each drag; the content gets it only
		// when the point lies inside it.
		if (showCloseButton) {
			closeBtn.pointerDragged(pointerX, pointerY);
		}

		if (paintable instanceof TouchListener
				&& Utils.pointInRect(pointerX, pointerY, paintable.getX(),
						paintable.getY(), paintable.getWidth(),
						paintable.getHeight())) {
			((TouchListener) paintable).pointerDragged(pointerX, pointerY);
		}
		if (buttons != null) {
			for (int i = 0; i < buttons.length; i++) {
				buttons[i].pointerDragged(pointerX, pointerY);
			}
		}
	}

	@Override
	public void pointerPressed(int pointerX, int pointerY) {
		// The close button gets every press that the content, when it is a TouchListener, does
		// not take.
		if (paintable instanceof TouchListener) {
			if (Utils.pointInRect(pointerX, pointerY, paintable.getX(),
					paintable.getY(), paintable.getWidth(), paintable
							.getHeight())) {
				((TouchListener) paintable).pointerPressed(pointerX, pointerY);
			} else if (showCloseButton) {
				closeBtn.pointerPressed(pointerX, pointerY);
			}
		} else if (showCloseButton) {
			closeBtn.pointerPressed(pointerX, pointerY);
		}
		if (buttons != null) {
			for (int i = 0; i < buttons.length; i++) {
				buttons[i].pointerPressed(pointerX, pointerY);
			}
		}
	}

	@Override
	public void pointerReleased(int pointerX, int pointerY) {
		if (showCloseButton) {
			closeBtn.pointerReleased(pointerX, pointerY);
		}
		if (paintable instanceof TouchListener
				&& Utils.pointInRect(pointerX, pointerY, paintable.getX(),
						paintable.getY(), paintable.getWidth(),
						paintable.getHeight())) {
			((TouchListener) paintable).pointerReleased(pointerX, pointerY);
		}
		if (buttons != null) {
			for (int i = 0; i < buttons.length; i++) {
				buttons[i].pointerReleased(pointerX, pointerY);
			}
		}
	}

	@Override
	public void setDimension(int newWidth, int newHeight) {
		super.setDimension(newWidth, newHeight);

		doLayout();
	}

	@Override
	public void setPos(int newX, int newY) {
		super.setPos(newX, newY);
		doLayout();
	}

	/**
	 * The content goes at the padding inset, below the header: a popup at (10,20) with padding 5
	 * and a 16 px header font puts it at (15,41). Its size is left to the caller.
	 */
	private void doLayout() {
		if (paintable != null) {
			paintable.setPos(this.getX() + padding,
					this.getY() + padding
							+ (fontBig != null ? fontBig.fontHeight() : 0));
		}
		if(background!=null){
			background.setPos(getX(),getY());
			background.setDimension(getWidth(),getHeight());
		}
		// showCloseButton requires closeImgUp, which sizes the button. With a pressed image there
		// are three centred backgrounds, the up image for normal and focused and the pressed one
		// for down; without it the up image is the icon.
		if (showCloseButton) {
			if (closeImgPressed != null) {
				closeBtn.setNormalBackground(new PaintableImageBG(closeImgUp,
						PaintableImageBG.MODE_CENTERED));
				closeBtn.setFocusedBackground(new PaintableImageBG(closeImgUp,
						PaintableImageBG.MODE_CENTERED));
				closeBtn.setDownBackground(new PaintableImageBG(
						closeImgPressed, PaintableImageBG.MODE_CENTERED));
			} else {
				closeBtn.setIcon(closeImgUp);
			}
			closeBtn.setDimension(closeImgUp.getWidth(), closeImgUp.getHeight());
			// Outside mode centres the button on a point padding in from the right edge, half
			// above the top; inside mode keeps it within, padding/2 below the top. With x=0, width
			// 200, padding 10 and a 30x30 image: outside (175, y-15), inside (160, y+5).
			if (closeBtnPos == CLOSE_BUTTON_OUT) {
				closeBtn.setPos(this.getX() + this.getWidth() - padding - closeBtn.getWidth()/2,
						this.getY() - (closeImgPressed != null ? closeImgPressed : closeImgUp).getHeight() / 2);
			} else {
				closeBtn.setPos(this.getX() + this.getWidth() - padding - closeBtn.getWidth(),
						this.getY() + padding / 2);
			}
		}
	}

	@Override
	public void paint(Canvas context) {
		if(background!=null){
			background.paint(context);
		}
		// The text is centred across the width; y is 5 px below the top, plus, with a pressed
		// close image, half its height minus half the font height. Top 0, a 30 px image and a 16
		// px font give y=12.
		fontBig.drawStringGradiant(context, headerText,
				this.getX() + this.getWidth() / 2 - fontBig.stringWidth(headerText)
						/ 2, this.getY() + 4
						+ 1 + (closeImgPressed != null?
						closeImgPressed.getHeight() / 2 - fontBig.fontHeight() / 2
						:0)
				, startHeaderTextColor, endHeaderTextColor,
				headerTextDirection
				);
		if (showCloseButton) {
			closeBtn.paint(context);
		}
		paintable.paint(context);
		if (buttons != null) {
			for (int i = 0; i < buttons.length; i++) {
				buttons[i].paint(context);
			}
		}
	}

	public BMFont getFont() {
		return font;
	}

	public void setFont(BMFont font) {
		this.font = font;
	}

	public void setScreenClosedListener(ScreenCloseListener screenClosed) {
		this.listener = screenClosed;
	}

	public void setPaintableArea(PaintableArea area) {
		paintable = area;

		// Lays the content out at once, so padding and fontBig must already be set.
		doLayout();
	}

	/**
	 * Does nothing.
	 * 
	 * @param img
	 */
	public void setBgImage(Bitmap img) {
	}

	public void setTextHeader(String header) {
		headerText = header;
	}

	public void setFontBig(BMFont fontBig) {
		this.fontBig = fontBig;
	}

	public void setCloseImgPressed(Bitmap closeImg) {
		this.closeImgPressed = closeImg;
	}

	/**
	 * Does nothing.
	 * 
	 * @param borderCornerImg
	 */
	public void setBorderCornerImg(Bitmap borderCornerImg) {
	}

	public void setCloseImgUp(Bitmap closeImgUnpressed) {
		this.closeImgUp = closeImgUnpressed;
	}

	/**
	 * Does nothing.
	 * 
	 * @param img
	 */
	public void setBorderFillImg(Bitmap img) {
	}

	public boolean isShowCloseButton() {
		return showCloseButton;
	}

	public void setShowCloseButton(boolean showCloseButton) {
		this.showCloseButton = showCloseButton;
	}

	public void setHeaderTextDirection(int headerTextDirection) {
		this.headerTextDirection = headerTextDirection;
	}

	public Button[] getButtons() {
		return buttons;
	}

	/**
	 * Positions are computed once from the current bounds and padding, so call this after setPos
	 * and setDimension. Index 0 goes rightmost: with two 60 px buttons, x=0 and width 200, button
	 * 0 sits at x=100 and button 1 at 100-60-3=37, leaving a 3 px gap. All rest on the bottom
	 * padding line.
	 */
	public void setButtons(Button[] buttons) {
		this.buttons = buttons;
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setPos(
					this.getX()
							+ this.getWidth()
							/ 2
							+ (int) (buttons[i].getWidth() * (buttons.length / 2f - (i + 1))) + (int) ( 3f * (buttons.length / 2f -( i+1))),
							getY() + getHeight() - padding
									- buttons[i].getHeight()
									);
		}
	}

	public void setLeftButton(Button button) {
		leftButton = button;
	}

	public void setRightButton(Button button) {
		rightButton = button;
	}

	public PaintableArea getBackground() {
		return background;
	}

	public void setBackground(PaintableArea background) {
		this.background = background;
	}

	public int getPadding() {
		return padding;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public int getCloseBtnPos() {
		return closeBtnPos;
	}

	public void setCloseBtnPos(int position) {
		closeBtnPos = position;
	}


	/**
	 * Any button reporting here closes the popup; in this class only closeBtn is registered.
	 */
	@Override
	public void activateAction(Button btn) {
		close();
	}

	public PaintableArea getPaintableArea() {
		return paintable;
	}

	public Bitmap getBgImage() {
		return null;
	}

}
