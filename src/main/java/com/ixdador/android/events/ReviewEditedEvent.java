/*
 * Carries the edited Review object itself, set once by the constructor and read through its
 * getter.
 */
package com.ixdador.android.events;

import com.ixdador.android.data.models.review.Review;

public class ReviewEditedEvent {
    private Review review;
    public ReviewEditedEvent(Review review) {
        this.review=review;
    }
    public Review getReview() {
        return review;
    }
}
