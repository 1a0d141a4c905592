package io.fabric.sdk.android;

/**
 * Stand-in for the Fabric logger type, written for this project from the calls the app makes.
 * Fabric writes its own messages through it.
 */
public interface Logger {
    void log(int priority, String tag, String message);
}
