/*
 * Tests MenuController with buttons that record their activation in a list. It paints into bitmaps
 * and reads pixels to check layout, focus colours and the background. The centre and enter keys
 * activate only after a press and a release, and a tap needs its press and release on the same
 * item. With a MenuSwapperVertical set, an animated swap moves the old items off downward before
 * the new ones take input.
 */
package com.dorridex.utils.controllers;

import static com.dorridex.utils.TestAssets.count;
import static com.dorridex.utils.TestAssets.solid;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;

import com.dorridex.fireworkstouchfree.R;
import com.dorridex.utils.JarDynamicResourceLoader;
import com.dorridex.utils.TestAssets;
import com.dorridex.utils.graphics.BMFont;
import com.dorridex.utils.graphics.GFX;
import com.dorridex.utils.graphics.MenuSwapperVertical;
import com.dorridex.utils.ui.controls.Button;
import com.dorridex.utils.ui.controls.DefaultItemBG;
import com.dorridex.utils.ui.controls.DefaultMenuBackground;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

/** A menu of buttons moved through by keys and touch, swapped with the falling animation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
    /**
     * Besides the font, the loader maps the names the menu background asks for to app drawables.
     */
    private final BMFont font = TestAssets.font("menu_bg.png", R.drawable.bg_ocean, "corner.png",
            R.drawable.border_screen_corner_top_left);
    private final List<Button> actions = new CopyOnWriteArrayList<Button>();
    private final MenuController menu = new MenuController();

    /**
     * Each button gets id i, red end caps with a middle that is blue normally and green when
     * focused, white text that turns yellow when selected, an 80 x 20 size and a listener that
     * adds it to actions.
     */
    private Button[] items(String... texts) {
        Button[] items = new Button[texts.length];
        for (int i = 0; i < texts.length; i++) {
            items[i] = new Button(i, texts[i]);
            items[i].setFont(font);
            items[i].setTextColor(Color.WHITE);
            items[i].setSelectedTextColor(Color.YELLOW);
            items[i].setNormalBackground(new DefaultItemBG(solid(4, 20, Color.RED), solid(8, 20, Color.BLUE)));
            items[i].setFocusedBackground(new DefaultItemBG(solid(4, 20, Color.RED), solid(8, 20, Color.GREEN)));
            items[i].setDimension(80, 20);
            items[i].setListener(actions::add);
        }
        return items;
    }

    /**
     * A tap presses and releases at one point, which activates the item under it.
     */
    private void tap(int x, int y) {
        menu.pointerPressed(x, y);
        menu.pointerReleased(x, y);
    }

    @Test
    public void keysAndTouchMoveThroughTheMenuAndItSwapsWithTheFallingAnimation() throws Exception {
        menu.setBackground(new DefaultMenuBackground("menu_bg.png", "corner.png"));
        menu.setMenuItemsHeightSpace(10);
        menu.setDimension(90, 160);
        Button[] main = items("Start", "Sound", "Quit");
        // three 80 x 20 items 10 px apart, centred: at x 5 and y 40, 70 and 100
        menu.setMenuItems(main);

        Bitmap bmp = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        menu.paint(new Canvas(bmp));
        // the rounded corners show the background at its outer corners, the bottom right too
        Bitmap bg = JarDynamicResourceLoader.getImage("menu_bg.png");
        assertEquals(bg.getPixel(0, 0), bmp.getPixel(0, 0));
        assertEquals(bg.getPixel(89, 0), bmp.getPixel(89, 0));
        assertEquals(bg.getPixel(0, 159), bmp.getPixel(0, 159));
        assertEquals(bg.getPixel(89, 159), bmp.getPixel(89, 159));
        // Item 0 starts focused: it has red caps at its first and last columns, 5 and 84, and a
        // green middle, while item 1 keeps its blue middle.
        assertEquals(Color.RED, bmp.getPixel(5, 41));
        assertEquals(Color.RED, bmp.getPixel(84, 41));
        assertEquals(Color.GREEN, bmp.getPixel(45, 41));
        assertEquals(Color.BLUE, bmp.getPixel(45, 71));
        // Focused text is yellow; the other items' text is white, with no yellow.
        assertTrue(count(bmp, 5, 40, 85, 60, Color.YELLOW) > 10);
        assertTrue(count(bmp, 5, 70, 85, 90, Color.WHITE) > 10);
        assertEquals(0, count(bmp, 5, 70, 85, 90, Color.YELLOW));

        menu.keyReleased(0, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(main[1].isFocused());
        // From item 1, two ups go to 0 and then wrap to the last item.
        menu.keyReleased(0, KeyEvent.KEYCODE_DPAD_UP);
        menu.keyReleased(0, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(main[2].isFocused());
        menu.keyPressed(0, KeyEvent.KEYCODE_DPAD_CENTER);
        menu.keyReleased(0, KeyEvent.KEYCODE_DPAD_CENTER);
        // y 50 lies in item 0, which spans 40 to 60, so the tap activates it.
        tap(45, 50);
        assertEquals(asList(main[2], main[0]), actions);

        MenuSwapperVertical animator = new MenuSwapperVertical();
        // A daemon java.util.Timer drives the animation, so it cannot keep the JVM alive.
        animator.setTimer(new Timer(true));
        animator.setDimension(90, 160);
        menu.setMenuAnimator(animator);
        Button[] sub = items("Back");
        menu.setMenuItems(sub, true);
        // input waits for the animation; then the new item sits in the middle
        for (long end = System.currentTimeMillis() + 5000; actions.size() == 2
                && System.currentTimeMillis() < end;) {
            // Painting and tapping repeat until a tap lands, for up to 5 s. One 20 px item centred
            // in 160 sits at 70 to 90, so y 80 hits it.
            menu.paint(new Canvas(bmp));
            tap(45, 80);
            Thread.sleep(20);
        }
        assertEquals(asList(main[2], main[0], sub[0]), actions);
        assertEquals(70, sub[0].getY());
        // The old items end below the 160 px menu.
        for (Button old : main)
            assertTrue(old.getY() > 160);
    }

    @Test
    public void aPressDraggedOffIsCancelledAndOnlyTheCentreOrEnterKeyActivates() {
        menu.setDimension(90, 160);
        Button[] items = items("Start", "Quit");
        menu.setMenuItems(items);
        // Two items take 50 px, centred at 55 to 75 and 85 to 105, so y 70 presses item 0.
        menu.pointerPressed(45, 70);
        assertEquals(Button.STATE_DOWN, items[0].getState());
        // Dragging to 120, off every item, cancels the press, so the release back on it does
        // nothing.
        menu.pointerDragged(45, 120);
        menu.pointerReleased(45, 70);
        // Space does not activate, and neither does an enter release without its press.
        menu.keyPressed(0, KeyEvent.KEYCODE_SPACE);
        menu.keyReleased(0, KeyEvent.KEYCODE_SPACE);
        menu.keyReleased(0, KeyEvent.KEYCODE_ENTER);
        assertTrue(actions.isEmpty());
        menu.keyPressed(0, KeyEvent.KEYCODE_ENTER);
        menu.keyReleased(0, KeyEvent.KEYCODE_ENTER);
        assertEquals(asList(items[0]), actions);
    }

    @Test
    public void landscapeMenusMoveByLeftAndRightAndFocusFollowsItsButton() {
        menu.setMode(MenuController.LANDSCAPE);
        menu.setDimension(200, 40);
        Button[] items = items("A", "B", "C");
        menu.setMenuItems(new Button[] {items[0], items[1]});
        // Landscape lays items side by side with no gap, centred: 160 px of items in a 200 px menu
        // leave 20 px on each side.
        assertEquals(20, items[0].getX());
        assertEquals(100, items[1].getX());
        menu.keyReleased(0, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(items[1].isFocused());
        // Inserting an item before the focused one leaves focus on the same button.
        menu.addMenuItem(items[2], 0);
        assertTrue(items[1].isFocused());
        menu.removeMenuItem(items[1]);
        // the removed focused item hands focus to the one before it
        assertFalse(items[1].isFocused());
        assertTrue(items[0].isFocused());
        menu.keyPressed(0, KeyEvent.KEYCODE_DPAD_CENTER);
        menu.keyReleased(0, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(asList(items[0]), actions);
    }

    @Test
    public void anEmptyMenuIgnoresKeysAndTapsAndASwapToNoItemsEndsItsAnimation() throws Exception {
        menu.setDimension(90, 160);
        menu.keyPressed(0, KeyEvent.KEYCODE_ENTER);
        tap(45, 80);
        Button[] items = items("Start");
        menu.setMenuItems(items);
        // null clears the menu, so the later key and tap find no item.
        menu.setMenuItems(null);
        menu.keyPressed(0, KeyEvent.KEYCODE_ENTER);
        tap(45, 80);
        assertTrue(actions.isEmpty());

        MenuSwapperVertical animator = new MenuSwapperVertical();
        animator.setTimer(new Timer(true));
        animator.setDimension(90, 160);
        menu.setMenuAnimator(animator);
        menu.setMenuItems(items);
        menu.setMenuItems(new Button[0], true);
        // once the old item has fallen out, the menu takes items and input again
        Button[] next = items("Back");
        // setMenuItems is retried until the item in next is focused, which marks the end of the
        // swap to no items; y 80 then lies inside the single centred item.
        for (long end = System.currentTimeMillis() + 5000; !next[0].isFocused()
                && System.currentTimeMillis() < end;) {
            menu.setMenuItems(next);
            Thread.sleep(20);
        }
        tap(45, 80);
        assertEquals(asList(next[0]), actions);
        // the animator paints nothing for the null items it may be given
        animator.menuIn(null, new MenuController());
        animator.paint(new Canvas(Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void tiledFillsStopAtTheirEndWhenTheClipStartsInsideThem() {
        Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.clipRect(10, 10, 40, 40);
        // 8 px tiles from 0 to 20, of which 10 to 20 lie in the clip
        GFX.fillGraphicsWithImageHorizontal(c, solid(8, 4, Color.BLUE), 0, 20, 30);
        GFX.fillGraphicsWithImageVertical(c, solid(4, 8, Color.RED), 0, 20, 30);
        // The third tile, at 16, would reach 24 but is cut at 20, which leaves columns 10 to 19 in
        // four rows; the red fill works the same way along y.
        assertEquals(10 * 4, count(bmp, 10, 30, 40, 34, Color.BLUE));
        assertEquals(10 * 4, count(bmp, 30, 10, 34, 40, Color.RED));
    }
}
