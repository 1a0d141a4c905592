/*
 * Defines the review tag criteria, each tied to one ReviewTopic and to a string resource whose
 * localized text also serves as the constant's lookup key. Six criteria belong to JOB, four to
 * MANAGEMENT and two to INTERVIEW, and none to OVERALL. Both lookup directions go through
 * getStringValue, which reads the application context's resources, so that context must be
 * available.
 */
package com.ixdador.android.data.models.review.enums;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;

public enum ReviewTagCriterion {
    BENEFITS(ReviewTopic.JOB, R.string.review_tag_benefits),
    COWORKERS(ReviewTopic.JOB, R.string.review_tag_coworkers),
    PAY(ReviewTopic.JOB, R.string.review_tag_pay),
    TRAINING(ReviewTopic.JOB, R.string.review_tag_training),
    AVERAGE_DAY(ReviewTopic.JOB, R.string.review_tag_average_day),
    EDUCATION_OPPORTUNITY(ReviewTopic.JOB, R.string.review_tag_education_opportunity),
    PROMOTION_POTENTIAL(ReviewTopic.MANAGEMENT, R.string.review_tag_promotion_potential),
    FAIR_TREATMENT(ReviewTopic.MANAGEMENT, R.string.review_tag_fair_treatment),
    MANAGER(ReviewTopic.MANAGEMENT, R.string.review_tag_manager),
    CULTURE(ReviewTopic.MANAGEMENT, R.string.review_tag_culture),
    JOB_INTERVIEW(ReviewTopic.INTERVIEW, R.string.review_tag_job_interview),
    HIRING_PROCESS(ReviewTopic.INTERVIEW, R.string.review_tag_hiring_process);

    public final ReviewTopic topic;
    public final int stringResId;

    ReviewTagCriterion(ReviewTopic topic, int stringResId) {
        this.topic = topic;
        this.stringResId = stringResId;
    }

    /**
     * Scans the constants in declaration order and returns the first whose localized text equals
     * the argument, so matching follows the current locale. No match, or a null argument, returns
     * null.
     */
    public static ReviewTagCriterion fromStringValue(String stringValue) {
        for (ReviewTagCriterion constant : values()) {
            if (constant.getStringValue().equals(stringValue)) {
                return constant;
            }
        }
        return null;
    }

    public ReviewTopic getTopic() {
        return topic;
    }

    public String getStringValue() {
        return IxdadorApplication.getAppContext().getResources().getString(stringResId);
    }
}
