package com.ixdador.android;

/**
 * Interface to represent a consumable object, initially not marked as
 * "consumed" until the {@link Consumable#consume()} method is called. Once this method has been
 * called, {@link Consumable#hasBeenConsumed()} will always return true from that point on for
 * the same object.
 */
public interface Consumable {
    /**
     * Once consume has been called, implementations must never return false again.
     */
    boolean hasBeenConsumed();
    void consume();
}
