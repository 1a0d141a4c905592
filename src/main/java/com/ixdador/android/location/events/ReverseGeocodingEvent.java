/*
 * Result of a reverse-geocoding attempt: the callback's Result, the Location that was looked up,
 * the Address found, and a tag identifying the asynchronous task. Unlike the other events it
 * doesn't extend BaseEvent and keeps its own creation timestamp.
 */
package com.ixdador.android.location.events;

import android.location.Address;
import android.location.Location;

import com.ixdador.android.location.ReverseGeocodingCallback;

public class ReverseGeocodingEvent {
    private final long timestamp;
    private final Address address;
    private final Location location;
    private final Object asyncTaskTag;
    private final ReverseGeocodingCallback.Result result;

    private ReverseGeocodingEvent() {
        this(null, null, null, null);
    }

    /**
     * Protected, so instances come only from subclasses or code in this package. The timestamp is
     * taken here at construction, not when the lookup finished.
     */
    protected ReverseGeocodingEvent(ReverseGeocodingCallback.Result result,
                                 Location location,
                                 Address address,
                                 Object asyncTaskTag)
    {
        this.timestamp = System.currentTimeMillis();
        this.result = result;
        this.location = location;
        this.address = address;
        this.asyncTaskTag = asyncTaskTag;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public ReverseGeocodingCallback.Result getResult() {
        return result;
    }

    public Location getLocation() {
        return location;
    }

    public Address getAddress() {
        return address;
    }

    public Object getTaskTag() {
        return asyncTaskTag;
    }

    @Override
    public String toString() {
        return "ReverseGeocodingEvent{" +
                "timestamp=" + timestamp +
                ", result=" + result +
                ", location=" + location +
                ", address=" + address +
                ", asyncTaskTag=" + asyncTaskTag +
                '}';
    }
}
