/*
 * Saves and reads string values in the JC_PREF preferences file, opened with mode 0.
 */
package com.ixdador.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtils {

    private static final String PREFS_NAME = "JC_PREF";
    public static String PREF_KEY_CAMPAIGN = "PREF_KEY_CAMPAIGN";

    public static void savePreference(String prefKey, String data, Context applicationContext) {
        SharedPreferences prefs = applicationContext.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(prefKey, data);
        // apply writes in the background, so a read right after still sees the new value in
        // memory.
        editor.apply();
    }


    // Get saved preferences
    public static String getString(String prefKey, Context applicationContext) {
        SharedPreferences prefs = applicationContext.getSharedPreferences(PREFS_NAME, 0);
        // Returns null when the key has never been saved.
        return prefs.getString(prefKey, null);

    }
}
