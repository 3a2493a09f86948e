package com.lorrivia.mobile.storage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import monitor.MonitorServer;

final class AppTestSupport {
    private static MonitorServer server;

    private AppTestSupport() {
    }

    /** Starts the monitor server replacement on a free port once, and points "monitor.url" at it. */
    static synchronized MonitorServer server() throws IOException {
        if (server == null) {
            server = new MonitorServer(0, Paths.get(MonitorServer.DEFAULT_USERS));
            server.start();
            System.setProperty("monitor.url", server.url());
        }
        return server;
    }

    /** Runs the main looper until the condition holds: answers from other threads arrive there. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static SharedPreferences loginPreferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    static void acceptTerms() {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.lorrivia.mobile.storage", Context.MODE_PRIVATE)
                .edit().putBoolean("firstrun", false).commit();
    }

    /** Stores what a login and its user info leave: credentials, email and the plant's serial. */
    static void storeLogin(String serialNumber) {
        acceptTerms();
        loginPreferences().edit().putString("username", "mario").putString("password", "sole2024")
                .putString("email", "mario.rossi@example.com").putString("serial_number", serialNumber).commit();
    }
}
