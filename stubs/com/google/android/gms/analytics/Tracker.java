package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker, written for this project from the calls the app makes
 * (see GoogleAnalytics for why). Its set() fields and screen name ("&cd") go into every hit; sent
 * hits are kept in memory and written to android.util.Log at the logger's level.
 */
public class Tracker {
    private static final String TAG = "GoogleAnalytics";

    private final GoogleAnalytics analytics;
    private final Map<String, String> fields = new HashMap<>();
    private final List<Map<String, String>> sentHits = new ArrayList<>();
    private Thread.UncaughtExceptionHandler previousHandler;
    private Thread.UncaughtExceptionHandler exceptionReporter;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        fields.put("&tid", trackingId);
    }

    public synchronized void set(String key, String value) {
        fields.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    /** Drops the hit while the app is opted out; in dry run it is only logged. */
    public synchronized void send(Map<String, String> params) {
        if (analytics.getAppOptOut()) {
            return;
        }
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        if (!analytics.isDryRun()) {
            sentHits.add(hit);
        }
        Log.println(analytics.getLogger().getLogLevel(), TAG, (analytics.isDryRun() ? "dry run " : "sent ") + hit);
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<>(sentHits);
    }

    /**
     * When enabled, an uncaught exception is sent as an "exception" hit and then passed to the
     * handler that was installed before.
     */
    public synchronized void enableExceptionReporting(boolean enable) {
        if (enable && exceptionReporter == null) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            previousHandler = previous;
            exceptionReporter = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    Map<String, String> hit = new HashMap<>();
                    hit.put("&t", "exception");
                    hit.put("&exd", thread.getName() + ": " + e);
                    hit.put("&exf", "1");
                    send(hit);
                    if (previous != null) {
                        previous.uncaughtException(thread, e);
                    }
                }
            };
            Thread.setDefaultUncaughtExceptionHandler(exceptionReporter);
        } else if (!enable && exceptionReporter != null) {
            if (Thread.getDefaultUncaughtExceptionHandler() == exceptionReporter) {
                Thread.setDefaultUncaughtExceptionHandler(previousHandler);
            }
            exceptionReporter = null;
        }
    }
}
