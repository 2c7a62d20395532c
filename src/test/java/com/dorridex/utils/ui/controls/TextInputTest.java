/*
 * Tests a TextField fed with characters by VirtualKeyPad button taps, by numeric-mode keys and by
 * phone-style letter keys that cycle through their letters. Each field gets a change listener that
 * records its text after every change, so the tests check both the final text and each step. One
 * test stubs the field's Timer so the caret task runs at once on the test thread, and paints to
 * find the caret. The last test checks that a pad lays its keys out when they arrive.
 */
package com.dorridex.utils.ui.controls;

import static com.dorridex.utils.TestAssets.count;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;

import com.dorridex.utils.TestAssets;
import com.dorridex.utils.graphics.BMFont;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** A text field typed into by keys and by the taps of a virtual key pad. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextInputTest {
    private final BMFont font = TestAssets.font();
    /**
     * The field's text after each change notification, in order.
     */
    private final List<String> heard = new ArrayList<String>();

    private TextField field(int width, int max) {
        TextField field = new TextField();
        field.setFont(font);
        field.setMaxSize(max);
        field.setDimension(width, 20);
        field.setDataChangedListener(f -> heard.add(f.getTextPtr()));
        return field;
    }

    /**
     * Sends the key code as both arguments of a press followed by a release.
     */
    private static void key(TextField field, int code) {
        field.keyPressed(code, code);
        field.keyReleased(code, code);
    }

    @Test
    public void keyPadTapsTypeIntoTheFieldWithItsCaret() {
        TextField field = field(100, 10);
        field.setBGColor(Color.WHITE);
        field.setTextColor(Color.BLUE);
        Button[][] keys = new Button[2][3];
        String labels = "12345<";
        // Label i goes to row i / 3 and column i % 3, so "<" lands at row 1, column 2 and deletes
        // at the caret instead of typing.
        for (int i = 0; i < labels.length(); i++) {
            Button key = new Button(i, labels.substring(i, i + 1));
            key.setFont(font);
            key.setTextColor(Color.RED);
            key.setDimension(20, 20);
            key.setListener(b -> {
                if (b.getText().equals("<"))
                    field.deleteCharAtCarretPos();
                else
                    field.addCharAtCarretPos(b.getText().charAt(0));
            });
            keys[i / 3][i % 3] = key;
        }
        VirtualKeyPad pad = new VirtualKeyPad();
        pad.setKeys(keys);
        pad.setDimension(100, 60);
        pad.setPos(0, 20);
        // rows are centred in the pad: keys at x 20, 40, 60 and y 30, 50
        for (int[] tap : new int[][] {{30, 40}, {50, 40}, {70, 40}, {70, 60}}) {
            pad.pointerPressed(tap[0], tap[1]);
            pad.pointerReleased(tap[0], tap[1]);
        }
        assertEquals("12", field.getTextPtr());
        assertEquals(asList("1", "12", "123", "12"), heard);

        // The schedule override runs the task immediately and only once, with no background
        // thread, so the paint below sees the caret.
        field.setTimer(new Timer() {
            public void schedule(TimerTask task, long delay, long period) {
                task.run();
            }
        });
        field.setActive(true);
        Bitmap bmp = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        field.paint(canvas);
        pad.paint(canvas);
        int w = font.stringWidth("12");
        assertEquals(Color.WHITE, bmp.getPixel(99, 10));
        assertTrue(count(bmp, 0, 0, w, 20, Color.BLUE) > 10);
        // the caret: a line from row 1 to 17 just after the text, grey on two columns
        assertEquals(40 - 2 * 17, count(bmp, w, 0, w + 2, 20, Color.WHITE));
        assertTrue(count(bmp, 20, 30, 80, 70, Color.RED) > 20);
    }

    @Test
    public void numericKeysTypeAtTheCaretWithinTheLimits() {
        TextField field = field(100, 3);
        field.setTextMode(true);
        key(field, KeyEvent.KEYCODE_1);
        key(field, KeyEvent.KEYCODE_1);
        // The pound key types a space, and the 9 after it is refused because the text already
        // holds the maximum of 3 characters.
        key(field, KeyEvent.KEYCODE_POUND);
        key(field, KeyEvent.KEYCODE_9);
        assertEquals("11 ", field.getTextPtr());
        key(field, KeyEvent.KEYCODE_BACK);
        key(field, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(field, KeyEvent.KEYCODE_9);
        key(field, KeyEvent.KEYCODE_DPAD_LEFT);
        key(field, KeyEvent.KEYCODE_DPAD_LEFT);
        key(field, KeyEvent.KEYCODE_BACK);
        assertEquals("19", field.getTextPtr());
        assertEquals(asList("1", "11", "11 ", "11", "191", "19"), heard);

        // The width fits one "1" with 3 px to spare, so both key input and the direct
        // addCharAtCarretPos call are refused.
        TextField narrow = field(font.stringWidth("1") + 3, 10);
        narrow.setTextMode(true);
        key(narrow, KeyEvent.KEYCODE_1);
        key(narrow, KeyEvent.KEYCODE_2);
        narrow.addCharAtCarretPos('3');
        assertEquals("1", narrow.getTextPtr());
    }

    @Test
    public void letterKeysCycleThroughTheirLettersAndDigit() {
        TextField field = field(100, 10);
        // With no text mode set, repeating key 5 replaces the last character with j, k, l, 5 and
        // then j again. Key 9 adds a new character because it differs from key 5, and a second 9
        // replaces w with x.
        for (int i = 0; i < 5; i++)
            key(field, KeyEvent.KEYCODE_5);
        key(field, KeyEvent.KEYCODE_9);
        key(field, KeyEvent.KEYCODE_9);
        key(field, KeyEvent.KEYCODE_0);
        assertEquals("jx0", field.getTextPtr());
        assertEquals(asList("j", "k", "l", "5", "j", "jw", "jx", "jx0"), heard);
    }

    @Test
    public void aKeyPadPlacedBeforeItHasKeysLaysThemOutWhenTheyCome() {
        VirtualKeyPad pad = new VirtualKeyPad();
        pad.setDimension(100, 60);
        pad.setPos(0, 20);
        Button key = new Button(0);
        key.setDimension(20, 20);
        pad.setKeys(new Button[][] {{key}});
        // The 20x20 key is centred in the 100x60 pad at 0,20: x is (100 - 20) / 2 = 40, and y is
        // 20 + (60 - 20) / 2 = 40.
        assertEquals(40, key.getX());
        assertEquals(40, key.getY());
    }
}
