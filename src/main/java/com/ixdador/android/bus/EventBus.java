package com.ixdador.android.bus;

/**
 * An abstracted interface for an {@link EventBus}
 */
public interface EventBus {
    /**
     * Kept as an interface so that SafeBus can wrap it in a dynamic proxy.
     */
    public void post(Object o);

    public void register(Object impl);

    public void unregister(Object impl);
}
