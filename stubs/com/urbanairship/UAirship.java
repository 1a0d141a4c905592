package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.urbanairship.analytics.Analytics;
import com.urbanairship.location.UALocationManager;
import com.urbanairship.push.NamedUser;
import com.urbanairship.push.PushManager;

/**
 * Stand-in for the Urban Airship push service entry point, written for this project from the
 * calls the app makes. There is no server: take-off makes a channel id, and the managers keep in
 * memory what the app sets.
 */
public class UAirship {

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static UAirship shared;

    private final Context applicationContext;
    private final PushManager pushManager;
    private final Analytics analytics = new Analytics();
    private final UALocationManager locationManager = new UALocationManager();
    private final NamedUser namedUser;

    private UAirship(Application application) {
        applicationContext = application.getApplicationContext();
        pushManager = new PushManager(applicationContext);
        namedUser = new NamedUser(pushManager);
    }

    /** The instance made by the last takeOff. */
    public static UAirship shared() {
        return shared;
    }

    /**
     * Installs the shared instance at once, announces the new channel to the app's receiver and
     * calls the callback on the main thread after the caller returns.
     */
    public static void takeOff(Application application, AirshipConfigOptions options, final OnReadyCallback callback) {
        final UAirship airship = new UAirship(application);
        shared = airship;
        Logger.info("Take-off, app key " + options.appKey + (options.inProduction ? " (production)" : " (development)")
                + ", channel " + airship.pushManager.getChannelId());
        airship.pushManager.sendChannelUpdate(true);
        new Handler(Looper.getMainLooper()).post(() -> callback.onAirshipReady(airship));
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public UALocationManager getLocationManager() {
        return locationManager;
    }

    public NamedUser getNamedUser() {
        return namedUser;
    }
}
