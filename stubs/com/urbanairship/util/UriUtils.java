package com.urbanairship.util;

import android.net.Uri;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Stand-in for the Urban Airship URI helper, written for this project from the calls the app
 * makes.
 */
public class UriUtils {

    /** The value as a Uri, or null when it is null or not a valid URI. */
    public static Uri parse(Object value) {
        if (value == null || value instanceof Uri) {
            return (Uri) value;
        }
        try {
            return Uri.parse(new URI(value.toString()).toString());
        } catch (URISyntaxException e) {
            return null;
        }
    }
}
