package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Crashlytics (no registry serves the Fabric/Crashlytics SDK): writes to the log
 * what the real kit would send. Only the members the app calls.
 */
public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal", throwable);
    }

    public static void setUserEmail(String email) {
        Log.d(TAG, "user email " + email);
    }

    public static void setUserIdentifier(String identifier) {
        Log.d(TAG, "user id " + identifier);
    }
}
