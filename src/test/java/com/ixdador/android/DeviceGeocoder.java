package com.ixdador.android;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Android's geocoder service (robolectric.properties names this shadow). A device's service turns
 * any fix into the address around it; Robolectric's answers only what a test set on that one
 * Geocoder object, and the app makes a new Geocoder for every lookup. Here the places the device's
 * service knows are kept for the whole app, and a lookup answers the nearest one.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    private static final List<Address> PLACES = new ArrayList<>();

    public static void know(Address place) {
        PLACES.add(place);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address nearest = null;
        float best = Float.MAX_VALUE;
        for (Address place : PLACES) {
            float[] meters = new float[1];
            Location.distanceBetween(latitude, longitude, place.getLatitude(), place.getLongitude(), meters);
            if (meters[0] < best) {
                best = meters[0];
                nearest = place;
            }
        }
        return nearest == null || maxResults < 1 ? Collections.<Address>emptyList() : Collections.singletonList(nearest);
    }
}
