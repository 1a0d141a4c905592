/*
 * Fixed set of three click event tags for list views.
 */
package com.ixdador.android.adapters;

public enum IxdadorListViewEventTags {
    JOB_APPLY_CLICKED,
    REVIEW_WEB_CLICKED,
    REVIEW_MOBILE_CLICKED

}
