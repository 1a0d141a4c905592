package com.ixdador.android;

/**
 * ContextualRunnable is a simple Runnable that is bound to a "context" in its constructor that is
 * available to the run method.
 * <p/>
 * Note: T should be immutable--it is not actually immutable in the sense that this class does not enforce
 * that, but it is <strong>immutably referred</strong> to by an instance of ContextualRunnable by
 * marking it as final and only allowing it to be set in the constructor and accessed thereafter.
 * <p/>
 *
 * @param <T> Type of the context this class takes in its constructor and makes available to the
 *            sub-class in the protected final field 'context'.
 */
public abstract class ContextualRunnable<T> implements Runnable {
    /**
     * Final fixes only the reference; the object's own state can still change between construction
     * and run.
     */
    protected final T context;

    public ContextualRunnable(T context) {
        // Null is accepted here; subclasses must handle a null context.
        this.context = context;
    }

}
