/*
 * Robolectric tests that drive the app's screens: the first-run terms screen and the two text
 * screens it opens, the info buttons of the main screen, and the paged tutorial.
 * MainActivity.appPreferences carries the first-run flag between screens. Each Robolectric
 * getNextStartedActivity call removes the intent it returns, so each click is followed by a read
 * of the intent it produced. Two tests change the default locale, and the per-test field and
 * @After hook put it back.
 */
package com.lorrivia.mobile.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * JUnit makes a new instance for each test, so this holds the default locale from before that
     * test's body changes it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // Without this, the English, Italian or German default set by the tutorial tests would
        // stay in place for whatever test runs next.
        Locale.setDefault(locale);
    }

    /**
     * Removes the next started intent from the shadow's queue and gives its target class name; if
     * nothing was started, Robolectric returns null and this fails with a NullPointerException.
     */
    private static String nextScreen(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void termsLeadToTheirTextsAndAcceptingClosesTheFirstRun() {
        // On a first run MainActivity starts enel_terms (see StartTest), and the terms screen is
        // built from that intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent termsIntent = shadowOf(main).getNextStartedActivity();
        enel_terms terms = Robolectric.buildActivity(enel_terms.class, termsIntent).setup().get();

        // Every click is read right after it, so each intent is paired with the click that
        // produced it.
        terms.termsButton.performClick();
        Intent conditions = shadowOf(terms).getNextStartedActivity();
        enel_terms_and_conditions conditionsScreen =
                Robolectric.buildActivity(enel_terms_and_conditions.class, conditions).setup().get();
        assertEquals("Termini e condizioni", conditionsScreen.titleView.getText().toString());
        assertFalse(conditionsScreen.bodyView.getText().toString().isEmpty());

        terms.privacyButton.performClick();
        Intent privacy = shadowOf(terms).getNextStartedActivity();
        enel_privacy_policy privacyScreen = Robolectric.buildActivity(enel_privacy_policy.class, privacy).setup().get();
        assertEquals("Informativa privacy", privacyScreen.titleView.getText().toString());
        assertFalse(privacyScreen.bodyView.getText().toString().isEmpty());

        // The accept button shows on the terms screen opened by the first run; accepting starts
        // MainActivity, hides the button and stores firstrun as false.
        assertEquals(View.VISIBLE, terms.acceptButton.getVisibility());
        terms.acceptButton.performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(terms));
        assertEquals(View.INVISIBLE, terms.acceptButton.getVisibility());
        assertFalse(MainActivity.appPreferences.getBoolean("firstrun", true));

        // Built without MainActivity's intent and after accepting, a new terms screen no longer
        // offers the accept button.
        enel_terms later = Robolectric.buildActivity(enel_terms.class).setup().get();
        assertEquals(View.INVISIBLE, later.acceptButton.getVisibility());
    }

    @Test
    public void infoButtonsOpenContactsFaqAndTutorial() {
        // With the terms accepted, MainActivity starts no screen of its own (see StartTest), so
        // the next intent read is the one from the click.
        AppTestSupport.acceptTerms();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.contractsButton.performClick();
        Intent contacts = shadowOf(main).getNextStartedActivity();
        assertEquals(activity_contacts.class.getName(), contacts.getComponent().getClassName());
        // Only checks that the contacts screen builds from that intent without failing.
        Robolectric.buildActivity(activity_contacts.class, contacts).setup();
        main.faqButton.performClick();
        Intent faq = shadowOf(main).getNextStartedActivity();
        // The FAQ button opens an external view intent for a web address, not an in-app screen.
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals("https://www.vendor.example", faq.getDataString());
        main.tutorialButton.performClick();
        assertEquals(enel_tutorial.class.getName(), nextScreen(main));
    }

    /**
     * Sends a down/up pair at y=300 with the same down time and the up event 100 ms later; 400 to
     * 200 is a 200 px move to the left.
     */
    private static void swipe(enel_tutorial tutorial, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        tutorial.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        tutorial.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    private static void layOut(enel_tutorial tutorial) {
        // Runs main-looper tasks due within 100 ms, so the list is laid out again and
        // getChildAt(0) returns the first row of the new page.
        shadowOf(tutorial.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void tutorialPagesByButtonsAndSwipe() {
        // The expected titles below are the English ones; the next test shows that other languages
        // change them.
        Locale.setDefault(Locale.ENGLISH);
        enel_tutorial tutorial = Robolectric.buildActivity(enel_tutorial.class).setup().get();
        assertEquals("1/4", tutorial.pageNumberView.getText().toString());
        assertEquals(View.INVISIBLE, tutorial.backButton.getVisibility());
        assertEquals(4, tutorial.listView.getAdapter().getCount());

        tutorial.nextButton.performClick();
        layOut(tutorial);
        assertEquals("2/4", tutorial.pageNumberView.getText().toString());
        assertEquals(View.VISIBLE, tutorial.backButton.getVisibility());
        View row = tutorial.listView.getChildAt(0);
        assertEquals("Self-Sufficiency", ((TextView) row.findViewById(R.id.itemTitle)).getText().toString());
        // The page-2 image is a plain colour drawable, whereas page 1 uses a resource drawable,
        // which is checked by the resource ID that the shadow records.
        assertEquals(0xff2cfef9, ((ColorDrawable) ((ImageView) row.findViewById(R.id.itemImage)).getDrawable()).getColor());
        tutorial.backButton.performClick();
        layOut(tutorial);
        assertEquals("1/4", tutorial.pageNumberView.getText().toString());
        row = tutorial.listView.getChildAt(0);
        assertEquals("Grid", ((TextView) row.findViewById(R.id.itemTitle)).getText().toString());
        assertEquals(R.drawable.rete, shadowOf(((ImageView) row.findViewById(R.id.itemImage)).getDrawable()).getCreatedFromResId());

        // Three left swipes move from page 1 to page 4; that last page has an empty list and hides
        // the next button.
        swipe(tutorial, 400, 200);
        swipe(tutorial, 400, 200);
        swipe(tutorial, 400, 200);
        layOut(tutorial);
        assertEquals("4/4", tutorial.pageNumberView.getText().toString());
        assertEquals(View.INVISIBLE, tutorial.nextButton.getVisibility());
        assertEquals(0, tutorial.listView.getAdapter().getCount());
        // A 100 px swipe to the right leaves the page at 4/4.
        swipe(tutorial, 200, 300);
        assertEquals("4/4", tutorial.pageNumberView.getText().toString());
    }

    @Test
    public void tutorialItemsFollowTheDeviceLanguage() {
        // Items are chosen from the default locale when the screen is created; German has no
        // titles of its own and falls back to the English ones.
        Locale.setDefault(Locale.ITALIAN);
        enel_tutorial italian = Robolectric.buildActivity(enel_tutorial.class).setup().get();
        assertEquals("Rete", italian.tutorialItems.get(0).getTitle());
        // Reads the item list, not the views, so no layout pass is needed before the check.
        italian.nextButton.performClick();
        assertEquals("Autosufficienza", italian.tutorialItems.get(0).getTitle());

        Locale.setDefault(Locale.GERMAN);
        enel_tutorial other = Robolectric.buildActivity(enel_tutorial.class).setup().get();
        assertEquals("Grid", other.tutorialItems.get(0).getTitle());
    }
}
