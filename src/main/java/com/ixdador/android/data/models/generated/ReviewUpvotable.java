/*
 * Holds one value of type T for each of the four review topics, read from the JSON keys overall,
 * job, interview and management, and maps a ReviewTopic to the matching field.
 */
package com.ixdador.android.data.models.generated;

import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.review.enums.ReviewTopic;

public class ReviewUpvotable<T> {

    @SerializedName("overall")
    private T overall;
    @SerializedName("job")
    private T job;
    @SerializedName("interview")
    private T interview;
    @SerializedName("management")
    private T management;

    /**
     * Returns defaultValue when topic is null, when that topic's field is null, or for a topic no
     * case names. Example: with job null, getTopicValue(JOB, 0) returns 0.
     */
    public T getTopicValue(ReviewTopic topic, T defaultValue) {
        T result = defaultValue;
        if (null != topic) {
            switch (topic) {
                case OVERALL:
                    if (null != overall) {
                        result = overall;
                    }
                    break;
                case JOB:
                    if (null != job) {
                        result = job;
                    }
                    break;
                case INTERVIEW:
                    if (null != interview) {
                        result = interview;
                    }
                    break;
                case MANAGEMENT:
                    if (null != management) {
                        result = management;
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * A null topic, or one no case names, changes nothing; a stored null later reads back as the
     * caller's default.
     */
    public void setTopicValue(ReviewTopic topic, T value) {
        if (null != topic) {
            switch (topic) {
                case OVERALL:
                    overall = value;
                    break;
                case JOB:
                    job = value;
                    break;
                case INTERVIEW:
                    interview = value;
                    break;
                case MANAGEMENT:
                    management = value;
                    break;
            }
        }
    }
}
