/*
 * Base for review models that share a name, a location, photo fields, a reviewer id, vote and
 * comment counts, and the reviewer's association with the company. introspectForType inspects raw
 * JSON to choose the concrete subclass to deserialize into. Equality and hashing cover the string
 * fields and the counts but not reviewAssociation or photos.
 */
package com.ixdador.android.data.models.deprecated.review;

import com.google.gson.JsonElement;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.deprecated.LocationPhoto;

import java.util.ArrayList;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@Deprecated
public abstract class Review extends NetObject {

    private String name;
    private String location;
    private String reviewPhoto;
    private String pendingReviewPhoto;
    private String reviewPhotoCaption;
    private String reviewerId;
    /**
     * Boxed Integers, so either count may be null until set.
     */
    private Integer upvoteCount, commentCount;
    /**
     * Read by CompanyReview to decide which rating categories are exposed.
     */
    private ReviewAssociation reviewAssociation;
    private ArrayList<LocationPhoto> photos;

    /**
     * Returns CompanyReview.class when a reviewText member is present, otherwise
     * CompanyWebReview.class when categoryValences is present. It returns null for non-objects and
     * for objects with neither key, so callers must handle null before deserializing.
     */
    public static Class<? extends Review> introspectForType(JsonElement object) {
        if (object.isJsonObject()) {
            if (CompanyReview.jsonObjectIsOfType(object)) {
                return CompanyReview.class;
            } else if (CompanyWebReview.jsonObjectIsOfType(object)) {
                return CompanyWebReview.class;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getReviewPhoto() {
        return reviewPhoto;
    }

    public void setReviewPhoto(String reviewPhoto) {
        this.reviewPhoto = reviewPhoto;
    }

    public String getPendingReviewPhoto() {
        return pendingReviewPhoto;
    }

    public void setPendingReviewPhoto(String pendingReviewPhoto) {
        this.pendingReviewPhoto = pendingReviewPhoto;
    }

    public String getReviewPhotoCaption() {
        return reviewPhotoCaption;
    }

    public void setReviewPhotoCaption(String reviewPhotoCaption) {
        this.reviewPhotoCaption = reviewPhotoCaption;
    }

    public String getReviewerId() {
        return reviewerId;
    }

    public void setReviewerId(String reviewerId) {
        this.reviewerId = reviewerId;
    }

    public Integer getUpvoteCount() {
        return upvoteCount;
    }

    public void setUpvoteCount(Integer upvoteCount) {
        this.upvoteCount = upvoteCount;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    public ReviewAssociation getReviewAssociation() {
        return reviewAssociation;
    }

    public void setReviewAssociation(ReviewAssociation reviewAssociation) {
        this.reviewAssociation = reviewAssociation;
    }

    public ArrayList<LocationPhoto> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<LocationPhoto> photos) {
        this.photos = photos;
    }

    /**
     * Leaves out reviewAssociation and photos, matching equals, so two reviews that differ only
     * there hash and compare equal.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder().
                appendSuper(super.hashCode()).
                append(name).
                append(location).
                append(reviewPhoto).
                append(pendingReviewPhoto).
                append(reviewPhotoCaption).
                append(reviewerId).
                append(upvoteCount).
                append(commentCount).
                toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Accepts any Review subclass here. Subclasses such as CompanyReview narrow the type check
        // before reaching this through appendSuper.
        if (!(other instanceof Review)) {
            return false;
        }
        Review rhs = (Review) other;
        return new EqualsBuilder().
                appendSuper(super.equals(other)).
                append(name, rhs.name).
                append(location, rhs.location).
                append(reviewPhoto, rhs.reviewPhoto).
                append(pendingReviewPhoto, rhs.pendingReviewPhoto).
                append(reviewPhotoCaption, rhs.reviewPhotoCaption).
                append(reviewerId, rhs.reviewerId).
                append(upvoteCount, rhs.upvoteCount).
                append(commentCount, rhs.commentCount).
                isEquals();
    }
}
