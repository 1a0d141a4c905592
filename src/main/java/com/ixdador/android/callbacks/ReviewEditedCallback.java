/*
 * Posts ReviewEditedEvent with the review stored by setReview, not the Review the server returned,
 * after the base edit step; failures use the base 422 handling.
 */
package com.ixdador.android.callbacks;

import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.review.Review;
import com.ixdador.android.events.ReviewEditedEvent;
import com.ixdador.android.ui.ProgressDialogManager;

import retrofit.client.Response;

public class ReviewEditedCallback extends EditContentIxdadorCallback<Review> {

    /**
     * Null until setReview is called.
     */
    private Review review;

    @Override
    public void onSuccess(Review response, Response raw) {
        super.onSuccess(response, raw);
        IxdadorApplication.getBus().post(new ReviewEditedEvent(this.review));
        ProgressDialogManager.hideProgressDialog();
    }

    public void setReview(Review review) {
        this.review = review;
    }
}
