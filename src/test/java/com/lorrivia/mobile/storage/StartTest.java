/*
 * Robolectric tests of how MainActivity starts and of SquareWebView's measuring. On a first run
 * the app moves on to the terms screen, colours the status bar and starts its service SDKs. Once
 * the terms are accepted and no one is logged in, it stays put and shows the login view.
 */
package com.lorrivia.mobile.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstRunOpensTheTermsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(enel_terms.class.getName(), next.getComponent().getClassName());
        assertEquals(0xff461e7d, activity.getWindow().getStatusBarColor());
        // The OneSignal, Fabric and app-indexing classes used here only log what they would do, so
        // each check finds a startup call by its log tag and the first message under it.
        assertTrue(ShadowLog.getLogsForTag("OneSignal").get(0).msg.startsWith("init"));
        assertTrue(ShadowLog.getLogsForTag("Fabric").get(0).msg.contains("Crashlytics"));
        assertTrue(ShadowLog.getLogsForTag("AppIndex").get(0).msg.startsWith("start"));
    }

    @Test
    public void withTermsAcceptedAndNoLoginTheLoginViewShows() {
        AppTestSupport.acceptTerms();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // A null intent means no screen was started, so there was no redirect to the terms screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, activity.loginView.getVisibility());
        assertEquals(View.INVISIBLE, activity.periodView.getVisibility());
    }

    @Test
    public void squareWebViewTakesItsWidthAsHeight() {
        SquareWebView webView = new SquareWebView(RuntimeEnvironment.getApplication());
        // Width is exactly 320 and height exactly 100; the view ignores the height spec and
        // measures 320 by 320.
        webView.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));

        assertEquals(320, webView.getMeasuredHeight());
    }
}
