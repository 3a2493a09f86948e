/*
 * Robolectric tests of MainActivity's dashboard with a stored login, driven without a real page. A
 * custom WebView shadow records every evaluateJavascript callback, and feed answers one section's
 * script with JSON text, as WebView would. Each test starts the activity and waits until four
 * distinct scripts have callbacks. It then feeds sections or clicks buttons and checks texts,
 * tints, visibility, loaded URLs, the chart interval and MainActivity's static date fields.
 */
package com.lorrivia.mobile.storage;

import static com.lorrivia.mobile.storage.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DashboardTest.ShadowPollingWebView.class)
public class DashboardTest {
    /** Keeps every script's callback of a poll, where ShadowWebView keeps only the last. */
    @Implements(WebView.class)
    public static class ShadowPollingWebView extends ShadowWebView {
        /**
         * Keyed by script text, so a later poll of the same section replaces its callback, and the
         * map's size counts distinct scripts.
         */
        final Map<String, ValueCallback<String>> callbacks = new ConcurrentHashMap<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Calling super keeps ShadowWebView's own bookkeeping, such as the last evaluated
            // script, working as before.
            super.evaluateJavascript(script, callback);
            if (callback != null) callbacks.put(script, callback);
        }
    }

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Starts the server before MainActivity can load ApiEndpoints, whose URLs are fixed when
        // that class is first loaded.
        AppTestSupport.server();
        Calendar today = Calendar.getInstance();
        // The date fields are static and so outlive a single activity; each test starts from
        // today.
        MainActivity.currentYear = today.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based while the field is 1-based: December is 11 in Calendar and 12
        // here.
        MainActivity.currentMonth = today.get(Calendar.MONTH) + 1;
        MainActivity.currentDay = today.get(Calendar.DAY_OF_MONTH);
    }

    private MainActivity start(String serialNumber) throws Exception {
        AppTestSupport.storeLogin(serialNumber);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowPollingWebView webView = Shadow.extract(activity.webView);
        // Waits until four distinct scripts have registered callbacks, so that feed can find the
        // one for its section.
        await(() -> webView.callbacks.size() == 4);
        return activity;
    }

    /** Hands a section the text of its element as WebView does: a JSON string. */
    private void feed(String section, String text) {
        ShadowPollingWebView webView = Shadow.extract(activity.webView);
        // Looks up the exact script text the activity evaluates for #section, so the text must
        // match character for character. The value is wrapped in quotes with inner quotes escaped,
        // as WebView returns a JavaScript string: {"a":1} arrives as "{\"a\":1}". Backslashes in
        // the text are not escaped.
        webView.callbacks.get("(function() {return($('#" + section + "').text()); })();")
                .onReceiveValue("\"" + text.replace("\"", "\\\"") + "\"");
    }

    private static void assertTint(int color, ImageView image) {
        // Relies on PorterDuffColorFilter equality by colour and mode, so the tint must have been
        // set with SRC_ATOP.
        assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP), image.getColorFilter());
    }

    private static int colorOf(View view) {
        // The cast fails unless the separator's background is a ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void livePowerShowsValuesColoursAndDate() throws Exception {
        start("R16X");
        // One sample pairs a negative grid value, zero solar and a positive battery value, so a
        // single feed covers the red, grey and charging cases.
        feed("sezione5", "{\"pRete\":-350,\"pUtenze\":900,\"pSolare\":0,\"pBatteria\":1200,"
                + "\"data\":\"16/12/2026 21:30\",\"wifi\":0,\"gestore\":\"TIM\"}");

        assertEquals("-350 W", activity.gridValue.getText().toString());
        assertEquals("900 W", activity.consumptionValue.getText().toString());
        assertEquals("0 W", activity.solarValue.getText().toString());
        assertEquals("1200 W", activity.batteryValue.getText().toString());
        assertTint(activity.redColor, activity.gridImage);
        assertEquals(activity.redColor, colorOf(activity.gridSeparator));
        assertEquals(R.drawable.batteriacharge, shadowOf(activity.batteryImage.getDrawable()).getCreatedFromResId());
        assertTint(activity.chargingColor, activity.batteryImage);
        assertEquals(activity.chargingColor, colorOf(activity.batterySeparator));
        assertTint(activity.grayColor, activity.solarImage);
        assertEquals(activity.grayColor, colorOf(activity.solarSeparator));
        assertTint(activity.selectedColor, activity.houseImage);
        // The date and the time are split at the space onto two lines.
        assertEquals("16/12/2026\n21:30", activity.dateLabel2.getText().toString());
    }

    @Test
    public void totalsShowTwoDecimals() throws Exception {
        start("R16X");
        // The totals arrive as strings and are shown with two decimals, rounded: "3" gives 3.00,
        // "1.254" gives 1.25 and "80.456" gives 80.46. autoconsumataTot feeds
        // productionChartValue, and scTot is the only value shown as a percentage.
        feed("sezione6", "{\"solareTot\":\"12.5\",\"cedutaTot\":\"3\",\"acquistataTot\":\"1.254\",\"scTot\":\"80.456\","
                + "\"autoconsumataTot\":\"9.5\",\"consumoTot\":\"10.75\",\"data\":\"16/12/2026\"}");

        assertEquals("12.50 kWh", activity.solarChartValue.getText().toString());
        assertEquals("3.00 kWh", activity.soldChartValue.getText().toString());
        assertEquals("1.25 kWh", activity.purchaseChartValue.getText().toString());
        assertEquals("9.50 kWh", activity.productionChartValue.getText().toString());
        assertEquals("10.75 kWh", activity.consumptionChartValue.getText().toString());
        assertEquals("80.46 %", activity.selfConsumptionChartValue.getText().toString());
    }

    private static String plant(String serialNumber) {
        // Builds a sezione7 payload in which only the serial changes between calls.
        return "{\"serialNumber\":\"" + serialNumber + "\",\"kwp\":\"6\",\"via\":\"Via Roma 3\",\"nomeUtente\":\"Rossi\","
                + "\"comune\":\"Torino\",\"dataAttivazione\":\"01/02/2024\",\"stati\":\"In funzione\"}";
    }

    @Test
    public void theSerialChoosesTheLayoutOnceItIsKnown() throws Exception {
        // With no stored serial, the synoptic view stays hidden until sezione7 delivers one.
        start(null);
        assertEquals(View.INVISIBLE, activity.sinotticoView.getVisibility());

        feed("sezione7", plant("J0042"));
        // "J0042" is shown as "0042", without its leading J. A J serial switches to the J-Panel
        // layout: the left synoptic column and the centre chart column are hidden, and the solar
        // chart container is shown.
        assertEquals("0042", activity.serialNumberValue.getText().toString());
        assertEquals("Via Roma 3", activity.addressValue.getText().toString());
        assertEquals("In funzione", activity.statusValue.getText().toString());
        assertEquals(View.VISIBLE, activity.sinotticoView.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout_sinotticoJPanel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout_sinotticoColumnLeft).getVisibility());
        activity.chartButton.performClick();
        assertEquals(View.VISIBLE, activity.chartView.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout_solarChartContainer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout_chartColumnCenter).getVisibility());

        // A later, different serial lays the sections out again: R16X brings back the left and
        // centre columns and hides the J-Panel ones.
        feed("sezione7", plant("R16X"));
        assertEquals("R16X", activity.serialNumberValue.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout_chartColumnCenter).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout_solarChartContainer).getVisibility());
        activity.sinotticoButton.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout_sinotticoColumnLeft).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout_sinotticoJPanel).getVisibility());
    }

    @Test
    public void weatherShowsFiveForecasts() throws Exception {
        start("R16X");
        feed("sezione8", "[{\"icon\":\"01d\",\"description\":\"sereno\"},{\"icon\":\"02n\",\"description\":\"poco nuvoloso\"},"
                + "{\"icon\":\"10d\",\"description\":\"pioggia\"},{\"icon\":\"13n\",\"description\":\"neve\"},"
                + "{\"icon\":\"50d\",\"description\":\"nebbia\"}]");

        // Each icon code is shown as the string resource named ow plus that code, and each label
        // as the description.
        assertEquals(activity.getString(R.string.ow01d), activity.forecast1Icon.getText().toString());
        assertEquals("sereno", activity.forecast1Label.getText().toString());
        assertEquals(activity.getString(R.string.ow02n), activity.forecast2Icon.getText().toString());
        assertEquals(activity.getString(R.string.ow10d), activity.forecast3Icon.getText().toString());
        assertEquals(activity.getString(R.string.ow13n), activity.forecast4Icon.getText().toString());
        assertEquals(activity.getString(R.string.ow50d), activity.forecast5Icon.getText().toString());
        assertEquals("nebbia", activity.forecast5Label.getText().toString());
    }

    @Test
    public void eachSectionButtonShowsItsViewAndWebSection() throws Exception {
        start("R16X");
        // Each row holds a button, the view it must show, and the web section its URL must
        // contain. Chart and info both load sezione4, and progress shows chartView with sezione3.
        Object[][] sections = {
                {activity.progressButton, activity.chartView, "sezione3"},
                {activity.clockButton, activity.clockView, "sezione2"},
                {activity.chartButton, activity.chartView, "sezione4"},
                {activity.infoButton, activity.infoView, "sezione4"},
                {activity.sinotticoButton, activity.sinotticoView, "sezione1"},
        };
        for (Object[] section : sections) {
            ImageView button = (ImageView) section[0];
            button.performClick();
            assertEquals(View.VISIBLE, ((View) section[1]).getVisibility());
            assertTint(activity.selectedColor, button);
            assertTrue(shadowOf(activity.webView).getLastLoadedUrl().contains((String) section[2]));
        }
        // After the loop, sinottico is selected last, so the info button's tint has gone back to
        // white and the info view is hidden again.
        assertTint(activity.whiteColor, activity.infoButton);
        assertEquals(View.INVISIBLE, activity.infoView.getVisibility());
    }

    @Test
    public void periodButtonsDaysAndDatePicker() throws Exception {
        start("R16X");
        activity.chartButton.performClick();
        activity.monthButton.performClick();
        assertEquals("m", activity.interval);
        activity.yearButton.performClick();
        assertEquals("y", activity.interval);
        activity.dayButton.performClick();
        assertEquals("d", activity.interval);
        // On today's day view the next button is hidden, so no future day can be reached.
        assertEquals(View.INVISIBLE, activity.nextButton.getVisibility());

        // Yesterday is computed with Calendar so that month boundaries are handled. Only the day
        // of the month is compared.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        activity.prevButton.performClick();
        assertEquals(day.get(Calendar.DAY_OF_MONTH), MainActivity.currentDay);
        assertEquals(View.VISIBLE, activity.nextButton.getVisibility());
        activity.nextButton.performClick();
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), MainActivity.currentDay);
        assertEquals(View.INVISIBLE, activity.nextButton.getVisibility());

        activity.calendarButton.performClick();
        // Idling lets the fragment transaction commit, so the picker can be found by its tag.
        shadowOf(activity.getMainLooper()).idle();
        MainActivity.DatePickerFragment picker =
                (MainActivity.DatePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker");
        assertNotNull(picker);
        // A date a year ahead is refused, and the year stays the current one.
        picker.onDateSet(null, MainActivity.currentYear + 1, 0, 1);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), MainActivity.currentYear);
        // Month index 1 (February) becomes currentMonth 2. 29 February 2024 is a valid leap day,
        // and because it is in the past the next button shows.
        picker.onDateSet(null, 2024, 1, 29);
        assertEquals(2024, MainActivity.currentYear);
        assertEquals(2, MainActivity.currentMonth);
        assertEquals(29, MainActivity.currentDay);
        assertEquals(View.VISIBLE, activity.nextButton.getVisibility());
    }

    @Test
    public void bandsToggleDimsTheClockLabels() throws Exception {
        start("R16X");
        activity.clockButton.performClick();
        assertEquals(View.VISIBLE, activity.bandsButton.getVisibility());

        // The first click dims the clock labels and icons to alpha 0.2, and the second click
        // restores 1.
        activity.bandsButton.performClick();
        assertEquals(0.2f, activity.solarClockLabel.getAlpha(), 0.001f);
        assertEquals(0.2f, activity.consumptionClockIcon.getAlpha(), 0.001f);
        activity.bandsButton.performClick();
        assertEquals(1f, activity.solarClockLabel.getAlpha(), 0.001f);
    }

    @Test
    public void aTouchEndsEnergySavingAndPollsAgain() throws Exception {
        start("R16X");
        // Forces the energy-saving state, then calls onUserInteraction directly, as the activity
        // would on a touch.
        activity.energySavingView.setVisibility(View.VISIBLE);
        activity.progressIndicator.setVisibility(View.INVISIBLE);

        activity.onUserInteraction();

        assertEquals(View.INVISIBLE, activity.energySavingView.getVisibility());
        assertEquals(View.VISIBLE, activity.progressIndicator.getVisibility());
    }

    /**
     * A proxy WebResourceRequest: isForMainFrame returns the flag, and every other method, such as
     * getUrl, returns a fixed Uri.
     */
    private static WebResourceRequest request(boolean forMainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("isForMainFrame") ? forMainFrame : Uri.parse("https://x/a.png"));
    }

    @Test
    public void onlyAFailedPageIsBlankedAndItIsPostedAgainAtThePollingRate() throws Exception {
        start("R16X");
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // A host-lookup failure, the kind WebView reports when a name does not resolve.
        WebResourceError error = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        activity.progressIndicator.setVisibility(View.INVISIBLE);

        // An error on a sub-resource must not blank the page.
        client.onReceivedError(activity.webView, request(false), error);
        assertNotEquals("about:blank", shadowOf(activity.webView).getLastLoadedUrl());
        // An error on the main frame loads about:blank in its place.
        client.onReceivedError(activity.webView, request(true), error);
        assertEquals("about:blank", shadowOf(activity.webView).getLastLoadedUrl());
        // The reload is delayed. Idling without advancing the clock runs nothing, while idleFor
        // five seconds reaches it and the progress indicator shows again.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, activity.progressIndicator.getVisibility());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, activity.progressIndicator.getVisibility());
    }
}
