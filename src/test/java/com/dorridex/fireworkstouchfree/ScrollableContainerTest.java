/*
 * Exercises ScrollableContainer on its own, without an activity. fill sets it up as a grid three
 * columns wide and 100 px across and adds 30 px solid icon buttons whose colour marks their row:
 * red, green, blue, then yellow. Each check paints the grid into a cleared 100 by 70 bitmap and
 * reads one pixel, so the colour at a point shows which row is there after scrolling. Keys go in
 * as press then release, drags as press, drag and release at x 15 in the first column, and a
 * picked button lands in the list through its listener.
 */
package com.dorridex.fireworkstouchfree;

import static com.dorridex.utils.TestAssets.solid;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.dorridex.utils.ui.controls.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The app's own scrollable grid of icon buttons, scrolled by drag and by keys. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScrollableContainerTest {
    /**
     * The colour is ROWS[i / 3], so cells 0 to 2 are red, 3 to 5 green, 6 to 8 blue and 9 to 11
     * yellow; a fill of more than 12 cells would run past the array.
     */
    private static final int[] ROWS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    private final ScrollableContainer grid = new ScrollableContainer();
    private final Bitmap bmp = Bitmap.createBitmap(100, 70, Bitmap.Config.ARGB_8888);
    /**
     * A 6 by 10 grey thumb that shows at the right edge, at (95, 2), when the list is at its top.
     */
    private final Bitmap thumb = solid(6, 10, Color.GRAY);

    private int paintedAt(int x, int y) {
        // Clearing to transparent keeps an earlier paint from showing through.
        bmp.eraseColor(0);
        grid.paint(new Canvas(bmp));
        return bmp.getPixel(x, y);
    }

    private void key(int code) {
        grid.keyPressed(code, code);
        grid.keyReleased(code, code);
    }

    private void drag(int y1, int y2) {
        grid.pointerPressed(15, y1);
        grid.pointerDragged(15, y2);
        grid.pointerReleased(15, y2);
    }

    private Button[] fill(Bitmap scrollbar, int y, int height, int count, List<Button> picked) {
        // A null image leaves the scrollbar image unset, so a test can size the grid first and add
        // the image later.
        if (scrollbar != null)
            grid.setScrollbarImage(scrollbar);
        grid.setColumns(3);
        grid.setDimension(100, height);
        grid.setPos(0, y);
        Button[] cells = new Button[count];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new Button(i);
            cells[i].setIcon(solid(30, 30, ROWS[i / 3]));
            cells[i].setDimension(30, 30);
            // Each pick appends the button to the list the test passed in.
            cells[i].setListener(picked::add);
            grid.addChild(cells[i]);
        }
        return cells;
    }

    @Test
    public void iconButtonsScrollByDragAndByKeysThatFollowTheFocus() {
        List<Button> picked = new ArrayList<Button>();
        Button[] cells = fill(thumb, 0, 70, 12, picked);
        // rows 32 px apart: three rows fit, the fourth starts below
        assertEquals(64, cells[11].getX());
        assertEquals(98, cells[11].getY());
        // Red at (15, 15) is row 0, blue at (80, 66) is row 2 at the bottom edge, and grey at (95,
        // 2) is the thumb at the top of its track.
        assertEquals(Color.RED, paintedAt(15, 15));
        assertEquals(Color.BLUE, paintedAt(80, 66));
        assertEquals(Color.GRAY, paintedAt(95, 2));

        // down moves the focus a row; the list scrolls once the focused cell is out of view
        key(20);
        assertEquals(Color.RED, paintedAt(15, 15));
        // After the second down the focus is on cell 6 in the blue row; the grid has scrolled, so
        // blue shows at y 45 and yellow below it.
        key(20);
        assertTrue(cells[6].isFocused());
        assertEquals(Color.BLUE, paintedAt(15, 45));
        assertEquals(Color.YELLOW, paintedAt(15, 65));
        // From cell 6 these two keys leave the focus on cell 4, a row up and a column right, and
        // the grid is back at its top with red showing.
        key(19);
        key(22);
        assertTrue(cells[4].isFocused());
        assertEquals(Color.RED, paintedAt(15, 15));

        // a drag scrolls without picking, and stops at the end of the list
        drag(40, 0);
        assertEquals(Color.YELLOW, paintedAt(15, 60));
        // A further drag of 140 px stops at the end of the list: yellow rises only to y 40, and
        // green still shows at the top.
        drag(40, -100);
        assertEquals(Color.YELLOW, paintedAt(15, 40));
        assertEquals(Color.GREEN, paintedAt(15, 0));
        grid.pointerPressed(50, 30);
        grid.pointerReleased(50, 30);
        // After the scroll, (50, 30) falls in column 1 of the blue row, so cell 7 is picked.
        assertEquals(asList(cells[7]), picked);
        // the first cell, scrolled out of view, is not pressed by a tap where it was painted
        grid.pointerPressed(15, 10);
        grid.pointerReleased(15, 10);
        // The tap goes through the scroll to cell 6, which now lies under the spot where cell 0
        // was painted.
        assertEquals(asList(cells[7], cells[6]), picked);
        assertTrue(!cells[0].isFocused() && cells[0].getState() == Button.STATE_UP);
    }

    @Test
    public void keysScrollAGridBelowTheTopToItsPartialLastRowAndBack() {
        // The grid's top is at y 20 and it is 50 px tall; with 10 cells the last row holds only
        // cell 9.
        Button[] cells = fill(thumb, 20, 50, 10, new ArrayList<Button>());
        for (int i = 0; i < 3; i++)
            key(20);
        // Three downs reach cell 9, alone in the partial last row, and the grid scrolls to show
        // it.
        assertTrue(cells[9].isFocused());
        assertEquals(Color.YELLOW, paintedAt(15, 45));
        for (int i = 0; i < 3; i++)
            key(19);
        // Three ups bring the red row back into view at y 48, inside the grid's box.
        assertEquals(Color.RED, paintedAt(15, 48));
    }

    @Test
    public void aGridSizedBeforeItsScrollbarImageScrollsByDragThenByTheScrollbar() {
        fill(null, 0, 70, 12, new ArrayList<Button>());
        drag(40, 0);
        assertEquals(Color.YELLOW, paintedAt(15, 60));
        // The image set after sizing must still give a working track and thumb.
        grid.setScrollbarImage(thumb);
        // A tap near the top of the track scrolls back to the top, and the thumb is drawn there.
        grid.pointerPressed(97, 5);
        grid.pointerReleased(97, 5);
        assertEquals(Color.RED, paintedAt(15, 15));
        assertEquals(Color.GRAY, paintedAt(95, 2));
    }

    @Test
    public void theTrackEndsAThumbAboveTheBottomAndATapOnItLeavesAListThatFits() {
        fill(thumb, 0, 70, 12, new ArrayList<Button>());
        // Nothing is painted at (97, 67): the track ends above the bottom edge.
        assertEquals(0, paintedAt(97, 67));
        grid.removeAll();
        // Three cells fit in a single row, so there is nothing to scroll.
        fill(thumb, 0, 70, 3, new ArrayList<Button>());
        grid.pointerPressed(97, 60);
        // A tap low on the track leaves the grid at its top, with red at (15, 15).
        grid.pointerReleased(97, 60);
        assertEquals(Color.RED, paintedAt(15, 15));
    }

    @Test
    public void removingAButtonItDoesNotHoldKeepsTheLastRowInReach() {
        fill(thumb, 0, 70, 12, new ArrayList<Button>());
        Button stranger = new Button(12);
        stranger.setDimension(30, 30);
        // Removing a button the grid never held must not shrink how far it can scroll.
        grid.removePaintable(stranger);
        drag(40, -100);
        // The full drag still reaches the last row, with yellow at y 60.
        assertEquals(Color.YELLOW, paintedAt(15, 60));
    }
}
