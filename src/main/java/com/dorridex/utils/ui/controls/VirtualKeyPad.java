/*
 * Shows a grid of Button rows as an on-screen key pad. It paints every key and passes each pointer
 * press, drag and release to every key, while hardware key events do nothing. Key positions are
 * recomputed from this area's x, y, width and height whenever keys are set or the area is moved or
 * resized. A value passed to setKeySpacingY therefore takes effect only at the next such call.
 */
package com.dorridex.utils.ui.controls;

import android.graphics.Canvas;

import com.dorridex.utils.UserInputListener;
import com.dorridex.utils.graphics.PaintableArea;

public class VirtualKeyPad extends Dimensionable implements UserInputListener,PaintableArea {
    /**
     * The outer index is the row and the inner index the key within it; rows may hold different
     * numbers of keys and each is centred on its own.
     */
    private Button keys[][];
    private int keySpacingX;
    private int keySpacingY;

    @Override
    public void keyPressed(int keyCode, int flags) {
    }

    @Override
    public void keyRepeated(int keyCode, int flags) {
    }

    @Override
    public void keyReleased(int keyCode, int flags) {
    }

    @Override
    public void pointerDragged(int px, int py) {
        // Forwards the drag to each key in row order, so keys must be set before pointer events
        // arrive.
        for (int i = 0; i < keys.length; i++) {
            for (int j = 0; j < keys[i].length; j++) {
                keys[i][j].pointerDragged(px, py);
            }
        }
    }

    @Override
    public void pointerPressed(int px, int py) {
        for (int i = 0; i < keys.length; i++) {
            for (int j = 0; j < keys[i].length; j++) {
                keys[i][j].pointerPressed(px, py);
            }
        }
    }

    @Override
    public void pointerReleased(int px, int py) {
        for (int i = 0; i < keys.length; i++) {
            for (int j = 0; j < keys[i].length; j++) {
                keys[i][j].pointerReleased(px, py);
            }
        }
    }

    @Override
    public void paint(Canvas g) {
        for (int i = 0; i < keys.length; i++) {
            for (int j = 0; j < keys[i].length; j++) {
                keys[i][j].paint(g);
            }
        }
    }

    public Button[][] getKeys() {
        return keys;
    }

    /**
     * Keeps the caller's array itself, so later edits to it are not laid out until setKeys, setPos
     * or setDimension runs again.
     */
    public void setKeys(Button[][] keys) {
        this.keys = keys;
        calcKeysPos();

    }

    /**
     * Lays out rows top to bottom, keySpacingY apart, each row centred horizontally in this area.
     * Does nothing until keys are set, and needs every row non-empty, because a row's height comes
     * from its first key. Example: x=0, width=200, three 40-wide keys give a 120 row sum, so keys
     * start at 40, 80 and 120.
     */
    private void calcKeysPos() {
        if (keys == null) return;
        int totalHegth=0;
        for(int i = 0; i < keys.length; i++) {
            totalHegth+=keys[i][0].getHeight()+keySpacingY;
        }
        int tempY=0;
        // Subtracting one keySpacingY drops the gap counted after the last row: two 30-high rows
        // with spacing 10 sum to 80, leaving 70, so in an area at y=0 with height 100 the first
        // row starts at 15.
        tempY=y+height/2-(totalHegth-keySpacingY)/2;
        for(int i = 0; i < keys.length; i++) {
            int buttonSum = 0;
            for(int j = 0; j < keys[i].length; j++) {
                buttonSum+=(keys[i][j].getWidth());
            }

            // Integer halving rounds down on odd values: width 201 with a row sum of 120 gives
            // 100-60, so the row starts at 40.
            int tempX = x+width/2-buttonSum/2;
            for(int j = 0; j < keys[i].length; j++) {
                keys[i][j].setPos(tempX ,tempY);
                tempX += keys[i][j].getWidth() ;
            }
            tempY+=(keys[i][0].getHeight()) + keySpacingY;
        }
    }

    public int getKeySpacingX() {
        return keySpacingX;
    }

    public void setKeySpacingX(int keySpacingX) {
        this.keySpacingX = keySpacingX;
    }

    public int getKeySpacingY() {
        return keySpacingY;
    }

    public void setKeySpacingY(int keySpacingY) {
        this.keySpacingY = keySpacingY;
    }

    /**
     * Layout is re-run here so the keys move with the pad.
     */
    @Override
    public void setPos(int x, int y) {
        super.setPos(x, y);
        calcKeysPos();
    }

    @Override
    public void setDimension(int _width, int _height) {
        super.setDimension(_width, _height);
        calcKeysPos();
    }


}
