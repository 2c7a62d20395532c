package com.dorridex.fireworkstouchfree;

import com.dorridex.utils.UserInputListener;
import com.dorridex.utils.graphics.PaintableArea;
import com.dorridex.utils.ui.controls.Dimensionable;

/**
 * A paintable screen that takes user input and is opened and closed with
 * <code>show</code> and <code>close</code>.
 */
public abstract class ActivityScreen extends Dimensionable implements PaintableArea, UserInputListener {

    /**
     * Show the screen.
     */
    public abstract void show();

    /**
     * Close the screen.
     */
    public abstract void close();

}
