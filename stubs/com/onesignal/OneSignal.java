package com.onesignal;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the push service's SDK, which no registry serves here. It sends nothing: it logs what
 * it would send, with the members named as the app calls them.
 */
public final class OneSignal {
    private static final String TAG = "OneSignal";

    public enum OSInFocusDisplayOption { Notification }

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /** Sends the tag key=value. */
    public static void a(String key, String value) {
        Log.i(TAG, "send tag " + key + "=" + value);
    }

    /** Deletes the tag key. */
    public static void d(String key) {
        Log.i(TAG, "delete tag " + key);
    }

    public static final class Builder {
        private final Context context;
        private OSInFocusDisplayOption displayOption;
        private boolean a;

        Builder(Context context) {
            this.context = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public Builder a(boolean value) {
            a = value;
            return this;
        }

        public void init() {
            Log.i(TAG, "init for " + context.getPackageName() + ", in focus: " + displayOption + ", a: " + a);
        }
    }
}
