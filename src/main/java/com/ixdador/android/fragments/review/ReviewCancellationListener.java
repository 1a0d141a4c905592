/*
 * Declares two no-argument callbacks, cancelReview and requestCancelReview, for implementers.
 */
package com.ixdador.android.fragments.review;

public interface ReviewCancellationListener {
    void cancelReview();

    void requestCancelReview();
}
