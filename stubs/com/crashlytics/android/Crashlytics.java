/*
 * Exceptions and log lines go only to logcat, with the user appended; real Crashlytics records
 * them for upload to its service.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Crashlytics, written for this project from the calls the app makes. Writes the
 * reports to android.util.Log under the tag "Crashlytics", unless the installed kit is disabled.
 */
public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private static boolean disabled;
    private static String userIdentifier;
    private static String userName;

    private final boolean isDisabled;

    private Crashlytics(boolean isDisabled) {
        this.isDisabled = isDisabled;
    }

    @Override
    protected void onInstalled(Fabric fabric) {
        disabled = isDisabled;
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void logException(Throwable throwable) {
        if (!disabled) {
            Log.e(TAG, "Non-fatal exception, user " + userIdentifier + " (" + userName + ")", throwable);
        }
    }

    public static void log(int priority, String tag, String msg) {
        if (!disabled) {
            Log.println(priority, TAG, tag + ": " + msg);
        }
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(disabled);
        }
    }
}
