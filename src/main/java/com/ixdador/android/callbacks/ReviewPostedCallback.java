/*
 * Handles a review post: success posts a ReviewPostedEvent with the review unwrapped from the
 * response, and failure posts a toast chosen from the status in the parsed error body. It never
 * hides the progress dialog, and pre-execute does nothing.
 */
package com.ixdador.android.callbacks;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.application.IxdadorToastEvent;
import com.ixdador.android.data.models.review.Review;
import com.ixdador.android.events.ReviewPostedEvent;
import com.ixdador.android.net.dataservice.RestBody;
import com.ixdador.android.net.service.IxdadorCallback;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReviewPostedCallback extends IxdadorCallback<Review> {

    /**
     * Error-body status that switches the toast from a string resource to the server's own
     * message.
     */
    private static final int STATUS_CODE_LOCATION_ALREADY_REVIEWED_ERROR = 422;

    public ReviewPostedCallback(ToggleProgress toggleProgress, OnSuccessToggleType onSuccessToggleType) {
        super(toggleProgress, onSuccessToggleType);
    }

    public ReviewPostedCallback(ToggleProgress toggleProgress) {
        super(toggleProgress);
    }

    public ReviewPostedCallback(OnSuccessToggleType onSuccessToggleType) {
        super(onSuccessToggleType);
    }

    public ReviewPostedCallback() {
        super();
    }

    @Override
    public void onPreExecute() {   }

    @Override
    public void onSuccess(Review review, Response raw) {
        // The event carries the response's wrapped field, not the response itself; a null response
        // still posts the event, with null, rather than skipping it.
        Review actualReview = review == null ? null : review.wrapped;
        IxdadorApplication.getBus().post(new ReviewPostedEvent(actualReview));

    }

    @Override
    public void onFailure(RetrofitError error) {
        RestBody body = (RestBody)error.getBodyAs(RestBody.class);
        // With no body the status becomes 500, which leads to the generic network_error_other
        // toast.
        int statusCode = body != null ? body.status : 500;

        switch(statusCode) {
            case STATUS_CODE_LOCATION_ALREADY_REVIEWED_ERROR:
                // Only reachable with a parsed body; the server message is shown as is
                IxdadorApplication.getBus().post(new IxdadorToastEvent(0, body.message));
                break;
            default:
                IxdadorApplication.getBus().post(new IxdadorToastEvent(R.string.network_error_other, null));
                break;
        }
    }
}
