package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the crash-report SDK, which no registry serves here: it starts nothing and logs the
 * kits it would start.
 */
public final class Fabric {
    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
        Log.i("Fabric", "start " + Arrays.toString(kits) + " for " + context.getPackageName());
    }
}
