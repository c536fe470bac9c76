package com.facebook;

import android.util.Log;

/**
 * Stand-in for the Facebook Android SDK (not rebuilt), under the name the app calls it by:
 * N() tells whether auto-initialisation is on, j0 turns it on or off, l() initialises the SDK
 * fully (here it only logs that it did).
 */
public final class c_2 {
    private static volatile boolean autoInitEnabled;

    private c_2() {
    }

    public static boolean N() {
        return autoInitEnabled;
    }

    public static void j0(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public static void l() {
        Log.i("FacebookSdk", "fully initialized");
    }
}
