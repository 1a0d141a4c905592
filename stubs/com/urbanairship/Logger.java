package com.urbanairship;

import android.util.Log;

/**
 * Stand-in for the Urban Airship logger, written for this project from the calls the app makes.
 */
public class Logger {
    private static final String TAG = "UALib";

    public static void info(String message) {
        Log.i(TAG, message);
    }
}
