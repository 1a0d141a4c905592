package com.ixdador.android;

/**
 * ResultRunnable is an extension to ContextualRunnable to allow it to return an object of some
 * type T. The {@link #getReturnValue()} method will return this type-safe value to the caller.
 *
 * @param <T> The type of the value that will be returned by the runnable when executed.
 * @param <C> The type of the "context" that this runnable is restricted to.
 */
public abstract class ResultRunnable<T, C> extends ContextualRunnable<C> {
    /**
     * Unset until the run assigns it, so reads before completion give null or an old value; not
     * volatile, so reads from another thread need outside synchronization.
     */
    protected T returnValue;

    public ResultRunnable(C context) {
        super(context);
    }

    /**
     * Returns the value that will be returned when the runnable is executed.
     *
     * @return Value set when the runnable has completed (should only be called once runnable
     * is done, otherwise its value may not be available prior to completing the run).
     */
    public T getReturnValue() {
        return returnValue;
    }
}
