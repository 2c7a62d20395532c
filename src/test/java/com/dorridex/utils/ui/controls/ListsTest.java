package com.dorridex.utils.ui.controls;

import static com.dorridex.utils.TestAssets.count;
import static com.dorridex.utils.TestAssets.solid;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;

import com.dorridex.utils.TestAssets;
import com.dorridex.utils.Utils;
import com.dorridex.utils.graphics.BMFont;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Labels, and the library's scrollable list laying children out in rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListsTest {
    private static final int[] ROWS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    private final BMFont font = TestAssets.font();
    private final ScrollableContainer list = new ScrollableContainer();
    private final Bitmap bmp = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);

    private void layOut() {
        list.setScrollbarImage(solid(6, 10, Color.GRAY));
        list.setColumns(2);
        list.setDimension(100, 60);
        list.setPos(0, 0);
    }

    private void paint() {
        bmp.eraseColor(0);
        list.paint(new Canvas(bmp));
    }

    private void drag(int y1, int y2) {
        list.pointerPressed(20, y1);
        list.pointerDragged(20, y2);
        list.pointerReleased(20, y2);
    }

    private static void tap(ScrollableContainer list, int x, int y) {
        list.pointerPressed(x, y);
        list.pointerReleased(x, y);
    }

    /** Buttons 0 to count - 1, 40x20, firing their ids into fired: the first inList go to list. */
    private void addButtons(int count, int inList, ScrollableContainer other, List<Integer> fired) {
        for (int i = 0; i < count; i++) {
            Button button = new Button(i);
            button.setDimension(40, 20);
            button.setListener(b -> fired.add(b.getID()));
            (i < inList ? list : other).addChild(button);
        }
    }

    @Test
    public void labelsAreLaidOutInRowsAndScrolledByDragAndKeys() {
        layOut();
        for (int i = 0; i < 8; i++) {
            Label label = new Label("L" + i);
            label.setFont(font);
            label.setTextColor(Color.WHITE);
            label.setBackground(new PaintableImageBG(solid(8, 8, ROWS[i / 2]), PaintableImageBG.MODE_TILED));
            label.setDimension(40, 20);
            list.addChild(label);
            // two columns of 45 px, each child centred in its column
            assertEquals(i % 2 == 0 ? 2 : 48, label.getX());
        }
        paint();
        assertEquals(Color.RED, bmp.getPixel(5, 5));
        assertEquals(Color.GREEN, bmp.getPixel(50, 27));
        assertEquals(Color.BLUE, bmp.getPixel(5, 49));
        assertTrue(count(bmp, 0, 0, 40, 20, Color.WHITE) > 5);
        assertEquals(Color.GRAY, bmp.getPixel(95, 2));

        drag(30, 10);
        paint();
        assertEquals(Color.GREEN, bmp.getPixel(5, 5));
        assertEquals(Color.YELLOW, bmp.getPixel(5, 50));
        // four rows of 22 px: the list stops 28 px down, the scrollbar's thumb at the bottom
        drag(30, -70);
        paint();
        assertEquals(Color.YELLOW, bmp.getPixel(5, 40));
        assertEquals(Color.GRAY, bmp.getPixel(95, 57));
        assertEquals(0, bmp.getPixel(95, 2));
        list.keyReleased(0, KeyEvent.KEYCODE_DPAD_UP);
        paint();
        assertEquals(Color.RED, bmp.getPixel(5, 5));
        list.keyReleased(0, KeyEvent.KEYCODE_DPAD_DOWN);
        paint();
        assertEquals(Color.YELLOW, bmp.getPixel(5, 40));
    }

    @Test
    public void buttonsTakeFocusFireOnATapButNotADragAndTheScrollbarJumps() {
        layOut();
        List<Button> fired = new ArrayList<Button>();
        Button[] buttons = new Button[8];
        for (int i = 0; i < 8; i++) {
            buttons[i] = new Button(i);
            buttons[i].setDimension(40, 20);
            buttons[i].setListener(fired::add);
            list.addChild(buttons[i]);
        }
        assertTrue(buttons[0].isFocused());
        list.keyPressed(0, KeyEvent.KEYCODE_DPAD_DOWN);
        list.keyPressed(0, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(buttons[3].isFocused());
        list.keyReleased(0, KeyEvent.KEYCODE_DPAD_DOWN);
        paint();
        // scrolled by the focused button's height: its row moves from 24 to 2
        assertEquals(2, buttons[3].getY());

        drag(20, 10);
        // the first button, scrolled out of view, is not pressed by a press where it was painted
        assertTrue(buttons[2].isFocused() && !buttons[0].isFocused());
        assertEquals(Button.STATE_UP, buttons[0].getState());
        paint();
        tap(list, 50, 5);
        assertEquals(asList(buttons[3]), fired);
        assertTrue(buttons[3].isFocused() && !buttons[2].isFocused());
        // a press on the scrollbar's column moves the list to that share of its length
        tap(list, 95, 60);
        paint();
        assertEquals(38, buttons[7].getY());
    }

    @Test
    public void aPartialLastRowAndAListBelowTheTopScrollFullyIntoView() {
        layOut();
        ScrollableContainer low = new ScrollableContainer();
        low.setScrollbarImage(solid(6, 10, Color.GRAY));
        low.setColumns(2);
        low.setDimension(100, 30);
        low.setPos(0, 30);
        List<Integer> fired = new ArrayList<Integer>();
        addButtons(15, 9, low, fired);
        // five rows of 22 px, the last holding one button: a drag to the end brings it into view
        drag(30, -100);
        paint();
        tap(list, 20, 45);
        // the list at y 30 scrolls by keys to its last row and back to its first
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP}) {
            for (int i = 0; i < 3; i++)
                low.keyReleased(0, key);
            low.paint(new Canvas(bmp));
            tap(low, 20, 45);
        }
        assertEquals(asList(8, 13, 9), fired);
    }

    @Test
    public void labelAlignsItsTextAndDrawsItsDecorations() {
        Label label = new Label("Hi");
        label.setFont(font);
        label.setTextColor(Color.WHITE);
        label.setTextColor2(Color.RED);
        label.setDimension(100, 20);
        label.setHorizontalAlignment(Utils.RIGHT);
        label.setPos(0, 20);
        label.setTextDecoration(Label.TEXT_SHADED);
        label.paint(new Canvas(bmp));
        int w = font.stringWidth("Hi"), top = 20 + 10 - font.fontHeight() / 2;
        int white = count(bmp, 100 - w, top, 98, top + font.fontHeight(), Color.WHITE);
        assertTrue(white > 10);
        assertEquals(white, count(bmp, 0, 0, 100, 60, Color.WHITE));
        assertTrue(count(bmp, 100 - w + 1, top + 1, 99, top + font.fontHeight() + 1, Color.RED) > 5);
        assertEquals(0, count(bmp, 0, 0, 100, 20, 0));
    }

    @Test
    public void aListWithoutAScrollbarImageOrShorterThanItsViewStaysInPlace() {
        layOut();
        ScrollableContainer plain = new ScrollableContainer();
        plain.setColumns(2);
        plain.setDimension(100, 30);
        plain.setPos(0, 0);
        List<Integer> fired = new ArrayList<Integer>();
        addButtons(6, 2, plain, fired);
        // one row: a tap on the scrollbar's column or the down key leaves it at the top
        tap(list, 95, 40);
        paint();
        tap(list, 20, 5);
        list.keyReleased(0, KeyEvent.KEYCODE_DPAD_DOWN);
        paint();
        tap(list, 20, 5);
        // two rows, whatever a stranger's removal, scroll by a drag with no scrollbar image
        Button stranger = new Button(9);
        stranger.setDimension(40, 20);
        plain.removePaintable(stranger);
        plain.pointerPressed(98, 25);
        plain.pointerDragged(98, 5);
        plain.pointerReleased(98, 5);
        plain.paint(new Canvas(bmp));
        tap(plain, 20, 20);
        assertEquals(asList(0, 0, 4), fired);
    }

    @Test
    public void nullTextAndAnItemBackgroundWithNoSideImagePaint() {
        Button button = new Button(0, null);
        button.setIcon(solid(10, 10, Color.GREEN));
        button.setNormalBackground(new DefaultItemBG(null, solid(8, 20, Color.BLUE)));
        button.setDimension(40, 20);
        button.setPos(0, 0);
        Label label = new Label();
        label.setText(null);
        label.setBackground(new PaintableImageBG(solid(8, 8, Color.RED), PaintableImageBG.MODE_TILED));
        label.setDimension(40, 20);
        label.setPos(0, 20);
        Canvas canvas = new Canvas(bmp);
        button.paint(canvas);
        label.paint(canvas);
        // the fill spans the whole item, the icon of a button with no text sits centred
        assertEquals(Color.BLUE, bmp.getPixel(0, 10));
        assertEquals(Color.GREEN, bmp.getPixel(24, 10));
        assertEquals(Color.RED, bmp.getPixel(20, 30));
    }
}
