/*
 * Chooses one location provider at construction (Google Play Services fused, Android native, or a
 * null provider) and drives it through a start/stop lifecycle, reporting lifecycle changes and
 * accepted fixes on an optional event bus. Starting connects the provider; its onConnected
 * callback sets STARTED, after which onStarted replays the cached fix and resumes updates. Each
 * fix from the provider must pass the filter before it becomes the current location. It is then
 * posted as an event with the previous fix, written to preferences on the main thread, and
 * forwarded to the optional listener. Stopping disconnects a connected provider, or moves straight
 * to STOPPED.
 */
package com.ixdador.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ixdador.android.ReturnRunnable;
import com.ixdador.android.SimpleModeLifecycle;
import com.ixdador.android.SimpleModeLifecycleBase;
import com.ixdador.android.bus.EventBus;
import com.ixdador.android.location.events.LocationManagerErrorEvent;
import com.ixdador.android.location.events.LocationManagerEvent;
import com.ixdador.android.location.events.LocationUpdatedEvent;
import com.ixdador.android.location.providers.GoogleFusedLocationProvider;
import com.ixdador.android.location.providers.LocationProvider;
import com.ixdador.android.location.providers.NullLocationProvider;
import com.ixdador.android.location.providers.OldWorldLocationProvider;
import com.ixdador.android.location.providers.PracticeSafePolymorphismLocationProvider;
import com.ixdador.android.location.providers.WorldsFastestMarathonRunner;
import com.ixdador.android.logging.Log;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

public final class IxdadorLocationManager
        extends SimpleModeLifecycleBase
        implements IxdadorLocationManagerListenerInternal<Boolean>,
                   LocationProvider.ConnectionListener {
    private static final String TAG = "JCLocationMgr";
    private static final boolean DEBUG = false;
    /**
     * Preference used by the one-argument findAvailableProvider, and so by the provider chosen in
     * the constructor.
     */
    private static final DeterminedLocationProvider PREFERRED_PROVIDER =
            DeterminedLocationProvider.GOOGLE_PLAY_SERVICES;
    private static final boolean USE_OLD_WORLD_PROVIDER = true;
    private static final boolean LOCATION_CACHING = true;
    /**
     * Gate for incoming fixes: a false result drops the fix before it is stored, posted, cached or
     * forwarded.
     */
    private final ReturnRunnable<Boolean, Location> locationFilter;
    private final LocationProvider provider;
    /**
     * Latest accepted fix; atomic so getAndSet can hand the previous fix to the update event in
     * one step.
     */
    private final AtomicReference<Location> currentLocation;
    private final Context context;
    private final EventBus eventBus;
    /**
     * Identifies this manager in events, logs and listener info strings; starts as a random UUID
     * string and is never set to null.
     */
    private AtomicReference<Object> tag;
    private IxdadorLocationManagerListener locationListener;

    private final LocationPreferences prefs;
    private static final ReturnRunnable<Boolean, Location> PASSTHROUGH_FILTER =
            new ReturnRunnable<Boolean, Location>() {
                @Override
                public Boolean run(Location context) {
                    return true;
                }
            };

    public static DeterminedLocationProvider findAvailableProvider(Context context) {
        return findAvailableProvider(context, PREFERRED_PROVIDER);
    }

    /**
     * Returns the preferred kind when it is available, otherwise Play Services, then native, and
     * null when neither is. Native counts as available if any of GPS, passive or network is
     * enabled. For example, preferring OLD_WORLD_ANDROID_NATIVE with all three disabled but Play
     * Services reporting SUCCESS yields GOOGLE_PLAY_SERVICES.
     */
    public static DeterminedLocationProvider findAvailableProvider(Context context, DeterminedLocationProvider preferred) {
        LocationManager lm = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        boolean oldWorld = (null != lm) && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        boolean google = (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS);

        switch (preferred) {
            case GOOGLE_PLAY_SERVICES:
                if (google) {
                    return DeterminedLocationProvider.GOOGLE_PLAY_SERVICES;
                }
                break;
            case OLD_WORLD_ANDROID_NATIVE:
                if (oldWorld) {
                    return DeterminedLocationProvider.OLD_WORLD_ANDROID_NATIVE;
                }
                break;
        }

        if (google) {
            return DeterminedLocationProvider.GOOGLE_PLAY_SERVICES;
        } else if (oldWorld) {
            return DeterminedLocationProvider.OLD_WORLD_ANDROID_NATIVE;
        }

        return null;
    }

    private WorldsFastestMarathonRunner wfmr;

    /**
     * Debug-logs the object's simple class name and its toString; a null argument logs nothing.
     */
    public static void statusToLog(Object obj) {
        if (obj != null) {
            Log.d(TAG, String.format("Logging class '%s' => %s",
                    obj.getClass().getSimpleName(),
                    obj));
        }

    }

    public enum DeterminedLocationProvider {
        GOOGLE_PLAY_SERVICES,
        OLD_WORLD_ANDROID_NATIVE,
    }

    public IxdadorLocationManager(Context ctx, EventBus bus) {
        this(ctx, bus, null);
    }

    /**
     * Builds the provider once, so the provider kind is fixed for this object's lifetime, and
     * registers this manager as both its connection and location listener. A null tester means
     * every fix is accepted.
     */
    public IxdadorLocationManager(Context context, final EventBus eventBus, ReturnRunnable<Boolean, Location> tester) {
        String tag = UUID.randomUUID().toString();

        assert null != context;
        this.context = context;

        this.prefs = new LocationPreferences(context);

        this.locationFilter = (tester == null) ? PASSTHROUGH_FILTER : tester;

        this.provider = guessProvider(context);
        assert (null != this.provider);
        this.provider.setConnectionListener(this); // Any listener events will get handled by us.
        this.provider.setListener(this); // Any listener events will get handled by us.
        this.currentLocation = new AtomicReference<>();
        this.eventBus = eventBus;
        this.tag = new AtomicReference<Object>(tag);

        // Hook up to the lifecycle to report on its events.
        if (null != this.eventBus) {
            // Only set when a bus exists; each stage event carries the tag as read at posting
            // time, so a later setTag changes the id in later events.
            this.setLifecycleListener(new Listener() {
                private static final String TAG = "JCLMTosser";

                @Override
                public void onLifecycleStarted(SimpleModeLifecycle lifecycle) {
                    LocationManagerEvent event = new LocationManagerEvent (
                            IxdadorLocationManager.this.getTag().toString(),
                            RunningMode.STARTED
                    );

                    Log.v(TAG, "onLifecycleStarted(...) => " + event + "\n" + lifecycle);
                    eventBus.post(event);
                }

                @Override
                public void onLifecycleStopping(SimpleModeLifecycle lifecycle) {
                    LocationManagerEvent event = new LocationManagerEvent (
                            IxdadorLocationManager.this.getTag().toString(),
                            RunningMode.STOPPING
                    );
                    Log.v(TAG, "onLifecycleStopping(...) => " + event + "\n" + lifecycle);
                    eventBus.post(event);
                }

                @Override
                public void onLifecycleStopped(SimpleModeLifecycle lifecycle) {
                    LocationManagerEvent event = new LocationManagerEvent (
                            IxdadorLocationManager.this.getTag().toString(),
                            RunningMode.STOPPED
                    );
                    Log.v(TAG, "onLifecycleStopped(...) => " + event + "\n" + lifecycle);
                    eventBus.post(event);
                }

                @Override
                public void onLifecycleError(SimpleModeLifecycle lifecycle, String message, Object additionalContext) {
                    LocationManagerErrorEvent event = new LocationManagerErrorEvent (
                            IxdadorLocationManager.this.getTag().toString(),
                            message,
                            additionalContext
                    );
                    Log.v(TAG, "onLifecycleError(...) => " + event + "\n" + lifecycle);
                    eventBus.post(event);
                }

            });
        }

    }

    /**
     * Unlike the no-argument form, passes a request derived from the provider's initial request
     * with this interval and priority.
     */
    public void resumeUpdates(long interval, LocationProvider.Priority priority) {
        this.provider.resumeUpdates(
                this.provider.duplicateInitialLocationRequest(interval, priority)
        );

    }

    public void resumeUpdates() {
        this.provider.resumeUpdates();

    }

    public void pauseUpdates() {
        this.provider.pauseUpdates();

    }

    /**
     * Falls back to NullLocationProvider when no kind is available, so provider is never null and
     * callers check hasNullProvider instead.
     */
    private LocationProvider guessProvider(Context ctx) {
        DeterminedLocationProvider prov = findAvailableProvider(ctx);

        if (null != prov) {
            switch (prov) {
                case GOOGLE_PLAY_SERVICES:
                    return new GoogleFusedLocationProvider(ctx);

                case OLD_WORLD_ANDROID_NATIVE:
                    return new OldWorldLocationProvider(ctx);

            }
        }

        return new NullLocationProvider();
    }

    public final Object getTag() {
        return tag.get();
    }

    public final void setTag(Object tag) {
        // A null tag is replaced by a new random UUID string, keeping getTag().toString() in the
        // event code from failing.
        Object set = (tag == null) ? UUID.randomUUID().toString() : tag;
        this.tag.set(set);
    }

    public final boolean hasNullProvider() {
        return NullLocationProvider.isNullProvider(this.provider);
    }

    public final LocationProvider getCurrentLocationProvider() {
        // Hands out a PracticeSafePolymorphismLocationProvider built around the provider rather
        // than the field itself.
        return new PracticeSafePolymorphismLocationProvider(this.provider);

    }

    @Override
    protected void onStarting() {
        // Only starts the connection; STARTED is set later in onConnected when the provider
        // reports it.
        this.provider.connect();
    }

    @Override
    protected void onStopping() {
        // Without a connection there is nothing to disconnect, so the mode is set to STOPPED here
        // rather than in onDisconnected.
        if (this.provider.isConnected()) {
            this.provider.disconnect();
        } else {
            this.setMode(RunningMode.STOPPED);
        }
    }

    @Override
    protected void onError() {
        // Precondition: errorContext holds a ConnectionResult, whose text becomes the error
        // message before the mode switches to ERROR.
        final ConnectionResult connectionResult = (ConnectionResult)errorContext;
        errorMessage = connectionResult.toString();
        this.setMode(RunningMode.ERROR);
    }

    @Override
    public Boolean onLocationChanged(Object info, Location location) {
        boolean sameThread;
        Log.d(TAG, String.format("%s onLocationChanged(...) => %s", tag.get(), location.toString()));
        if (!locationFilter.run(location)) {
            Log.d(TAG, String.format("%s onLocationChanged(...) Ignoring due to filter => %s", tag.get(), locationFilter));
            return false;
        } else if (null != this.eventBus) {
            Log.i(TAG, "onLocationChanged Posting Event.");

            Location old = currentLocation.getAndSet(location);
            this.eventBus.post(
                    new LocationUpdatedEvent(
                            tag.get().toString(),
                            old,
                            location
                    )
            );
        } else {
            Log.i(TAG, "onLocationChanged Set Only.");

        }
        currentLocation.set(location);

        // Looper.myLooper() is null on a thread without a looper, so callers must be on a looper
        // thread. The cache is written on the main thread: at once, or by posting to the main
        // looper for fixes that arrive off it.
        sameThread = Looper.myLooper().equals(Looper.getMainLooper());
        // Off the main thread, the fix is captured in a final local and posted, so the cache write
        // runs later than the listener call below.
        if (!sameThread) {
            final Location l = location;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    cacheLocation(l);
                }
            });
        } else {
            cacheLocation(location);
        }

        if (locationListener != null) {
            Log.i(TAG, "onLocationChanged Fire listener.");

            // The info passed on is prefixed with the tag: tag abc and info gps give abc>gps.
            locationListener.onLocationChanged(getTag() + ">" + info, location);
        }

        return true;
    }

    /**
     * Any exception from the preferences write is logged and swallowed, so a failed cache write
     * does not stop a location update.
     */
    private void cacheLocation(Location l) {
        if (null != prefs) {
            try {
                prefs.cacheLocation(l);
            } catch (Exception e) {
                Log.e(TAG, "Could not cache location... ", e);
            }
        }
    }

    /**
     * Invoked by provider; fired when we are "connected" to it.
     */
    @Override
    public void onConnected(Object context) {
        Log.d(TAG, "onConnected(...) => " + context);
        setMode(RunningMode.STARTED);
    }

    /**
     * Invoked by provider; fired when we are "disconnected" from it.
     */
    @Override
    public void onDisconnected(Object context) {
        Log.d(TAG, "onDisconnected(...) => " + context);
        setMode(RunningMode.STOPPED);
    }

    /**
     * Invoked by provider; fired when provider has an error.
     *
     * @param thrown
     * @param context
     */
    @Override
    public void onError(Throwable thrown, Object context) {
        Log.e(TAG, "onError(...) => " + context, thrown);
        // Stores the provider's context where onError() reads it, so onError() must run after this
        // assignment.
        errorContext = context;
        onError();
    }

    @Override
    protected void onStarted() {
        // Replays the cached fix through onLocationChanged, so it passes the filter and reaches
        // the bus and listener before updates resume.
        Location l = prefs.getCachedLocation();
        if (null != l) onLocationChanged(getTag(), l);

        this.provider.resumeUpdates();
    }

    @Override
    protected void onStopped() {
        if (this.provider.isConnected()) {
            this.provider.pauseUpdates();
        }
    }

    /**
     * Falls back in order: the in-memory fix, the provider's last known location, the native
     * system's last known location, then the preferences cache; returns null if all are empty. A
     * fallback result is not stored in currentLocation.
     */
    public Location getCurrentLocation() {
        Log.d(TAG, "getCurrentLocation (...) checking memory");
        Location l = currentLocation.get();
        if (null == l){
            Log.d(TAG, "getCurrentLocation (...) asking provider");
            l = this.provider.getLastKnownLocation();
            if (null == l) {
                Log.d(TAG, "getCurrentLocation (...) asking old world system");
                l = OldWorldLocationProvider.getLastKnownLocation(context);

            }

            if (null == l) {
                Log.d(TAG, "getCurrentLocation (...) checking cache");
                l = prefs.getCachedLocation();

            }
        }
        Log.d(TAG, "getCurrentLocation (...) returning => " + l);

        return l;
    }

    public Context getContext() {
        return this.context;
    }

    public void setLocationListener(IxdadorLocationManagerListener locationListener) {
        this.locationListener = locationListener;
    }

    /**
     * If already started, runs runIfStarted; otherwise calls start() and runs runIfNot as soon as
     * start() returns, which is not tied to onConnected. Null runnables are skipped, and this is
     * returned for chaining.
     */
    public IxdadorLocationManager launchIfNeeded(Runnable runIfStarted, Runnable runIfNot) {
        Log.d(TAG, "launchIfNeeded(...)");
        if (isStarted()) {
            if (null != runIfStarted) {
                runIfStarted.run();
            }
        } else {
            Log.d(TAG, "start(...)");
            start();
            if (null != runIfNot) {
                runIfNot.run();
            }
        }

        return this;
    }

    public IxdadorLocationManager launchIfNeeded(Runnable runIfStarted) {
        return launchIfNeeded(runIfStarted, null);
    }

    public IxdadorLocationManager launchIfNeeded() {
        return launchIfNeeded(null);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("IxdadorLocationManager{");
        sb.append("provider=").append(provider);
        sb.append(", context=").append(context);
        sb.append(", eventBus=").append(eventBus);
        sb.append(", currentLocation=").append(currentLocation);
        sb.append(", tag=").append(tag);
        sb.append(", locationListener=").append(locationListener);
        sb.append("} ");
        return sb.toString();
    }
}
