package com.google.android.gms.analytics;

import android.util.Log;

/**
 * Stand-in for Google Analytics' Logger, written for this project from the calls the app makes
 * (see GoogleAnalytics for why). The level is an android.util.Log priority, as the app passes
 * one; trackers write their hits to the log at that priority.
 */
public class Logger {
    private volatile int logLevel = Log.INFO;

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public int getLogLevel() {
        return logLevel;
    }
}
