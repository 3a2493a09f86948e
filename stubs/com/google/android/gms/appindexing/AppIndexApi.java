package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the app-indexing calls, which no registry serves here: it logs the view it would
 * start (b) or end (a).
 */
public final class AppIndexApi {
    private static final String TAG = "AppIndex";

    AppIndexApi() {
    }

    public void b(GoogleApiClient client, Action action) {
        Log.i(TAG, "start " + action);
    }

    public void a(GoogleApiClient client, Action action) {
        Log.i(TAG, "end " + action);
    }
}
