/*
 * Wraps another LocationProvider so that callers can read its state but not drive it.
 * getLastKnownLocation, both listener setters, connect, disconnect, pauseUpdates and both
 * resumeUpdates overloads throw IllegalAccessError carrying BAD_TOUCH filled with the method name,
 * and hup is ignored. isConnected, isPrimed and duplicateInitialLocationRequest forward to the
 * wrapped provider unchanged.
 */
package com.ixdador.android.location.providers;

import android.location.Location;

import com.ixdador.android.location.IxdadorLocationManagerListenerInternal;

public final class PracticeSafePolymorphismLocationProvider implements LocationProvider {
    /**
     * %s receives the blocked method's name, e.g. "connect(...)", so the message names the
     * rejected call.
     */
    private static final String BAD_TOUCH = "You cannot access the method %s. The provider returned by the LocationManager is protected from unwanted access and execution. Please interact with this function via the LocationManager itself.";
    /**
     * Read only by the forwarding methods; the wrapper never replaces it.
     */
    private final LocationProvider provider;
    
    public PracticeSafePolymorphismLocationProvider(final LocationProvider provider) {
        this.provider = provider;
    }
    
    @Override
    public Location getLastKnownLocation() {
        throw new IllegalAccessError(String.format(BAD_TOUCH, "getLastKnownLocation(...)"));
    }
    
    @Override
    public void setListener(final IxdadorLocationManagerListenerInternal listener) {
        throw new IllegalAccessError(String.format(BAD_TOUCH, "setListener(...)"));
    }
    
    @Override
    public void setConnectionListener(final LocationProvider.ConnectionListener connectionListener) {
        throw new IllegalAccessError(String.format(BAD_TOUCH, "setConnectionListener(...)"));
    }
    
    @Override
    public void connect() {
        throw new IllegalAccessError(String.format(BAD_TOUCH, "connect(...)"));
    }
    
    @Override
    public void disconnect() {
        throw new IllegalAccessError(String.format(BAD_TOUCH, "disconnect(...)"));
    }
    
    @Override
    public void pauseUpdates() {
        throw new IllegalAccessError(String.format(BAD_TOUCH, "pauseUpdates(...)"));
    }
    
    @Override
    public void resumeUpdates() {
        throw new IllegalAccessError(String.format(BAD_TOUCH, "resumeUpdates(...)"));
    }
    
    /**
     * Takes Object because LocationProvider is implemented here as a raw type. Any argument is
     * rejected the same way.
     */
    @Override
    public void resumeUpdates(Object newParameters) {
        throw new IllegalAccessError(String.format(BAD_TOUCH, "resumeUpdates(...)"));
    }
    
    @Override
    public void hup(Object newParameters) {
        // Silently discards the call instead of throwing.
    }
    
    @Override
    public boolean isConnected() {
        return this.provider.isConnected();
    }
    
    @Override
    public boolean isPrimed() {
        return this.provider.isPrimed();
    }
    
    /**
     * Builds a parameters object through the wrapped provider and returns it without applying it.
     */
    @Override
    public Object duplicateInitialLocationRequest(final Long newIntervalMillis, final Priority newPriority) {
        return this.provider.duplicateInitialLocationRequest(newIntervalMillis, newPriority);
    }
    
    @Override
    public String toString() {
        return "PracticeSafePolymorphismLocationProvider{" +
                provider +
                "}";
    }
}
