package com.ixdador.android.analytics;

import java.util.HashMap;

/**
 * The global internal map used to translate changes on the screen to timestamps
 * for tracking periods of usage on the screen.
 */
public class AnalyticsTimeTracker {

    /**
     * The instance of the ANALYTICS timer for each item. Use of a singleton allows us to access the
     * information after creation.
     */
    private static AnalyticsTimeTracker instance;

    /**
     * The Map structure for the dictionary of tracked screens, events, and pages that the app
     * uses and monitors.
     */
    HashMap<String, Long> timerMap = new HashMap<>();

    /**
     * Get and generate an instance of the singleton Analytics Time Tracker.
     *
     * @return the shared tracker
     */
    public static AnalyticsTimeTracker getInstance() {
        // Created on first use.
        if (instance == null) {
            instance = new AnalyticsTimeTracker();
        }

        return instance;
    }

    /**
     * Start tracking a screen from the first frame.
     *
     * @param screen - the string for the screen.
     */
    public void startTrackingScreen(String screen) {
        //Get the system time
        Long startTime = System.currentTimeMillis();
        // Starting again for the same screen replaces the start time, so only the latest start is
        // measured.
        timerMap.put(screen, startTime);

        // Starting also sends a screen view hit.
        Analytics.getInstance().setScreen(screen);
    }

    /**
     * Stop tracking a screen and report the details for it.
     *
     * @param screen - the string for the screen to generate the event details for.
     */
    public void stopTrackingScreen(String screen) {
        // Removing the entry gives at most one timing per start; a stop without a start, or a
        // second stop, logs nothing.
        Long time = timerMap.remove(screen);

        if (time != null) {
            long currentTime = System.currentTimeMillis();
            // e.g. a start at 1000 ms and a stop at 4500 ms give 3500 ms, logged with the screen
            // as category and no label.
            long interval = currentTime - time;

            Analytics.getInstance().logTiming(screen, null, interval);
        }
    }
}
