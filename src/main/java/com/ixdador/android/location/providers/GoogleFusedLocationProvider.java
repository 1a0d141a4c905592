/*
 * Supplies location fixes from Google Play services' fused location API through a GoogleApiClient
 * that calls back into this object. connect() starts the client, and onConnected notifies the
 * connection listener and replays the last known fix through onLocationChanged. onLocationChanged
 * marks the provider primed once the location listener accepts a fix. Updates start with a
 * high-accuracy request and switch to the low-power default once the provider is primed. Two
 * atomic flags track a disconnect that arrives mid-connection and whether an update request is
 * registered.
 */
package com.ixdador.android.location.providers;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ixdador.android.logging.Log;
import com.ixdador.android.utils.DroidUtils;
import com.ixdador.android.utils.Objects;

import java.util.concurrent.atomic.AtomicBoolean;

public class GoogleFusedLocationProvider extends ProviderBase<LocationRequest, Bundle, Integer, ConnectionResult>
        implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener
{
    private static final String TAG = "GMSFLP";

    private final GoogleApiClient gapiClient;

    /**
     * Set by disconnect() while the client is still connecting; onConnected consumes it and
     * disconnects instead of notifying listeners.
     */
    private AtomicBoolean closeUponConnection;
    /**
     * True while an update request is registered with the fused API, so pauseUpdates removes only
     * what was requested.
     */
    private AtomicBoolean requestedLocationUpdates;
    private final LocationRequest defaultLocationRequest;
    private final LocationRequest startingLocationRequest;

    public GoogleFusedLocationProvider(Context context) {
        super(context);
        this.gapiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        this.closeUponConnection = new AtomicBoolean(false);
        this.requestedLocationUpdates = new AtomicBoolean(false);
        // Priority.getDefault() is LOW_POWER_USAGE, giving PRIORITY_LOW_POWER every 180000 ms (3
        // minutes).
        this.defaultLocationRequest = LocationRequest.create();
        this.defaultLocationRequest.setPriority(priorityConversion(Priority.getDefault()));
        this.defaultLocationRequest.setInterval(Priority.getDefault().getMilliTime());

        // Priority.getStart() is HIGH_ACCURACY, giving PRIORITY_HIGH_ACCURACY every 60000 ms (1
        // minute); used until primed.
        this.startingLocationRequest = LocationRequest.create();
        this.startingLocationRequest.setPriority(priorityConversion(Priority.getStart()));
        this.startingLocationRequest.setInterval(Priority.getStart().getMilliTime());
    }



    /**
     * BALANCED has no case and keeps the balanced-power value; e.g. NOMINAL maps to
     * PRIORITY_NO_POWER.
     */
    private static int priorityConversion(Priority priority) {
        int priorityValue = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
        switch (priority) {
            case HIGH_ACCURACY: priorityValue = LocationRequest.PRIORITY_HIGH_ACCURACY; break;
            case LOW_POWER_USAGE: priorityValue = LocationRequest.PRIORITY_LOW_POWER; break;
            case NOMINAL: priorityValue = LocationRequest.PRIORITY_NO_POWER; break;
        }
        return priorityValue;
    }

    /**
     * When both arguments equal NO_CHANGE (null), initial itself is returned, not a copy.
     * Otherwise a new request copies smallest displacement, fastest interval and update count;
     * e.g. (default, 30000L, NO_CHANGE) yields a low-power request every 30000 ms.
     */
    public static LocationRequest duplicateLocationRequest(LocationRequest initial,
                                                     Long newInterval,
                                                     Priority newPriority)
    {
        boolean npNoChange = Objects.equals(newPriority, NO_CHANGE);
        boolean niNoChange = Objects.equals(newInterval, NO_CHANGE);
        if (!(niNoChange && npNoChange)) { // At least one parameter changes, so build a modified copy.
            LocationRequest req = LocationRequest.create();
            req.setSmallestDisplacement(initial.getSmallestDisplacement());
            req.setFastestInterval(initial.getFastestInterval());
            req.setInterval(niNoChange ? initial.getInterval() : newInterval);
            req.setNumUpdates(initial.getNumUpdates());
            req.setPriority(npNoChange ? initial.getPriority() : priorityConversion(newPriority));
            initial = req;
        }
        return initial;
    }

    /**
     * Restarts updates with the low-power default, replacing the high-accuracy starting request.
     */
    @Override protected void onPrimed() {
        hup(defaultLocationRequest);
    }

    @Override public boolean isConnected() {
        return gapiClient.isConnected();
    }

    @Override public Location getLastKnownLocation() {
        return (isConnected()) ?
                LocationServices.FusedLocationApi.getLastLocation(gapiClient) : null;
    }

    /**
     * Clears a pending close so a disconnect requested during an earlier attempt doesn't cancel
     * this one.
     */
    @Override public void connect() {
        closeUponConnection.set(false);
        gapiClient.connect();
    }

    /**
     * Sets closeUponConnection while a connection is in progress. When already connected, removes
     * location updates and disconnects the client.
     */
    @Override public void disconnect() {
        // If the client is neither connecting nor connected, the call does nothing.
        if (gapiClient.isConnecting()) {
            closeUponConnection.set(true);
        } else if (gapiClient.isConnected()) {
            pauseUpdates();
            gapiClient.disconnect();
        }
    }

    @Override
    public synchronized void pauseUpdates() {
        Log.d(TAG, "pauseUpdates(...) called.");
        if (requestedLocationUpdates.get()) {
            Log.d(TAG, "pauseUpdates(...) removing.");
            LocationServices.FusedLocationApi.removeLocationUpdates(gapiClient, this);
            requestedLocationUpdates.set(false);
        }
    }

    @Override
    @SuppressWarnings({"MissingPermission"})
    public synchronized void resumeUpdates() {
        resumeUpdates(null);
    }

    /**
     * Does nothing while updates are already requested, so new parameters apply only after
     * pauseUpdates(); hup does both.
     */
    @Override
    @SuppressWarnings({"ConstantConditions, MissingPermission"})
    public synchronized void resumeUpdates(LocationRequest newParameters) {
        Log.d(TAG, "resumeUpdates(...) called. => " + newParameters);
        if (!requestedLocationUpdates.get()) {
            // Non-null newParameters override the choice between the starting and default
            // requests.
            LocationRequest requestToUse = (!isPrimed()) ?
                    startingLocationRequest : defaultLocationRequest;
            if (newParameters != null) {
                requestToUse = newParameters;
            }
            Log.d(TAG, "resumeUpdates(...) requesting. => " + requestToUse);
            LocationServices.FusedLocationApi.requestLocationUpdates(gapiClient, requestToUse, this);
            requestedLocationUpdates.set(true);
        }
    }

    /**
     * A null argument reselects the starting or default request according to the primed state.
     */
    @Override
    public void hup(LocationRequest newParameters) {
        Log.d(TAG, "hup(...) => " + newParameters);
        pauseUpdates();
        resumeUpdates(newParameters);
    }

    @Override
    public LocationRequest duplicateInitialLocationRequest(Long newInterval, Priority newPriority) {
        return duplicateLocationRequest(defaultLocationRequest, newInterval, newPriority);
    }

    @Override @SuppressWarnings({"ConstantConditions, MissingPermission"})
    public void onConnected(Bundle bundle) {
        Log.d(TAG, String.format("onConnected(...) => %s", DroidUtils.bundleToString(bundle)));
        // getAndSet reads and clears in one step; a disconnect requested while connecting is
        // carried out now and no listener hears of the connection.
        if (closeUponConnection.getAndSet(false)) {
            gapiClient.disconnect();
            return;
        }
        if (connectionListener != null) {
            connectionListener.onConnected(bundle);
        }

        // Replays the cached fix, if any, so the listener can receive a location before the first
        // update.
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(gapiClient);
        if (lastLocation != null) {
            Log.d(TAG, "Using last known gapi location => " + lastLocation);
            onLocationChanged(lastLocation);
        }
    }

    @Override public void onConnectionSuspended(int cause) {
        Log.d(TAG, String.format("onConnectionSuspended(...) => %d", cause));
        if (connectionListener != null) {
            connectionListener.onDisconnected(cause);
        }
    }

    /**
     * No Throwable exists here, so the listener gets null for it and the ConnectionResult as the
     * error.
     */
    @Override public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, String.format("onConnectionFailed(...) => %s", connectionResult.toString()));
        if (connectionListener != null) {
            connectionListener.onError(null, connectionResult);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, String.format("onLocationChanged(...) => %s", location.toString()));
        // Marks primed only when Objects.asBool of the listener's answer is true; with no listener
        // the fix is only logged.
        if ((locationListener != null)
                && Objects.asBool(locationListener.onLocationChanged(tag.get(), location)))
        {
            markPrimed();
        }
    }

    @Override
    public String toString() {
        return "GoogleFusedLocationProvider{" +
                "gapiClient=" + gapiClient +
                ", defaultLocationRequest=" + defaultLocationRequest +
                ", closeUponConnection=" + closeUponConnection +
                ", requestedLocationUpdates=" + requestedLocationUpdates +
                '}';
    }
}
