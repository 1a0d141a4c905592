package io.fabric.sdk.android;

/**
 * Stand-in for the Fabric silent logger, written for this project from the calls the app makes.
 * The app picks it when its own log already goes to Crashlytics, so it discards Fabric's messages.
 */
public class SilentLogger implements Logger {
    @Override
    public void log(int priority, String tag, String message) {
        // Discarded on purpose.
    }
}
