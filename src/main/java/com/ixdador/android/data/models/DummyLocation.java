/*
 * Gives the generated Location public setters so sample locations can be filled in field by field.
 * Each setter assigns the inherited field directly, with no check, conversion or copy, so null and
 * out-of-range values are stored as given.
 */
package com.ixdador.android.data.models;

import com.ixdador.android.data.models.generated.Location;

/**
 * Location with setters, used to build sample data.
 */
public class DummyLocation extends Location {

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * The boxed Double and Integer setters accept null, and no latitude or longitude range is
     * enforced here.
     */
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setReviewCount(Integer reviewCount) {
        this.reviewCount = reviewCount;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setManagerFullName(String managerFullName) {
        this.managerFullName = managerFullName;
    }

    public void setManagerMrc(String managerMrc) {
        this.managerMrc = managerMrc;
    }

    public void setManagerJobTitle(String managerJobTitle) {
        this.managerJobTitle = managerJobTitle;
    }

    public void setReviewRating(Double reviewRating) {
        this.reviewRating = reviewRating;
    }
}
