/*
 * Builds a MessageBox, a PopupDialog, a TextArea and a TextAreaScreen from solid-colour images and
 * the test font. It paints them into bitmaps and checks pixel colours where parts should land,
 * then drives them with key and pointer calls. Button actions and close-listener calls are
 * collected in actions and closed, so the order of events can be asserted. Key codes are
 * Android's: 19 to 22 are the directional pad keys up, down, left and right, 23 is centre and 4 is
 * back.
 */
package com.dorridex.utils.ui.controls;

import static com.dorridex.utils.TestAssets.count;
import static com.dorridex.utils.TestAssets.solid;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.dorridex.utils.TestAssets;
import com.dorridex.utils.graphics.BMFont;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Message box, popup dialog and text area screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogsTest {
    /**
     * An opaque grey that no other part uses, so background pixels can be told apart.
     */
    private static final int DARK = 0xFF202020;
    private final BMFont font = TestAssets.font();
    private final Bitmap up = solid(20, 20, Color.GREEN);
    /**
     * The close listener receives the screen that closed, so a repeated entry means a second
     * close.
     */
    private final List<Object> closed = new ArrayList<Object>();
    private final List<Button> actions = new ArrayList<Button>();

    /**
     * Makes a white-text area of the given size. Passing 0, 0 and null, as the screen test does,
     * leaves the size to the container.
     */
    private TextArea text(int width, int height, String s) {
        TextArea area = new TextArea();
        area.setFont(font);
        area.setColorText(Color.WHITE);
        area.setDimension(width, height);
        area.setText(s);
        return area;
    }

    @Test
    public void messageBoxShowsHeaderWrappedTextButtonsAndCloses() {
        MessageBox box = new MessageBox();
        box.setTextHeader("Info");
        box.setPadding(8);
        box.setBackground(new PaintableImageBG(solid(16, 16, DARK), PaintableImageBG.MODE_TILED));
        box.setCloseImgPressed(solid(20, 20, Color.YELLOW));
        box.setCloseImgUp(up);
        box.setShowCloseButton(true);
        box.setCloseBtnPos(MessageBox.CLOSE_BUTTON_IN);
        box.setFontBig(font);
        box.setDimension(160, 140);
        box.setPos(10, 10);
        TextArea area = text(144, 56, "Fireworks burst where you touch the screen; drag, then release, to launch one.");
        box.setTextArea(area);
        Button ok = new Button(1, "Ok");
        ok.setFont(font);
        ok.setTextColor(Color.WHITE);
        ok.setDimension(50, 20);
        ok.setListener(actions::add);
        box.setButtons(new Button[] {ok});
        box.setScreenClosedListener(closed::add);

        Bitmap screen = Bitmap.createBitmap(180, 160, Bitmap.Config.ARGB_8888);
        box.paint(new Canvas(screen));
        // The box starts at 10,10, so pixel 12,12 lies on its tiled dark background.
        assertEquals(DARK, screen.getPixel(12, 12));
        // the header, centred above the text, and the close button inside the top right corner
        assertTrue(count(screen, 40, 19, 140, 32, 0) - count(screen, 40, 19, 140, 32, DARK) > 10);
        assertEquals(Color.GREEN, screen.getPixel(150, 20));
        // the text area starts below the header and wraps onto more lines than it shows
        assertTrue(count(screen, 18, 34, 162, 47, Color.WHITE) > 10);
        assertTrue(count(screen, 18, 48, 162, 61, Color.WHITE) > 10);
        // The 56 px tall area holds fewer lines than the text needs, which is what lets the down
        // key below scroll it.
        assertTrue(area.m_textLines.size() > area.m_numVisibleLines);
        // the button sits centred at the bottom
        assertTrue(count(screen, 64, 122, 114, 142, Color.WHITE) > 5);

        // A down key released on the box reaches the text area and scrolls it by one line.
        box.keyReleased(0, 20);
        assertEquals(1, area.m_firstLine);
        // The box's centre is x 90, so the 50 px button spans roughly 65 to 115 and the tap at 89
        // falls on it.
        box.pointerPressed(89, 132);
        box.pointerReleased(89, 132);
        assertEquals(asList(ok), actions);
        // Closing by the close button and again by the back key makes two calls, each passing the
        // box.
        box.pointerPressed(152, 24);
        box.pointerReleased(152, 24);
        box.keyReleased(4, 4);
        assertEquals(asList(box, box), closed);
    }

    @Test
    public void textAreaBreaksLinesAndScrollsByKeysAndDrag() {
        // "\\n" is a backslash followed by n, not a newline, yet "end" must come out as its own
        // line.
        TextArea area = text(100, 28, "one two three four five six seven eight nine ten\\nend");
        List<String> lines = area.m_textLines;
        assertTrue(lines.size() > 3);
        for (String line : lines)
            assertTrue(font.stringWidth(line) <= 100 - 10 - 4);
        assertEquals("one two three four five six seven eight nine ten end", String.join(" ", lines));
        assertEquals("end", lines.get(lines.size() - 1));
        // a word too long for a line is broken without losing a character
        area.setText("www.sample-studio.example");
        // lines still refers to the list taken before setText, so these checks pass only if
        // setText refills that same list rather than replacing it.
        assertTrue(lines.size() > 1);
        assertEquals("www.sample-studio.example", String.join("", lines));

        area.setText("1\n2\n3\n4\n5\n6\n7\n8\n9\n10");
        // A height of 28 shows two lines, so with ten lines the first shown line can reach at most
        // 8.
        assertEquals(2, area.m_numVisibleLines);
        // Starting from 0: down gives 1. Right pages by the two visible lines, giving 3, 5, 7 and
        // then 8 once clamped. Down at 8 stays at 8. Left gives 6 and up gives 5.
        int[][] keys = {{20, 1}, {22, 3}, {22, 5}, {22, 7}, {22, 8}, {20, 8}, {21, 6}, {19, 5}};
        for (int[] key : keys) {
            area.keyReleased(0, key[0]);
            assertEquals(key[1], area.m_firstLine);
        }
        // Setting the text again restarts scrolling for the drag test.
        area.setText("1\n2\n3\n4\n5\n6\n7\n8\n9\n10");
        area.pointerPressed(10, 20);
        area.pointerDragged(10, 10);
        area.pointerReleased(10, 10);
        assertTrue(area.m_firstLine > 0);
        int first = area.m_firstLine;
        // A drag after the release must not scroll any further.
        area.pointerDragged(10, 0);
        assertEquals(first, area.m_firstLine);
        // without a scrollbar image, a long drag of the text or of the thumb stops at the last lines
        area.setText("1\n2\n3\n4\n5\n6\n7");
        area.pointerPressed(10, 20);
        area.pointerDragged(10, -10);
        area.pointerReleased(10, -10);
        assertEquals(5, area.m_firstLine);
        area.setText("1\n2\n3\n4\n5\n6\n7");
        // A press at x 90, near the right edge, grabs the scrollbar thumb instead of the text.
        area.pointerPressed(90, 8);
        area.pointerDragged(90, 100);
        area.pointerReleased(90, 100);
        assertEquals(5, area.m_firstLine);
    }

    @Test
    public void popupDialogHandsSoftKeysToItsButtonsAndClosesOnBackOrItsButton() {
        PopupDialog dialog = new PopupDialog();
        dialog.setFontBig(font);
        dialog.setTextHeader("Rate");
        dialog.setCloseImgUp(up);
        dialog.setShowCloseButton(true);
        dialog.setPadding(6);
        TextArea area = text(120, 28, "1\n2\n3\n4");
        dialog.setPaintableArea(area);
        dialog.setDimension(160, 100);
        dialog.setPos(0, 20);
        Button left = new Button(5, "Yes"), right = new Button(6, "No");
        left.setListener(actions::add);
        right.setListener(actions::add);
        dialog.setLeftButton(left);
        dialog.setRightButton(right);
        dialog.setScreenClosedListener(closed::add);

        // The content starts below the header: dialog top 20, plus padding 6, plus one font line.
        assertEquals(20 + 6 + font.fontHeight(), area.getY());
        // The soft keys -6 and -7 fire the left and right buttons on a press followed by a
        // release.
        dialog.keyPressed(-6, 0);
        dialog.keyReleased(-6, 0);
        dialog.keyPressed(-7, 0);
        dialog.keyReleased(-7, 0);
        assertEquals(asList(left, right), actions);
        dialog.keyReleased(0, 20);
        assertEquals(1, area.m_firstLine);
        dialog.keyReleased(4, 4);
        // the close button straddles the top edge at the right
        dialog.pointerPressed(154, 20);
        dialog.pointerReleased(154, 20);
        assertEquals(asList(dialog, dialog), closed);
    }

    @Test
    public void textAreaScreenClosesByItsButtonOrTheCentreKey() {
        TextAreaScreen screen = new TextAreaScreen();
        screen.setBorderFillImg(solid(8, 8, Color.BLUE));
        screen.setBorderCornerImg(solid(8, 8, Color.RED));
        screen.setBgImage(solid(16, 16, DARK));
        screen.setCloseImgPressed(solid(16, 16, Color.YELLOW));
        screen.setCloseImgUp(solid(16, 16, Color.GREEN));
        screen.setFontBig(font);
        screen.setTextHeader("About");
        screen.setDimension(160, 120);
        screen.setPos(0, 20);
        TextArea area = text(0, 0, null);
        screen.setTextArea(area);
        area.setText("Made by us");
        screen.setScreenClosedListener(closed::add);

        Bitmap bmp = Bitmap.createBitmap(160, 140, Bitmap.Config.ARGB_8888);
        screen.paint(new Canvas(bmp));
        // The screen spans y 20 to 139, so its bottom-right pixel falls on the red corner image.
        assertEquals(Color.RED, bmp.getPixel(159, 139));
        assertEquals(DARK, bmp.getPixel(80, 130));
        assertEquals(Color.GREEN, bmp.getPixel(152, 20));
        assertTrue(count(bmp, 8, 36, 152, 60, Color.WHITE) > 10);

        // the close button arms on a press, disarms when dragged off, and closes on release
        screen.pointerPressed(152, 20);
        screen.pointerDragged(80, 100);
        screen.pointerReleased(152, 20);
        assertTrue(closed.isEmpty());
        screen.pointerPressed(152, 20);
        screen.paint(new Canvas(bmp));
        // While the button is pressed it paints with the pressed image, yellow.
        assertEquals(Color.YELLOW, bmp.getPixel(152, 20));
        screen.pointerReleased(152, 20);
        // The centre key closes the screen a second time.
        screen.keyReleased(0, 23);
        assertEquals(asList(screen, screen), closed);
    }

    @Test
    public void aSlowTextDragScrollsBothWaysLineByLine() {
        // twelve lines, four shown: 50 px of track for 8 lines, 6.25 px a line
        TextArea area = text(100, 68, "1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12");
        area.pointerPressed(10, 50);
        // Dragging up 28 px, from 50 to 22, at 6.25 px a line, gives 4 whole lines.
        for (int y = 49; y >= 22; y--)
            area.pointerDragged(10, y);
        assertEquals(4, area.m_firstLine);
        // 27 px below the press point still makes 4 whole lines, so the first line stays put.
        area.pointerDragged(10, 23);
        assertEquals(4, area.m_firstLine);
        for (int y = 24; y <= 50; y++)
            area.pointerDragged(10, y);
        area.pointerReleased(10, 50);
        assertEquals(0, area.m_firstLine);
    }

    @Test
    public void aCloseButtonWithOnlyItsUpImageClosesABoxOrADialogOfPlainContent() {
        MessageBox box = new MessageBox();
        box.setCloseImgUp(up);
        box.setShowCloseButton(true);
        box.setPadding(8);
        box.setDimension(160, 100);
        box.setPos(10, 30);
        box.setTextArea(text(144, 56, "Hi"));
        box.setScreenClosedListener(closed::add);
        // the button straddles the top edge, its centre padding in from the right
        box.pointerPressed(162, 22);
        box.pointerReleased(162, 22);
        PopupDialog dialog = new PopupDialog();
        dialog.setCloseImgUp(up);
        dialog.setShowCloseButton(true);
        dialog.setPaintableArea(new Label("Hi"));
        dialog.setDimension(160, 100);
        dialog.setPos(0, 20);
        dialog.setScreenClosedListener(closed::add);
        // The dialog sets no padding, so its button centre lies on the right edge itself, x 160.
        dialog.pointerPressed(160, 12);
        dialog.pointerReleased(160, 12);
        assertEquals(asList(box, dialog), closed);
    }
}
