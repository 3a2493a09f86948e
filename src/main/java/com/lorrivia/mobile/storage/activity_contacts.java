/*
 * Screen that inflates its fixed layout and, on API 21 and above where the window colour setters
 * exist, paints the status and navigation bars with the barColor ARGB value.
 */
package com.lorrivia.mobile.storage;

import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class activity_contacts extends AppCompatActivity {

    int barColor = 0xfffcfcfc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contracts);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(barColor);
            getWindow().setNavigationBarColor(barColor);
        }
    }
}
