package com.urbanairship.location;

/**
 * Stand-in for the Urban Airship location manager, written for this project from the calls the
 * app makes. Keeps the settings in memory.
 */
public class UALocationManager {
    private boolean backgroundLocationAllowed;
    private boolean locationUpdatesEnabled;

    public boolean isBackgroundLocationAllowed() {
        return backgroundLocationAllowed;
    }

    public void setBackgroundLocationAllowed(boolean allowed) {
        backgroundLocationAllowed = allowed;
    }

    public boolean isLocationUpdatesEnabled() {
        return locationUpdatesEnabled;
    }

    public void setLocationUpdatesEnabled(boolean enabled) {
        locationUpdatesEnabled = enabled;
    }
}
