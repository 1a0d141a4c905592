/*
 * Persists one Location across app runs by turning it into a short JSON string kept under a single
 * key in a private SharedPreferences file, and rebuilds it on read. cacheLocation replaces
 * whatever was stored before. getCachedLocation returns null when nothing is stored or the stored
 * text cannot be parsed back.
 */
package com.ixdador.android.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationPreferences {

    private final SharedPreferences preferences;

    public LocationPreferences(Context ctx) {
        this.preferences = ctx.getSharedPreferences("D18B7EB1-F8CB-4CAC-B4CC-39D7097FA88B", Context.MODE_PRIVATE);
    }

    /**
     * Short keys keep the stored text compact. org.json rejects NaN or infinite doubles with
     * JSONException, and that case yields null instead of a string.
     */
    private static String encodeLocation(Location location) {
        try {
            return new JSONObject()
                    .put("p",  location.getProvider())
                    .put("la", location.getLatitude())
                    .put("lo", location.getLongitude())
                    .put("al", location.getAltitude())
                    .put("b",  location.getBearing())
                    .put("sp", location.getSpeed())
                    .put("ac", location.getAccuracy())
                    .put("t",  location.getTime())
                    .toString();
        } catch (JSONException ignore) {}
        return null;
    }

    private static Location decodeLocation(String encoded) {
        if (TextUtils.isEmpty(encoded))
            return null;

        try {
            JSONObject json = new JSONObject(encoded);
            // Only the provider is required: a missing "p" throws and the method returns null.
            // Every other field falls back to 0, and its setter is still called with that value.
            Location location = new Location(json.getString("p"));
            location.setLatitude(json.optDouble("la", 0d));
            location.setLongitude(json.optDouble("lo", 0d));
            location.setAltitude(json.optDouble("al", 0d));
            location.setBearing((float) json.optDouble("b", 0d));
            location.setSpeed((float) json.optDouble("sp", 0d));
            location.setAccuracy((float) json.optDouble("ac", 0d));
            location.setTime(json.optLong("t", 0));
            return location;
        } catch (JSONException ignore) {
            // do nothing
        }
        return null;
    }

    public void cacheLocation(Location location) {
        SharedPreferences.Editor editor = this.preferences.edit();
        // A null encoding is stored as null, which SharedPreferences treats as removing the key.
        // apply() updates memory at once and writes to disk in the background.
        editor.putString("cached", encodeLocation(location));
        editor.apply();
    }

    public Location getCachedLocation() {
        String encodedLocation = this.preferences.getString("cached", "");
        // The empty default stands for "never cached", so that case skips JSON parsing.
        return TextUtils.isEmpty(encodedLocation) ? null : decodeLocation(encodedLocation);
    }

}
