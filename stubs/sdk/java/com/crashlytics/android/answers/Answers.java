package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Answers (no registry serves the Fabric SDK): writes each event to the log instead
 * of sending it. Only the members the app calls.
 */
public class Answers extends Kit {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.d("Answers", event.toString());
    }

    public void logPurchase(PurchaseEvent event) {
        Log.d("Answers", event.toString());
    }

    public void logContentView(ContentViewEvent event) {
        Log.d("Answers", event.toString());
    }
}
