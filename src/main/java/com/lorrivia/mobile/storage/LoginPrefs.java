package com.lorrivia.mobile.storage;

import android.content.SharedPreferences;

/**
 * The plant's serial number in the "login" preferences, and whether the sections were laid out
 * for it.
 */
public final class LoginPrefs {
    static final String SERIAL_NUMBER = "serial_number";
    static final String UI_UPDATED_AFTER_SERIAL_NUMBER = "ui_updated_after_serial_number";

    private LoginPrefs() {
    }

    public static String getSerialNumber(SharedPreferences preferences) {
        return preferences.getString(SERIAL_NUMBER, null);
    }

    public static void setSerialNumber(SharedPreferences preferences, String serialNumber) {
        preferences.edit().putString(SERIAL_NUMBER, serialNumber).commit();
    }

    public static boolean isUiUpdatedAfterSerial(SharedPreferences preferences) {
        return preferences.getBoolean(UI_UPDATED_AFTER_SERIAL_NUMBER, false);
    }

    public static void setUiUpdatedAfterSerial(SharedPreferences preferences, boolean updated) {
        preferences.edit().putBoolean(UI_UPDATED_AFTER_SERIAL_NUMBER, updated).commit();
    }

    /**
     * A J-Panel (solar only) serial starts with "J".
     */
    public static boolean isJPanelSerial(String serialNumber) {
        return serialNumber != null && serialNumber.startsWith("J");
    }
}
