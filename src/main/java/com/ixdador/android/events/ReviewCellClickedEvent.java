/*
 * Pairs a clicked Review with a LocationOrganization; both are package-visible fields set once by
 * the constructor and read through getters.
 */
package com.ixdador.android.events;

import com.ixdador.android.data.models.generated.LocationOrganization;
import com.ixdador.android.data.models.review.Review;

public class ReviewCellClickedEvent {
    Review review;
    LocationOrganization locationOrg;

    public ReviewCellClickedEvent(Review review, LocationOrganization locationOrg) {
        this.review = review;
        this.locationOrg = locationOrg;
    }

    public Review getReview() {
        return review;
    }

    public LocationOrganization getLocationOrg() {
        return locationOrg;
    }
}
