/*
 * Static terms-and-conditions screen. It inflates its layout, applies the Avenir font from assets
 * to its title and body text views, and on API 21 or later sets both system bars to barColor. The
 * font may load before setContentView, but the views are looked up after it.
 */
package com.lorrivia.mobile.storage;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class enel_terms_and_conditions extends AppCompatActivity {

    Typeface typeface;
    TextView titleView;
    TextView bodyView;
    int barColor = 0xfffcfcfc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Setting font
        typeface = Typeface.createFromAsset(getAssets(), "fonts/avenir-book.ttf");
        setContentView(R.layout.enel_terms_and_conditions);
        // These lookups depend on the layout inflated just above, so setContentView must come
        // first.
        titleView = findViewById(R.id.titolo_terms_and_conditions);
        bodyView = findViewById(R.id.bodytext);
        titleView.setTypeface(typeface);
        bodyView.setTypeface(typeface);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(barColor);
            getWindow().setNavigationBarColor(barColor);
        }
    }
}
