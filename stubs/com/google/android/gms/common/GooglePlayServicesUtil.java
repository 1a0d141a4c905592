package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Stand-in for Play services base 16's GooglePlayServicesUtil, written for this project from the
 * calls made on it, because base 16 lacks getOpenSourceSoftwareLicenseInfo(Context), which the
 * app's notices screen calls. The build compiles it over the library's class, so it keeps the
 * members the app and the Play services libraries call: isGooglePlayServicesAvailable (app) and
 * getRemoteResource (base's ConnectionErrorMessages); the rest comes from GooglePlayServicesUtilLight.
 */
public final class GooglePlayServicesUtil extends GooglePlayServicesUtilLight {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    /** The Play services package's resources, or null when it isn't installed. */
    public static Resources getRemoteResource(Context context) {
        try {
            return context.getPackageManager().getResourcesForApplication(GOOGLE_PLAY_SERVICES_PACKAGE);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The text of the Play services package's open-source notice (its raw "oss_notice"
     * resource), or null when the package or the notice isn't there.
     */
    public static String getOpenSourceSoftwareLicenseInfo(Context context) {
        Resources resources = getRemoteResource(context);
        int id = resources == null ? 0 : resources.getIdentifier("oss_notice", "raw", GOOGLE_PLAY_SERVICES_PACKAGE);
        if (id == 0) {
            return null;
        }
        try (InputStream in = resources.openRawResource(id); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            return null;
        }
    }
}
