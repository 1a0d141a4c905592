/*
 * Location callback with a caller-chosen result type; the manager uses Boolean.
 */
package com.ixdador.android.location;

import android.location.Location;

public interface IxdadorLocationManagerListenerInternal<B> {
    B onLocationChanged(Object info, Location location);

}
