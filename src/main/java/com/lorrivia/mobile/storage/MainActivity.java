/*
 * Drives a single-screen energy monitor. A native dashboard of sections (sinottico, progress,
 * clock, chart, info) sits over a WebView, and that WebView loads a server page by POSTing the
 * saved credentials and the selected date and interval. startDataPolling posts that request and
 * then, every 5 seconds on the UI thread, reads JSON text out of the page's #sezione5 to #sezione8
 * elements and copies the values into native labels, icons and colours. The navigation buttons set
 * sectionIndex, swap the visible native view and call the page's Index functions to show the
 * matching web section, while updateSection switches between the standard and J-Panel layouts once
 * a serial number is stored. Login and logout write credentials to the "login" preferences, where
 * the value nd marks a signed-out user, and an inactivity timer plus the lifecycle callbacks stop,
 * slow or restart the polling.
 */
package com.lorrivia.mobile.storage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

import app.auth.LoginForm;
import app.auth.UsernameOnlyForm;
import network.ApiEndpoints;
import network.NetworkClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends FragmentActivity so that getSupportFragmentManager is available when
 * showDatePickerDialog shows DatePickerFragment.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Hosts the server page, which is both the visible chart surface and the data source that the
     * poll timer reads through evaluateJavascript.
     */
    WebView webView;
    /**
     * The five section buttons are toggled together by disableButtons and enableButtons around
     * logout and login, and resetIconColors tints all of them white before the active one is
     * tinted selectedColor.
     */
    ImageButton sinotticoButton;
    ImageButton progressButton;
    ImageButton clockButton;
    ImageButton chartButton;
    ImageButton infoButton;

    /**
     * These sinottico icons start gray in onCreate and are recoloured on each poll tick according
     * to the sign of the matching power value.
     */
    ImageView houseImage;
    ImageView gridImage;
    ImageView solarImage;
    ImageView batteryImage;

    /**
     * The clock legend icons and labels are dimmed to alpha 0.2 while the bands overlay is on, and
     * restored to 1 when it is off.
     */
    ImageView solarClockIcon;
    ImageView saleClockIcon;
    ImageView productionClockIcon;
    ImageView consumptionClockIcon;

    /**
     * updatePeriodButtons recomputes the visibility of prevButton, nextButton and bandsButton
     * after every section, interval or date change.
     */
    Button prevButton;
    Button nextButton;
    Button bandsButton;
    Button dayButton;
    Button monthButton;
    Button yearButton;
    Button calendarButton;
    Button termsButton;
    Button contractsButton;
    Button faqButton;
    Button tutorialButton;
    Button topSeparatorButton;
    Button spacerButton;

    Button loginButton;
    Button logoutButton;

    /**
     * These are read only when login is pressed, and their text becomes savedUsername and
     * savedPassword once the server accepts it.
     */
    EditText usernameInput;
    EditText passwordInput;

    /**
     * Both are loaded once from assets in onCreate and applied to the labels; the icon font for
     * the calendar, arrow and bands buttons is loaded separately there.
     */
    Typeface regularTypeface;
    Typeface boldTypeface;

    /**
     * dateLabel shows the period date above chart and clock, and dateLabel2 shows the sinottico
     * timestamp split over two lines.
     */
    TextView dateLabel;
    TextView dateLabel2;
    TextView gridValue;
    TextView consumptionValue;
    TextView solarValue;
    TextView batteryValue;

    TextView gridLabel;
    TextView consumptionLabel;
    TextView solarLabel;
    TextView batteryLabel;

    TextView loginErrorLabel;

    /**
     * These are filled in slot order from the first five entries of the sezione8 forecast array.
     */
    TextView forecast1Icon;
    TextView forecast5Icon;
    TextView forecast4Icon;
    TextView forecast3Icon;
    TextView forecast2Icon;
    TextView forecast1Label;
    TextView forecast5Label;
    TextView forecast4Label;
    TextView forecast3Label;
    TextView forecast2Label;

    /**
     * progressIndicator is made visible when startDataPolling posts a request and is hidden again
     * in onPageFinished.
     */
    View progressIndicator;
    View chartView;
    View sinotticoView;
    View loginView;
    View clockView;
    View periodView;
    View infoView;
    View batterySeparator;
    View consumptionSeparator;
    View gridSeparator;
    View solarSeparator;

    TextView solarChartValue;
    TextView soldChartValue;
    TextView productionChartValue;
    TextView purchaseChartValue;
    TextView consumptionChartValue;
    TextView selfConsumptionChartValue;

    TextView solarChartLabel;
    TextView soldChartLabel;
    TextView productionChartLabel;
    TextView purchaseChartLabel;
    TextView consumptionChartLabel;
    TextView selfConsumptionChartLabel;

    TextView serialNumberValue;
    TextView addressValue;
    TextView cityValue;
    TextView kwpValue;
    TextView activationDateValue;
    TextView userNameValue;
    TextView statusValue;
    TextView solarClockLabel;
    TextView saleClockLabel;
    TextView productionClockLabel;
    TextView consumptionClockLabel;

    TextView serialNumberLabel;
    TextView addressLabel;
    TextView cityLabel;
    TextView kwpLabel;
    TextView activationDateLabel;

    /**
     * Shown by the inactivity timer when the page is blanked, and hidden again by the next user
     * interaction, which also restarts polling.
     */
    View energySavingView;

    // J-Panel dashboard (Solar only)
    private ImageView jPanelSolarImage;
    /**
     * Most later uses null-check these J-Panel views before touching them, so the sinottico and
     * chart updates still run when a view is not found.
     */
    private TextView jPanelSolarLabel;
    private View jPanelSolarSeparator;
    private TextView jPanelSolarValue;
    private TextView jPanelSolarChartLabel;
    private TextView jPanelSolarChartValue;


    /**
     * Holds username, password and email under those keys, and the logout handler also resets
     * serial_number and ui_updated_after_serial_number here; LoginPrefs receives this object for
     * the serial-related reads and writes.
     */
    SharedPreferences loginPreferences;
    /**
     * Static, and only the firstrun flag is read from it, in onResume.
     */
    static SharedPreferences appPreferences;
    /**
     * Captured once when the class loads, so it seeds the initial date only; updatePeriodButtons
     * builds a fresh Calendar to compare against the real current day.
     */
    static final Calendar today = Calendar.getInstance();

    JSONObject userData;

    /**
     * The string nd is the signed-out sentinel. While savedUsername equals it, onCreate shows the
     * login form and startDataPolling posts nothing.
     */
    String savedUsername="nd";
    String savedPassword="nd";

    /**
     * Created in onCreate before any listener can fire, and used by the login and
     * device-registration forms and to classify login errors.
     */
    private NetworkClient networkClient;

    // Time period
    static int currentYear = today.get(Calendar.YEAR);
    /**
     * The month is stored one-based (Calendar.MONTH plus 1), and every Calendar.set call subtracts
     * 1 again. The fields are static so that the static DatePickerFragment can read and write
     * them, and they persist across activity instances in the process.
     */
    static int currentMonth = today.get(Calendar.MONTH)+1;
    static int currentDay = today.get(Calendar.DAY_OF_MONTH);
    /**
     * bandsVisible is a 0/1 toggle for the clock bands overlay. wifiState and operator are
     * overwritten from each sezione5 payload and decide whether inactivity blanks the page or only
     * slows it.
     */
    int bandsVisible = 0;
    int wifiState = 0;
    String operator = "";

    // Colors
    int grayColor = 0xff9eacb4;
    /**
     * Colours are ARGB ints with full alpha, used for icon tints, separator backgrounds and text.
     */
    int redColor = 0xffff006c;
    int selectedColor = 0xff2afd95;
    int chargingColor = 0xfffef367;
    int whiteColor = 0xffffffff;
    int primaryColor = 0xff461e7d;


    /**
     * The period sent as intervallo is d, m or y, as set by the day, month and year buttons; the
     * prev and next arrows only appear for d.
     */
    String interval = "d";
    /**
     * Built at the end of onCreate, then connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient apiClient;
    /**
     * Looks up a string resource named ow followed by the icon code, so an icon value abc reads
     * R.string.owabc. The code must match an existing string resource for getString to return
     * text.
     */
    public String getWeatherIcon(String icon){
        int resourceId = getResources().getIdentifier("ow"+icon,"string",getPackageName());
        return getString(resourceId);
    }
    /**
     * Posts the username to the given endpoint and hands the reply to saveUserData. JSON failures
     * are printed and network errors are only logged, so the screen does not change on failure. It
     * is called after login and in onResume while no email is cached.
     */
    private void registerDevice(String endpoint, String username) {
        UsernameOnlyForm form = new UsernameOnlyForm(endpoint, username);

        form.visit(networkClient, response -> {
            try {
                saveUserData(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error ->  {
            Log.v("Networking", "error: " + error);
        });
    }

    /**
     * Requires the email, username and id_impianto keys, because JSONObject.get throws
     * JSONException for a missing key. A JSON null email becomes the text null, which opens the
     * email entry activity. Otherwise the email is committed, so later logins and resumes skip
     * registration, and the id and username go to OneSignal.a under fixed keys that logout later
     * passes to OneSignal.d.
     */
    private void saveUserData(String data) throws JSONException {
        userData = new JSONObject(data);
        String email = userData.get("email").toString();
        String username = userData.get("username").toString();
        String impianto = userData.get("id_impianto").toString();
        if (email.equals("null")) {
            startActivity(new Intent(this, insertEmail.class));
        } else {
            SharedPreferences.Editor editor = loginPreferences.edit();

            editor.putString("email", email);
            editor.commit();
            OneSignal.a("id_impianto", impianto);
            OneSignal.a("username", username);
        }
    }
    // WebApp Loading URL
    String requestBody;
    /**
     * Target of the form POST in startDataPolling; the page it returns supplies the sezione
     * elements and the Index script object that the injected JavaScript calls.
     */
    String dataUrl = "https://www.monitor.example/monitorTC/indexWA.php";

    // Timer to poll the webapp
    Timer pollTimer = new Timer();
    /**
     * A java.util.Timer cannot schedule tasks again once cancelled, so startDataPolling and
     * scheduleInactivityCheck each cancel the old timer and create a new instance. onPause cancels
     * both.
     */
    Timer inactivityTimer = new Timer();


    // Data Sections :
    // 0- sinottico
    // 1- progress
    // 2- clock
    // 3- chart
    // 4- info

    int sectionIndex = 0;

    /**
     * Does nothing until onCreate has set loginPreferences. With a stored serial it shows the view
     * and runs jPanelAction when LoginPrefs.isJPanelSerial accepts the serial, or otherAction when
     * it does not, then marks the UI as updated so the sezione7 poll stops calling updateSection.
     * Without a serial the view is made INVISIBLE and the flag stays unset, so later sezione7
     * ticks try again.
     */
    private void updateVisibility(View view, com.lorrivia.mobile.storage.callback.Action jPanelAction, com.lorrivia.mobile.storage.callback.Action otherAction) {
        if (loginPreferences == null) return;

        String serialNumber = LoginPrefs.getSerialNumber(loginPreferences);
        if (!TextUtils.isEmpty(serialNumber)) {
            view.setVisibility(View.VISIBLE);
            if (LoginPrefs.isJPanelSerial(serialNumber)) {
                jPanelAction.run();
            } else {
                otherAction.run();
            }
            LoginPrefs.setUiUpdatedAfterSerial(loginPreferences, true);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Maps sectionIndex to the view whose layout depends on the serial: 0 uses sinotticoView,
     * while 1 and 3 share chartView, with the J-Panel action showing the solar card. Every other
     * index returns without changing anything or setting the flag.
     */
    private void updateSection() {
        switch (sectionIndex) {
            case 0:
                updateVisibility(sinotticoView, this::showSinotticoJPanelSection, this::showSinotticoSection);
                break;
            case 1:
            case 3:
                updateVisibility(chartView, this::showSolarChartSection, this::showChartSection);
                break;
            default:
                // case 2 (clock) and any undefined index: leave state unchanged
                break;
        }
    }

    /**
     * Mostra le colonne del Grafico e nasconde il container della card Solare.
     */
    private void showChartSection() {
        // The three columns are looked up inside chartView, while the solar container is looked up
        // across the whole activity layout and skipped when it is not found.
        if (chartView != null) {
            LinearLayout leftColumn = chartView.findViewById(R.id.linearLayout_chartColumnLeft);
            LinearLayout centerColumn = chartView.findViewById(R.id.linearLayout_chartColumnCenter);
            LinearLayout rightColumn = chartView.findViewById(R.id.linearLayout_chartColumnRight);
            leftColumn.setVisibility(View.VISIBLE);
            centerColumn.setVisibility(View.VISIBLE);
            rightColumn.setVisibility(View.VISIBLE);
        }
        LinearLayout solarChartContainer = findViewById(R.id.linearLayout_solarChartContainer);
        if (solarChartContainer != null) solarChartContainer.setVisibility(View.GONE);
    }

    /**
     * Mostra nuovamente entrambe le colonne del Sinottico e
     * nasconde il container del layout J-Panel.
     */
    private void showSinotticoSection() {
        // Each view is looked up across the activity and skipped if it is absent, which makes this
        // the exact inverse of showSinotticoJPanelSection.
        LinearLayout leftColumn = findViewById(R.id.linearLayout_sinotticoColumnLeft);
        LinearLayout rightColumn = findViewById(R.id.linearLayout_sinotticoColumnRight);
        LinearLayout container = findViewById(R.id.linearLayout_sinotticoJPanel);

        if (leftColumn != null) leftColumn.setVisibility(View.VISIBLE);
        if (rightColumn != null) rightColumn.setVisibility(View.VISIBLE);
        if (container != null) container.setVisibility(View.GONE);
    }

    /**
     * Mostra la card Solare nel Grafico e nasconde le colonne del Grafico.
     */
    private void showSolarChartSection() {
        // Mirror of showChartSection. The columns become GONE instead of INVISIBLE, so they take
        // no space while the solar card is shown.
        if (chartView != null) {
            LinearLayout left = chartView.findViewById(R.id.linearLayout_chartColumnLeft);
            LinearLayout center = chartView.findViewById(R.id.linearLayout_chartColumnCenter);
            LinearLayout right = chartView.findViewById(R.id.linearLayout_chartColumnRight);
            left.setVisibility(View.GONE);
            center.setVisibility(View.GONE);
            right.setVisibility(View.GONE);
        }
        LinearLayout solarChartContainer = findViewById(R.id.linearLayout_solarChartContainer);
        if (solarChartContainer != null) solarChartContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Mostra la card Solare nel Sinottico e nasconde le colonne del Sinottico.
     */
    private void showSinotticoJPanelSection() {
        // Setting the columns to GONE lets the J-Panel container use the space the two columns
        // would otherwise hold.
        LinearLayout leftColumn = findViewById(R.id.linearLayout_sinotticoColumnLeft);
        LinearLayout rightColumn = findViewById(R.id.linearLayout_sinotticoColumnRight);
        LinearLayout container = findViewById(R.id.linearLayout_sinotticoJPanel);

        if (leftColumn != null) leftColumn.setVisibility(View.GONE);
        if (rightColumn != null) rightColumn.setVisibility(View.GONE);
        if (container != null) container.setVisibility(View.VISIBLE);
    }

    /**
     * Called from the login success callback to undo the disableButtons call made on logout.
     */
    public void enableButtons() {

        sinotticoButton.setEnabled(true);
        progressButton.setEnabled(true);
        clockButton.setEnabled(true);
        chartButton.setEnabled(true);
        infoButton.setEnabled(true);

    }
    /**
     * Day navigation exists only on chart or clock in day mode. There, prev is always shown and
     * next is hidden when the selected date equals today, so the arrow cannot step past today. Any
     * other view or interval hides both arrows.
     */
    public void updatePeriodButtons(){
        if( (chartView.getVisibility() == View.VISIBLE || clockView.getVisibility() == View.VISIBLE) && interval.equals("d")) {
            // The month gets plus 1 because Calendar.MONTH is zero-based while currentMonth is
            // one-based: for March, Calendar gives 2 and currentMonth holds 3. A fresh Calendar
            // keeps a screen left open past midnight comparing against the real day.
            Calendar now = Calendar.getInstance();
            if ((now.get(Calendar.YEAR) == currentYear) && ((now.get(Calendar.MONTH) + 1) == currentMonth) && (now.get(Calendar.DAY_OF_MONTH) == (currentDay))) {
                nextButton.setVisibility(View.INVISIBLE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
            }
            prevButton.setVisibility(View.VISIBLE);

        } else {
            nextButton.setVisibility(View.INVISIBLE);
            prevButton.setVisibility(View.INVISIBLE);

        }
        // The bands toggle depends only on the clock view being visible, whatever the interval.
        if(clockView.getVisibility() == View.VISIBLE) {
            bandsButton.setVisibility(View.VISIBLE);

        } else {
            bandsButton.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * Each section handler calls this and then tints its own button, so only the active section's
     * icon shows selectedColor.
     */
    public void resetIconColors() {
        sinotticoButton.setColorFilter(whiteColor);
        progressButton.setColorFilter(whiteColor);
        clockButton.setColorFilter(whiteColor);
        chartButton.setColorFilter(whiteColor);
        infoButton.setColorFilter(whiteColor);
    }

    /**
     * Clears bold and colour from all three period buttons; each click handler clears the other
     * two backgrounds itself, so the border stays only on the chosen button.
     */
    public void resetPeriodButtons() {
        // Passing the current typeface with NORMAL keeps the font family and drops the bold style
        // that was set on selection.
        yearButton.setTypeface(yearButton.getTypeface(), Typeface.NORMAL);
        dayButton.setTypeface(dayButton.getTypeface(), Typeface.NORMAL);
        monthButton.setTypeface(monthButton.getTypeface(), Typeface.NORMAL);
        yearButton.setTextColor(whiteColor);
        dayButton.setTextColor(whiteColor);
        monthButton.setTextColor(whiteColor);

    }

    /**
     * Hides the four section views and the login view but leaves periodView and energySavingView
     * alone, and each caller then shows the one view it wants.
     */
    public void hideAllViews() {
        sinotticoView.setVisibility(View.INVISIBLE);
        chartView.setVisibility(View.INVISIBLE);
        clockView.setVisibility(View.INVISIBLE);
        infoView.setVisibility(View.INVISIBLE);
        loginView.setVisibility(View.INVISIBLE);
    }




    /**
     * Builds the App Indexing view action for this screen.
     */
    public com.google.android.gms.appindexing.Action buildAppIndexAction() {
        // A new Action is built on each call from onStart and onStop, and nothing is cached
        // between them.
        Thing page = new Thing.Builder()
                .a("Main Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new com.google.android.gms.appindexing.Action.Builder("http://schema.org/ViewAction")
                .setObject(page)
                .b("http://schema.org/CompletedActionStatus")
                .build();
    }

    /**
     * Order matters in onCreate: setContentView must run before any findViewById, the views must
     * exist before they are styled, and loginPreferences must be read before the login-form
     * decision. The runtime SDK check below is what guards the Lollipop-only window calls.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from the application context, and shared by the login form, the registration form
        // and the pinning-error check.
        networkClient = new NetworkClient(getApplicationContext());
        // Notification setup runs before the layout is set, with in-focus notifications shown as
        // system notifications.
        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).a(true).init();
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/avenir-book.ttf");
        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/avenir-black.ttf");
        // StatusBarHelper sets the colour from a resource. On Lollipop and later, the status and
        // navigation bars are then set directly to primaryColor, so those later calls decide the
        // final colour there.
        StatusBarHelper.applyStatusBarColor(this, R.color.colorPrimary);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(primaryColor);
            getWindow().setNavigationBarColor(primaryColor);
        }
        dateLabel = findViewById(R.id.labelData);
        dateLabel2 = findViewById(R.id.labelData2);
        // Stored in the static field so that onResume can read the firstrun flag.
        appPreferences = getSharedPreferences("com.lorrivia.mobile.storage", Context.MODE_PRIVATE);

        webView = findViewById(R.id.webView);
        sinotticoButton = findViewById(R.id.btSinottico);
        progressButton = findViewById(R.id.btProgress);
        clockButton = findViewById(R.id.btOrologio);
        chartButton = findViewById(R.id.btGrafico);
        infoButton = findViewById(R.id.btInfo);
        houseImage = findViewById(R.id.imageSinotticoCasa);
        gridImage = findViewById(R.id.imageSinotticoRete);
        solarImage = findViewById(R.id.imageSinotticoSolare);
        batteryImage = findViewById(R.id.imageSinotticoBatteria);
        gridValue = findViewById(R.id.valueSinotticoRete);
        consumptionValue = findViewById(R.id.valueSinotticoConsumi);
        solarValue = findViewById(R.id.valueSinotticoSolare);
        batteryValue = findViewById(R.id.valueSinotticoBatteria);

        gridLabel = findViewById(R.id.labelSinotticoRete);
        consumptionLabel = findViewById(R.id.labelSinotticoConsumi);
        solarLabel = findViewById(R.id.labelSinotticoSolare);
        batteryLabel = findViewById(R.id.labelSinotticoBatteria);

        sinotticoView = findViewById(R.id.viewSinottico);
        gridSeparator = findViewById(R.id.separatoreSinotticoRete);
        consumptionSeparator = findViewById(R.id.separatoreSinotticoConsumi);
        solarSeparator = findViewById(R.id.separatoreSinotticoSolare);
        batterySeparator = findViewById(R.id.separatoreSinotticoBatteria);

        progressIndicator = findViewById(R.id.ctrlActivityIndicator);

        contractsButton = findViewById(R.id.btcontracts);
        termsButton = findViewById(R.id.terms);
        faqButton = findViewById(R.id.faq);
        tutorialButton = findViewById(R.id.tutorial);
        spacerButton = findViewById(R.id.btSpazio);
        topSeparatorButton = findViewById(R.id.btSeparatoreCima);
        Button acceptButton = findViewById(R.id.accetta);

        chartView = findViewById(R.id.viewChart);
        solarChartValue = findViewById(R.id.valueSinotticoSolareChart);
        soldChartValue = findViewById(R.id.valueSinotticoVendutaChart);
        productionChartValue = findViewById(R.id.valueSinotticoProduzioneChart);
        purchaseChartValue = findViewById(R.id.valueSinotticoAcquistoChart);
        consumptionChartValue = findViewById(R.id.valueSinotticoConsumoChart);
        selfConsumptionChartValue = findViewById(R.id.valueSinotticoAutoConsumoChart);

        solarChartLabel = findViewById(R.id.labelSinotticoSolareChart);
        soldChartLabel = findViewById(R.id.labelSinotticoVendutaChart);
        productionChartLabel = findViewById(R.id.labelSinotticoProduzioneChart);
        purchaseChartLabel = findViewById(R.id.labelSinotticoAcquistoChart);
        consumptionChartLabel = findViewById(R.id.labelSinotticoConsumoChart);
        selfConsumptionChartLabel = findViewById(R.id.labelSinotticoAutoConsumoChart);

        clockView = findViewById(R.id.viewOrologio);
        solarClockLabel = findViewById(R.id.labelSinotticoSolareOrologio);
        saleClockLabel = findViewById(R.id.labelSinotticoVenditaOrologio);
        productionClockLabel = findViewById(R.id.labelSinotticoProduzioneOrologio);
        consumptionClockLabel = findViewById(R.id.labelSinotticoConsumiOrologio);
        solarClockIcon = findViewById(R.id.imageViewSinotticoSolareOrologio);
        saleClockIcon = findViewById(R.id.imageViewSinotticoVendutaOrologio);
        productionClockIcon = findViewById(R.id.imageViewSinotticoProduzioneOrologio);
        consumptionClockIcon = findViewById(R.id.imageViewSinotticoConsumoOrologio);

        infoView = findViewById(R.id.viewInfo);
        serialNumberValue = findViewById(R.id.valueSerialNumber);
        addressValue = findViewById(R.id.valueIndirizzo);
        cityValue = findViewById(R.id.valueCitta);
        kwpValue = findViewById(R.id.valueKwp);
        activationDateValue = findViewById(R.id.valueDataAttivazione);
        userNameValue = findViewById(R.id.nomeUtente);
        statusValue = findViewById(R.id.valueStati);

        logoutButton = findViewById(R.id.logout);

        loginView = findViewById(R.id.viewLogin);
        usernameInput = findViewById(R.id.valueUsername);
        passwordInput = findViewById(R.id.valuePassword);


        loginButton = findViewById(R.id.login);
        loginErrorLabel = findViewById(R.id.labelLoginErrata);


        periodView = findViewById(R.id.selectPeriodo);
        dayButton = findViewById(R.id.btGiorno);
        monthButton = findViewById(R.id.btMese);
        yearButton = findViewById(R.id.btAnno);
        calendarButton = findViewById(R.id.btShowCalendar);
        prevButton = findViewById(R.id.btPrev);
        nextButton = findViewById(R.id.btNext);
        bandsButton = findViewById(R.id.btFasce);

        forecast1Icon = findViewById(R.id.fcIcon1);
        forecast1Label = findViewById(R.id.fcLabel1);
        forecast2Icon = findViewById(R.id.fcIcon2);
        forecast2Label = findViewById(R.id.fcLabel2);
        forecast3Icon = findViewById(R.id.fcIcon3);
        forecast3Label = findViewById(R.id.fcLabel3);
        forecast4Icon = findViewById(R.id.fcIcon4);
        forecast4Label = findViewById(R.id.fcLabel4);
        forecast5Icon = findViewById(R.id.fcIcon5);
        forecast5Label = findViewById(R.id.fcLabel5);

        serialNumberLabel = findViewById(R.id.labelSerialNumber);
        addressLabel = findViewById(R.id.labelIndirizzo);
        cityLabel = findViewById(R.id.labelCitta);
        kwpLabel = findViewById(R.id.labelKwp);
        activationDateLabel = findViewById(R.id.labelDataAttivazione);

        energySavingView = findViewById(R.id.viewEnergySaving);

        // J-Panel dashboard
        jPanelSolarImage = findViewById(R.id.imageSinotticoJPanelSolare);
        jPanelSolarLabel = findViewById(R.id.labelSinotticoJPanelSolare);
        jPanelSolarSeparator = findViewById(R.id.separatoreSinotticoJPanelSolare);
        jPanelSolarValue = findViewById(R.id.valueSinotticoJPanelSolare);
        jPanelSolarChartLabel = findViewById(R.id.labelJPanelSinotticoSolareChart);
        jPanelSolarChartValue = findViewById(R.id.valueJPanelSinotticoSolareChart);

        // Imposta l'etichetta della card Solare nel Grafico
        jPanelSolarChartLabel.setText(getString(R.string.labelSinotticoJPanelSolare));


        // setting typeface
        dateLabel.setTypeface(regularTypeface);
        dateLabel2.setTypeface(regularTypeface);
        gridValue.setTypeface(regularTypeface);
        consumptionValue.setTypeface(regularTypeface);
        solarValue.setTypeface(regularTypeface);
        batteryValue.setTypeface(regularTypeface);
        gridLabel.setTypeface(regularTypeface);
        consumptionLabel.setTypeface(regularTypeface);
        solarLabel.setTypeface(regularTypeface);
        batteryLabel.setTypeface(regularTypeface);
        contractsButton.setTypeface(boldTypeface);
        termsButton.setTypeface(boldTypeface);
        faqButton.setTypeface(boldTypeface);
        tutorialButton.setTypeface(boldTypeface);
        spacerButton.setTypeface(regularTypeface);
        topSeparatorButton.setTypeface(regularTypeface);
        solarChartValue.setTypeface(regularTypeface);
        soldChartValue.setTypeface(regularTypeface);
        productionChartValue.setTypeface(regularTypeface);
        purchaseChartValue.setTypeface(regularTypeface);
        consumptionChartValue.setTypeface(regularTypeface);
        // The self-consumption value and its label are the only chart texts set in bold.
        selfConsumptionChartValue.setTypeface(boldTypeface);

        solarChartLabel.setTypeface(regularTypeface);
        soldChartLabel.setTypeface(regularTypeface);
        productionChartLabel.setTypeface(regularTypeface);
        purchaseChartLabel.setTypeface(regularTypeface);
        consumptionChartLabel.setTypeface(regularTypeface);
        selfConsumptionChartLabel.setTypeface(boldTypeface);

        solarClockLabel.setTypeface(regularTypeface);
        saleClockLabel.setTypeface(regularTypeface);
        productionClockLabel.setTypeface(regularTypeface);
        consumptionClockLabel.setTypeface(regularTypeface);

        serialNumberValue.setTypeface(regularTypeface);
        addressValue.setTypeface(regularTypeface);
        cityValue.setTypeface(regularTypeface);
        kwpValue.setTypeface(regularTypeface);
        activationDateValue.setTypeface(regularTypeface);
        userNameValue.setTypeface(regularTypeface);
        logoutButton.setTypeface(regularTypeface);

        usernameInput.setTypeface(regularTypeface);
        passwordInput.setTypeface(regularTypeface);
        loginButton.setTypeface(regularTypeface);
        loginErrorLabel.setTypeface(regularTypeface);

        dayButton.setTypeface(regularTypeface);
        monthButton.setTypeface(regularTypeface);
        yearButton.setTypeface(regularTypeface);

        forecast1Icon.setTypeface(regularTypeface);
        forecast1Label.setTypeface(regularTypeface);
        forecast2Icon.setTypeface(regularTypeface);
        forecast2Label.setTypeface(regularTypeface);
        forecast3Icon.setTypeface(regularTypeface);
        forecast3Label.setTypeface(regularTypeface);
        forecast4Icon.setTypeface(regularTypeface);
        forecast4Label.setTypeface(regularTypeface);
        forecast5Icon.setTypeface(regularTypeface);
        forecast5Label.setTypeface(regularTypeface);

        serialNumberLabel.setTypeface(regularTypeface);
        addressLabel.setTypeface(regularTypeface);
        cityLabel.setTypeface(regularTypeface);
        kwpLabel.setTypeface(regularTypeface);
        activationDateLabel.setTypeface(regularTypeface);

        // Each J-Panel view is styled only if findViewById found it.
        if (jPanelSolarLabel != null)            jPanelSolarLabel.setTypeface(regularTypeface);
        if (jPanelSolarValue != null)            jPanelSolarValue.setTypeface(regularTypeface);
        if (jPanelSolarChartLabel != null)       jPanelSolarChartLabel.setTypeface(regularTypeface);
        if (jPanelSolarChartValue != null)       jPanelSolarChartValue.setTypeface(regularTypeface);


        // The icons start gray, the same colour the poll uses for zero power, until the first
        // sezione5 payload arrives.
        houseImage.setColorFilter(grayColor);
        gridImage.setColorFilter(grayColor);
        solarImage.setColorFilter(grayColor);
        batteryImage.setColorFilter(grayColor);
        if (jPanelSolarImage != null) jPanelSolarImage.setColorFilter(grayColor);


        // Read through the application context under the name login, where the nd default means no
        // credentials are stored.
        loginPreferences = getApplicationContext().getSharedPreferences("login", Context.MODE_PRIVATE);
        savedUsername = loginPreferences.getString("username", "nd");
        savedPassword = loginPreferences.getString("password", "nd");
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // With no saved user, the login form is shown and focused and the soft keyboard is forced
        // open. periodView is hidden because no period applies yet.
        if (savedUsername.equals("nd")) {
            usernameInput.requestFocus();
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            periodView.setVisibility(View.INVISIBLE);
            loginView.setVisibility(View.VISIBLE);
        }

        // auto-resize text in the view
        sinotticoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Pixel height divided by density gives dp, and setTextSize takes sp, so at font
                // scale 1 the value text is half its field's height. For example, a 100 px tall
                // value at density 2 gets 0.5 * 100 / 2 = 25 sp. The listener runs on every layout
                // pass, so sizes follow rotation and resizes.
                float valueTextSize = 0.50f * gridValue.getHeight() / getResources().getDisplayMetrics().density;
                gridValue.setTextSize(valueTextSize);
                solarValue.setTextSize(valueTextSize);
                consumptionValue.setTextSize(valueTextSize);
                batteryValue.setTextSize(valueTextSize);
                float labelTextSize = 0.50f * gridLabel.getHeight() / getResources().getDisplayMetrics().density;
                // The battery label uses 0.40 of the grid label height instead of 0.50, so it
                // comes out smaller than the other three labels.
                float batteryLabelTextSize = 0.40f * gridLabel.getHeight() / getResources().getDisplayMetrics().density;

                gridLabel.setTextSize(labelTextSize);
                solarLabel.setTextSize(labelTextSize);
                consumptionLabel.setTextSize(labelTextSize);
                batteryLabel.setTextSize(batteryLabelTextSize);

            }
        });
        chartView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The same scheme at 0.40: every value takes its size from solarChartValue's
                // height and every label from solarChartLabel's, so the six of each stay uniform.
                float valueTextSize = 0.40f * solarChartValue.getHeight() / getResources().getDisplayMetrics().density;
                solarChartValue.setTextSize(valueTextSize);
                soldChartValue.setTextSize(valueTextSize);
                productionChartValue.setTextSize(valueTextSize);
                purchaseChartValue.setTextSize(valueTextSize);
                consumptionChartValue.setTextSize(valueTextSize);
                selfConsumptionChartValue.setTextSize(valueTextSize);

                float labelTextSize = 0.40f * solarChartLabel.getHeight() / getResources().getDisplayMetrics().density;
                solarChartLabel.setTextSize(labelTextSize);
                soldChartLabel.setTextSize(labelTextSize);
                productionChartLabel.setTextSize(labelTextSize);
                purchaseChartLabel.setTextSize(labelTextSize);
                consumptionChartLabel.setTextSize(labelTextSize);
                selfConsumptionChartLabel.setTextSize(labelTextSize);

            }
        });
        clockView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The clock labels use 0.30 of solarClockLabel's height, all four sharing one
                // size.
                float labelTextSize = 0.30f * solarClockLabel.getHeight() / getResources().getDisplayMetrics().density;
                solarClockLabel.setTextSize(labelTextSize);
                saleClockLabel.setTextSize(labelTextSize);
                productionClockLabel.setTextSize(labelTextSize);
                consumptionClockLabel.setTextSize(labelTextSize);

            }
        });

        // no scrolling in webview
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true only for ACTION_MOVE consumes drags, so the page cannot scroll,
                // while down and up events still reach the WebView and taps keep working.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });

        webView.setBackgroundColor(primaryColor);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript and DOM storage are needed because every section change, data read and bands
        // toggle runs script inside the page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                final float scale = getResources().getDisplayMetrics().density;
                // Converts the WebView height to CSS pixels and keeps 85% of it. For example, a
                // 1000 px tall view at density 2.5 gives 400, so the sections get a height of 340.
                int heightValue = (int)(0.85*(view.getHeight()/scale));


                // Web section names do not follow sectionIndex order: 0 maps to sezione1, 1 to
                // sezione3, 2 to sezione2 and 3 to sezione4, while info (4) keeps the sezione1
                // default. Every POST reloads the page, so this reselects the active section after
                // each load.
                String showSezione = "sezione1";

                switch(sectionIndex){
                    case 0:
                        showSezione = "sezione1";
                        break;
                    case 1:
                        showSezione = "sezione3";
                        break;
                    case 2:
                        showSezione = "sezione2";
                        break;
                    case 3:
                        showSezione = "sezione4";
                        break;
                }

                // The indicator shown by startDataPolling is cleared as soon as the page finishes,
                // whether or not the data arrived.
                progressIndicator.setVisibility(View.INVISIBLE);
                // Injected after the load so the page exists. It sizes the sections, gives
                // chartWA2 half the height, defers Index.GetData by 1000 ms, and shows and scrolls
                // to the active section.
                webView.loadUrl("javascript:(function init(){" +
                        "$('.sezioneWA').css('height',"+heightValue+");"+
                        "$('.sinotticoWA').css('width','90%');" +
                        "$('.sinotticoWA').css('height','auto');" +
                        "$('.chartWA').css('height',"+heightValue+");"+
                        "$('.chartWA2').css('height',"+heightValue+"/2);" +
                        "setTimeout(Index.GetData,1000);"+
                        "Index.showSezioneWA('"+showSezione+"');" +
                        "Index.scrollToSezioneWA('"+showSezione+"');" +
                        "})()");
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Blanks the failed page and schedules one retry after 5000 ms. The retry starts
                // polling only if the activity is at least RESUMED, so a paused screen stays idle
                // until onResume restarts it.
                view.loadUrl("about:blank");
                // Posted again at the polling rate, while the screen is in front
                view.postDelayed(() -> {
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) startDataPolling();
                }, 5000);
            }
            // Only main-frame failures are forwarded, so a failing image or script inside the page
            // does not blank it.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect the page's own errors to deprecated method, so you can use it in all SDK versions
                if (req.isForMainFrame()) onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }
        });
        // disable long press
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                // Returning true consumes the long press, so the WebView does not start its own
                // long-press handling.
                return true;
            }
        });
        webView.setLongClickable(false);
        webView.setHapticFeedbackEnabled(false);


        // Making sinottico the active view
        resetIconColors();
        // Sinottico is the starting section, because sectionIndex defaults to 0 and its icon is
        // tinted to match.
        sinotticoButton.setColorFilter(selectedColor);
        // Calendar, arrow and bands buttons use this icon font, so their text is glyph characters.
        Typeface iconsTypeface = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        calendarButton.setTypeface(iconsTypeface);
        nextButton.setTypeface(iconsTypeface);
        prevButton.setTypeface(iconsTypeface);
        bandsButton.setTypeface(iconsTypeface);


        // Buttons Handling:

        // progresso
        progressButton.setOnClickListener(new View.OnClickListener() {
            // Clears the UI-updated flag first, so that updateSection re-applies the serial-based
            // layout to chartView. Progress and chart share chartView and differ only in the web
            // section they show: sezione3 here, sezione4 for chart.
            @Override
            public void onClick(View v) {
                LoginPrefs.setUiUpdatedAfterSerial(loginPreferences, false);
                sectionIndex = 1;
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
                final float scale = getResources().getDisplayMetrics().density;
                // An 18 dp top margin leaves room for dateLabel above the WebView; 18 * density
                // converts it to pixels, for example 45 px at density 2.5.
                marginParams.topMargin = (int) (18 * scale);
                dateLabel.setVisibility(View.VISIBLE);
                dateLabel2.setVisibility(View.GONE);

                webView.setLayoutParams(marginParams);
                dayButton.setVisibility(View.VISIBLE);
                monthButton.setVisibility(View.VISIBLE);
                yearButton.setVisibility(View.VISIBLE);
                spacerButton.setVisibility(View.GONE);
                calendarButton.setVisibility(View.VISIBLE);
                topSeparatorButton.setVisibility(View.INVISIBLE);
                resetIconColors();
                hideAllViews();
                chartView.setVisibility(View.VISIBLE);
                progressButton.setColorFilter(selectedColor);
                // Runs script in the already loaded page, so the section switch needs no new
                // request and keeps the data already shown.
                webView.loadUrl("javascript:(function init(){Index.hideSezioniWA();Index.showSezioneWA('sezione3');Index.scrollToSezioneWA('sezione3');})()");
                updatePeriodButtons();
                updateSection();

            }
        });
        // sinottico
        sinotticoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginPrefs.setUiUpdatedAfterSerial(loginPreferences, false);
                // The sinottico has no period controls: the margin goes to 0, the day, month and
                // year buttons become GONE, and dateLabel2 takes over the timestamp.
                sectionIndex = 0;
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
                marginParams.topMargin = 0;
                dateLabel.setVisibility(View.INVISIBLE);
                calendarButton.setVisibility(View.GONE);
                dateLabel2.setVisibility(View.VISIBLE);
                webView.setLayoutParams(marginParams);

                dayButton.setVisibility(View.GONE);
                monthButton.setVisibility(View.GONE);
                yearButton.setVisibility(View.GONE);
                spacerButton.setVisibility(View.INVISIBLE);
                topSeparatorButton.setVisibility(View.GONE);

                resetIconColors();
                hideAllViews();
                sinotticoView.setVisibility(View.VISIBLE);
                sinotticoButton.setColorFilter(selectedColor);
                webView.loadUrl("javascript:(function init(){Index.hideSezioniWA();Index.showSezioneWA('sezione1');Index.scrollToSezioneWA('sezione1');})()");
                updatePeriodButtons();
                updateSection();
            }

        });
        // orologio
        clockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike progress, sinottico and chart, this does not clear the UI flag or call
                // updateSection, because updateSection leaves section 2 unchanged anyway.
                sectionIndex = 2;
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
                final float scale = getResources().getDisplayMetrics().density;
                marginParams.topMargin = (int) (18 * scale);
                dateLabel.setVisibility(View.VISIBLE);
                dateLabel2.setVisibility(View.GONE);
                webView.setLayoutParams(marginParams);
                dayButton.setVisibility(View.VISIBLE);
                monthButton.setVisibility(View.VISIBLE);
                yearButton.setVisibility(View.VISIBLE);
                spacerButton.setVisibility(View.GONE);
                calendarButton.setVisibility(View.VISIBLE);
                resetIconColors();
                hideAllViews();
                clockView.setVisibility(View.VISIBLE);
                clockButton.setColorFilter(selectedColor);
                webView.loadUrl("javascript:(function init(){Index.hideSezioniWA();Index.showSezioneWA('sezione2');Index.scrollToSezioneWA('sezione2');})()");
                updatePeriodButtons();
            }
        });
        // grafico
        chartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginPrefs.setUiUpdatedAfterSerial(loginPreferences, false);
                sectionIndex = 3;
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
                final float scale = getResources().getDisplayMetrics().density;
                marginParams.topMargin = (int) (18 * scale);
                dateLabel.setVisibility(View.VISIBLE);
                dateLabel2.setVisibility(View.GONE);
                webView.setLayoutParams(marginParams);
                dayButton.setVisibility(View.VISIBLE);
                monthButton.setVisibility(View.VISIBLE);
                yearButton.setVisibility(View.VISIBLE);
                spacerButton.setVisibility(View.GONE);
                topSeparatorButton.setVisibility(View.INVISIBLE);
                calendarButton.setVisibility(View.VISIBLE);
                resetIconColors();
                hideAllViews();
                chartView.setVisibility(View.VISIBLE);
                chartButton.setColorFilter(selectedColor);
                webView.loadUrl("javascript:(function init(){Index.hideSezioniWA();Index.showSezioneWA('sezione4');Index.scrollToSezioneWA('sezione4');})()");
                updatePeriodButtons();
                updateSection();
            }
        });
        // info
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Info has no web section, so the page is left as it is and only infoView is
                // shown. updatePeriodButtons then hides the arrows and the bands button, because
                // neither chart nor clock is visible.
                sectionIndex = 4;
                dateLabel2.setVisibility(View.GONE);
                spacerButton.setVisibility(View.GONE);
                topSeparatorButton.setVisibility(View.GONE);
                resetIconColors();
                hideAllViews();
                infoView.setVisibility(View.VISIBLE);
                infoButton.setColorFilter(selectedColor);
                updatePeriodButtons();
            }
        });

        // LOGOUT BUTTON
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets every stored credential to the nd sentinel and clears the serial and its
                // UI flag, so the next login re-detects the layout from sezione7. The section
                // buttons stay disabled until a successful login re-enables them.
                SharedPreferences.Editor editor = loginPreferences.edit();
                dateLabel2.setVisibility(View.GONE);
                editor.putString("username", "nd");
                editor.putString("password", "nd");
                editor.putString("email", "nd");
                editor.putString("serial_number", null);
                editor.putBoolean("ui_updated_after_serial_number", false);
                editor.commit();
                savedUsername = "nd";
                savedPassword = "nd";
                disableButtons();
                resetIconColors();
                hideAllViews();
                loginErrorLabel.setVisibility(View.INVISIBLE);
                loginView.setVisibility(View.VISIBLE);
                periodView.setVisibility(View.INVISIBLE);
                usernameInput.setText("");
                passwordInput.setText("");
                // Sinottico is pre-tinted so the icon state matches the section that the login
                // success handler opens by clicking it.
                sinotticoButton.setColorFilter(selectedColor);
                OneSignal.d("id_impianto");
                OneSignal.d("username");
            }
        });
        // LOGIN BUTTON
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateLabel2.setVisibility(View.GONE);

                // Credentials are read from the inputs and sent through LoginForm to
                // ApiEndpoints.LOGIN, and nothing is stored until the server accepts them.
                String username = usernameInput.getText().toString();
                String password = passwordInput.getText().toString();
                LoginForm form = new LoginForm(ApiEndpoints.LOGIN, username, password);

                form.visit(networkClient, response -> {
                    // Commits the credentials before polling starts. savedUsername and
                    // savedPassword must be set before startDataPolling, which posts nothing while
                    // the username is nd.
                    SharedPreferences.Editor editor = loginPreferences.edit();
                    editor.putString("username", usernameInput.getText().toString());
                    editor.putString("password", passwordInput.getText().toString());
                    editor.commit();
                    enableButtons();
                    savedUsername = usernameInput.getText().toString();
                    savedPassword = passwordInput.getText().toString();
                    String storedEmail = loginPreferences.getString("email", "nd");
                    // Registration runs only while no email is cached, so it repeats on each login
                    // until saveUserData stores one.
                    if (storedEmail.equals("nd")) {
                        registerDevice(ApiEndpoints.USER_INFO, savedUsername);
                    }
                    loginView.setVisibility(View.INVISIBLE);
                    periodView.setVisibility(View.VISIBLE);
                    // callOnClick runs the sinottico handler, which sets section 0, the view
                    // visibilities and the web section for the new session.
                    sinotticoButton.callOnClick();
                    loginErrorLabel.setVisibility(View.INVISIBLE);
                    startDataPolling();
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(usernameInput.getWindowToken(), 0);


                }, error -> {
                    // A pinning failure reported by networkClient gets a modal dialog, and any
                    // other error only shows the inline error label.
                    Log.v("TEST__", "Login error: " + error);
                    if (networkClient.isPinningError(error)) {
                        AlertDialog.Builder a_builder = new AlertDialog.Builder(MainActivity.this);
                        a_builder.setTitle("Errore");
                        a_builder.setMessage("Errore PINNING");
                        a_builder.setPositiveButton(android.R.string.ok, null);
                        a_builder.show();
                    } else {
                        loginErrorLabel.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        // btn day
        dayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each period handler resets all three styles, highlights itself, clears the other
                // two backgrounds, stores its interval letter and re-posts the data request. The
                // month and year handlers below follow the same steps.
                resetPeriodButtons();
                dayButton.setTypeface(dayButton.getTypeface(), Typeface.BOLD);
                dayButton.setTextColor(selectedColor);
                dayButton.setBackgroundResource(R.drawable.border_top_bottom);
                monthButton.setBackground(null);
                yearButton.setBackground(null);
                interval="d";
                startDataPolling();
                updatePeriodButtons();
            }
        });
        monthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPeriodButtons();
                monthButton.setTypeface(monthButton.getTypeface(), Typeface.BOLD);
                monthButton.setTextColor(selectedColor);
                monthButton.setBackgroundResource(R.drawable.border_top_bottom);
                dayButton.setBackground(null);
                yearButton.setBackground(null);
                // Month and year requests still send the stored day and month, and
                // updatePeriodButtons then hides the arrows, which apply only in day mode.
                interval="m";
                startDataPolling();
                updatePeriodButtons();
            }
        });
        yearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPeriodButtons();
                yearButton.setTypeface(yearButton.getTypeface(), Typeface.BOLD);
                yearButton.setTextColor(selectedColor);
                yearButton.setBackgroundResource(R.drawable.border_top_bottom);
                dayButton.setBackground(null);
                monthButton.setBackground(null);
                interval="y";
                startDataPolling();
                updatePeriodButtons();
            }
        });

        calendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the date picker, whose accepted date updates the shared static fields and
                // restarts polling.
                showDatePickerDialog(v);
            }
        });


        // btn prev
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds a Calendar from the one-based statics and lets add handle the
                // roll-over. Stepping back from day 1 of month 3 gives the last day of month 2 (28
                // or 29), and from day 1 of month 1 it gives day 31 of month 12 of the previous
                // year.
                Calendar c = Calendar.getInstance();
                c.set(currentYear, currentMonth - 1, currentDay);
                c.add(Calendar.DATE, -1);
                currentDay = c.get(Calendar.DAY_OF_MONTH);
                currentMonth = c.get(Calendar.MONTH) + 1;
                currentYear = c.get(Calendar.YEAR);
                // The new date is posted at once and the arrows are recomputed, so next reappears
                // after leaving today.
                startDataPolling();
                updatePeriodButtons();
                // Fades the button and the page to 20% over 300 ms, then a second animation
                // starting at 300 ms brings them back to full over 1000 ms. setFillBefore(false)
                // keeps the fade-in from forcing 0.2 alpha during those first 300 ms.
                AlphaAnimation fadeOut = new AlphaAnimation(1, 0.2f);
                fadeOut.setDuration(300);
                fadeOut.setFillEnabled(true);
                AlphaAnimation fadeIn = new AlphaAnimation(0.2f, 1);
                fadeIn.setStartOffset(300);
                fadeIn.setDuration(1000);
                fadeIn.setFillEnabled(true);
                fadeIn.setFillBefore(false);
                AnimationSet fade = new AnimationSet(false);
                fade.addAnimation(fadeOut);
                fade.addAnimation(fadeIn);
                prevButton.startAnimation(fade);
                webView.startAnimation(fade);
            }
        });

        // btn bands
        bandsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bandsVisible flips between 0 and 1. Showing the bands dims the clock legend to
                // alpha 0.2 and calls Index.showFasce, while hiding them restores alpha 1 and
                // calls Index.hideFasce. The poll re-applies the current choice to the page on
                // every tick while sectionIndex is 2.
                if (bandsVisible == 1) {
                    bandsVisible = 0;
                    bandsButton.setTextColor(whiteColor);
                    consumptionClockLabel.setAlpha(1);
                    productionClockLabel.setAlpha(1);
                    saleClockLabel.setAlpha(1);
                    solarClockLabel.setAlpha(1);
                    consumptionClockIcon.setAlpha(1);
                    productionClockIcon.setAlpha(1);
                    saleClockIcon.setAlpha(1);
                    solarClockIcon.setAlpha(1);
                    webView.evaluateJavascript("(function() {Index.hideFasce(); })();", null);
                } else {
                    bandsVisible = 1;
                    bandsButton.setTextColor(selectedColor);
                    consumptionClockLabel.setAlpha(0.2F);
                    productionClockLabel.setAlpha(0.2F);
                    saleClockLabel.setAlpha(0.2F);
                    solarClockLabel.setAlpha(0.2F);
                    consumptionClockIcon.setAlpha(0.2F);
                    productionClockIcon.setAlpha(0.2F);
                    saleClockIcon.setAlpha(0.2F);
                    solarClockIcon.setAlpha(0.2F);
                    webView.evaluateJavascript("(function() {Index.showFasce(); })();", null);
                }
            }
        });
        // btn contracts
        contractsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening another activity pauses this one, which blanks the WebView and cancels
                // both timers until onResume.
                startActivity(new Intent(MainActivity.this, activity_contacts.class));
            }
        });
        // btn terms
        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, enel_terms.class));
            }
        });
        // btn faq
        faqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the URL through ACTION_VIEW, so whichever installed app handles that link
                // shows it.
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.vendor.example")));
            }
        });
        // btn tutorial
        tutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, enel_tutorial.class));
            }
        });
        // btn next
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as prev but with +1 day. The button is hidden while the selected date is
                // today, so a tap normally cannot move past today.
                Calendar c = Calendar.getInstance();
                c.set(currentYear, currentMonth - 1, currentDay);
                c.add(Calendar.DATE, 1);
                currentDay = c.get(Calendar.DAY_OF_MONTH);
                currentMonth = c.get(Calendar.MONTH) + 1;
                currentYear = c.get(Calendar.YEAR);
                startDataPolling();
                updatePeriodButtons();
                AlphaAnimation fadeOut = new AlphaAnimation(1, 0.2f);
                fadeOut.setDuration(300);
                fadeOut.setFillEnabled(true);
                AlphaAnimation fadeIn = new AlphaAnimation(0.2f, 1);
                fadeIn.setStartOffset(300);
                fadeIn.setDuration(1000);
                fadeIn.setFillEnabled(true);
                fadeIn.setFillBefore(false);
                AnimationSet fade = new AnimationSet(false);
                fade.addAnimation(fadeOut);
                fade.addAnimation(fadeIn);
                nextButton.startAnimation(fade);
                webView.startAnimation(fade);
            }
        });

        // Built with AppIndex.a after all listeners are set; onStart, which follows onCreate,
        // connects it.
        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.a).build();
    }

    /**
     * Blanks the page and cancels both timers, so nothing polls in the background. onResume
     * recreates them through startDataPolling and scheduleInactivityCheck.
     */
    @Override
    protected void onPause() {

        super.onPause();
        webView.loadUrl("about:blank");
        pollTimer.cancel();
        inactivityTimer.cancel();
    }
    @Override
    protected void onResume() {
        super.onResume();
       // While firstrun is still true (its default), the terms screen is launched in place of
       // polling.
       if (appPreferences.getBoolean("firstrun", true)) {
            // launch the activity that shows the first run screen
            startActivity(new Intent(MainActivity.this, enel_terms.class));
        } else {

            startDataPolling();
            scheduleInactivityCheck();
            updatePeriodButtons();

        }
        // A signed-in user with no cached email is registered again on every resume until
        // saveUserData stores one.
        if (!savedUsername.equals("nd")){
            String storedEmail = loginPreferences.getString("email", "nd");
            if (storedEmail.equals("nd")) {
                registerDevice(ApiEndpoints.USER_INFO, savedUsername);
            }
        }
        // The extra is cleared on the held intent before logging out, so the logout runs once per
        // arrival from the email screen and not on every resume.
        if (getIntent().getBooleanExtra("ArrivoDaInsertEmail", false)) {
            getIntent().putExtra("ArrivoDaInsertEmail", false);
            logoutButton.callOnClick();
        }
        // Re-applies the serial-based layout for the current section after returning to the
        // screen.
        updateSection();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Connects the client, then passes it and a new view action to AppIndex.AppIndexApi.b;
        // onStop makes the matching AppIndexApi.a call before disconnecting.
        apiClient.connect();
        AppIndex.AppIndexApi.b(apiClient, buildAppIndexAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.a(apiClient, buildAppIndexAction());
        apiClient.disconnect();
    }
    @Override
    public void onUserInteraction() {
        // Each touch restarts the 2-minute inactivity countdown. When wifiState is 0 and the
        // operator lacks the fixed marker, the energy-saving cover is removed and polling
        // restarted, but only if the cover was showing. Otherwise the page variable monitorFast is
        // set to 5000.
        scheduleInactivityCheck();
        if (wifiState==0 && !operator.contains("INTERNET.WIND")) {
            if (energySavingView.getVisibility()==View.VISIBLE) {
                energySavingView.setVisibility(View.INVISIBLE);
                startDataPolling();
            }
        } else {
            webView.evaluateJavascript("(function() {monitorFast=5000; })();", null);
        }
    }

    /**
     * Called on logout so that no section can be opened until login succeeds.
     */
    public void disableButtons() {
        sinotticoButton.setEnabled(false);
        progressButton.setEnabled(false);
        clockButton.setEnabled(false);
        chartButton.setEnabled(false);
        infoButton.setEnabled(false);
    }
    /**
     * Replaces the pending timer, so the task fires only after 120000 ms (2 minutes) with no
     * interaction. Timer tasks run on the timer's own thread, so the body moves to the UI thread
     * before touching views. The same wifiState and operator test as onUserInteraction chooses
     * between blanking the page behind energySavingView and setting monitorFast to 60000.
     */
    public void scheduleInactivityCheck() {
        inactivityTimer.cancel();
        inactivityTimer = new Timer();

        inactivityTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (wifiState == 0 && !operator.contains("INTERNET.WIND")) {
                            energySavingView.setVisibility(View.VISIBLE);
                            webView.loadUrl("about:blank");
                        } else {
                            webView.evaluateJavascript("(function() {monitorFast=60000; })();", null);
                        }
                    }
                });
            }
        }, 120000);
    }

    // URL-encodes a value for the form-encoded request body
    private static String encodeFormValue(String value) {
        // String.valueOf turns null into the text null instead of throwing, and Java always
        // supports UTF-8. For example, a password a&b=c encodes to a%26b%3Dc, so it cannot split
        // the form body.
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    // Starts polling webapp

    public void startDataPolling() {


        // Nothing is posted or scheduled while signed out.
        if (!savedUsername.equals("nd")) {

            progressIndicator.setVisibility(View.VISIBLE);

            // Builds a body of the form
            // username=u&password=p&giorno=<day>&mese=<month>&anno=<year>&intervallo=d, with the
            // month one-based and only the credentials URL-encoded.
            requestBody = "username=" + encodeFormValue(savedUsername) + "&password=" + encodeFormValue(savedPassword) + "&giorno=" + currentDay + "&mese=" + currentMonth + "&anno=" + currentYear + "&intervallo=" + interval;
            // postUrl loads the response as the new page, so each call reloads the WebView and
            // triggers onPageFinished.
            webView.postUrl(dataUrl, requestBody.getBytes());


            // Cancels the previous poll before scheduling, so only one 5-second schedule runs at a
            // time.
            pollTimer.cancel();
            pollTimer = new Timer();
            // Runs immediately and then every 5000 ms at a fixed rate. The first reads may see a
            // page still loading, and text that does not parse ends in the JSONException catches
            // below.
            pollTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Moves to the UI thread because WebView calls and view updates must run
                    // there.
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // sezione 5
                            webView.evaluateJavascript("(function() {return($('#sezione5').text()); })();", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String data) {


                                    // evaluateJavascript returns the result JSON-encoded, so a
                                    // text value {"pRete":5} arrives as "{\"pRete\":5}" with the
                                    // outer quotes. The replaces drop escaped tab and newline
                                    // sequences and then every backslash, and substring strips the
                                    // two quotes, leaving {"pRete":5}. Empty text arrives as two
                                    // quotes, becomes an empty string and fails parsing into the
                                    // catch.
                                    if (data.length()>0) {

                                        try {
                                            data = data.replace("\\t","").replace("\\n","").replace("\\","");
                                            data = data.substring(1, data.length() - 1);
                                            JSONObject jsonObj = new JSONObject(data);

                                            // Values are shown as received with a W suffix, and
                                            // the sign tests below parse them as integers.
                                            gridValue.setText(jsonObj.get("pRete").toString()+" W");
                                            consumptionValue.setText(jsonObj.get("pUtenze").toString()+" W");
                                            solarValue.setText(jsonObj.get("pSolare").toString() + " W");

                                            // Update J-Panel sinottico value if available
                                            if (jPanelSolarValue != null) {
                                                jPanelSolarValue.setText(jsonObj.get("pSolare").toString() + " W");
                                            }

                                            batteryValue.setText(jsonObj.get("pBatteria").toString()+" W");
                                            // Grid colour follows the sign of pRete: negative is
                                            // red, positive is selectedColor and zero is gray, on
                                            // both the icon and its separator.
                                            if (Integer.parseInt(jsonObj.get("pRete").toString())<0) {
                                                gridImage.setColorFilter(redColor);

                                                gridSeparator.setBackgroundColor(redColor);
                                            } else if (Integer.parseInt(jsonObj.get("pRete").toString())>0) {
                                                gridImage.setColorFilter(selectedColor);
                                                gridSeparator.setBackgroundColor(selectedColor);
                                            } else {
                                                gridImage.setColorFilter(grayColor);
                                                gridSeparator.setBackgroundColor(grayColor);
                                            }
                                            // Battery icon and colour follow the sign of
                                            // pBatteria: negative uses batteriaon in
                                            // selectedColor, positive uses batteriacharge in
                                            // chargingColor, and zero uses batteriaoff in gray.
                                            if (Integer.parseInt(jsonObj.get("pBatteria").toString())<0) {
                                                batteryImage.setImageResource(R.drawable.batteriaon);
                                                batteryImage.setColorFilter(selectedColor);
                                                batterySeparator.setBackgroundColor(selectedColor);

                                            } else if (Integer.parseInt(jsonObj.get("pBatteria").toString())>0) {
                                                batteryImage.setImageResource(R.drawable.batteriacharge);
                                                batteryImage.setColorFilter(chargingColor);
                                                batterySeparator.setBackgroundColor(chargingColor);
                                            } else {
                                                batteryImage.setImageResource(R.drawable.batteriaoff);
                                                batteryImage.setColorFilter(grayColor);
                                                batterySeparator.setBackgroundColor(grayColor);
                                            }

                                            // Solar and house icons are tinted only for positive
                                            // values, and zero or negative stays gray; the J-Panel
                                            // solar copies follow the same colour.
                                            if (Integer.parseInt(jsonObj.get("pSolare").toString())>0) {
                                                solarImage.setColorFilter(chargingColor);
                                                solarSeparator.setBackgroundColor(chargingColor);
                                                if (jPanelSolarImage != null) jPanelSolarImage.setColorFilter(chargingColor);
                                                if (jPanelSolarSeparator != null) jPanelSolarSeparator.setBackgroundColor(chargingColor);
                                            } else {
                                                solarImage.setColorFilter(grayColor);
                                                solarSeparator.setBackgroundColor(grayColor);
                                                if (jPanelSolarImage != null) jPanelSolarImage.setColorFilter(grayColor);
                                                if (jPanelSolarSeparator != null) jPanelSolarSeparator.setBackgroundColor(grayColor);
                                            }
                                            if (Integer.parseInt(jsonObj.get("pUtenze").toString())>0) {
                                                houseImage.setColorFilter(selectedColor);
                                                consumptionSeparator.setBackgroundColor(selectedColor);
                                            } else {
                                                houseImage.setColorFilter(grayColor);
                                                consumptionSeparator.setBackgroundColor(grayColor);
                                            }

                                            // On the sinottico, the data timestamp is split on
                                            // whitespace into two lines on dateLabel2, so A B
                                            // shows as A above B and only the first two pieces are
                                            // used. When sinotticoView is visible under another
                                            // section index, the whole text goes to dateLabel.
                                            if ((sinotticoView.getVisibility()==View.VISIBLE) && sectionIndex==0) {
                                                String[] parts = jsonObj.get("data").toString().split("\\s");

                                                dateLabel2.setText(parts[0]+"\n"+parts[1]);
                                            } else if (sinotticoView.getVisibility()==View.VISIBLE) {
                                                dateLabel.setText(jsonObj.get("data").toString());
                                            }

                                            // The house drawable is set again on every tick whose
                                            // payload parses.
                                            houseImage.setImageResource(R.drawable.casa);

                                            // Stored for the inactivity and interaction logic;
                                            // both keep their last values when a tick fails to
                                            // parse.
                                            wifiState =  Integer.parseInt(jsonObj.get("wifi").toString());
                                            operator =  jsonObj.get("gestore").toString();

                                        } catch (JSONException e) {
                                            e.printStackTrace();

                                        }
                                    }
                                }
                            });

                            // sezione 6
                            webView.evaluateJavascript("(function() {return($('#sezione6').text()); })();", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String data) {


                                    if (data.length()>0) {

                                        try {
                                            data = data.replace("\\t","").replace("\\n","").replace("\\","");
                                            data = data.substring(1, data.length() - 1);
                                            JSONObject jsonObj = new JSONObject(data);
                                            // Each total is parsed as a float and formatted with
                                            // two decimals in the default locale, so 3.456 shows
                                            // as 3.46, or 3,46 where the locale uses a comma.
                                            // scTot gets a percent sign and the others get kWh.
                                            solarChartValue.setText(String.format("%.2f",Float.parseFloat(jsonObj.get("solareTot").toString()))+" kWh");
                                            soldChartValue.setText(String.format("%.2f",Float.parseFloat(jsonObj.get("cedutaTot").toString()))+" kWh");
                                            purchaseChartValue.setText(String.format("%.2f",Float.parseFloat(jsonObj.get("acquistataTot").toString()))+" kWh");
                                            selfConsumptionChartValue.setText(String.format("%.2f",Float.parseFloat(jsonObj.get("scTot").toString()))+" %");
                                            productionChartValue.setText(String.format("%.2f",Float.parseFloat(jsonObj.get("autoconsumataTot").toString()))+" kWh");
                                            consumptionChartValue.setText(String.format("%.2f",Float.parseFloat(jsonObj.get("consumoTot").toString()))+" kWh");
                                            // dateLabel takes this period date only when chart or
                                            // clock is visible, while sezione5 handles the
                                            // sinottico case.
                                            if ((chartView.getVisibility()==View.VISIBLE) || (clockView.getVisibility()==View.VISIBLE)) {
                                                dateLabel.setText(jsonObj.get("data").toString());
                                            }
                                            // Update J-Panel chart value if available
                                            if (jPanelSolarChartValue != null) {
                                                jPanelSolarChartValue.setText(String.format("%.2f",Float.parseFloat(jsonObj.get("solareTot").toString()))+" kWh");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();

                                        }
                                    }
                                }
                            });


                            // sezione 7

                            webView.evaluateJavascript("(function() {return($('#sezione7').text()); })();", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String data) {

                                    if (data.length()>0) {

                                        try {
                                            data = data.replace("\\t","").replace("\\n","").replace("\\","");
                                            String jsonData = data.substring(1, data.length() - 1);
                                            JSONObject jsonObj = new JSONObject(jsonData);

                                            // A non-empty serial that differs from the stored one,
                                            // or arrives when none is stored, is saved and clears
                                            // the UI flag. The next check then re-runs
                                            // updateSection so the layout matches the new serial,
                                            // and once updateVisibility sets the flag, later ticks
                                            // skip that call.
                                            String serialNumber = jsonObj.get("serialNumber").toString();
                                            String persistedSerial = LoginPrefs.getSerialNumber(loginPreferences);
                                            if (!TextUtils.isEmpty(serialNumber) && (TextUtils.isEmpty(persistedSerial) || !persistedSerial.equals(serialNumber))) {
                                                LoginPrefs.setSerialNumber(loginPreferences, serialNumber);
                                                LoginPrefs.setUiUpdatedAfterSerial(loginPreferences, false);
                                            }

                                            if (!LoginPrefs.isUiUpdatedAfterSerial(loginPreferences)) {
                                                updateSection();
                                            }

                                            // A leading J is dropped for display only, so J123
                                            // shows as 123, while the full serial is what gets
                                            // stored and compared.
                                            String displaySerial = serialNumber.startsWith("J") ? serialNumber.substring(1) : serialNumber;
                                            serialNumberValue.setText(displaySerial);

                                            kwpValue.setText(jsonObj.get("kwp").toString());
                                            // One fixed serial gets fixed address and user-name
                                            // text in place of the via and nomeUtente fields.
                                            if (serialNumber.equals("R16DE003368")) {
                                                addressValue.setText("Via Esempio, 1");
                                                userNameValue.setText("Impianto Demo");
                                            } else {
                                                addressValue.setText(jsonObj.get("via").toString());
                                                userNameValue.setText(jsonObj.get("nomeUtente").toString());
                                            }



                                            cityValue.setText(jsonObj.get("comune").toString());

                                            activationDateValue.setText(jsonObj.get("dataAttivazione").toString());
                                            statusValue.setText(jsonObj.get("stati").toString());

                                        } catch (JSONException e) {
                                            e.printStackTrace();

                                        }
                                    }
                                }
                            });


                            // sezione 8

                            webView.evaluateJavascript("(function() {return($('#sezione8').text()); })();", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String data) {


                                    if (data.length()>0) {

                                        try {
                                            data = data.replace("\\t","").replace("\\n","").replace("\\","");
                                            data = data.substring(1, data.length() - 1);

                                            // Expects an array of at least five objects with icon
                                            // and description fields, filling forecast slots 1 to
                                            // 5 in order. If an entry is missing, getJSONObject
                                            // throws after the earlier slots were already updated.
                                            JSONArray forecasts = new JSONArray(data);

                                            forecast1Icon.setText(getWeatherIcon(forecasts.getJSONObject(0).getString("icon")));
                                            forecast1Label.setText(forecasts.getJSONObject(0).getString("description"));

                                            forecast2Icon.setText(getWeatherIcon(forecasts.getJSONObject(1).getString("icon")));
                                            forecast2Label.setText(forecasts.getJSONObject(1).getString("description"));

                                            forecast3Icon.setText(getWeatherIcon(forecasts.getJSONObject(2).getString("icon")));
                                            forecast3Label.setText(forecasts.getJSONObject(2).getString("description"));

                                            forecast4Icon.setText(getWeatherIcon(forecasts.getJSONObject(3).getString("icon")));
                                            forecast4Label.setText(forecasts.getJSONObject(3).getString("description"));

                                            forecast5Icon.setText(getWeatherIcon(forecasts.getJSONObject(4).getString("icon")));
                                            forecast5Label.setText(forecasts.getJSONObject(4).getString("description"));

                                        } catch (JSONException e) {
                                            e.printStackTrace();

                                        }
                                    }
                                }
                            });



                            // Re-applies the bands choice to the page on every tick while the
                            // clock is active, matching bandsVisible.
                            if (sectionIndex==2) {
                                if (bandsVisible==1) {
                                    webView.evaluateJavascript("(function() {Index.showFasce(); })();", null);
                                } else {
                                    webView.evaluateJavascript("(function() {Index.hideFasce(); })();", null);
                                }
                            }

                        }
                    });
                }
            }, 0, 5000);
        }
    }


    /**
     * Shows a new DatePickerFragment through the support fragment manager under the tag
     * datePicker.
     */
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Static nested, as the framework needs in order to recreate a fragment without an outer
     * instance. It reaches the screen only through the static date fields and getActivity.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Opens on the selected date, with currentMonth minus 1 converting back to the
            // picker's zero-based month.
            return new DatePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK, this, currentYear, currentMonth - 1, currentDay);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Calendar.getInstance keeps the current time of day, so picking today gives a moment
            // not after now and is accepted, while any later day is ignored without notice. A
            // March pick arrives as month 2 and is stored as 3. The hosting activity must be a
            // MainActivity for the casts below.
            Calendar c = Calendar.getInstance();
            c.set(year, month, day);
            if (c.getTimeInMillis() <= System.currentTimeMillis()) {
                currentDay = day;
                currentMonth = month + 1;
                currentYear = year;
                ((MainActivity) getActivity()).updatePeriodButtons();
                ((MainActivity) getActivity()).startDataPolling();
            }
        }
    }


}
