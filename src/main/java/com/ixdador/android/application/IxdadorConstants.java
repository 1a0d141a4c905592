/*
 * Holds app-wide compile-time settings: activity request codes, preference and extra keys, URI
 * type tags, logging levels and feature switches, grouped in nested holder classes. The only logic
 * is getDisplayYearConstraint, which narrows the Year model's range so that it never ends after
 * the current calendar year.
 */
package com.ixdador.android.application;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.data.models.generated.constraint.Constraint;
import com.ixdador.android.data.models.generated.constraint.Year;

import java.util.Calendar;

import retrofit.RestAdapter;

public final class IxdadorConstants {

    public static final String IMAGE_DIRECTORY = ".ixdador";

    /**
     * Distinct values, so code matching activity results by request code can tell these seven
     * apart.
     */
    public static final int REQUEST_CHOOSE_PHOTO = 1;
    public static final int REQUEST_CROP_PHOTO = 2;
    public static final int REQUEST_VIEW_GALLERY = 3;
    public static final int REQUEST_EDIT_CONVERSATION = 4;
    public static final int REQUEST_VIEW_CONVERSATION_DETAILS = 5;
    public static final int REQUEST_VIEW_REVIEW_DETAILS = 6;
    public static final int REQUEST_CREATE_REVIEW = 7;

    public static final String PREFS_ONBOARDING_COMPLETE = "com.ixdador.android.onboarding_complete";
    public static final String IXDADOR_PREFERENCES = "com.ixdador.android";
    public static final String JOB_PRIORITY_KEY = "JOB_PRIORITY";
    public static final String LOADMODE_KEY = "LOADMODEKEY";
    public static final String EXTRA_UP_SOURCE = "_ixdador_extra_up_source_";

    //UriTypes
    public static final String URI_TYPE_ACCOUNT = "acct";
    public static final String URI_TYPE_ACCOUNT_DEVICE_PAIR = "adpair";

    //attributes
    public static final int MAX_ATTRIBUTE_SELECTION_SIZE = 5;

    //resource constants
    public static final int DEFAULT_NAVIGATION_ICON_RES_ID = R.drawable.ic_back;

    public static final class Mocking {
        public static final boolean ENABLE_MARATHON_RUNNER = false;
    }

    public static final class Logging {
        /**
         * Names three of the four HighLevelFacilities values; CRASHLYTICS is the one left out.
         */
        public static final HighLevelFacilities[] LOG_TO_CRASHLYTICS = new HighLevelFacilities[] {
                HighLevelFacilities.GOOGLE_ANALYTICS,
                HighLevelFacilities.URBAN_AIRSHIP,
                HighLevelFacilities.ANDROID_LOGGING_FACILITY
        };

        /**
         * NONE turns off Retrofit's request and response logging for both of these settings.
         */
        public static final RestAdapter.LogLevel RETROFIT_LOG_LEVEL = RestAdapter.LogLevel.NONE;
        public static final RestAdapter.LogLevel RETROFIT_AUTH_LOG_LEVEL = RestAdapter.LogLevel.NONE;

        /**
         * Each holds an android.util.Log priority constant, ordered VERBOSE < DEBUG < INFO < WARN
         * < ERROR.
         */
        public static final int GOOGLE_ANALYTICS_LOG_LEVEL = android.util.Log.DEBUG;
        public static final int UA_LOG_LEVEL = android.util.Log.ERROR;
        public static final int ANDROID_LOG_LEVEL = android.util.Log.ERROR;
        public static final int CRASHLYTICS_LOG_LEVEL = android.util.Log.WARN;

        public static final boolean LVM_VERBOSE_LOGGING = false;
        public static final boolean BUS_PROXY_VERBOSE_LOGGING = false;
        public static final boolean BUS_ERRORS_TO_CRASHLYTICS = true;

        public static final boolean ENABLE_MEMORY_LOGGING = false;

        public static final int MEMORY_LOGGING_SIZE = 100;
    }

    public static enum HighLevelFacilities {
        GOOGLE_ANALYTICS, CRASHLYTICS, URBAN_AIRSHIP, ANDROID_LOGGING_FACILITY;
    }

    public static final class FeatureSets {
        public static final boolean SEARCH_RESULT_CACHING = false;
        public static final boolean LOCATION_CACHING = true;

        public static final boolean OLD_WORLD_LOCATION_ENABLED = true;

        public static final boolean LOCATION_PARITY_WITH_IOS = true;
    }

    /**
     * Reads the year from a Calendar in the device's default time zone and locale.
     */
    public static int getThisYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Keeps Year's minimum and caps the maximum at the current year: if Year allowed values up to
     * five years ahead, Math.min picks this year instead; if Year's maximum is already earlier, it
     * stays as it is.
     */
    public static Constraint.IntegerConstraint getDisplayYearConstraint() {
        Year yearConstraint = new Year();
        return new Constraint.IntegerConstraint(yearConstraint.getConstrainedMinimum(), Math.min(yearConstraint.getConstrainedMaximum(), getThisYear()));
    }

}
