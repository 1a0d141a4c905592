/*
 * Error notice from the location manager. The constructor fixes the mode to RunningMode.ERROR, so
 * getMode() on this event always returns ERROR, and it stores the message and an arbitrary context
 * object exactly as passed, which may be null.
 */
package com.ixdador.android.location.events;

import com.ixdador.android.SimpleModeLifecycleBase;

public class LocationManagerErrorEvent extends LocationManagerEvent {
    private final String errorMessage;
    private final Object errorContext;

    public LocationManagerErrorEvent(String tag, String errorMessage, Object errorContext) {
        super(tag, SimpleModeLifecycleBase.RunningMode.ERROR);
        this.errorMessage = errorMessage;
        this.errorContext = errorContext;
    }

    public Object getErrorContext() {
        return errorContext;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "LocationManagerErrorEvent{" +
                "errorMessage='" + errorMessage + '\'' +
                ", errorContext=" + errorContext +
                ", {super=" + super.toString() + "}} ";
    }
}
