package com.dorridex.fireworkstouchfree;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

/**
 * Both callbacks are empty, so opening a notification runs no app-specific code here.
 */
public class MyNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
	
    // This fires when a notification is opened by tapping on it.
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
	}
    
    public void notificationOpened(String message, JSONObject data, boolean isActive) {
    	
    }
}
