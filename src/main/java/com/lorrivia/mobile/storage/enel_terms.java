package com.lorrivia.mobile.storage;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Terms screen that links to the terms and privacy screens. The accept button is shown only while
 * the "firstrun" preference is still true.
 */
public class enel_terms extends AppCompatActivity {
    Button termsButton; // Button To open terms and conditions
    Button privacyButton; // Button to open privacy policy
    Button acceptButton; // Accept button

    TextView topTextView; // Top TextView of the screen
    TextView bottomTextView; // Bottom TextView of the screen

    Typeface typeface;
    int barColor = 0xfffcfcfc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Setting font
        typeface = Typeface.createFromAsset(getAssets(), "fonts/avenir-book.ttf");


        // Set the layout first, because the findViewById calls below need it.
        setContentView(R.layout.terms_layout_enel);

        termsButton = findViewById(R.id.termsAndConditions);
        privacyButton = findViewById(R.id.informativaPrivacy);
        acceptButton = findViewById(R.id.accetta);
        topTextView = findViewById(R.id.toptext); // Top TextView of the screen
        bottomTextView = findViewById(R.id.bottomtext); // Bottom TextView of the screen

        topTextView.setTypeface(typeface);
        bottomTextView.setTypeface(typeface);
        termsButton.setTypeface(typeface);
        privacyButton.setTypeface(typeface);
        acceptButton.setTypeface(typeface);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(barColor);
            getWindow().setNavigationBarColor(barColor);
        }

        /**
         * Opening of terms and conditions
         */

        termsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                startActivity(new Intent(enel_terms.this, enel_terms_and_conditions.class));
            }
        });

        /**
         * Opening of privacy policy
         */
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(enel_terms.this, enel_privacy_policy.class));
            }
        });

        // Accepting the terms opens the app, hides the button and clears the first-run flag
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen is not finished here, so it stays in the back stack under
                // MainActivity.
                startActivity(new Intent(enel_terms.this, MainActivity.class));
                // Hiding the button right away keeps this screen correct if the user comes back
                // before onResume runs again.
                acceptButton.setVisibility(View.INVISIBLE);
                // commit() writes synchronously, so the flag is stored before the handler returns.
                MainActivity.appPreferences.edit().putBoolean("firstrun", false).commit();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The state is checked in onResume rather than onCreate so the button is right each time
        // the screen reappears. A missing key counts as a first run because the default is true.
        // This reads MainActivity's static appPreferences, which must already be set.
        if (MainActivity.appPreferences.getBoolean("firstrun", true)) // checks if it is first run of the app
        {
            acceptButton.setVisibility(View.VISIBLE);
            acceptButton.setActivated(true);
        }

        else {
            acceptButton.setVisibility(View.INVISIBLE);
            acceptButton.setActivated(false);
        }
    }
}
