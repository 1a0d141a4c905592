/*
 * Declares the listener that receives a reverse-geocoding outcome along with the fix and caller
 * tag, an enum of outcomes, and a do-nothing instance for callers that need a non-null listener.
 */
package com.ixdador.android.location;

import android.location.Address;
import android.location.Location;

public interface ReverseGeocodingCallback {

    public static enum Result {
        VALID_RESULT,
        UNABLE_TO_PROCESS_EXCEPTION,
        NOT_FOUND,
        UNABLE_TO_PROCESS
    }

    public void onGeocodingResult(ReverseGeocodingCallback.Result result, Location location, Address address, Object tag);

    public static ReverseGeocodingCallback NULL_CALLBACK = new ReverseGeocodingCallback() {
        @Override
        public void onGeocodingResult(Result result, Location location, Address address, Object tag) { /*unused*/ }
    };
}
