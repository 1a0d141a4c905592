/*
 * Records a location change as the previous and the new Location, along with the sender tag and
 * timestamp from BaseEvent. Both locations are stored exactly as passed and either may be null.
 */
package com.ixdador.android.location.events;

import android.location.Location;

public class LocationUpdatedEvent extends BaseEvent {
    private final Location oldLoc;
    private final Location newLoc;

    public LocationUpdatedEvent(String tag, Location oldLoc, Location newLoc) {
        super(tag);
        this.oldLoc = oldLoc;
        this.newLoc = newLoc;
    }

    public Location getOldLocation() {
        return oldLoc;
    }

    public Location getNewLocation() {
        return newLoc;
    }

    @Override
    public String toString() {
        return "LocationUpdatedEvent{" +
                "oldLoc=" + oldLoc +
                ", newLoc=" + newLoc +
                ", {super=" + super.toString() + "}} ";
    }
}
