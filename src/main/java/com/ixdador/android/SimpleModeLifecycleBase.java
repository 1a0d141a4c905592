/*
 * Tracks a start/stop state machine and forwards each mode change to a subclass hook and then the
 * listener. start() only checks the mode, clears the invalidate flag and calls onStarting(); the
 * subclass must then call setMode(STARTED) itself. stop() raises the flag and enters STOPPING. In
 * ERROR, both start() and stop() refuse.
 */
package com.ixdador.android;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SimpleModeLifecycleBase implements SimpleModeLifecycle {
    private Listener listener;

    /**
     * Set these before calling setMode(ERROR) so handleError() can pass them to the listener.
     */
    protected Object errorContext;
    protected String errorMessage;

    /**
     * Null until the first setMode call; start() accepts null because it matches none of the
     * blocking modes.
     */
    private RunningMode mode;

    /**
     * Raised by stop() and cleared by start(), so running work can poll shouldInvalidate() to
     * notice a stop request.
     */
    private AtomicBoolean invalidate = new AtomicBoolean(false);

    protected SimpleModeLifecycleBase() {
    }

    public final RunningMode getMode() {
        return mode;
    }

    protected void setMode(RunningMode newMode) {
        // Setting the current mode again fires nothing; NEW has no case, so switching to it
        // changes the mode silently.
        if (newMode != mode) {
            mode = newMode;

            switch (mode) {
                case STARTED:
                    onStarted();
                    if (listener != null) {
                        listener.onLifecycleStarted(this);
                    }
                    break;
                case STOPPING:
                    onStopping();
                    if (listener != null) {
                        listener.onLifecycleStopping(this);
                    }
                    break;
                case STOPPED:
                    onStopped();
                    if (listener != null) {
                        listener.onLifecycleStopped(this);
                    }
                    break;
                case ERROR:
                    handleError();
                    break;
            }
        }
    }

    @Override
    public final boolean isStarted() {
        boolean result = false;
        if (mode != RunningMode.ERROR) {
            // A lifecycle that is still stopping counts as started.
            result = mode == RunningMode.STARTED || isStopping();
        }
        return result;
    }

    @Override
    public final boolean isStopping() {
        return mode == RunningMode.STOPPING;
    }

    @Override
    public final boolean start() {
        boolean result = false;
        if (mode != RunningMode.STOPPING && mode != RunningMode.STARTED && mode != RunningMode.ERROR) {
            result = true;
            invalidate.set(false);
            onStarting();
        }
        return result;
    }

    @Override
    public final boolean stop() {
        boolean result = false;
        if (mode != RunningMode.STOPPED && mode != RunningMode.STOPPING && mode != RunningMode.ERROR) {
            result = true;
            invalidate.set(true);
            setMode(RunningMode.STOPPING);
        }
        return result;
    }

    @Override
    public final void setLifecycleListener(Listener l) {
        this.listener = l;
    }

    protected abstract void onStarting();

    protected abstract void onError();

    protected abstract void onStopped();

    protected void onStopping() {
        // With this default, stop() fires onStopped and listener.onLifecycleStopped first, then
        // listener.onLifecycleStopping, because the nested STOPPED change finishes before the
        // STOPPING branch resumes.
        setMode(RunningMode.STOPPED);
    }

    protected abstract void onStarted();

    protected final boolean shouldInvalidate() {
        return invalidate.get();
    }

    protected void handleError() {
        onError();
        if (listener != null) {
            listener.onLifecycleError(this, errorMessage, errorContext);
        }
    }

    public enum RunningMode {
        NEW,
        STARTED,
        STOPPING,
        STOPPED,
        ERROR;

        public static RunningMode getDefault() {
            return NEW;
        }
    }
}
