/*
 * On success the base delete step hides the progress dialog, then a ReviewDeletedEvent is posted
 * with the id stored by setReviewId, or null if it was never set.
 */
package com.ixdador.android.callbacks;

import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.events.ReviewDeletedEvent;

import retrofit.client.Response;

public class ReviewDeletedCallback extends DeleteContentIxdadorCallback<Object> {

    private String reviewId;

    @Override
    public void onSuccess(Object response, Response raw) {
        super.onSuccess(response, raw);
        IxdadorApplication.getBus().post(new ReviewDeletedEvent(reviewId));
    }

    public void setReviewId(String reviewId) {
        this.reviewId = reviewId;
    }
}
