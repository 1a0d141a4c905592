/*
 * Reports the location manager's running mode: a SimpleModeLifecycleBase.RunningMode paired with
 * the sender tag and creation timestamp inherited from BaseEvent.
 */
package com.ixdador.android.location.events;

import com.ixdador.android.SimpleModeLifecycleBase;

public class LocationManagerEvent extends BaseEvent {
    private final SimpleModeLifecycleBase.RunningMode mode;

    public LocationManagerEvent(String tag, SimpleModeLifecycleBase.RunningMode mode) {
        super(tag);
        this.mode = mode;
    }

    public SimpleModeLifecycleBase.RunningMode getMode() {
        return mode;
    }

    @Override
    public String toString() {
        return "LocationManagerEvent{" +
                "mode=" + mode +
                ", {super=" + super.toString() + "}} ";
    }
}
