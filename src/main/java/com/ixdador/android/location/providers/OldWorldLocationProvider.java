/*
 * Supplies location fixes from the platform LocationManager by registering itself as a
 * LocationListener with each named provider that is enabled, then passing every fix to the
 * listener held by ProviderBase. connect() must come first, because it stores the LocationManager
 * that resumeUpdates, pauseUpdates and getLastKnownLocation use. Updates begin with the starting
 * parameters. The first fix the listener accepts marks the instance primed, and onPrimed then
 * restarts updates with the default parameters. A provider status change rebuilds the whole
 * registration through hup, which pauses and then resumes with the last parameters. The
 * enabledProviders list is also the lock for registration state.
 */
package com.ixdador.android.location.providers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.ixdador.android.location.LocationUtils;
import com.ixdador.android.logging.Log;
import com.ixdador.android.utils.DroidUtils;
import com.ixdador.android.utils.Objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class OldWorldLocationProvider extends ProviderBase<LocationRequestParameters, LocationManager, Void, Void> implements LocationListener {
    private static final String HIDDEN_FUSED_PROVIDER = "fused";
    private static final String TAG = "OWLP";
    
    private static final boolean USE_HIDDEN_PROVIDER = true;
    private static final boolean BREAK_IF_HIDDEN_FOUND = false;
    
    /**
     * Holds one parameters object per Priority, filled by the static block, so a lookup for any
     * Priority value finds an entry.
     */
    private static final HashMap<Priority, LocationRequestParameters> PRIORITY_MAPPING;
    /**
     * Provider names in the order resumeUpdates tries them. An instance registers with each one
     * the LocationManager reports as enabled.
     */
    private static final String[] PROVIDERS;
    
    /**
     * Both values come from PRIORITY_MAPPING. The static block has already filled it, because
     * class initialisation runs before any constructor.
     */
    protected final LocationRequestParameters defaultParameters = OldWorldLocationProvider.PRIORITY_MAPPING.get(Priority.getDefault());
    protected final LocationRequestParameters startingParameters = OldWorldLocationProvider.PRIORITY_MAPPING.get(Priority.getStart());
    /**
     * Parameters of the latest resumeUpdates call. resumeUpdates() replays them after priming, and
     * the provider-change handlers replay them through hup.
     */
    protected LocationRequestParameters lastParameters = this.startingParameters;
    
    /**
     * Providers currently registered with the LocationManager. The list is also the monitor that
     * keeps registration, removal and instance last-known lookups apart.
     */
    protected final LinkedList<String> enabledProviders = new LinkedList<>();
    /**
     * True only while at least one provider is registered. resumeUpdates sets it and pauseUpdates
     * clears it.
     */
    protected final AtomicBoolean isRunning = new AtomicBoolean(false);
    protected final AtomicInteger attempts = new AtomicInteger(0);
    
    static {
        final Priority[] priorities = Priority.values();
        PRIORITY_MAPPING = new HashMap<>(priorities.length);
        for (final Priority p : priorities) {
            PRIORITY_MAPPING.put(p, new LocationRequestParameters(p));
        }
        
        PROVIDERS = new String[] {"fused", "gps", "network", "passive"};
    }
    
    /**
     * Null until connect() and null again after disconnect(). Pause, resume and the instance
     * lookup call get() on it without a null check, so they need a connected instance.
     */
    protected AtomicReference<LocationManager> locationManager = new AtomicReference<>();
    
    public OldWorldLocationProvider(Context context) {
        super(context);
    }
    
    /**
     * Works without an instance. It asks every provider the manager knows, enabled or not, for its
     * cached fix, then folds the fixes pairwise with LocationUtils.mostAccurateLocation starting
     * from null. With no cached fix anywhere, the result is null. The TAG string lock keeps it
     * exclusive with the instance lookup.
     */
    public static Location getLastKnownLocation(final Context context) {
        synchronized (TAG) {
            final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location retval = null;
            
            if (lm != null) {
                Log.d(TAG, "getLastKnownLocation[STATIC](...)");
                
                final List<String> enabledProviders = lm.getAllProviders();
                final ArrayList<Location> locations = new ArrayList<>(enabledProviders.size());
                for (final String provider : enabledProviders) {
                    final Location location = lm.getLastKnownLocation(provider);
                    Log.d(TAG, "getLastKnownLocation[STATIC](...) checking '" + provider + "' => " + location);
                    if (location != null) {
                        locations.add(location);
                    }
                }
                
                for (final Location l : locations) {
                    retval = LocationUtils.mostAccurateLocation(retval, l);
                }
                
                Log.d(TAG, "getLastKnownLocation[STATIC](...) returning => " + retval);
            } else {
                Log.d(TAG, "getLastKnownLocation[STATIC](...) returning => null");
            }
            
            return retval;
        }
    }
    
    // No provider is skipped at the moment.
    private static boolean shouldSkipProvider(final String provider) {
        return false;
    }
    
    /**
     * Uses the same fold as the static variant, but only over providers this instance registered.
     * It returns null whenever updates are stopped.
     */
    @Override
    public Location getLastKnownLocation() {
        synchronized (TAG) {
            synchronized (this.enabledProviders) {
                Location retval = null;
                
                Log.d(TAG, "getLastKnownLocation(...)");
                if (this.isRunning.get()) {
                    final ArrayList<Location> locations = new ArrayList<>(PROVIDERS.length);
                    for (final String provider : this.enabledProviders) {
                        final Location location = this.locationManager.get().getLastKnownLocation(provider);
                        Log.d(TAG, "getLastKnownLocation(...) checking '" + provider + "' => " + location);
                        if (location != null) {
                            locations.add(location);
                        }
                    }
                    
                    for (final Location l : locations) {
                        retval = LocationUtils.mostAccurateLocation(retval, l);
                    }
                    
                    Log.d(TAG, "getLastKnownLocation(...) returning => " + retval);
                } else {
                    Log.d(TAG, "getLastKnownLocation(...) returning => null");
                }
                
                return retval;
            }
        }
    }
    
    @Override
    public void connect() {
        this.connect(false);
    }
    
    /**
     * Fetches the system LocationManager and hands it to the connection listener as the connected
     * client. It registers no provider, so resumeUpdates must follow before any fix arrives.
     */
    public synchronized void connect(final boolean fromHandler) {
        final LocationManager mgr = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        this.locationManager.set(mgr);
        
        if (this.connectionListener != null) {
            this.connectionListener.onConnected(this.locationManager.get());
        }
    }
    
    @Override
    public synchronized void disconnect() {
        // Pausing first unregisters this listener while the manager is still set; clearing the
        // manager first would leave pauseUpdates calling get() on null. The listener then receives
        // onDisconnected with no detail.
        this.pauseUpdates();
        synchronized (this.enabledProviders) {
            this.locationManager.set(null);
            if (this.connectionListener != null) {
                this.connectionListener.onDisconnected(null);
            }
        }
    }
    
    @Override
    protected void onPrimed() {
        // Runs once, after the first fix the listener accepts, and restarts registration with the
        // default parameters in place of the starting ones.
        this.hup(this.defaultParameters);
    }
    
    @Override
    public synchronized void pauseUpdates() {
        if (this.isRunning.get()) {
            synchronized (this.enabledProviders) {
                // removeUpdates(this) unregisters this listener from every provider in one call,
                // which is why the list can simply be cleared. When not running, nothing is
                // touched.
                this.locationManager.get().removeUpdates(this);
                this.enabledProviders.clear();
            }
            this.isRunning.set(false);
        }
    }
    
    @Override
    public void resumeUpdates() {
        // Before the first accepted fix, updates restart with the starting parameters. Afterwards
        // they restart with whatever was last requested, such as the set from onPrimed or a later
        // hup.
        if (!this.isPrimed()) {
            this.resumeUpdates(this.startingParameters);
        } else {
            this.resumeUpdates(this.lastParameters);
        }
    }
    
    /**
     * Does nothing while already running, so new parameters only take effect through hup. A null
     * argument falls back to defaultParameters. The chosen set becomes lastParameters even if no
     * provider turns out to be enabled.
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    public void resumeUpdates(final LocationRequestParameters newParameters) {
        Log.d(TAG, "resumeUpdates(...) called. => " + newParameters);
        
        boolean running = false;
        if (!this.isRunning.get()) {
            LocationRequestParameters params = null;
            synchronized (this.enabledProviders) {
                params = newParameters == null ? this.defaultParameters : newParameters;
                this.lastParameters = params;
                
                Log.d(TAG, "resumeUpdates(...) requesting. => " + params);
                // Every enabled provider gets the same interval (time) and minimum distance. For
                // example, with gps and network enabled but fused and passive not,
                // enabledProviders ends as [gps, network].
                for (final String provider : PROVIDERS) {
                    final boolean enabled = this.locationManager.get().isProviderEnabled(provider);
                    
                    if (enabled) {
                        this.locationManager.get().requestLocationUpdates(
                                provider,
                                params.time,
                                params.distance,
                                this
                        );
                        this.enabledProviders.add(provider);
                    }
                }
                
                // running stays false when no provider was enabled, which leads to the onError
                // report below.
                if (this.enabledProviders.size() > 0) {
                    running = true;
                }
                
                this.isRunning.lazySet(running);
            }
            
            // The error is reported with a null second argument and leaves isRunning false, so a
            // later resumeUpdates can try again.
            if (!running) {
                if (this.connectionListener != null) {
                    this.connectionListener.onError(new RuntimeException("Unable to start service, no valid providers found."), null);
                }
            } else if (params.useStaleIfAble && this.enabledProviders.size() > 0 && this.locationListener != null) {
                Log.v(TAG, "Stale location use enabled.");
                
                final Location l = this.getLastKnownLocation();
                
                if (l != null && l.hasAccuracy()) {
                    Log.v(TAG, "Using stale location => " + l);
                    this.locationListener.onLocationChanged(this.tag, l);
                }
            }
        }
    }
    
    @Override
    public void hup(final LocationRequestParameters newParameters) {
        Log.d(TAG, "hup(...) => " + newParameters);
        // Pausing first clears isRunning, which resumeUpdates needs before it does anything. The
        // resume then asks again which providers are enabled.
        this.pauseUpdates();
        this.resumeUpdates(newParameters);
    }
    
    @Override
    public synchronized boolean isConnected() {
        return (this.locationManager.get() != null);
    }
    
    @Override
    public LocationRequestParameters duplicateInitialLocationRequest(final Long newIntervalMillis, final Priority newPriority) {
        // Starts from defaultParameters and replaces only what is given. For example,
        // newIntervalMillis 5000 with newPriority NO_CHANGE sets time to 5000 and keeps the
        // default distance. A Priority value supplies only its distance from PRIORITY_MAPPING, not
        // its interval.
        return new LocationRequestParameters(
                (newIntervalMillis == NO_CHANGE ? this.defaultParameters.time : newIntervalMillis),
                (newPriority == NO_CHANGE ? this.defaultParameters.distance : PRIORITY_MAPPING.get(newPriority).distance)
        );
    }
    
    @Override
    public void onLocationChanged(final Location location) {
        // A fix counts as accepted only when the listener answers true. With no listener the fix
        // is dropped and priming never happens. Only the first accepted fix reaches onPrimed,
        // since markPrimed flips its flag once.
        final boolean result = this.locationListener != null && Objects.asBool(this.locationListener.onLocationChanged(this.tag, location));
        
        if (result) {
            this.markPrimed();
        }
    }
    
    @Override
    public void onStatusChanged(final String provider, final int status, final Bundle extras) {
        Log.d(TAG, String.format("onStatusChanged(...) => |%s (%d)| %s", provider, status, DroidUtils.bundleToString(extras)));
        if (!this.isRunning.get()) {
            Log.v(TAG, "onStatusChanged(...) => We arent running, skipping further execution");
            return;
        }
        
        boolean disable = false;
        boolean enable = false;
        synchronized (this.enabledProviders) {
            if (shouldSkipProvider(provider)) {
                Log.v(TAG, "onStatusChanged(...) => We arent the special provider, skipping further execution.");
                return;
            }
            
            // Only reports that disagree with enabledProviders count: OUT_OF_SERVICE for a
            // registered provider, or AVAILABLE for an unregistered one. Any other status, or a
            // redundant report, changes nothing.
            if (status == android.location.LocationProvider.OUT_OF_SERVICE) {
                disable = this.enabledProviders.contains(provider);
            } else if (status == android.location.LocationProvider.AVAILABLE) {
                enable = !this.enabledProviders.contains(provider);
            }
        }
        
        // The decision is made under the lock but acted on after releasing it. The handlers call
        // hup, and hup's pauseUpdates takes the object lock before this list.
        if (disable) {
            this.onProviderDisabled(provider);
        } else if (enable) {
            this.onProviderEnabled(provider);
        }
    }
    
    @Override
    public void onProviderEnabled(final String provider) {
        Log.d(TAG, String.format("onProviderEnabled(...) => |%s|", provider));
        if (!this.isRunning.get()) {
            Log.v(TAG, "onProviderEnabled(...) => We arent running, skipping further execution");
            return;
        }
        
        if (shouldSkipProvider(provider)) {
            Log.v(TAG, "onProviderEnabled(...) => We arent the special provider, skipping further execution.");
            return;
        }
        
        // For any provider, a running instance re-runs hup with lastParameters. Registration is
        // rebuilt from scratch, so the newly enabled provider is included.
        this.hup(this.lastParameters);
    }
    
    @Override
    public void onProviderDisabled(final String provider) {
        Log.d(TAG, String.format("onProviderDisabled(...) => |%s|", provider));
        if (!this.isRunning.get()) {
            Log.v(TAG, "onProviderDisabled(...) => We arent running, skipping further execution");
            return;
        }
        
        if (shouldSkipProvider(provider)) {
            Log.v(TAG, "onProviderDisabled(...) => We arent the special provider, skipping further execution.");
            return;
        }
        
        // The rebuild leaves out the disabled provider, because resumeUpdates registers only
        // providers that isProviderEnabled reports as enabled.
        this.hup(this.lastParameters);
    }
    
    @Override
    public String toString() {
        return "OldWorldLocationProvider{" +
                       "defaultParameters=" + defaultParameters +
                       ", enabledProviders=" + enabledProviders +
                       ", isRunning=" + isRunning +
                       ", lastParameters=" + lastParameters +
                       ", locationManager=" + locationManager +
                       "}";
    }
}
