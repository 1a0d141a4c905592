/*
 * A LocationProvider that does nothing. It reports never connected or primed, returns null for the
 * last location and for duplicated requests, and ignores every control and listener call. It
 * implements the raw interface, so its request parameters are typed as Object.
 */
package com.ixdador.android.location.providers;

import android.location.Location;

import com.ixdador.android.location.IxdadorLocationManagerListenerInternal;

public class NullLocationProvider implements LocationProvider {

    /**
     * False for null; true for this class and any subclass of it.
     */
    public static boolean isNullProvider(LocationProvider provider) {
        return (provider != null) && (provider instanceof NullLocationProvider);
    }

    @Override public Location getLastKnownLocation() {
        return null;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public boolean isPrimed() {
        return false;
    }

    @Override public void pauseUpdates() {

    }

    @Override public void resumeUpdates() {

    }

    @Override public void resumeUpdates(Object locationRequest) {

    }

    @Override
    public void hup(Object locationRequest) {

    }

    @Override
    public Object duplicateInitialLocationRequest(Long newInterval, Priority newPriority) {
        return null;
    }

    @Override public void setListener(IxdadorLocationManagerListenerInternal listener) {

    }

    @Override
    public void setConnectionListener(ConnectionListener listener) {

    }

    @Override public void connect() {

    }

    @Override public void disconnect() {

    }
}
