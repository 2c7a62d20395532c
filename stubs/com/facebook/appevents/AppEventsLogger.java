package com.facebook.appevents;

import android.content.Context;

/**
 * Stand-in for Facebook's event logger; there is no Facebook service here, so it does nothing.
 */
public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void deactivateApp(Context context) {
    }
}
