package com.onesignal;

/**
 * Stand-in for OneSignal's notification open result; no notification arrives here.
 */
public class OSNotificationOpenResult {
}
