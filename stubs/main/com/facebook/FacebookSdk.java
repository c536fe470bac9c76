package com.facebook;

import android.util.Log;

/**
 * Stand-in for the Facebook Android SDK (not rebuilt): getAutoInitEnabled() tells whether
 * auto-initialisation is on, setAutoInitEnabled turns it on or off, fullyInitialize() initialises
 * the SDK fully (here it only logs that it did).
 */
public final class FacebookSdk {
    /**
     * Starts false, unlike the Facebook SDK, whose auto-init is on by default.
     */
    private static volatile boolean autoInitEnabled;

    private FacebookSdk() {
    }

    public static boolean getAutoInitEnabled() {
        return autoInitEnabled;
    }

    public static void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public static void fullyInitialize() {
        Log.i("FacebookSdk", "fully initialized");
    }
}
