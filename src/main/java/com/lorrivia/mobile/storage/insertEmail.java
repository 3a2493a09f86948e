/*
 * Sends an email for the logged-in user to the server. When the server accepts, MainActivity
 * reopens with a flag and this screen closes; when it refuses, the error label appears. The
 * username comes from the "login" preferences. The request goes through NetworkClient, whose
 * callbacks arrive on the main thread and can touch the views directly.
 */
package com.lorrivia.mobile.storage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.auth.UsernameEmailForm;
import network.ApiEndpoints;
import network.NetworkClient;

/**
 * Asks a user with no email on the server for one. Once the server stores it, MainActivity opens
 * with the extra "ArrivoDaInsertEmail", which logs out so that the next login reads the email.
 */
public class insertEmail extends AppCompatActivity {
    /**
     * Package-visible so that tests can fill the input and click the button directly.
     */
    EditText emailInput;
    Button confirmButton;
    TextView emailErrorLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insert_email);

        emailInput = findViewById(R.id.valueEmail);
        confirmButton = findViewById(R.id.btConfermaEmail);
        emailErrorLabel = findViewById(R.id.labelEmailErrata);

        final NetworkClient networkClient = new NetworkClient(getApplicationContext());
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read when the button is clicked, not in onCreate, so a username stored after the
                // screen opened is still used. When no username is stored, the literal "nd" is
                // sent.
                String username = getApplicationContext().getSharedPreferences("login", Context.MODE_PRIVATE)
                        .getString("username", "nd");
                UsernameEmailForm form = new UsernameEmailForm(ApiEndpoints.INSERT_EMAIL, username,
                        emailInput.getText().toString());
                // Any 2xx answer counts as success whatever its body says. Any HTTP error status
                // or I/O failure shows the label, and nothing in this screen hides it again.
                form.visit(networkClient, response -> {
                    startActivity(new Intent(insertEmail.this, MainActivity.class)
                            .putExtra("ArrivoDaInsertEmail", true));
                    // Removes this screen from the back stack, so going back from MainActivity
                    // does not return here.
                    finish();
                }, error -> emailErrorLabel.setVisibility(View.VISIBLE));
            }
        });
    }
}
