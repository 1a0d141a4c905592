package com.urbanairship.analytics;

import com.urbanairship.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Urban Airship analytics, written for this project from the calls the app
 * makes. Keeps the events added in memory.
 */
public class Analytics {
    private final List<CustomEvent> events = new ArrayList<>();
    private boolean autoTrackAdvertisingIdEnabled;

    public void addEvent(CustomEvent event) {
        events.add(event);
        Logger.info("Event " + event);
    }

    public List<CustomEvent> getEvents() {
        return events;
    }

    public boolean isAutoTrackAdvertisingIdEnabled() {
        return autoTrackAdvertisingIdEnabled;
    }

    public void setAutoTrackAdvertisingIdEnabled(boolean enabled) {
        autoTrackAdvertisingIdEnabled = enabled;
    }
}
