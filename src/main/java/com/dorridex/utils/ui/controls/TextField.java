/*
 * Implements a single-line text input driven by a phone-style keypad, where each digit key cycles
 * through a group of letters, plus direct insert and delete calls. Text, caret position and length
 * are kept together; each edit updates them and notifies the DataChangeListener. A TimerTask on a
 * caller-supplied Timer toggles the cursor while the field is active, sharing the object's lock
 * with paint. In numeric mode each key yields only its digit, and the text is drawn reversed with
 * the caret measured from the end.
 */
package com.dorridex.utils.ui.controls;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;

import com.dorridex.utils.UserInputListener;
import com.dorridex.utils.Utils;
import com.dorridex.utils.graphics.BMFont;
import com.dorridex.utils.graphics.PaintableArea;

import java.util.Timer;
import java.util.TimerTask;

public class TextField extends Dimensionable implements PaintableArea, UserInputListener {

	/**
	 * Row n holds the characters for digit key n, in the order repeated presses cycle through
	 * them.
	 */
	private static final char[][] CHAR_SET = { { '0' }, { '1' }, { 'a', 'b', 'c', '2' }, { 'd', 'e', 'f', '3' },
			{ 'g', 'h', 'i', '4' }, { 'j', 'k', 'l', '5' }, { 'm', 'n', 'o', '6' }, { 'p', 'q', 'r', 's', '7' },
			{ 't', 'u', 'v', '8' }, { 'w', 'x', 'y', 'z', '9' }, };

	private static final char[][] CHAR_SET_NUMERIC = { { '0' }, { '1' }, { '2' }, { '3' }, { '4' }, { '5' }, { '6' }, { '7' }, { '8' }, { '9' }, };

	/**
	 * Milliseconds within which a second press of the same key replaces the last character instead
	 * of adding a new one.
	 */
	private static final int SAME_KEY_TIME_SPACE = 700;
	private static final int CURSOR_BLINK_TIME = 300;

	private int m_lastKeyPressed;
	private long m_lastKeyTimeMMS;
	private char[][] m_chars;
	
	private int m_bgColor;
	private int m_textColor;
	private BMFont m_font;
	private String m_text;
	private int m_maxTextSize;
	/**
	 * Index of the next character to take from the current key's row; reset to 0 whenever a fresh
	 * character is started.
	 */
	private int m_placeInChar;

	private int m_textDirection;
	private int m_textSize;

	private Timer m_timer;
	private TimerTask m_timerTask;

	private boolean m_active;
	private boolean m_cursorShowed;
	private int m_carretPos;

	/**
	 * Pixel inset of the text and cursor from the left edge, or from the right edge in RTL.
	 */
	private int xStartOffset;
	
	private DataChangeListener listener = null;
	
	public void setTextMode(boolean setNumeric) {
		if (setNumeric) {
			m_chars = CHAR_SET_NUMERIC;
		} else {
			m_chars = CHAR_SET;
		}
	}

	public void setBGColor(int color) {
		m_bgColor = color;
	}

	public void setTextColor(int color) {
		m_textColor = color;
	}

	public int getBGColor() {
		return m_bgColor;
	}

	public int getTextColor() {
		return m_textColor;
	}

	public void setMaxSize(int size) {
		m_maxTextSize = size;
	}

	public void setFont(BMFont font) {
		m_font = font;
	}

	public BMFont getFont() {
		return m_font;
	}

	public boolean getActive() {
		return m_active;
	}

	public int getTextSize() {
		return m_textSize;
	}

	public int getTextDirection() {
		return m_textDirection;
	}

	public void setTextDirection(int textDirection) {
		m_textDirection = textDirection;
	}

	public void setTimer(Timer timer) {
		m_timer = timer;
	}

	public String getTextPtr() {
		return m_text;
	}

	/**
	 * Resets multi-tap state and puts the caret at the end, so the next key press always inserts
	 * rather than cycles.
	 */
	public void setText(String text) {
		m_placeInChar = 0;
		m_lastKeyPressed = 0;
		m_textSize = text.length();
		m_carretPos = m_textSize;
		m_text = text;
		
		if (listener != null) {
			listener.dataChanged(this);
		}
	}

	public synchronized void setActive(boolean active) {
		// Returning early on an unchanged state keeps a second setActive(true) from scheduling
		// another blink task; setTimer must be called before the first activation.
		if (m_active == active) {
			return;
		}
		m_active = active;

		if (active) {
			m_timerTask = new TimerTask() {

				@Override
				public void run() {
					// Locks the field so the toggle cannot interleave with paint, which is
					// synchronized on the same object.
					synchronized (TextField.this) {
						if (m_active) {
							m_cursorShowed = !m_cursorShowed;
						}
					}
				}
			};

			m_timer.schedule(m_timerTask, 0, CURSOR_BLINK_TIME);
		} else if (m_timerTask != null) {
			m_timerTask.cancel();
			m_cursorShowed = false;
		}
	}

	public TextField() {
		m_chars = CHAR_SET;
		m_text = "";
	}

	@Override
	public synchronized void paint(Canvas g) {


		Paint p = new Paint();
		p.setColor(m_bgColor);
		p.setStyle(Paint.Style.FILL);
		
		g.drawRect(x, y, x+width, y+height, p);

		int textWidth = m_font.stringWidth(m_text);

		// numeric text is drawn reversed
		String numText = new String(m_text);
		if (m_chars == CHAR_SET_NUMERIC) {
			numText = "";
			for (int i = m_text.length() - 1; i >= 0; --i) {
				numText += m_text.charAt(i);
			}
		}
		if (m_textDirection == BMFont.RTL) {
			m_font.drawString(g, numText, x + width - textWidth - xStartOffset, y + height
					/ 2 - m_font.fontHeight() / 2, m_textColor, m_textDirection);
		} else {
			m_font.drawString(g, numText, x + xStartOffset, y + height / 2 - m_font.fontHeight() / 2, m_textColor, m_textDirection);
		}

		if (m_cursorShowed) {
			// In numeric mode the text is drawn reversed, so the caret offset is the width of the
			// first length-minus-caret characters; an empty prefix still gets a 1 px offset so the
			// line stays inside the box.
			int sizeToCarretPos = m_font.stringWidth(m_text.substring(0,
					m_chars == CHAR_SET_NUMERIC ? m_text.length() - m_carretPos : m_carretPos));
			int offset = sizeToCarretPos == 0 ? 1 : sizeToCarretPos;
			p.setColor(0xff000000);
			p.setStyle(Paint.Style.STROKE);
			
			if (m_textDirection == BMFont.RTL) {
				g.drawLine(x + width - offset - xStartOffset - 1, y + 1, x + width - offset - xStartOffset
						- 1, y + height - 2, p);
			} else {
				g.drawLine(x + offset + xStartOffset + 1, y + 1, x + offset + xStartOffset + 1, y
						+ height - 2, p);
			}
		}
	}

	@Override
	public void keyPressed(int keyCode, int gameAction) {
	}

	@Override
	public void keyRepeated(int keyCode, int gameAction) {
	}

	@Override
	public void pointerDragged(int x, int y) {
	}

	@Override
	public void pointerPressed(int x, int y) {
	}

	@Override
	public void pointerReleased(int x, int y) {
	}

	@Override
	public void keyReleased(int keyCode, int gameAction) {
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			long curTime = System.currentTimeMillis();
			// When the clock reads earlier than the last key time, Integer.MAX_VALUE is added
			// before the gap is measured.
			if (curTime < m_lastKeyTimeMMS) {
				curTime += Integer.MAX_VALUE;
			}

			if (m_lastKeyPressed == keyCode && (curTime - m_lastKeyTimeMMS) < SAME_KEY_TIME_SPACE
					&& m_chars != CHAR_SET_NUMERIC) {

				// same key pressed again quickly: cycle the last entered character
				char[] chars = m_text.toCharArray();

				// Replaces the character before the caret with the next one in the key's row; e.g.
				// key 2 typed as 'a' leaves m_placeInChar at 1, so a quick second press gives 'b',
				// then 'c', '2' and 'a' again.
				chars[Math.max(m_carretPos - 1, 0)] = m_chars[keyCode - KeyEvent.KEYCODE_0][m_placeInChar++
						% m_chars[keyCode - KeyEvent.KEYCODE_0].length];
				m_text = new String(chars);
				
				if (listener != null) {
					listener.dataChanged(this);
				}
				
			} else {
				// New characters are refused once the text plus 3 px would reach the field width,
				// or once the length hits m_maxTextSize, which stays 0 until setMaxSize is called.
				if (m_font.stringWidth(m_text) + 3 >= width) {
					return;
				}
				if (m_textSize >= m_maxTextSize) {
					// ignoring key
					return;
				}

				m_placeInChar = 0;

				m_text = m_text.substring(0, Math.max(m_carretPos, 0))
						+ m_chars[keyCode - KeyEvent.KEYCODE_0][m_placeInChar++ % m_chars[keyCode - KeyEvent.KEYCODE_0].length]
						+ (m_carretPos < m_text.length() ? m_text.substring(m_carretPos) : "");
				m_carretPos++;
				m_textSize++;

				if (listener != null) {
					listener.dataChanged(this);
				}
				
			}
			m_lastKeyPressed = keyCode;
			m_lastKeyTimeMMS = System.currentTimeMillis();
			
		} else if (Utils.isBackKey(keyCode)) {
			if (m_carretPos > 0) {
				m_placeInChar = 0;
				m_text = m_text.substring(0, Math.max(m_carretPos - 1, 0))
						+ (m_carretPos < m_text.length() ? m_text.substring(m_carretPos) : "");
				m_textSize--;
				m_carretPos--;
				if (listener != null) {
					listener.dataChanged(this);
				}
			}
			// Clearing the last key makes the next digit insert a new character instead of cycling
			// the one before the caret.
			m_lastKeyPressed = 0;

		} else if (keyCode == KeyEvent.KEYCODE_POUND) {
			// pound inserts a space
			if (m_textSize >= m_maxTextSize) {
				return;
			}
			m_placeInChar = 0;

			m_text = m_text.substring(0, Math.max(m_carretPos, 0)) + " "
					+ (m_carretPos < m_text.length() ? m_text.substring(m_carretPos) : "");
			m_carretPos++;
			m_textSize++;
			m_lastKeyPressed = keyCode;
			if (listener != null) listener.dataChanged(this);
		} else if (gameAction == KeyEvent.KEYCODE_DPAD_LEFT) {
			m_lastKeyPressed = 0;
			if (m_carretPos < m_textSize) {
				m_carretPos++;
			}
		} else if (gameAction == KeyEvent.KEYCODE_DPAD_RIGHT) {
			m_lastKeyPressed = 0;
			if (m_carretPos > 0) {
				m_carretPos--;
			}
		}
	}
	
	/**
	 * Inserts a character at the caret under the same width and length limits as keypad entry, and
	 * ends any multi-tap cycle.
	 */
	public void addCharAtCarretPos(char c) {
		if (m_font.stringWidth(m_text) + 3 >= width) {
			return;
		}
		if (m_textSize >= m_maxTextSize) {
			// ignoring key
			return;
		}
		m_placeInChar = 0;

		m_text = m_text.substring(0, Math.max(m_carretPos, 0)) + c +
		(m_carretPos < m_text.length() ? m_text.substring(m_carretPos) : "");
		m_carretPos++;
		m_textSize++;
		if (listener != null) {
			listener.dataChanged(this);
		}
	}
	
	/**
	 * Removes the character before the caret; does nothing when the caret is at the start.
	 */
	public void deleteCharAtCarretPos() {
		if (m_carretPos > 0) {
			m_placeInChar = 0;
			m_text = m_text.substring(0, Math.max(m_carretPos - 1, 0))
					+ (m_carretPos < m_text.length() ? m_text.substring(m_carretPos) : "");
			m_textSize--;
			m_carretPos--;
			if (listener != null) {
				listener.dataChanged(this);
			}
		}
	}

	public void setDataChangedListener(DataChangeListener l){
		listener = l;
	}

	public int getXStartOffset() {
		return xStartOffset;
	}

	public void setXStartOffset(int xStartOffset) {
		this.xStartOffset = xStartOffset;
	}

}
