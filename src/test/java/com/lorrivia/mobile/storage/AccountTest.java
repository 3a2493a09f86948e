/*
 * Robolectric tests of login, email entry, logout and form posting, run against the MonitorServer
 * replacement that AppTestSupport starts and points "monitor.url" at. Each test drives the real
 * activities by setting their inputs and clicking, then calls await. await idles the main looper
 * until the NetworkClient answer has been delivered and the expected state holds. Results are
 * checked through the "login" preferences, view visibility, started intents, the last form the
 * server received, and log lines under the "OneSignal" tag.
 */
package com.lorrivia.mobile.storage;

import static com.lorrivia.mobile.storage.AppTestSupport.await;
import static com.lorrivia.mobile.storage.AppTestSupport.loginPreferences;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.auth.CredentialsForm;
import app.auth.LoginForm;
import app.auth.UsernameCodeForm;
import app.auth.UsernameEmailForm;
import app.auth.UsernameForm;
import app.auth.UsernameOnlyForm;
import contracts.Visitable;
import monitor.MonitorServer;
import network.NetworkClient;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private MonitorServer server;

    @Before
    public void setUp() throws Exception {
        // Must run before ApiEndpoints is first loaded, because its URLs read "monitor.url" only
        // once, in static initialisers. server() sets the property only on its first call.
        server = AppTestSupport.server();
        // Marks the first run as done in the app's own preference file before any test builds an
        // activity.
        AppTestSupport.acceptTerms();
    }

    /**
     * Builds MainActivity through setup, fills the credentials and clicks login. It returns at
     * once, before the server has answered, so callers must await whatever they check.
     */
    private MainActivity logIn(String username, String password) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.usernameInput.setText(username);
        activity.passwordInput.setText(password);
        activity.loginButton.performClick();
        return activity;
    }

    /**
     * Collects the messages logged under one tag by ShadowLog. The push tag calls are checked
     * through these log lines.
     */
    private static List<String> messages(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    @Test
    public void loginOfAUserWithAnEmailStoresItAndSendsThePushTags() throws Exception {
        MainActivity activity = logIn("mario", "sole2024");
        SharedPreferences login = loginPreferences();
        // Waits on the stored email, which can only appear after the server's answers have been
        // handled, before checking everything else.
        await(() -> login.getString("email", "nd").equals("mario.rossi@example.com"));

        assertEquals("mario", login.getString("username", null));
        assertEquals("sole2024", login.getString("password", null));
        assertTrue(activity.chartButton.isEnabled() && activity.infoButton.isEnabled());
        assertEquals(View.INVISIBLE, activity.loginView.getVisibility());
        assertEquals(View.INVISIBLE, activity.loginErrorLabel.getVisibility());
        assertEquals(0, activity.sectionIndex);
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().contains("sezione1"));
        // containsAll, so other OneSignal lines and their order do not affect the result.
        assertTrue(messages("OneSignal").containsAll(Arrays.asList("send tag id_impianto=101", "send tag username=mario")));
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndStoresNothing() throws Exception {
        MainActivity activity = logIn("mario", "luna");
        await(() -> activity.loginErrorLabel.getVisibility() == View.VISIBLE);

        // "nd" comes back only when the key is absent, which shows that the refused login stored
        // no username.
        assertEquals("nd", loginPreferences().getString("username", "nd"));
        assertEquals(View.VISIBLE, activity.loginView.getVisibility());
    }

    @Test
    public void aUserWithoutEmailIsAskedForOne() throws Exception {
        MainActivity activity = logIn("lucia", "batteria7");
        // peek leaves the intent in the queue, so the next line can still take it with
        // getNextStartedActivity.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(insertEmail.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("nd", loginPreferences().getString("email", "nd"));
    }

    @Test
    public void anInsertedEmailReachesTheServerAndLogsOut() throws Exception {
        // Stores the login that insertEmail reads the username from when its button is clicked.
        loginPreferences().edit().putString("username", "giulia").putString("password", "pannello3").commit();
        insertEmail screen = Robolectric.buildActivity(insertEmail.class).setup().get();
        screen.emailInput.setText("giulia@example.com");
        screen.confirmButton.performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Map<String, String> sent = new LinkedHashMap<>();
        sent.put("username", "giulia");
        sent.put("email", "giulia@example.com");
        // Map equality: the same keys and values are required, but order is not compared.
        assertEquals(sent, server.lastForm());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("ArrivoDaInsertEmail", false));
        assertTrue(screen.isFinishing());

        // MainActivity is built from the very intent insertEmail started, so the
        // "ArrivoDaInsertEmail" extra is present. The extra should log the user out: the username
        // is cleared and the login view is shown.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("nd", loginPreferences().getString("username", "nd"));
        assertEquals(View.VISIBLE, main.loginView.getVisibility());
    }

    @Test
    public void anEmptyEmailIsRefused() throws Exception {
        loginPreferences().edit().putString("username", "lucia").commit();
        insertEmail screen = Robolectric.buildActivity(insertEmail.class).setup().get();
        screen.confirmButton.performClick();
        await(() -> screen.emailErrorLabel.getVisibility() == View.VISIBLE);

        // Nothing was started, because the server refused the empty email and only the error label
        // appeared.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void logoutClearsTheLoginAndDeletesThePushTags() {
        // Stores a logged-in state with serial R16X, so the activity opens logged in without a
        // network login.
        AppTestSupport.storeLogin("R16X");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.logoutButton.performClick();

        SharedPreferences login = loginPreferences();
        assertEquals("nd", login.getString("username", "nd"));
        assertEquals("nd", login.getString("email", "nd"));
        assertNull(LoginPrefs.getSerialNumber(login));
        assertFalse(activity.chartButton.isEnabled());
        assertEquals(View.VISIBLE, activity.loginView.getVisibility());
        assertTrue(messages("OneSignal").containsAll(Arrays.asList("delete tag id_impianto", "delete tag username")));
    }

    @Test
    public void onlyARefusedCertificateIsAPinningError() throws Exception {
        NetworkClient client = new NetworkClient(RuntimeEnvironment.getApplication());
        String[] error = new String[1];
        // A wrong password gets an HTTP error text back from the local server, not an SSL
        // exception, so it must not count as a pinning error. The second assertion uses a
        // handshake failure text instead.
        new LoginForm(server.url() + "login.php", "mario", "luna").visit(client, answer -> { }, text -> error[0] = text);
        await(() -> error[0] != null);

        assertFalse(client.isPinningError(error[0]));
        assertTrue(client.isPinningError("javax.net.ssl.SSLHandshakeException: java.security.cert.CertPathValidatorException:"
                + " Trust anchor for certification path not found."));
    }

    @Test
    public void eachFormReachesTheServerWithItsValues() throws Exception {
        NetworkClient client = new NetworkClient(RuntimeEnvironment.getApplication());
        String endpoint = server.url() + "forms.php";
        Object[][] cases = {
                {new LoginForm(endpoint, "mario", "sole2024"), "{username=mario, password=sole2024}"},
                {new CredentialsForm(endpoint, "mario", "sole2024", "m@example.com"),
                        "{username=mario, password=sole2024, email=m@example.com}"},
                {new UsernameCodeForm(endpoint, "mario", "1234"), "{username=mario, codice=1234}"},
                {new UsernameEmailForm(endpoint, "mario", "m@example.com"), "{username=mario, email=m@example.com}"},
                {new UsernameForm(endpoint, "mario"), "{username=mario}"},
                {new UsernameOnlyForm(endpoint, "mario"), "{username=mario}"},
        };
        for (Object[] form : cases) {
            String[] answer = new String[1];
            ((Visitable) form[0]).visit(client, text -> answer[0] = text, text -> answer[0] = text);
            await(() -> answer[0] != null);
            // The form's simple class name labels a failing case. The comparison uses the string
            // form of the last form received.
            assertEquals(form[0].getClass().getSimpleName(), form[1], server.lastForm().toString());
        }
    }
}
