package com.ixdador.android;

import com.ixdador.android.bus.EventBus;

/**
 * AbstractBusRegistration extends {@link BusRegistration} for classes that expose their
 * registration manager and the bus they plan to register with, as opposed to using the
 * generic interface.
 */
public interface AbstractBusRegistration extends BusRegistration {
    /**
     * Exposes the manager so callers can read its registration state or its bus directly.
     */
    BusRegistrationManager getBusRegistrationManager();
    EventBus getPlannedBus();
}
