package com.ixdador.android;

import android.support.annotation.NonNull;

/**
 * Helper that performs a {@link OneShot.Runnable} at most once, even if {@link #run(Object)} is
 * called multiple times. Every call after the first one is handed to a {@link OneShot.FailureHandler}
 * instead; by default that handler throws an {@link IllegalStateException}.
 */
public class OneShot<T> {
    protected final Runnable<T> runableMethod;
    protected boolean hasRun;
    /**
     * Typed over Object so the shared default handler fits any T; run casts it back.
     */
    protected FailureHandler<Object> failureHandler;

    /**
     * Shared by every instance; it holds no state.
     */
    private static FailureHandler<Object> throwExceptionHandler = new OneShot.FailureHandler<Object>() {
        @Override
        public void runFailed(Object context) {
            throw new IllegalStateException("Cannot perform this action more than once.");
        }
    };

    public interface Runnable<T> {
        void performMethod(T context);
    }

    public interface FailureHandler<T> {
        void runFailed(T context);
    }

    public OneShot() {
        this(null);
    }

    /**
     * Creates a OneShot which will run the given method only once. The method may be null, in
     * which case the context given to {@link #run(Object)} must implement {@link OneShot.Runnable}.
     * <p/>
     * Failure Handler: if the given method also implements {@link OneShot.FailureHandler}, it is
     * used as the failure handler.
     *
     * @param method The method to run once only for the instantiated OneShot.
     * @see #run(Object)
     */
    public OneShot(Runnable<T> method) {
        // A method that also implements FailureHandler doubles as its own failure handler;
        // otherwise the choice is left to run.
        this(method, method instanceof FailureHandler ? (FailureHandler) method : null);
    }


    /**
     * Creates a OneShot which will run the given method only once.
     *
     * @param method The method to run once only for the instantiated OneShot.
     * @param fail   Optional FailureHandler to run instead of the default behavior.
     * @see #run(Object)
     */
    public OneShot(Runnable<T> method, FailureHandler<T> fail) {
        runableMethod = method;
        //noinspection unchecked
        failureHandler = (FailureHandler)fail;
    }


    /**
     * Run the method given in the constructor (or the context itself if it is a {@link OneShot.Runnable})
     * with the given context, or else run the failure handler if the method has already been run.
     * <p/>
     * The failure handler that will be used is:
     * <ul>
     * <li>explicit failure handler given in the constructor: if null, then either</li>
     * <li>failure handler defined by context1 given in this method call</li>
     * <li>the default failure handler will be used</li>
     * </ul>
     * <p/>
     * If no failure handler is set explicitly in the constructor, and the context1 given is not a failure handler
     * then a repeated call throws an exception.
     *
     * @param context1 The context which will be given to the method run by this OneShot instance.
     * @return True if the method is actually run with the context, or else false.
     */
    public boolean run(T context1) {
        final Runnable<T> localRunMethod;
        // The constructor's method wins; the context is used as the method only when none was
        // given.
        if (runableMethod != null) {
            localRunMethod = runableMethod;
        } else if (context1 instanceof Runnable) {
            //noinspection unchecked
            localRunMethod = (Runnable<T>)context1;
        } else {
            localRunMethod = null;
        }

        // Checked before the has-run test, so a missing method is reported on every call, not just
        // the first.
        if (localRunMethod == null) {
            throw new IllegalArgumentException("Context must either implement Runnable<T> or one must be supplied.");
        }
        // Failure handler precedence: constructor handler, then the context, then the throwing
        // default.
        final FailureHandler<T> localFailHandler;
        if (failureHandler != null) {
            //noinspection unchecked
            localFailHandler = (FailureHandler<T>)failureHandler;
        } else if (context1 instanceof FailureHandler) {
            //noinspection unchecked
            localFailHandler = (FailureHandler<T>)context1;
        } else {
            //noinspection unchecked
            localFailHandler = (FailureHandler<T>)throwExceptionHandler;
        }
        //noinspection unchecked
        return runInternal(context1, localRunMethod, (FailureHandler) localFailHandler);
    }

    /**
     * Synchronized so two threads cannot both see hasRun false; the method runs while holding the
     * lock.
     */
    private synchronized boolean runInternal(T context1, @NonNull Runnable<T> method, @NonNull FailureHandler<Object> errHandler) {
        boolean result = false;
        if (!hasRun) {
            method.performMethod(context1);
            result = true;
            // Set only after performMethod returns; if it throws, a later call can run it again.
            hasRun = true;
        } else {
            // With the default handler this throws IllegalStateException; a handler that returns
            // makes run return false.
            errHandler.runFailed(context1);
        }
        return result;
    }

    public final synchronized boolean hasRun() {
        return hasRun;
    }
}
