/*
 * Carries only the id of the deleted review, fixed at construction.
 */
package com.ixdador.android.events;

public class ReviewDeletedEvent {
    private String reviewId;
    public ReviewDeletedEvent(String reviewId) {
        this.reviewId=reviewId;
    }
    public String getReviewId() {
        return reviewId;
    }
}
