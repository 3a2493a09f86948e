/*
 * Walks the app's screens under Robolectric, starting from the launcher intent. Each screen is
 * built with the intent that opened it, its visible text is printed, and the intent it started
 * during setup becomes the next screen. The walk ends when a screen starts no activity before its
 * setup completes.
 */
package com.lorrivia.mobile.storage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (start.sh), not a test: runs the app from the launcher activity that the manifest
 * declares, under Robolectric, and prints what each screen it opens shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
        System.out.println("Monitor server: " + System.getProperty("monitor.url", "(not set)"));
        while (intent != null) {
            // Loads the class named in the component. asSubclass throws ClassCastException if that
            // class is not an Activity.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("== " + screen.getSimpleName());
            print(activity.getWindow().getDecorView());
            // Only activities started during setup are followed. A screen that waits for a click
            // or a network answer ends the walk.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void print(View view) {
        // isShown is false when the view or any of its ancestors is not visible, so hidden
        // subtrees are skipped whole.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty TextView prints its hint instead. Buttons and EditTexts are TextViews, so
            // they print too, and nothing below a TextView is visited.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) System.out.println("  " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
