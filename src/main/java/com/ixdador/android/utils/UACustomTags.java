package com.ixdador.android.utils;

/**
 * Each value is the tag key string itself. Renaming a constant is local, but changing its value
 * changes the key.
 */
public class UACustomTags {

    public static final String IXDADOR_ID = "ixdador_id";
    public static final String USER_KEY = "user_key";
    public static final String ANDROID_APK_VERSION = "apk_version";
    public static final String ANDROID_DEVICE_NAME = "android_device_name";
    public static final String ANDROID_LOCALE = "android_locale";
    public static final String ANDROID_MANUFACTURE = "android_manufacture";
    public static final String ANDROID_MODEL = "android_model";
    public static final String ANDROID_PRODUCT = "android_product";
    public static final String ANDROID_OPERATOR_NAME = "android_operator_name";
    public static final String ANDROID_SDK = "android_sdk";

    /**
     * The keys below are the standard UTM campaign parameter names, plus "odin", all read from the
     * referrer.
     */
    public static final String REFERRER_TAG = "referrer_key";

    /** Stores 'utm_campaign' from the referrer parameters */
    public static final String REFERRER_TAG_CAMPAIGN_KEY = "utm_campaign";
    /** Stores 'utm_content' from the referrer parameters */
    public static final String REFERRER_TAG_CONTENT_KEY  = "utm_content";
    /** Stores 'utm_medium' from the referrer parameters */
    public static final String REFERRER_TAG_MEDIUM_KEY   = "utm_medium";
    /** Stores 'utm_term' from the referrer parameters */
    public static final String REFERRER_TAG_TERM_KEY     = "utm_term";
    /** Stores 'utm_source' from the referrer parameters */
    public static final String REFERRER_TAG_SOURCE_KEY   = "utm_source";
    /** Stores 'odin' from the referrer parameters */
    public static final String REFERRER_TAG_ODIN_KEY     = "odin";
}
