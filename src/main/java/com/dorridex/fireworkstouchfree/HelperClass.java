/*
 * Calls Main's invalidateOptionsMenu with the lint NewApi warning suppressed.
 */
package com.dorridex.fireworkstouchfree;

import android.annotation.SuppressLint;

public class HelperClass {

    @SuppressLint("NewApi")
    public static void invalidateOptionsMenu(Main m) {
        m.invalidateOptionsMenu();
    }

}
