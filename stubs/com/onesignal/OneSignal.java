package com.onesignal;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

/**
 * Stand-in for the OneSignal push SDK. There is no push server here: init keeps the handler and
 * sendTag keeps the tag.
 */
public class OneSignal {
    private static NotificationOpenedHandler handler;
    private static final Hashtable<String, String> tags = new Hashtable<String, String>();

    private OneSignal() {
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static void init(Context context, String googleProjectNumber, String appId,
                            NotificationOpenedHandler notificationOpenedHandler) {
        handler = notificationOpenedHandler;
        Log.i("OneSignal", "init " + appId);
    }

    public static void sendTag(String key, String value) {
        tags.put(key, value);
        Log.i("OneSignal", "tag " + key + "=" + value);
    }
}
