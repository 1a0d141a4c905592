/*
 * Presents one topic of a web review, chosen by focusTopic, while the methods that take a topic
 * look up any topic's ReviewItem in the same Review. Each instance carries ReviewType.WEB. The
 * static isTopicReviewed decides which topics ReviewAdapter.createWebAdapters turns into adapters.
 */
package com.ixdador.android.data.models.review;

import android.text.TextUtils;

import com.ixdador.android.data.models.review.enums.ReviewRating;
import com.ixdador.android.data.models.review.enums.ReviewTopic;
import com.ixdador.android.data.models.review.enums.ReviewType;

public class WebReviewAdapter extends ReviewAdapter {

    private ReviewTopic focusTopic;

    /**
     * Leaves focusTopic null, so getTopic is null and the topic-free lookups find no item: getId
     * gives null and getUpvoteCount gives 0 until setFocusTopic is called.
     */
    public WebReviewAdapter(Review review) {
        super(review, ReviewType.WEB);
    }

    public WebReviewAdapter(Review review, ReviewTopic reviewTopic) {
        this(review);
        this.focusTopic = reviewTopic;
    }

    /**
     * A null item is not reviewed; otherwise a non-empty comment or any rating other than UNRATED
     * counts. An item rated UNRATED with comment "" is not reviewed, while one with a null rating
     * and some comment text is.
     */
    public static boolean isTopicReviewed(ReviewItem reviewItem) {
        boolean filled = false;
        if (reviewItem != null) {
            ReviewRating rating = reviewItem.getRating();
            if (!TextUtils.isEmpty(reviewItem.getComment()) || (rating != null && rating != ReviewRating.UNRATED)) {
                filled = true;
            }
        }

        return filled;
    }

    @Override
    public ReviewRating getReviewRating(ReviewTopic topic) {
        ReviewItem item = getReviewItem(topic);
        return item == null ? null : item.getRating();
    }

    @Override
    public ReviewRating getReviewRating() {
        // Reads focusTopic directly, which gives the same result the base class gets through
        // getTopic.
        ReviewItem item = getReviewItem(focusTopic);
        return item == null ? null : item.getRating();
    }

    @Override
    public boolean isTopicReviewed(ReviewTopic topic) {
        return isTopicReviewed(getReviewItem(topic));
    }

    public boolean isTopicReviewed() {
        return isTopicReviewed(focusTopic);
    }

    @Override
    public String getReviewText() {
        return getReviewText(focusTopic);
    }

    public ReviewTopic getFocusTopic() {
        return focusTopic;
    }

    public void setFocusTopic(ReviewTopic focusTopic) {
        this.focusTopic = focusTopic;
    }

    @Override
    public String getId(ReviewTopic topic) {
        ReviewItem item = getReviewItem(topic);
        return item != null ? item.getId() : null;
    }

    @Override
    public ReviewTopic getTopic() {
        return getFocusTopic();
    }

    @Override
    public int getUpvoteCount(ReviewTopic topic) {
        ReviewItem item = getReviewItem(topic);
        return item != null ? item.getUpvoteCount() : 0;
    }

    @Override
    public boolean hasUserUpvoted(ReviewTopic topic) {
        ReviewItem item = getReviewItem(topic);
        return item != null && item.hasUserUpvoted();
    }

    @Override
    public boolean canUserUpvote(ReviewTopic topic) {
        ReviewItem item = getReviewItem(topic);
        return item != null && item.canUserUpvote();
    }
}
