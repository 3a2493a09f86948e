package com.google.android.gms.appindexing;

/**
 * Stand-in for the app-indexing API, which no registry serves here: the API's name, and the calls
 * that start and end a view.
 */
public final class AppIndex {
    public static final String a = "AppIndex.API";
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }
}
