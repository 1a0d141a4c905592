/*
 * Holds compile-time feature flags; isEnabled treats positive values as on, so 0 and -1 are off.
 */
package com.ixdador.android.config;

/**
 * This class centralizes feature configuration.
 */
public class FeatureControl {
    public static class People {
        public static final boolean SUGGESTED_PEOPLE_BY_LOCATION = false;
    }

    public static boolean isEnabled(int value) {
        return value > 0;
    }
}
