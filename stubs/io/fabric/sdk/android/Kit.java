package io.fabric.sdk.android;

/**
 * Stand-in for the Fabric kit base, written for this project from the calls the app makes.
 */
public abstract class Kit {
    /** Called by {@link Fabric#with} when the kit is installed. */
    protected abstract void onInstalled(Fabric fabric);
}
