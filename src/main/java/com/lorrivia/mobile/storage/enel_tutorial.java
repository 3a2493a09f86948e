/*
 * Four-page tutorial in which a page counter, moved by the back and next buttons or by a
 * horizontal swipe, decides what showPage puts into one shared image, title, description and list.
 * Every move checks the bound first, so page stays in 1..4; pressing next on page 4 or swiping
 * back on page 1 only redraws the current page. showPage refills the tutorialItems list, which the
 * adapter was built with, with Italian or English rows chosen by the default locale. It then sets
 * the adapter again. Page 4 leaves the list empty.
 */
package com.lorrivia.mobile.storage;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class enel_tutorial extends AppCompatActivity {

    ImageButton backButton;
    ImageButton nextButton;
    TextView pageNumberView;
    ImageView imageView;
    TextView titleView;
    TextView descriptionView;
    ListView listView;
    Typeface typeface;
    /**
     * Current page, from 1 to 4. onCreate starts it at 1, and each handler checks the bound before
     * calling showPage with it.
     */
    int page;
    TutorialAdapter adapter;
    /**
     * The same list instance is handed to the adapter in onCreate. showPage clears and refills it
     * rather than replacing it.
     */
    List<TutorialItem> tutorialItems;
    /**
     * ARGB tint applied to imageView again after each image change, so every page image gets the
     * same tint.
     */
    int iconTint = 0xff2afd95;
    int barColor = 0xff461e7d;

    /**
     * downX holds the X of the last ACTION_DOWN and survives between events, so the matching
     * ACTION_UP can measure the drag. upX is only read inside that ACTION_UP.
     */
    private float downX, upX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window bar colour setters exist only from API 21, so the guard keeps older devices
        // from calling them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(barColor);
            getWindow().setNavigationBarColor(barColor);
        }

        setContentView(R.layout.enel_tutorial);

        // This font is applied below only to the page label, title and description, not to the
        // list rows.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/avenir-book.ttf");

        page = 1;

        backButton = findViewById(R.id.imgBack);
        nextButton = findViewById(R.id.imgNext);
        pageNumberView = findViewById(R.id.lblNumPage);
        imageView = findViewById(R.id.imageTitleTutorial);
        titleView = findViewById(R.id.lblTitleTutorial);
        descriptionView=findViewById(R.id.txtDescrizioneTutorial);
        listView = findViewById(R.id.listViewTutorial);

        //Setting color and type of font
        imageView.setColorFilter(iconTint);
        pageNumberView.setTypeface(typeface);
        titleView.setTypeface(typeface);
        descriptionView.setTypeface(typeface);

        // getDisplayLanguage() names the language in the default locale's own language, so
        // "italiano" matches only an Italian default locale. Every other language takes the
        // English branch.
        if (Locale.getDefault().getDisplayLanguage().equals("italiano"))
        {
            titleView.setText(getResources().getString(R.string.monitor));
            descriptionView.setText(getResources().getString(R.string.descr_monitor));

            // The rows built here are page 1's rows, so the screen opens already showing page 1
            // without calling showPage.
            tutorialItems = new LinkedList<>();
            tutorialItems.add(new TutorialItem("Rete", "Indica la potenza prelevata dalla rete elettrica",  R.drawable.rete, Color.WHITE));
            tutorialItems.add(new TutorialItem("Solare", "Indica la potenza erogata dall’impianto fotovoltaico",  R.drawable.solare, Color.WHITE));
            tutorialItems.add(new TutorialItem("Consumo", "Indica la richiesta di energia dell’abitazione",  R.drawable.casa, Color.WHITE));
            tutorialItems.add(new TutorialItem("Voltaro Cell", "Indica la potenza che si sta accumulando, oppure quella che viene erogata all’abitazione (se prima del valore è indicato il segno meno)",  R.drawable.batteriaoff, Color.WHITE));
        }
        else
        {
            titleView.setText(getResources().getString(R.string.monitor));
            descriptionView.setText(getResources().getString(R.string.descr_monitor));

            tutorialItems = new LinkedList<>();
            tutorialItems.add(new TutorialItem("Grid", "Indicates the power taken from the electricity grid",  R.drawable.rete, Color.WHITE));
            tutorialItems.add(new TutorialItem("Solar", "Indicates the power supplied by the photovoltaic system",  R.drawable.solare, Color.WHITE));
            tutorialItems.add(new TutorialItem("Consumption", "Indicates the energy demand of the dwelling",  R.drawable.casa, Color.WHITE));
            tutorialItems.add(new TutorialItem("Voltaro Cell", "Indicates the power that is accumulating, or that which is supplied to the dwelling (if the minus sign is indicated before the value)",  R.drawable.batteriaoff, Color.WHITE));
        }

        // The adapter is built over tutorialItems itself, which is why showPage edits that list in
        // place.
        adapter = new TutorialAdapter(this, R.layout.list_item, tutorialItems);
        listView.setAdapter(adapter);

        // The label shows current page over total, e.g. "1/4". The back button is hidden because
        // page 1 has no page before it.
        pageNumberView.setText(page + "/4");
        backButton.setVisibility(View.INVISIBLE);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The lower bound: on page 1 a click does not move, but the page and its label are
                // still redrawn.
                if (page != 1)
                    page = page - 1;

                showPage(page);
                pageNumberView.setText(page + "/4");
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The upper bound: on page 4 a click keeps page at 4 and only redraws it.
                if (page != 4)
                    page = page + 1;

                showPage(page);
                pageNumberView.setText(page + "/4");
            }
        });
    }

    /**
     * The Activity receives only touches that no child view consumed. ACTION_DOWN stores the start
     * X. ACTION_UP turns the horizontal distance into at most one page step, with the same bounds
     * as the buttons. Other actions match neither case.
     */
    @Override
    public boolean onTouchEvent(MotionEvent touchevent) {
        switch (touchevent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = touchevent.getX();
            }

            break;
            case MotionEvent.ACTION_UP: {
                upX = touchevent.getX();
                // For example, a press at 500 released at 300 gives deltaX -200. Its size is over
                // 150 and upX is less than downX, so the page advances. A 100-pixel drag changes
                // nothing.
                float deltaX = upX - downX;

                if (Math.abs(deltaX) > 150)
                {
                    if (upX > downX) //Left to right swipe action
                    {
                        // A rightward drag goes back one page, but never below page 1.
                        if (page != 1)
                            page = page - 1;
                    }
                    else //Right to left swipe action
                    {
                        // A leftward drag goes forward one page, but never beyond page 4.
                        if (page != 4)
                            page = page + 1;
                    }
                }

                break;
            }
        }

        // This runs after every event, including ACTION_DOWN and moves, so the page is redrawn and
        // its list refilled even when page did not change.
        showPage(page);
        pageNumberView.setText(page + "/4");

        // The result of super is returned, so this override does not itself claim the event as
        // handled.
        return super.onTouchEvent(touchevent);
    }

    /**
     * Sets the image, tint, title, description and list rows for pageNumber, then sets the adapter
     * again. Each case changes only the arrow whose visibility differs from the neighbouring page:
     * 1 hides back, 2 shows back, 3 shows next, 4 hides next. This holds because every move
     * changes the page by exactly one.
     */
    private void showPage(int pageNumber)
    {
        switch(pageNumber)
        {
            case 1:
                backButton.setVisibility(View.INVISIBLE);
                imageView.setImageResource(R.drawable.sinottico);
                imageView.setColorFilter(iconTint);

                // The locale test is run again on every call, so the language follows whatever
                // default locale is current when the page is redrawn.
                if (Locale.getDefault().getDisplayLanguage().equals("italiano"))
                {
                    titleView.setText(getResources().getString(R.string.monitor));
                    descriptionView.setText(getResources().getString(R.string.descr_monitor));

                    // Clearing first leaves exactly this page's four rows. Without it, the
                    // previous page's rows would stay above them.
                    tutorialItems.clear();
                    tutorialItems.add(new TutorialItem("Rete", "Indica la potenza prelevata dalla rete Voltaro",  R.drawable.rete, Color.WHITE));
                    tutorialItems.add(new TutorialItem("Solare", "Indica la potenza erogata dall’impianto fotovoltaico",  R.drawable.solare, Color.WHITE));
                    tutorialItems.add(new TutorialItem("Consumo", "Indica la richiesta di energia dell’abitazione",  R.drawable.casa, Color.WHITE));
                    tutorialItems.add(new TutorialItem("Voltaro Cell", "Indica la potenza che si sta accumulando, oppure quella che viene erogata all’abitazione (se prima del valore è indicato il segno meno)",  R.drawable.batteriaoff, Color.WHITE));
                }
                else
                {
                    titleView.setText(getResources().getString(R.string.monitor));
                    descriptionView.setText(getResources().getString(R.string.descr_monitor));

                    tutorialItems.clear();
                    tutorialItems.add(new TutorialItem("Grid", "Indicates the power taken from the electricity grid",  R.drawable.rete, Color.WHITE));
                    tutorialItems.add(new TutorialItem("Solar", "Indicates the power supplied by the photovoltaic system",  R.drawable.solare, Color.WHITE));
                    tutorialItems.add(new TutorialItem("Consumption", "Indicates the energy demand of the dwelling",  R.drawable.casa, Color.WHITE));
                    tutorialItems.add(new TutorialItem("Voltaro Cell", "Indicates the power that is accumulating, or that which is supplied to the dwelling (if the minus sign is indicated before the value)",  R.drawable.batteriaoff, Color.WHITE));
                }
                break;

            case 2:
                backButton.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.progress);
                imageView.setColorFilter(iconTint);

                if (Locale.getDefault().getDisplayLanguage().equals("italiano"))
                {
                    titleView.setText(getResources().getString(R.string.progress));
                    descriptionView.setText(getResources().getString(R.string.descr_progress));

                    tutorialItems.clear();
                    // Pages 2 and 3 put Color.WHITE where page 1 puts a drawable id, and a
                    // different ARGB value for each row in the last argument.
                    tutorialItems.add(new TutorialItem("Autosufficienza", "La capacità del sistema, espressa in percentuale, di dare energia all’abitazione sfruttando le sole fonti rinnovabili (Fotovoltaico + accumulo)", Color.WHITE, 0xff2cfef9));
                    tutorialItems.add(new TutorialItem("Autoconsumo", "La quantità di energia autoconsumata",  Color.WHITE, 0xff5738ff));
                    tutorialItems.add(new TutorialItem("Consumo", "Il consumo totale dell’abitazione",  Color.WHITE, 0xfffd6600));
                    tutorialItems.add(new TutorialItem("Solare", "L’energia totale prodotta dall’impianto fotovoltaico",  Color.WHITE, 0xfffef367));
                    tutorialItems.add(new TutorialItem("Venduta", "L’energia che è stata venduta all’operatore",  Color.WHITE, 0xff2afd95));
                    tutorialItems.add(new TutorialItem("Comprata", "L’energia che è stata comprata dall’operatore",  Color.WHITE, 0xffff006e));
                }
                else
                {
                    titleView.setText(getResources().getString(R.string.progress));
                    descriptionView.setText(getResources().getString(R.string.descr_progress));

                    tutorialItems.clear();
                    tutorialItems.add(new TutorialItem("Self-Sufficiency", "The capacity of the system, expressed as a percentage, to give energy to housing by using only renewable sources (photovoltaic + accumulation)", Color.WHITE, 0xff2cfef9));
                    tutorialItems.add(new TutorialItem("Self-Consumption", "The amount of self-consumed energy",  Color.WHITE, 0xff5738ff));
                    tutorialItems.add(new TutorialItem("Consumption", "Total consumption of the house",  Color.WHITE, 0xfffd6600));
                    tutorialItems.add(new TutorialItem("Solar", "The total energy produced by the photovoltaic system",  Color.WHITE, 0xfffef367));
                    tutorialItems.add(new TutorialItem("Sold", "The energy that was sold to the operator",  Color.WHITE, 0xff2afd95));
                    tutorialItems.add(new TutorialItem("Bought", "The energy bought by the operator",  Color.WHITE, 0xffff006e));
                }
                break;

            case 3:
                nextButton.setVisibility(View.VISIBLE);
                // Page 3 repeats page 2's six row labels and colours. Only the image and the title
                // and description strings differ.
                imageView.setImageResource(R.drawable.chart);
                imageView.setColorFilter(iconTint);

                if (Locale.getDefault().getDisplayLanguage().equals("italiano"))
                {
                    titleView.setText(getResources().getString(R.string.chart));
                    descriptionView.setText(getResources().getString(R.string.descr_chart));

                    tutorialItems.clear();
                    tutorialItems.add(new TutorialItem("Autosufficienza", " La capacità del sistema, espressa in percentuale, di dare energia all’abitazione sfruttando le sole fonti rinnovabili (Fotovoltaico + accumulo)", Color.WHITE, 0xff2cfef9));
                    tutorialItems.add(new TutorialItem("Autoconsumo", "La quantità di energia autoconsumata", Color.WHITE, 0xff5738ff));
                    tutorialItems.add(new TutorialItem("Consumo", "Il consumo totale dell’abitazione", Color.WHITE, 0xfffd6600));
                    tutorialItems.add(new TutorialItem("Solare", "L’energia totale prodotta dall’impianto fotovoltaico", Color.WHITE, 0xfffef367));
                    tutorialItems.add(new TutorialItem("Venduta", "L’energia che è stata venduta all’operatore", Color.WHITE, 0xff2afd95));
                    tutorialItems.add(new TutorialItem("Comprata", "L’energia che è stata comprata dall’operatore", Color.WHITE, 0xffff006e));
                }
                else
                {
                    titleView.setText(getResources().getString(R.string.chart));
                    descriptionView.setText(getResources().getString(R.string.descr_chart));

                    tutorialItems.clear();
                    tutorialItems.add(new TutorialItem("Self-Sufficiency", "The capacity of the system, expressed as a percentage, to give energy to housing by using only renewable sources (photovoltaic + accumulation)", Color.WHITE, 0xff2cfef9));
                    tutorialItems.add(new TutorialItem("Self-Consumption", "The amount of self-consumed energy", Color.WHITE, 0xff5738ff));
                    tutorialItems.add(new TutorialItem("Consumption", "Total consumption of the house", Color.WHITE, 0xfffd6600));
                    tutorialItems.add(new TutorialItem("Solar", "\"The total energy produced by the photovoltaic system", Color.WHITE, 0xfffef367));
                    tutorialItems.add(new TutorialItem("Sold", "The energy that was sold to the operator",  Color.WHITE, 0xff2afd95));
                    tutorialItems.add(new TutorialItem("Bought", "The energy bought by the operator",  Color.WHITE, 0xffff006e));
                }
                break;

            case 4:
                nextButton.setVisibility(View.INVISIBLE);
                imageView.setImageResource(R.drawable.profiloenel);
                imageView.setColorFilter(iconTint);
                // Page 4 has no language test, so it uses the same string resources whatever the
                // default locale is.
                titleView.setText(getResources().getString(R.string.info));
                descriptionView.setText(getResources().getString(R.string.descr_info));

                // An empty list leaves the ListView with no rows on this page.
                tutorialItems.clear();
                break;

            // A number outside 1..4 returns early, leaving every view and the adapter as they
            // were. The bound checks in the handlers keep page from getting here.
            default:
                return;
        }

        // Setting the same adapter again makes the ListView rebuild its rows from tutorialItems
        // after the in-place changes above.
        listView.setAdapter(adapter);
    }
}
