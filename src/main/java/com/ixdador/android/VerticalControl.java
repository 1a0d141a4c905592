/*
 * Collects one switch constant per major app section, each set to 1, inside an annotation type
 * kept only in source.
 */
package com.ixdador.android;

import android.annotation.SuppressLint;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Flags for enabling or disabling major sections of functionality.
 */
@SuppressLint("UniqueConstants")
public final class VerticalControl {

    /**
     * Package-private, so only classes in this package can read these flags; the lint suppression
     * on the class allows their identical values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Status {
        int SEARCH_ENABLED = 1;
        int PEOPLE_ENABLED = 1;
        int COMMUNITY_ENABLED = 1;
        int COMPANIES_ENABLED = 1;
        int JOBS_ENABLED = 1;
        int MESSAGES_ENABLED = 1;
        int PROFILE_SELF_ENABLED = 1;
        int PROFILE_OTHER_ENABLED = 1;
        int RESUME_SEND_ENABLED = 1;
        int SETTINGS_ENABLED = 1;
        int FRIENDS_INVITE_ENABLED = 1;
    }
}
