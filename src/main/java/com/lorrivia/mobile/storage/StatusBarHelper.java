package com.lorrivia.mobile.storage;

import android.app.Activity;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * Colours the status bar where the platform allows it (Lollipop, API 21, and later).
 */
public final class StatusBarHelper {
    private StatusBarHelper() {
    }

    public static void applyStatusBarColor(Activity activity, int colorResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorResId));
        }
    }
}
