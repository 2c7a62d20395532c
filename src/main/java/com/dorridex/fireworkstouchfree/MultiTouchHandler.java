/*
 * Turns Android touch events into press, drag and release calls on Main, one pointer at a time.
 * Each call runs as a task on the shared Timer instead of inside the touch callback.
 * Main.TOUCH_INDEXES maps an "x,y" position string to the pointer id last seen there, and every
 * access to it is locked. A move counts as a drag only after the pointer has a stored position and
 * has moved more than five pixels from it. A release stores its position and then drops that
 * entry.
 */
package com.dorridex.fireworkstouchfree;

import android.view.MotionEvent;
import android.view.View;

import com.dorridex.utils.Timer;
import com.dorridex.utils.TimerTask;

public class MultiTouchHandler implements View.OnTouchListener {
    private Main main;
    /**
     * A move must change x or y by more than this many pixels from the stored position to be
     * reported as a drag.
     */
    private static final int FIRST_DRAG_SENSITIVITY_X = 5;
    private static final int FIRST_DRAG_SENSITIVITY_Y = 5;

    public MultiTouchHandler(Main main) {
        this.main = main;
    }

    /**
     * Drops the stored position for this pointer id, and does nothing when the id has none.
     */
    private void removeTouchId(final int touchIndex) {
        String firstKey = getFirstKey(touchIndex);
        if (firstKey != null) {
            synchronized (main.TOUCH_INDEXES) {
                main.TOUCH_INDEXES.remove(firstKey);
            }
        }
    }

    /**
     * Scans the keys for the one mapped to this pointer id, returning null early when no entry
     * holds the id; null means the pointer has no stored position yet.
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

    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                // The action index picks the pointer that went down, and an index out of range
                // falls back to the first pointer's coordinates. Nothing is stored here, so the
                // first later move only records the position.
                final int index = event.getActionIndex();
                final int x = (int) (index >= 0 && index < event.getPointerCount() ? event.getX(index) : event.getX());
                final int y = (int) (index >= 0 && index < event.getPointerCount() ? event.getY(index) : event.getY());

                Timer.sharedTimer().scheduleTask(new TimerTask(0) {
                    public void run() {
                        main.pointerPressed(x, y);
                    }
                });
                break;
            case MotionEvent.ACTION_MOVE:
                // Every pointer in a move event is checked, and its values are copied into finals
                // before scheduling so the task never reads the event.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    final int pointerId = event.getPointerId(i);

                    final int x1 = (int) event.getX(i);
                    final int y1 = (int) event.getY(i);

                    Timer.sharedTimer().scheduleTask(new TimerTask(0) {
                        public void run() {
                            String key = getFirstKey(pointerId);
                            if (key != null) {
                                String[] position = key.split(",");
                                int lastTouchedX = Integer.parseInt(position[0]);
                                int lastTouchedY = Integer.parseInt(position[1]);

                                // Example: with "100,200" stored, a move to (104,207) gives dx 4
                                // and dy 7; dy exceeds 5, so the key becomes "104,207" and a drag
                                // is reported. A move to (103,204) changes nothing.
                                if (Math.abs(lastTouchedX - x1) > FIRST_DRAG_SENSITIVITY_X ||
                                        Math.abs(lastTouchedY - y1) > FIRST_DRAG_SENSITIVITY_Y) {
                                    removeTouchId(pointerId);
                                    addToTouchIndexes(pointerId, x1, y1);
                                    main.pointerDragged(x1, y1);
                                }
                            }
                            else {
                                // First move of this pointer: its position is stored without
                                // reporting a drag.
                                addToTouchIndexes(pointerId, x1, y1);
                            }
                        }
                    });
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                final int index1 = event.getActionIndex();
                final int pointerId1 = event.getPointerId(index1);

                final int x2 = (int) (index1 >= 0 && index1 < event.getPointerCount() ? event.getX(index1) : event.getX());
                final int y2 = (int) (index1 >= 0 && index1 < event.getPointerCount() ? event.getY(index1) : event.getY());

                // The release position is stored before pointerReleased is called and removed
                // after it, so the pointer leaves no entry behind.
                Timer.sharedTimer().scheduleTask(new TimerTask(0) {
                    public void run() {
                        removeTouchId(pointerId1);
                        addToTouchIndexes(pointerId1, x2, y2);
                        main.pointerReleased(x2, y2);
                        removeTouchId(pointerId1);
                    }
                });

                break;
            default:
                // Returning false leaves other actions, such as cancel, unconsumed.
                return false;

        }

        return true;
    }

    /**
     * The key is the position as "x,y", so two pointers at the same spot share one key and the
     * later put wins.
     */
    private void addToTouchIndexes(final int index, final int x, final int y) {
        synchronized (main.TOUCH_INDEXES) {
            main.TOUCH_INDEXES.put("" + x + "," + y, index);
        }
    }
}
