/*
 * Static helpers around device location: they check provider and geocoder availability, choose
 * between two fixes by recency or accuracy, build settings intents, start reverse-geocoding tasks,
 * format city and state text, and measure distances from the current position in meters or miles.
 * Current-location reads go through the application's shared location manager, which is launched
 * if needed before its latest fix is read. Distance conversion uses the fixed meters-per-mile
 * factor.
 */
package com.ixdador.android.location;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;

public class LocationUtils {

    public static final int DISTANCE_UNIT_METERS = 1;
    public static final int DISTANCE_UNIT_MILES = 2;

    public static final double METERS_PER_MILE = 1609.34;

    public static boolean hasSomeLevelOfLocationServices(Context ctx) {
        return IxdadorLocationManager.findAvailableProvider(ctx) != null;
    }

    public static boolean canUtilizeReverseGeolocation() {
        return Geocoder.isPresent();
    }

    /**
     * Both arguments must be non-null. On equal timestamps l1 wins.
     */
    private static Location mostRecentLocationNoTrainingWheels(Location l1, Location l2) {
        if (l1.getTime() < l2.getTime()) {
            return l2;
        } else {
            return l1;
        }
    }

    /**
     * A null side loses to a non-null one, and two nulls give null.
     */
    public static Location mostRecentLocation(Location l1, Location l2) {
        if (l1 == null) {
            if (l2 == null)
                return null;
            else
                return l2;
        } else if (l2 == null) {
            return l1;
        } else {
            return mostRecentLocationNoTrainingWheels(l1, l2);
        }
    }

    /**
     * A smaller accuracy radius means a better fix. If both have accuracy, the smaller radius
     * wins, e.g. 5 m beats 20 m, and equal radii fall back to the newer fix. If only one has
     * accuracy, it wins. If neither does, the newer fix wins.
     */
    public static Location mostAccurateLocation(Location l1, Location l2) {
        if (l1 == null) {
            if (l2 == null)
                return null;
            else
                return l2;
        } else if (l2 == null) {
            return l1;
        } else if (l1.hasAccuracy() && l2.hasAccuracy()) {
            // This is exact float equality, so 5.0 and 5.01 take the radius branch, not the
            // recency one.
            if (l1.getAccuracy() == l2.getAccuracy()) {
                return mostRecentLocationNoTrainingWheels(l1, l2);
            } else if (l1.getAccuracy() <= l2.getAccuracy()) {
                return l1;
            } else {
                return l2;
            }
        } else if (!l1.hasAccuracy()) {
            if (!l2.hasAccuracy()) {
                return mostRecentLocationNoTrainingWheels(l1, l2);
            } else {
                return l2;
            }
        }
        // Reached only when l1 has accuracy and l2 does not.
        return l1;
    }

    public static Intent gotoLocationSettingsStepped(Context context) {
        return gotoLocationSettingsStepped(context, 0);
    }

    /**
     * Index 0 opens the location-source screen and 1 opens general settings, so a caller can move
     * on to 1 when the first screen cannot be opened. Any other index throws.
     */
    public static Intent gotoLocationSettingsStepped(Context context, int index) {
        switch (index) {
            case 0:
                return new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            case 1:
                return new Intent(android.provider.Settings.ACTION_SETTINGS);
        }
        throw new UnsupportedOperationException("Unable to start location or settings activity.");
    }

    /**
     * The current fix may be null, in which case the task reports UNABLE_TO_PROCESS.
     */
    public static ReverseGeocodingTask getAddress(Context context, ReverseGeocodingCallback callback) {
        return getAddress(context, getCurrentLocation(context), callback);
    }

    public static ReverseGeocodingTask getAddress(Context context, Location location, ReverseGeocodingCallback callback) {
        return getAddress(context, location, callback, true);
    }

    /**
     * With execute false, the task comes back unstarted so a caller can adjust it first. An
     * AsyncTask can be executed only once.
     */
    public static ReverseGeocodingTask getAddress(Context context, Location location, ReverseGeocodingCallback callback, boolean execute) {
        ReverseGeocodingTask reverseGeocodingTask = new ReverseGeocodingTask(context, callback);
        if (execute) {
            reverseGeocodingTask.execute(location);
        }
        return reverseGeocodingTask;
    }

    /**
     * The two runnables go to launchIfNeeded, and the fix is read from the manager that call
     * returns.
     */
    public static Location getCurrentLocation(Context context, Runnable startedRunnable, Runnable notStartedRunnable) {
        return IxdadorApplication.getLocationManager()
                .launchIfNeeded(startedRunnable, notStartedRunnable)
                .getCurrentLocation();
    }

    public static Location getCurrentLocation(Context context, Runnable startedRunnable) {
        return getCurrentLocation(context, startedRunnable, null);
    }

    public static Location getCurrentLocation(Context context) {
        return getCurrentLocation(context, null, null);
    }

    public static String getCityState(Context context, Address address) {
        String cityState = null;
        if (address != null) {
            String city = address.getLocality();
            String state = address.getAdminArea();
            if (city != null) {
                if (state == null) {
                    cityState = city;
                } else {
                    // The two parts go through the comma_delimited_double string resource instead
                    // of being joined in code.
                    cityState = String.format(context.getResources().getString(R.string.comma_delimited_double), city, state);
                }
            } else {
                // With no locality, the admin area is used alone, and that may itself be null.
                cityState = state;
            }
        }
        return cityState;
    }

    public static Float getDistance(Context context, Double latitude, Double longitude, int targetUnit) {
        if ((latitude != null) && (longitude != null)) {
            // Only latitude and longitude matter to distanceTo, so the provider name is unused.
            Location location = new Location("");
            location.setLatitude(latitude.doubleValue());
            location.setLongitude(longitude.doubleValue());
            return getDistance(context, location, targetUnit);
        }
        return null;
    }

    public static Float getDistance(Context context, Location location, int targetUnit) {
        if (location != null) {
            Location currentLocation = getCurrentLocation(context);
            if (currentLocation != null) {
                // distanceTo measures in meters, which is why the source unit is fixed to meters
                // here.
                return getDistance(
                        currentLocation.distanceTo(location),
                        DISTANCE_UNIT_METERS,
                        targetUnit
                );
            }
        }
        return null;
    }

    /**
     * Converts only when the units differ. Miles become meters. Any other source unit is treated
     * as meters and becomes miles, so (1609.34, METERS, MILES) gives 1.0.
     */
    public static float getDistance(float value, int sourceUnit, int targetUnit) {
        if (sourceUnit != targetUnit) {
            switch (sourceUnit) {
                case DISTANCE_UNIT_MILES:
                    value = convertMilesToMeters(value);
                    break;
                case DISTANCE_UNIT_METERS:
                default:
                    value = convertMetersToMiles(value);
                    break;
            }
        }
        return value;
    }

    public static float convertMetersToMiles(float value) {
        // Example: 3218.68 m / 1609.34 = 2.0 miles. The division runs in double and is then
        // narrowed to float.
        return (float) (value/METERS_PER_MILE);
    }

    public static float convertMilesToMeters(float value) {
        return (float) (value*METERS_PER_MILE);
    }
}
