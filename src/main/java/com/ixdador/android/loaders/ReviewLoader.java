/*
 * Loads a review by id and, on delivery, hands on the inner review instead of the loaded wrapper.
 * When an item id was given, it also records the topic of that item, which getTopic reads after
 * delivery.
 */
package com.ixdador.android.loaders;

import android.content.Context;
import android.text.TextUtils;

import com.ixdador.android.data.models.review.Review;
import com.ixdador.android.data.models.review.ReviewItem;
import com.ixdador.android.data.models.review.enums.ReviewTopic;

import java.util.List;

public class ReviewLoader extends AbstractNetResourceLoader<Review> {

    private final String itemId;

    private ReviewTopic topic;

    public ReviewLoader(Context context, String reviewId) {
        this(context, reviewId, null);
    }

    public ReviewLoader(Context context, String reviewId, String itemId) {
        super(context, createPrototype(reviewId));
        this.itemId = itemId;
    }

    private static Review createPrototype(String reviewId) {
        Review prototype = new Review();
        prototype.setId(reviewId);
        return prototype;
    }

    @Override
    public void deliverResult(Review resultToDeliver) {
        Review wrapped = (resultToDeliver != null) ? resultToDeliver.wrapped : null;
        // Reset on every delivery, so a null result or a missing item leaves topic null rather
        // than the previous value.
        topic = null;
        if (!TextUtils.isEmpty(itemId) && (wrapped != null) && (wrapped.items != null)) {
            List<ReviewItem> sortedItems = wrapped.getSortedItems();
            // No break: if several items share the id, the last one in sorted order sets the
            // topic.
            for (ReviewItem item : sortedItems) {
                if (itemId.equals(item.getId())) {
                    topic = item.getTopic();
                }
            }
        }
        super.deliverResult(wrapped);
    }

    public ReviewTopic getTopic() {
        return topic;
    }

}
