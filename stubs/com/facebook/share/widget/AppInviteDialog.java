package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.AppInviteContent;

/**
 * Stand-in for Facebook's app invite dialog. There is no Facebook app here: it can always show,
 * and showing only logs the invite's app link.
 */
public class AppInviteDialog {
    private AppInviteDialog() {
    }

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        Log.i("AppInviteDialog", "app invite: " + content.getApplinkUrl());
    }
}
