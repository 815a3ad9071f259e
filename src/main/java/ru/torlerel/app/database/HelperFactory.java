package ru.torlerel.app.database;

import android.content.Context;

/**
 * Holds the one database helper of the app: set in Application.onCreate, then read anywhere.
 */
public class HelperFactory {
    private static DatabaseHelper sHelper;

    public static DatabaseHelper getHelper() {
        return sHelper;
    }

    public static void setHelper(Context context) {
        sHelper = new DatabaseHelper(context.getApplicationContext());
    }
}
