/*
 * Static helpers for checking the OS level, setting a fragment open transition, reading the app
 * version name and supplying a fixed WebView user-agent string.
 */
package com.ixdador.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.FragmentTransaction;

public class ApplicationUtils {

    public static String getWebViewUserAgent() {
        return "IxdadorMobileApp";
    }

    public static boolean checkMinOSSupport(int minVersion){
        // Compares against the running SDK level; for example, minVersion 21 on an API 23 device
        // gives true.
        return Build.VERSION.SDK_INT>=minVersion;
    }

    public static void setFragmentTransition(FragmentTransaction fragmentTransaction){
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    }

    public static class FEATURE_CONTROL {
        public static final boolean FORCE_LOCATION_WEB = true;
    }

    /**
     * Return application version
     * @param context context used to look up the package
     * @return version name, or "version not found" if the package is unknown
     */
    public static String getAppVersion(Context context) {

        String packageName = context.getPackageName();
        // Returned unchanged if the package lookup throws NameNotFoundException.
        String versionName = "version not found";

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo= pm.getPackageInfo(packageName, 0);
            // Can be null if the package declares no version name.
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {
            nnfe.printStackTrace();
        }
        return versionName;
    }
}
