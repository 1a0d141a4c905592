/*
 * Holds a distance in meters and a time in milliseconds for a location request, either given
 * directly or derived from a Priority; useStaleIfAble starts true and is the only mutable field.
 */
package com.ixdador.android.location.providers;

/*
 * Distance and time parameters for a location request.
 */
class LocationRequestParameters {
    public final long distance;
    public final long time;
    public boolean useStaleIfAble;

    public LocationRequestParameters(long distanceMeter, long timeMillis) {
        this.distance = distanceMeter;
        this.time = timeMillis;
        this.useStaleIfAble = true;
    }

    public LocationRequestParameters(LocationProvider.Priority priority) {
        // E.g. BALANCED gives (100 - 10) / 2 = 45 m and 60000 ms, and LOW_POWER_USAGE gives 100 m
        // and 180000 ms.
        this(priority.getMeterDistance(), priority.getMilliTime());
    }

    @Override
    public String toString() {
        return "LocationRequestParameters{" +
                "distance=" + distance +
                ", time=" + time +
                ", useStaleIfAble=" + (useStaleIfAble ? 'T' : 'F') +
                '}';
    }
}
