/*
 * Holds one topic's part of a review, mapped from JSON by Gson: status, topic, comment, rating,
 * upvote data, tag counts and update time. setComment checks or coerces text through the Comment
 * constraint. webOrderComparator orders items with JOB first and MANAGEMENT last. The Upvotable
 * methods unwrap the boxed upvote fields through the Objects helpers.
 */
package com.ixdador.android.data.models.review;

import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.Upvotable;
import com.ixdador.android.data.models.generated.constraint.Comment;
import com.ixdador.android.data.models.generated.constraint.Constraint;
import com.ixdador.android.data.models.review.enums.ReviewRating;
import com.ixdador.android.data.models.review.enums.ReviewStatus;
import com.ixdador.android.data.models.review.enums.ReviewTopic;
import com.ixdador.android.utils.Objects;

import java.util.Comparator;

public class ReviewItem extends NetObject implements Upvotable {

    @SerializedName("status")
    protected ReviewStatus status;

    @SerializedName("topic")
    protected ReviewTopic topic;

    @SerializedName("comment")
    protected String comment;

    @SerializedName("rating")
    protected ReviewRating rating;

    /**
     * Boxed so that a missing JSON field stays null; getUpvoteCount and the flag getters turn
     * these into primitives through Objects.asInt and asBool.
     */
    @SerializedName("upvotes_count")
    protected Integer upvotesCount;

    @SerializedName("upvotable")
    protected Boolean upvotable;

    @SerializedName("upvoted")
    protected Boolean upvoted;

    @SerializedName("not_useful_tags_count")
    protected Integer notUsefulTagsCount;

    @SerializedName("useful_tags_count")
    protected Integer usefulTagsCount;

    @SerializedName("updated_at")
    protected String updatedAt;

    /**
     * Only JOB and MANAGEMENT are ranked: JOB sorts before any other topic, MANAGEMENT after any
     * other, and every other pair compares equal. Under a stable sort, [MANAGEMENT, OVERALL, JOB]
     * becomes [JOB, OVERALL, MANAGEMENT], and other topics keep their input order.
     */
    public static Comparator<ReviewItem> webOrderComparator = new Comparator<ReviewItem>() {
        @Override
        public int compare(ReviewItem lhs, ReviewItem rhs) {
            int result = 0;
            if (lhs.getTopic() != rhs.getTopic()) {
                if (lhs.getTopic() == ReviewTopic.JOB) {
                    result = -1;
                }
                else if (rhs.getTopic() == ReviewTopic.JOB) {
                    result = 1;
                }
                else if (lhs.getTopic() == ReviewTopic.MANAGEMENT) {
                    result = 1;
                }
                else if (rhs.getTopic() == ReviewTopic.MANAGEMENT) {
                    result = -1;
                }
            }

            return result;
        }
    };

    public Integer getNotUsefulTagsCount() {
        return notUsefulTagsCount;
    }

    @Override
    public String getUpdatedAt() {
        return updatedAt;
    }

    public ReviewRating getRating() {
        return rating;
    }

    public void setRating(ReviewRating rating) {
        this.rating = rating;
    }

    public ReviewTopic getTopic() {
        return topic;
    }

    public void setTopic(ReviewTopic topic) {
        this.topic = topic;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        setComment(comment, false);
    }

    /**
     * With coerce true, the constrained form of the text is stored without a validity check.
     * Otherwise invalid text throws ConstraintFailedException and leaves the current comment
     * unchanged. setComment(String) is the strict form.
     */
    public void setComment(String comment, boolean coerce) {
        Comment constraint = new Comment();

        if (coerce) {
            this.comment = constraint.getConstrainedValue(comment);
        }
        else if (constraint.isValidValue(comment)) {
            this.comment = comment;
        }
        else {
            throw new Constraint.ConstraintFailedException("Value provided did not comply with constraint " + constraint.getClass().getName());
        }
    }

    public Integer getUsefulTagsCount() {
        return usefulTagsCount;
    }

    public ReviewStatus getStatus() {
        return status;
    }

    @Override
    public int getUpvoteCount() {
        return Objects.asInt(upvotesCount);
    }

    @Override
    public boolean canUserUpvote() {
        return Objects.asBool(upvotable);
    }

    @Override
    public boolean hasUserUpvoted() {
        return Objects.asBool(upvoted);
    }
}
