/*
 * Names the four review topics, each mapped to a string resource whose localized text serves as
 * its lookup key, as in ReviewTagCriterion.
 */
package com.ixdador.android.data.models.review.enums;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;

public enum ReviewTopic {
        OVERALL(R.string.review_topic_overall),
        MANAGEMENT(R.string.review_topic_management),
        JOB(R.string.review_topic_job),
        INTERVIEW(R.string.review_topic_interview);

        public final int stringResId;

        ReviewTopic(int stringResId) {
            this.stringResId = stringResId;
        }

        /**
         * Returns the first topic whose localized text equals the argument, or null when none
         * matches or the argument is null.
         */
        public static ReviewTopic fromStringValue(String stringValue) {
            for(ReviewTopic constant : values()) {
                if(constant.getStringValue().equals(stringValue)) {
                    return constant;
                }
            }
            return null;
        }

        /**
         * All topics except OVERALL.
         */
        public static ReviewTopic[] getEffectiveValues() {
            // Builds a fresh array on each call, ordered JOB, MANAGEMENT, INTERVIEW rather than in
            // declaration order.
            return new ReviewTopic[]{JOB, MANAGEMENT, INTERVIEW};
        }

        public String getStringValue() {
            return IxdadorApplication.getAppContext().getResources().getString(stringResId);
        }
    }
