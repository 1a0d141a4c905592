package io.fabric.sdk.android;

/**
 * Stand-in for the Fabric default logger, written for this project from the calls the app makes.
 * Writes to android.util.Log.
 */
public class DefaultLogger implements Logger {
    @Override
    public void log(int priority, String tag, String message) {
        android.util.Log.println(priority, tag, message);
    }
}
