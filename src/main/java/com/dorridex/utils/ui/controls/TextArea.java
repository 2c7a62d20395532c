/*
 * Shows text wrapped into lines inside a rectangle on an Android Canvas using a bitmap font, and
 * lets the user scroll it with D-pad keys or touch. setText expands escaped newlines, wraps the
 * text to the area width less the scroll bar column, and derives the line height and how many
 * lines fit, so the font, size and scroll bar image must be set before it. m_firstLine, the index
 * of the top drawn line, is the shared scroll state: key handlers move it by lines or pages, and
 * pointer handlers map the scroll bar thumb's position along its track to a line. paint draws
 * background, frame, the visible lines aligned by the anchor, and a scroll bar whenever the text
 * is scrolled or does not fit.
 */
package com.dorridex.utils.ui.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;

import com.dorridex.utils.KeyListener;
import com.dorridex.utils.Rect;
import com.dorridex.utils.TouchListener;
import com.dorridex.utils.Utils;
import com.dorridex.utils.graphics.BMFont;
import com.dorridex.utils.graphics.PaintableArea;

import java.util.Vector;

public class TextArea
  implements KeyListener, TouchListener, PaintableArea
{
  /**
   * Neither HCENTER nor RIGHT is set, so the default placement is left aligned.
   */
  public static final int DEFAULT_ANCHOR = Utils.TOP | Utils.LEFT;
  /**
   * Extra pixels added to the font height between lines, but only when the text wraps to more than
   * one line.
   */
  public static final int TEXT_SPACE_BETWEEN_LINES = 1;
  private static final int DEFAULT_DIRECTION = 0;
  /**
   * Inset in pixels of the text from the area's left and top edges, and from the right edge for
   * right-aligned text.
   */
  private static final int PADDING = 3;
  
  /**
   * Rows are indexed by horizontal placement (0 left, 1 centered, 2 right) and columns by
   * direction (0 for the default direction, 1 for any other); the chosen value times a line's
   * pixel width is added to the anchor x.
   */
  private static final double TEXT_MULTIPLIER[][] = {{0.0,1.0},{-0.5,0.5},{-1.0,0.0}}; 
  
  protected int m_bgColor;
  protected int m_colorText;
  /**
   * How many whole lines fit in the height, set when text is wrapped; it keeps its previous value
   * if setText gets null.
   */
  protected int m_numVisibleLines; 
  protected int m_lineHeight;
  /**
   * Index into m_textLines of the top drawn line; key handlers clamp it between 0 and the line
   * count minus m_numVisibleLines.
   */
  protected int m_firstLine;
  
  private boolean hasColorBackground;
  private boolean hasColorFrame;
  
  private String m_text;
  
  private int m_colorFrame;  
  private int m_textDirection = DEFAULT_DIRECTION;
  private int m_anchor = DEFAULT_ANCHOR;

  /**
   * Wrapped lines as Strings, without their newline or break whitespace; cleared by setText and
   * filled by createMultiLines.
   */
  protected Vector m_textLines = new Vector();

  private BMFont m_font;
  private Bitmap m_imageScrollbar;
  
  private int x;
  private int y;
  private int width;
  private int height;
  /**
   * Gap between the area's side edge and the scroll bar column; it is also subtracted from the
   * wrap width.
   */
  private static final int scrollLineXOffset = 4;
  /**
   * Gap between the area's top and bottom edges and the ends of the scroll track.
   */
  private static final int scrollLineYOffset = 4;

  /**
   * Size of the plain square thumb used when no scroll bar bitmap is set; the width also reserves
   * wrap space.
   */
  private static final int scrollBarNoImageWidth = 10;
  private static final int scrollBarNoImageHeight = 10;
  
  
  private boolean scrollBarIsPressed = false;
  /**
   * Distance from the thumb's top edge to where the pointer grabbed it, used to place the thumb
   * while dragging.
   */
  private int  scrollBarIsPressedInnerYOffset;
  private boolean scrollTextIsPressed = false;
  /**
   * Pointer y at which the last text-drag step took effect; each new drag position is compared
   * with it.
   */
  private int  scrollTextIsPressedY = 0;
  
  
  public TextArea()
  {
  }
  
  public synchronized void keyReleased(int keyCode, int gameAction)
  {
    final int firstLine = this.m_firstLine;
    final int maxFirstLine = Math.max(m_textLines.size() - m_numVisibleLines, 0);

    // left pages up, right pages down
    switch(gameAction)
    {

    case KeyEvent.KEYCODE_DPAD_UP:        
        m_firstLine = Math.max(firstLine - 1, 0);
        break;

    case KeyEvent.KEYCODE_DPAD_DOWN:
        m_firstLine = Math.min(maxFirstLine, firstLine + 1);
        break;

    case KeyEvent.KEYCODE_DPAD_LEFT:
        m_firstLine = Math.max(firstLine - m_numVisibleLines, 0);
        break;

    case KeyEvent.KEYCODE_DPAD_RIGHT:
        m_firstLine = Math.min(maxFirstLine, firstLine + m_numVisibleLines);
        break;
        
    }

  }

  /**
   * Wrapping reads the font, width, height and scroll bar image, so those must be set first;
   * within this class only this method re-wraps, so after setDimension or setScrollbarImg the text
   * must be set again. Scrolling restarts at the top.
   */
  public synchronized void setText(final String text)
  {
    if (m_textLines.size() > 0) {
      m_textLines.removeAllElements();
    }
    
    m_firstLine = 0;

    m_text = text ;

    createMultiLines(text);
  }
  
  /**
   * Turns each two-character sequence of a backslash followed by n into one newline character and
   * copies every other character unchanged, including a backslash at the end or before any other
   * character. The i++ skips the n so it is not copied too.
   */
  private static String replaceNewLinesString(String str)
  {
    int strLength = str.length() ;
    StringBuffer strBuff = new StringBuffer(strLength) ;
    for (int i=0; i < strLength; i++)
    {
      if (str.charAt(i) == '\\')
        if (i + 1 < str.length() )
          if (str.charAt(i+1) == 'n')
          {
            strBuff.append('\n') ;
            i++ ;
          }
          else
            strBuff.append(str.charAt(i)) ;
        else
          strBuff.append(str.charAt(i)) ;
      else
        strBuff.append(str.charAt(i)) ;
    }
    return strBuff.toString() ;
  }
  
  /**
   * Each pass measures the remaining text, guesses how many characters fit the wrap width (area
   * width less the scroll bar column and its gap, floored at 0), cuts one line and keeps the rest.
   * Because the appended newline is always last, every remaining string still holds a newline
   * until that one is consumed, and the loop ends there. Null text leaves the lines empty and the
   * line metrics unchanged.
   */
  protected void createMultiLines(final String text)
  {
    if (text == null) {
      return;
    }
     

    String processedText = replaceNewLinesString(text) ;
    
    // A trailing newline makes every line, including the last one, end with a newline.
    processedText = processedText + "\n";
    
    for (;;) {
      
    
    final int strlen = processedText.length();
    final int strWidth = m_font.stringWidth(processedText);
    
    int maxWidth;
    if (m_imageScrollbar != null)
      maxWidth = Math.max(0, this.width - m_imageScrollbar.getWidth() - scrollLineXOffset );
    else
      maxWidth = Math.max(0, this.width - scrollBarNoImageWidth - scrollLineXOffset );
    
   
    if (strWidth <= (maxWidth - 1) && (processedText.indexOf('\n') == -1))
    {
      m_textLines.addElement(processedText);
      break;
    }
    // Estimate how many characters fit on one line, with a 0.92 margin.
    int charsNumPerLine = (int) Math.ceil(strlen * ((float) maxWidth / strWidth * 0.92f));                  
    // Example: 100 characters measuring 500 pixels with a 200 pixel wrap width give ceil(100 * 0.4
    // * 0.92) = ceil(36.8) = 37. nextPart then becomes the index just past the first newline.
    int nextPart = charsNumPerLine + 1;

    final int pos = processedText.indexOf('\n') + 1;
    if (pos != 0) {
      nextPart = pos;
    }
  
    // True when the first newline lies within the guess, for example at index 20 of the 37 above,
    // so the line ends there. Since a newline always remains, a guess at or beyond the string
    // length always lands here, which keeps the substring below within bounds.
    boolean didEnter = nextPart <= charsNumPerLine;
    // Break after the newline if it comes first, otherwise at the last whitespace.
    if (didEnter)
    {
      charsNumPerLine = nextPart;
    }
    else
    {
      String lineStr = (processedText.substring(0, charsNumPerLine));
      // Breaks just after the last whitespace in the guessed chunk; with none, findLastWhiteSpace
      // returns the last index, so the line is cut hard at exactly the guessed count.
      charsNumPerLine = findLastWhiteSpace(lineStr) +1 ;
      
    }    
    // The last character of the taken chunk is dropped when it is the newline or the
    // whitespace the line was broken at, so neither appears in the stored line.
    String labelLine = processedText.substring(0, charsNumPerLine - (Character.isWhitespace(processedText.charAt(charsNumPerLine - 1)) ? 1 : 0));
 
    
    m_textLines.addElement(labelLine);          
    
    // The rest starts after the newline or break whitespace, or right after a hard cut.
    processedText = processedText.substring(charsNumPerLine);        
    
    if (processedText.length() <= 0 || (processedText.indexOf('\n') == -1))
    {
      break;
    }
    
  }
    // Example: a 12 pixel font with several lines gives a 13 pixel line height, and a 100 pixel
    // high area then shows 100 / 13 = 7 whole lines.
    m_lineHeight = (m_font.fontHeight() + ((m_textLines.size() > 1) ? TEXT_SPACE_BETWEEN_LINES: 0));
    m_numVisibleLines = height / m_lineHeight;
  }
  
  /**
   * Returns the index of the last space, tab, form feed or newline in s, or s.length() - 1 when
   * there is none, so the caller's +1 always places the break after that position.
   */
  private int findLastWhiteSpace(final String s)
  {
    final int po1 = Math.max(s.lastIndexOf(' '), s.lastIndexOf('\t'));
    final int pos = Math.max(po1, Math.max(s.lastIndexOf('\f'), s.lastIndexOf('\n')));
    if (pos < 0) {
      return (s.length() - 1);
    }
    return pos;
  }
  
       
  /**
   * This method should be called in order to draw the text area to the screen.
   * @param g
   * The graphics object.
   */
  public void paint(final Canvas g)
  {
    
    // Locking this keeps the line list and m_firstLine from changing mid-draw while a key, pointer
    // or setText call runs on another thread.
    synchronized (this) {
      {
        
        Paint paint;
        if (hasColorBackground) {
          paint = new Paint();
          paint.setColor(m_bgColor);
          paint.setStyle(Paint.Style.FILL);
          g.drawRect(x, y, x+width, y+height, paint);
        }
        
        if (hasColorFrame) {
          paint = new Paint();
          paint.setColor(m_colorFrame);
          paint.setStyle(Paint.Style.STROKE);
          g.drawRect(x, y, x+width, y+height, paint);
        }
      }

      final int textStartX = x + PADDING;
      int textStartY = y + PADDING;

      // Lines left from m_firstLine, capped at what fits: with 20 lines, 7 visible and m_firstLine
      // 16, only 4 lines are drawn.
      final int maxViewSize = Math.min(m_numVisibleLines, m_textLines.size() - m_firstLine);

      int anchorX = textStartX;
      int placeHori = 0;
      // Only the HCENTER and RIGHT bits affect placement; HCENTER is tested first, so it wins if
      // both are set.
      if ((m_anchor & Utils.HCENTER) != 0)
      {
        anchorX = x + ((width) >> 1);
        placeHori = 1 ;
      }
      else if ((m_anchor & Utils.RIGHT) != 0)
      {
        anchorX = x + width - PADDING;
        placeHori = 2 ;
      }      
      

      for (int i =m_firstLine; i< m_firstLine + maxViewSize; i++)
      {
        final String line = (String) m_textLines.elementAt(i) ;
        double labelWidth = m_font.stringWidth(line);
        double multiplier = TEXT_MULTIPLIER[placeHori][m_textDirection == DEFAULT_DIRECTION ? 0 :1];
        // Example: centered in a 200 pixel area at x 0 with the default direction, anchorX is 100
        // and a 60 pixel line starts at 100 + 60 * -0.5 = 70; right-aligned it starts at 197 - 60
        // = 137.
        int offsetHor = anchorX + (int)( labelWidth *multiplier);
        m_font.drawString(g, line, offsetHor , textStartY, m_colorText, m_textDirection);
        textStartY += m_lineHeight;
      }
      
      // Also draw the scroll bar in case there's a need to scroll up/down.
      if ((m_firstLine > 0) || (m_numVisibleLines < m_textLines.size())) {
        
        Paint paintRect;
        // The thumb's y is the track top plus the fraction m_firstLine / (lines - maxViewSize)
        // times the free track length (height - 8 - thumb height): with 20 lines, 7 visible and
        // m_firstLine 13 the fraction is 13 / 13 = 1, putting the thumb at the bottom, while 0
        // puts it at the top. The bitmap thumb sits on a line drawn through its centre in the
        // frame colour.
        if (m_imageScrollbar != null) {
          paintRect = new Paint();
          paintRect.setColor(m_colorFrame);
          // With RIGHT set the text is right aligned, so the scroll bar moves to the left edge.
          if ((m_anchor & Utils.RIGHT) != 0) {
            g.drawLine(x + m_imageScrollbar.getWidth() / 2 + scrollLineXOffset, y + scrollLineYOffset, x + m_imageScrollbar.getWidth() / 2 + scrollLineXOffset, y + height - scrollLineYOffset, paintRect);
            g.drawBitmap(m_imageScrollbar, x + scrollLineXOffset, y + (int) (((float) m_firstLine / (m_textLines.size() - maxViewSize)) * (height - 2 * scrollLineYOffset - m_imageScrollbar.getHeight())) + scrollLineYOffset, null);
          }
          else {
            g.drawLine(x + width - m_imageScrollbar.getWidth() / 2 - scrollLineXOffset, y + scrollLineYOffset, x + width - m_imageScrollbar.getWidth() / 2 - scrollLineXOffset, y + height - scrollLineYOffset, paintRect);
            g.drawBitmap(m_imageScrollbar, x + width - m_imageScrollbar.getWidth() - scrollLineXOffset, y + (int) (((float) m_firstLine / (m_textLines.size() - maxViewSize)) * (height - 2 * scrollLineYOffset - m_imageScrollbar.getHeight())) + scrollLineYOffset, null);
          }
        }
        else {
          // Without a bitmap the track is an outlined strip scrollBarNoImageWidth wide between the
          // top and bottom gaps, and the thumb is a filled square of the same width placed by the
          // same fraction.
          paintRect = new Paint();
          paintRect.setColor(m_colorFrame);
          
          if ((m_anchor & Utils.RIGHT) != 0){
            paintRect.setStyle(Paint.Style.STROKE);
            g.drawRect(x + scrollLineXOffset, y + scrollLineYOffset, x + scrollLineXOffset + scrollBarNoImageWidth, y + scrollLineYOffset + height - (2 * scrollLineYOffset)  , paintRect);
            paintRect.setStyle(Paint.Style.FILL);
            g.drawRect(x + scrollLineXOffset, y + (int) (((float) m_firstLine / (m_textLines.size() - maxViewSize)) * (height - 2 * scrollLineYOffset - scrollBarNoImageHeight)) + scrollLineYOffset, x + scrollLineXOffset + scrollBarNoImageWidth, y + (int) (((float) m_firstLine / (m_textLines.size() - maxViewSize)) * (height - 2 * scrollLineYOffset - scrollBarNoImageHeight)) + scrollLineYOffset + scrollBarNoImageHeight, paintRect);

          }
          else {
            paintRect.setStyle(Paint.Style.STROKE);
            g.drawRect(x + width - scrollLineXOffset - scrollBarNoImageWidth, y + scrollLineYOffset, x + width - scrollLineXOffset - scrollBarNoImageWidth + scrollBarNoImageWidth, y + scrollLineYOffset + height - (2 * scrollLineYOffset)  , paintRect);
            paintRect.setStyle(Paint.Style.FILL);
            g.drawRect(x + width - scrollLineXOffset - scrollBarNoImageWidth, (int) (((float) m_firstLine / (m_textLines.size() - maxViewSize)) * (height - 2 * scrollLineYOffset - scrollBarNoImageHeight)) + y + scrollLineYOffset, x + width - scrollLineXOffset - scrollBarNoImageWidth + scrollBarNoImageWidth, (int) (((float) m_firstLine / (m_textLines.size() - maxViewSize)) * (height - 2 * scrollLineYOffset - scrollBarNoImageHeight)) + y + scrollLineYOffset + scrollBarNoImageHeight, paintRect);
          }
        }
      }
    }
  }
  
  /**
  * Returns the actual number of visible lines on the screen.
  * @return
  * The actual number of visible lines.
  */

 public int actualNumVisibleLines()
 {
   // Ignores m_firstLine, so near the end of the text fewer lines than this may be drawn.
   return Math.min(m_numVisibleLines, m_textLines.size());
 }


 /**
  * @return
  * Returns the backgroundColor.
  */
 public int getBgColor()
 {
   return m_bgColor;
 }

 /**
  * @param bgColor
  * The backgroundColor to set.
  */
 public void setBgColor(final int bgColor)
 {
   this.m_bgColor = bgColor;
 }

 /**
  * @return
  * Returns the frame color.
  */
 public int getColorFrame()
 {
   return m_colorFrame;
 }

 /**
  * @param colorFrame
  * The frame color to set.
  */
 public void setColorFrame(final int colorFrame)
 {
   this.m_colorFrame = colorFrame;
 }

 /**
  * @return
  * Return the text color.
  */
 public int getColorText()
 {
   return m_colorText;
 }

 /**
  * @param colorText
  * The textColor to set.
  */
 public void setColorText(final int colorText)
 {
   this.m_colorText = colorText;
 }

 /**
  * @param scroll
  * The scroll bar image to set - if not set there will be a simple scroll bar.
  */
 public void setScrollbarImg(final Bitmap scroll)
 {
   this.m_imageScrollbar = scroll;
 }

 /**
  * @return
  * Returns the font.
  */
 public BMFont getFont()
 {
   return m_font;
 }

 /**
  * @param font
  * The font to set.
  */
 public void setFont(final BMFont font)
 {
   this.m_font = font;
 }

 public void keyPressed(int keyCode, int gameAction)
 {
    // Only key releases scroll the text.
 }

 /**
  * Held keys repeat the release action, scrolling one line or one page per repeat.
  */
 public void keyRepeated(int keyCode, int gameAction)
 {
   keyReleased(keyCode, gameAction);
 }

 /**
  * A text drag moves the thumb one pixel per pointer pixel, opposite to the finger, and converts
  * the thumb's new top back into a line; a thumb drag places the thumb top from the pointer and
  * the grip offset. Both clamp the thumb top to the track, from y + 4 down to y + height - 4 -
  * thumb height, before converting. The thumb rectangle is rebuilt from the current m_firstLine
  * the same way paint places it.
  */
 public synchronized void pointerDragged(int pX, int pY)
 {
   if (scrollTextIsPressed)
   {
     final int firstLine = m_firstLine;
     final int maxViewSize = Math.min(m_numVisibleLines, m_textLines.size() - m_firstLine);
     final Rect scrollBarRect = new Rect();
     final int scrollBarMaxY;
     final int scrollBarMinY;
     if (m_imageScrollbar != null) {
       if ((m_anchor & Utils.RIGHT) != 0)
         Rect.setRect(scrollBarRect, x + scrollLineXOffset, y + (int) (((float) m_firstLine / (m_textLines.size() - maxViewSize))
             * (height - 2 * scrollLineYOffset - m_imageScrollbar.getHeight())) + scrollLineYOffset, m_imageScrollbar.getWidth(), m_imageScrollbar.getHeight());
       else
         Rect.setRect(scrollBarRect, x + width - m_imageScrollbar.getWidth() - scrollLineXOffset, y + (int) (((float) m_firstLine / (m_textLines.size() - maxViewSize))
             * (height - 2 * scrollLineYOffset - m_imageScrollbar.getHeight())) + scrollLineYOffset, m_imageScrollbar.getWidth(), m_imageScrollbar.getHeight());
       scrollBarMaxY = y + height - scrollLineYOffset - m_imageScrollbar.getHeight();
       scrollBarMinY = y;
     }
     else {
       if ((m_anchor & Utils.RIGHT) != 0)
         Rect.setRect(scrollBarRect, x + scrollLineXOffset, y + (int) (((float) m_firstLine / (m_textLines.size() - maxViewSize)) * (height - 2 * scrollLineYOffset - scrollBarNoImageHeight)) + scrollLineYOffset, scrollBarNoImageHeight, scrollBarNoImageWidth);
       else
         Rect.setRect(scrollBarRect, x + width - scrollLineXOffset - scrollBarNoImageWidth, y + (int) (((float) m_firstLine / (m_textLines.size() - maxViewSize)) * (height - 2 * scrollLineYOffset - scrollBarNoImageHeight)) + scrollLineYOffset, scrollBarNoImageHeight, scrollBarNoImageWidth);
       scrollBarMaxY = y + height - scrollLineYOffset - scrollBarNoImageHeight;
       scrollBarMinY = y;
     }
     // Track top, the smallest thumb top; scrollBarMinY alone is the area top.
     final int scrollBarminY = scrollBarMinY + scrollLineYOffset;
     if (pY > scrollTextIsPressedY)
     {
       // Example: a 100 pixel area, 10 pixel thumb, 20 lines and 7 visible give an 82 pixel free
       // track over 13 lines; a thumb top at y + 45 maps to 41 / 82 * 13 = 6.5, which rounds up
       // here to 7.
       if (m_imageScrollbar != null) m_firstLine = (int) Math.ceil(((float) (Math.max((scrollBarRect.y - (pY - scrollTextIsPressedY)), scrollBarminY) - y - scrollLineYOffset) / (height - 2 * scrollLineYOffset - m_imageScrollbar.getHeight())) * (m_textLines.size() - maxViewSize));
       else m_firstLine = (int) Math.ceil(((float) (Math.max((scrollBarRect.y - (pY - scrollTextIsPressedY)), scrollBarminY) - y - scrollLineYOffset) / (height - 2 * scrollLineYOffset - scrollBarNoImageHeight)) * (m_textLines.size() - maxViewSize));
     }
     else if (pY < scrollTextIsPressedY)
     {
       // The same example rounds down here to 6.
       if (m_imageScrollbar != null) m_firstLine = (int) (((float) (Math.min(scrollBarRect.y + (scrollTextIsPressedY - pY), scrollBarMaxY) - y - scrollLineYOffset) / (height - 2 * scrollLineYOffset - m_imageScrollbar.getHeight())) * (m_textLines.size() - maxViewSize));
       else m_firstLine = (int) (((float) (Math.min(scrollBarRect.y + (scrollTextIsPressedY - pY), scrollBarMaxY) - y - scrollLineYOffset) / (height - 2 * scrollLineYOffset - scrollBarNoImageHeight)) * (m_textLines.size() - maxViewSize));
     }
     // A move back rounds the line up, as one forward rounds it down, and the pointer position is
     // kept until the line changes, so small moves add up instead of being lost or each dropping
     // a line.
     if (m_firstLine != firstLine) scrollTextIsPressedY = pY;
   }
   else if (scrollBarIsPressed)
   {
     final int maxViewSize = Math.min(m_numVisibleLines, m_textLines.size() - m_firstLine);

     final Rect scrollBarRect = new Rect();
     final int scrollBarMaxY;
     final int scrollBarMinY;

     if (m_imageScrollbar != null) {
       if ((m_anchor & Utils.RIGHT) != 0)
         Rect.setRect(scrollBarRect, x + scrollLineXOffset, y + (int) (((float) m_firstLine / (m_textLines.size() - maxViewSize)) * (height - 2 * scrollLineYOffset - m_imageScrollbar.getHeight())) + scrollLineYOffset, m_imageScrollbar.getWidth(), m_imageScrollbar.getHeight());
       else
         Rect.setRect(scrollBarRect, x + width - m_imageScrollbar.getWidth() - scrollLineXOffset, y + (int) (((float) m_firstLine / (m_textLines.size() - maxViewSize)) * (height - 2 * scrollLineYOffset - m_imageScrollbar.getHeight())) + scrollLineYOffset, m_imageScrollbar.getWidth(), m_imageScrollbar.getHeight());
       scrollBarMaxY = y + height - scrollLineYOffset - m_imageScrollbar.getHeight();
       scrollBarMinY = y;
     }
     else {
       if ((m_anchor & Utils.RIGHT) != 0)
         Rect.setRect(scrollBarRect, x + scrollLineXOffset, y + (int) (((float) m_firstLine / (m_textLines.size() - maxViewSize)) * (height - 2 * scrollLineYOffset - scrollBarNoImageHeight)) + scrollLineYOffset, scrollBarNoImageHeight, scrollBarNoImageWidth);
       else
         Rect.setRect(scrollBarRect, x + width - scrollLineXOffset - scrollBarNoImageWidth, y + (int) (((float) m_firstLine / (m_textLines.size() - maxViewSize)) * (height - 2 * scrollLineYOffset - scrollBarNoImageHeight)) + scrollLineYOffset, scrollBarNoImageHeight, scrollBarNoImageWidth);
       scrollBarMaxY = y + height - scrollLineYOffset - scrollBarNoImageHeight;
       scrollBarMinY = y;
     }

     //do user scroll
     final int scrollBarminY = scrollBarMinY + scrollLineYOffset;
     // A pointer still within the thumb's height leaves the line unchanged; only leaving the thumb
     // below or above moves it.
     if (pY > (scrollBarRect.y + scrollBarRect.dy)) {

       // The new thumb top is the pointer less the thumb height plus the grip offset, capped at
       // the lowest thumb top, then mapped to a line by truncation.
       if (m_imageScrollbar != null) m_firstLine = (int) (((float) (Math.min((pY - m_imageScrollbar.getHeight() + scrollBarIsPressedInnerYOffset), scrollBarMaxY) - y - scrollLineYOffset) / (height - 2 * scrollLineYOffset - m_imageScrollbar.getHeight())) * (m_textLines.size() - maxViewSize));
       else m_firstLine = (int) (((float) (Math.min((pY - scrollBarNoImageHeight + scrollBarIsPressedInnerYOffset), scrollBarMaxY) - y - scrollLineYOffset) / (height - 2 * scrollLineYOffset - scrollBarNoImageHeight)) * (m_textLines.size() - maxViewSize));
     }
     else if (pY < scrollBarRect.y)
     {
       // Above the thumb, the new top is the pointer less the grip offset, floored at the track
       // top.
       if (m_imageScrollbar != null) m_firstLine = (int) (((float) (Math.max((pY - scrollBarIsPressedInnerYOffset), scrollBarminY) - y - scrollLineYOffset) / (height - 2 * scrollLineYOffset - m_imageScrollbar.getHeight())) * (m_textLines.size() - maxViewSize));
       else m_firstLine = (int) (((float) (Math.max((pY - scrollBarIsPressedInnerYOffset), scrollBarminY) - y - scrollLineYOffset) / (height - 2 * scrollLineYOffset - scrollBarNoImageHeight)) * (m_textLines.size() - maxViewSize));
     }

   }
 }

 /**
  * Acts only inside the area and only while the scroll bar is shown, using the same condition as
  * paint. In the thumb's column a press below or above the thumb scrolls one line through
  * keyReleased and a press on it starts a thumb drag; a press anywhere else in the area starts a
  * text drag.
  */
 public synchronized void pointerPressed(int pX, int pY)
 {
   if (!Utils.pointInRect(pX, pY, this.x, this.y, this.width, this.height))
     return;

   if ((m_firstLine > 0) || (m_numVisibleLines < m_textLines.size()))
   {

     final int maxViewSize = Math.min(m_numVisibleLines, m_textLines.size() - m_firstLine);
     final Rect scrollBarRect = new Rect();
     if (m_imageScrollbar != null)
     {
       if ((m_anchor & Utils.RIGHT) != 0)
         Rect.setRect(scrollBarRect, x + scrollLineXOffset, y + (int) (((float) m_firstLine / (m_textLines.size() - maxViewSize)) * (height - 2 * scrollLineYOffset - m_imageScrollbar.getHeight())) + scrollLineYOffset, m_imageScrollbar.getWidth(), m_imageScrollbar.getHeight());
       else
         Rect.setRect(scrollBarRect, x + width - m_imageScrollbar.getWidth() - scrollLineXOffset, y + (int) (((float) m_firstLine / (m_textLines.size() - maxViewSize)) * (height - 2 * scrollLineYOffset - m_imageScrollbar.getHeight())) + scrollLineYOffset, m_imageScrollbar.getWidth(), m_imageScrollbar.getHeight());
     }
     else
     {
       if ((m_anchor & Utils.RIGHT) != 0)
         Rect.setRect(scrollBarRect, x + scrollLineXOffset, y + (int) (((float) m_firstLine / (m_textLines.size() - maxViewSize)) * (height - 2 * scrollLineYOffset - scrollBarNoImageHeight)) + scrollLineYOffset, scrollBarNoImageHeight, scrollBarNoImageWidth);
       else
         Rect.setRect(scrollBarRect, x + width - scrollLineXOffset - scrollBarNoImageWidth, y + (int) (((float) m_firstLine / (m_textLines.size() - maxViewSize)) * (height - 2 * scrollLineYOffset - scrollBarNoImageHeight)) + scrollLineYOffset, scrollBarNoImageHeight, scrollBarNoImageWidth);
     }

     if ((pX >= scrollBarRect.x) && (pX <= (scrollBarRect.x + scrollBarRect.dx)))
     {
       if (pY > (scrollBarRect.y + scrollBarRect.dy)) keyReleased(0, KeyEvent.KEYCODE_DPAD_DOWN);
       else if (pY < scrollBarRect.y) keyReleased(0, KeyEvent.KEYCODE_DPAD_UP);
       else
       {
         scrollTextIsPressed = false;
         scrollBarIsPressed = true;
         // Example: a thumb whose top is at y 40, pressed at y 46, stores 6.
         scrollBarIsPressedInnerYOffset =pY - scrollBarRect.y;
       }
     }
     else
     {
       scrollTextIsPressed = true;
       scrollBarIsPressed = false;
       scrollTextIsPressedY = pY;
     }

   } // end if scrollbar visible
 }


 /**
  * Ends either drag; further drags do nothing until a new press inside the area.
  */
 public synchronized void pointerReleased(int pX, int pY)
 {
   scrollBarIsPressed = false;
   scrollTextIsPressed = false;
 }

 public int getHeight()
 {
   return height ;
 }
 public int getWidth()
 {
   return width;
 }
 public int getX()
 {
   return x ;
 }
 public int getY()
 {
   return y ;
 }
 /**
  * Affects wrapping and the visible line count only at the next setText; paint and the pointer
  * handlers use the new size at once.
  */
 public void setDimension(final int width, final int height)
 {
   this.width= width;
   this.height= height ;
 }

 /**
  * Moves the area without re-wrapping, since wrapping depends only on size.
  */
 public void setPos(int posX, int posY)
 {
   this.x = posX ;
   this.y = posY ;
 }

 /**
  * @return
  * Returns the anchor.
  */
 public int getAnchor()
 {
   return m_anchor;
 }

 /**
  * @param anchor
  * The anchor to set.
  */
 public void setAnchor(final int anchor)
 {
   // Besides text alignment, the RIGHT bit moves the scroll bar to the left edge in paint and in
   // the pointer handlers.
   this.m_anchor = anchor;
 }

 /**
  * @param textDirection The text direction to set. Default is 0.
  */
 public void setTextDirection(final int textDirection) {
   // Any value other than 0 selects the second TEXT_MULTIPLIER column; the value is also passed to
   // the font's drawString.
   this.m_textDirection = textDirection;
 }

 public boolean hasColorBackground() {
   return hasColorBackground;
 }

 public void setHasColorBackground(boolean hasColorBackground) {
   this.hasColorBackground = hasColorBackground;
 }

 public boolean isDrawFrame() {
   return hasColorFrame;
 }

 public void setDrawFrame(boolean hasColorFrame) {
   this.hasColorFrame = hasColorFrame;
 }
 
}
