/*
 * Single-pointer touch routing: presses go straight to Main.pointerPressed, while moves and
 * releases run as tasks on the shared Timer. Every entry in Main.TOUCH_INDEXES is stored under
 * pointer id 0 with an "x,y" key, so a move counts as a drag only after a position is stored and
 * the pointer has moved more than five pixels from it.
 */
package com.dorridex.fireworkstouchfree;

import android.view.MotionEvent;
import android.view.View;

import com.dorridex.utils.Timer;
import com.dorridex.utils.TimerTask;

public class SingleTouchHandler implements View.OnTouchListener {

    private Main main;
    private static final int FIRST_DRAG_SENSITIVITY_X = 5;
    private static final int FIRST_DRAG_SENSITIVITY_Y = 5;

    public SingleTouchHandler(Main main) {
        this.main = main;
    }

    private void removeTouchId(final int touchIndex) {
        String firstKey = getFirstKey(touchIndex);
        if (firstKey != null) {
            synchronized (main.TOUCH_INDEXES) {
                main.TOUCH_INDEXES.remove(firstKey);
            }
        }
    }

    /**
     * Returns the position key held for the id, or null when none is stored.
     */
    private String getFirstKey(final Integer pointerId) {
        synchronized (main.TOUCH_INDEXES) {
            if (!main.TOUCH_INDEXES.contains(pointerId)) return null;
            for (String key : main.TOUCH_INDEXES.keySet()) {
                if (main.TOUCH_INDEXES.get(key) == pointerId)
                    return key;
            }
            return null;
        }
    }

    public boolean onTouch(View view, MotionEvent e) {
        // Only these three exact action values are handled; any other action, including an extra
        // pointer going down or up, returns false.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) e.getX();
            int y = (int) e.getY();
            main.pointerPressed(x, y);
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            final int fx = (int) e.getX();
            final int fy = (int) e.getY();
            Timer.sharedTimer().scheduleTask(new TimerTask(0) {
                public void run() {
                    // The first move only stores its position, and later moves compare against it.
                    // Example: with "10,10" stored, a move to (16,10) gives dx 6 > 5, so the key
                    // becomes "16,10" and a drag is reported.
                    String key = getFirstKey(0);
                    if (key != null) {
                        String[] position = key.split(",");
                        int lastTouchedX = Integer.parseInt(position[0]);
                        int lastTouchedY = Integer.parseInt(position[1]);

                        if (Math.abs(lastTouchedX - fx) > FIRST_DRAG_SENSITIVITY_X ||
                            Math.abs(lastTouchedY - fy) > FIRST_DRAG_SENSITIVITY_Y) {
                            removeTouchId(0);
                            synchronized (main.TOUCH_INDEXES) {
                                main.TOUCH_INDEXES.put("" + fx + "," + fy, 0);
                            }
                            main.pointerDragged(fx, fy);
                        }
                    }
                    else {
                        synchronized (main.TOUCH_INDEXES) {
                            main.TOUCH_INDEXES.put("" + fx + "," + fy, 0);
                        }
                    }
                }
            });
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            final int fx = (int) e.getX();
            final int fy = (int) e.getY();

            Timer.sharedTimer().scheduleTask(new TimerTask(0) {
                public void run() {
                    // The release position is stored before pointerReleased is called and removed
                    // after it, so no entry remains.
                    removeTouchId(0);
                    synchronized (main.TOUCH_INDEXES) {
                        main.TOUCH_INDEXES.put("" + fx + "," + fy, 0);
                    }
                    main.pointerReleased(fx, fy);

                    removeTouchId(0);
                }
            });

        } else {
            return false;
        }

        return true;
    }
}
