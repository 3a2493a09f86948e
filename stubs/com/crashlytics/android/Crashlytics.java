package com.crashlytics.android;

/**
 * Stand-in for the crash-report kit, which no registry serves here; Fabric's stand-in logs it.
 */
public class Crashlytics {
    @Override
    public String toString() {
        return "Crashlytics";
    }
}
