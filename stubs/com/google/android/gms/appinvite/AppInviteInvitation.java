package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the app-invite builder: it builds a plain intent carrying the invitation's parts.
 */
public class AppInviteInvitation {
    private AppInviteInvitation() {
    }

    public static class IntentBuilder {
        private final Intent intent = new Intent("com.google.android.gms.appinvite.ACTION_APP_INVITE");

        public IntentBuilder(CharSequence title) {
            intent.putExtra("title", title);
        }

        public IntentBuilder setMessage(CharSequence message) {
            intent.putExtra("message", message);
            return this;
        }

        public IntentBuilder setCustomImage(Uri imageUri) {
            intent.putExtra("customImage", imageUri);
            return this;
        }

        public IntentBuilder setCallToActionText(CharSequence text) {
            intent.putExtra("callToActionText", text);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
