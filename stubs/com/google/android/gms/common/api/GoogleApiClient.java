package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play services client, which no registry serves here: it connects to nothing and
 * logs what it would do.
 */
public class GoogleApiClient {
    private static final String TAG = "GoogleApiClient";

    private final List<Object> apis;

    GoogleApiClient(List<Object> apis) {
        this.apis = apis;
    }

    public void connect() {
        Log.i(TAG, "connect " + apis);
    }

    public void disconnect() {
        Log.i(TAG, "disconnect " + apis);
    }

    public static final class Builder {
        private final List<Object> apis = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis);
        }
    }
}
