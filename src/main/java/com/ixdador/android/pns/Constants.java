package com.ixdador.android.pns;

class Constants {
    public static final class SpecialUris {
        /**
         * Sentinels that IxdadorPushNotification compares as strings: NO_VALUE when no key is
         * present, ERROR when the value parses to an empty Uri.
         */
        public static final String NO_VALUE = "!!!://NO_VALUE";
        public static final String ERROR = "!!!://ERROR";
    }

    /**
     * The first key in PNS_URX_ORDER with a non-null bundle value wins, so juri takes precedence
     * over jurl.
     */
    public static final class UrbanAirship {
        /**
         * This is the resource key name for the URL in a PushNotificationService message.
         */
        public static final String PNS_URL_KEY = "jurl";
        /**
         * This is the resource key name for the URI in a PushNotificationService message.
         */
        public static final String PNS_URI_KEY = "juri";
        /**
         * String array containing the desired order for storing the PNS URX (either {@link #PNS_URI_KEY} or {@link #PNS_URL_KEY})
         */
        public static final String[] PNS_URX_ORDER = new String[]{
                PNS_URI_KEY,
                PNS_URL_KEY
        };
    }
}
