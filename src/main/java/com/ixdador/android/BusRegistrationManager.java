package com.ixdador.android;

import com.ixdador.android.bus.EventBus;
import com.ixdador.android.bus.EventBusUtils;
import com.ixdador.android.logging.Log;
import com.squareup.otto.Bus;

/**
 * BusRegistrationManager is meant to be used as a (typically) composite implementation of register/unregister for
 * {@link BusRegistration#registerForEventBus()} and {@link BusRegistration#unregisterForEventBus()}. It keeps track
 * of the state.
 *
 */
public class BusRegistrationManager implements BusRegistration {

    /**
     * Tracks the current state so the bus sees each register or unregister only once per state
     * change.
     */
    private boolean isRegistered;
    private final EventBus targetBus;
    private final Object targetObject;

    public BusRegistrationManager(Bus bus, Object targetObject) {
        this(EventBusUtils.wrap(bus), targetObject);
    }

    public BusRegistrationManager(EventBus bus, Object targetObject) {
        this.targetBus = bus;
        this.targetObject = targetObject;
    }

    @Override
    public void registerForEventBus() {
        Log.d(getClass().getSimpleName(), "registerForEventBus (" + isRegistered + ") => " + this);
        // Repeated calls do nothing, so register and unregister may be called from several
        // lifecycle points without double registration.
        if (!isRegistered) {
            targetBus.register(targetObject);
            // Set only after the bus call returns, so a throwing register leaves the flag false.
            isRegistered = true;
        }
    }

    @Override
    public void unregisterForEventBus() {
        Log.d(getClass().getSimpleName(), "unregisterForEventBus (" + isRegistered + ") => " + this);
        if (isRegistered) {
            targetBus.unregister(targetObject);
            // Cleared only after unregister returns; if it throws, the manager still reports
            // registered.
            isRegistered = false;
        }
    }

    public final boolean isRegistered() {
        return isRegistered;
    }

    /**
     * Returns the bus that is being managed by this registration manager.
     *
     * @return EventBus that is being managed by this manager
     */
    public EventBus getBus() {
        return targetBus;
    }

    @Override
    public String toString() {
        // targetObject must not be null here, or toString throws.
        return "BusRegistrationManager{" +
                "isRegistered=" + isRegistered +
                ", targetBus=" + targetBus +
                ", targetObject=" + targetObject.getClass().getSimpleName() +
                '}';
    }
}
