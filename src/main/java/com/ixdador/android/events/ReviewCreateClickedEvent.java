/*
 * Carries the LocationOrganization for a review-creation click; the field is package-visible and
 * set only by the constructor.
 */
package com.ixdador.android.events;

import com.ixdador.android.data.models.generated.LocationOrganization;

public class ReviewCreateClickedEvent {
    LocationOrganization locationOrg;

    public ReviewCreateClickedEvent(LocationOrganization locationOrg) {
        this.locationOrg = locationOrg;
    }

    public LocationOrganization getLocationOrg() {
        return locationOrg;
    }
}
