/*
 * Gson model of a location review, used both as the server response and as the source of edit
 * requests. Public fields map to JSON keys through @SerializedName. getPostReview copies the
 * attributes into a PostReview and wraps it in a PostReviewData under "data". The OptIn
 * annotations on those subclasses limit which keys are sent, and httpPut posts that wrapper. The
 * other NetAccess calls pass the review id to the shared secure service instance.
 */
package com.ixdador.android.data.models.review;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.NetAccess;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.collections.ActivityFeed;
import com.ixdador.android.data.models.generated.LocationPhoto;
import com.ixdador.android.data.models.generated.constraint.Constraint;
import com.ixdador.android.data.models.generated.constraint.JobTitle;
import com.ixdador.android.data.models.generated.enums.EmployeeStatus;
import com.ixdador.android.data.models.review.enums.ReviewStatus;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.dataservice.gson.ExposeOptInOnly;
import com.ixdador.android.net.dataservice.gson.OptIn;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.utils.NotYetImplementedUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Review extends NetObject implements NetAccess<Review, Review>, ActivityFeed.Activity, java.io.Serializable {
    /**
     * Serialized as "photos" and listed in PostReview's opt-in keys. configureForEditPhotoRequest
     * appends edit entries here, so it must be non-null before that call.
     */
    @SerializedName("photos")             public ArrayList<LocationPhoto.PostLocationPhoto> mutablePhotos;


    @SerializedName("reviews")            public Review wrapped;
    @SerializedName("data")               public PostReview data;
    @SerializedName("writable")           public Boolean writable;
    @SerializedName("mobile_review")      public Boolean mobileReview;
    @SerializedName("is_anonymous")       public Boolean anonymous;
    @SerializedName("job_title")          public String jobTitle;
    @SerializedName("display_job_title")  public String displayJobTitle;
    @SerializedName("status")             public ReviewStatus status;
    @SerializedName("job_title_status")   public ReviewStatus jobTitleStatus;
    @SerializedName("employee_status")    public EmployeeStatus employeeStatus;
    @SerializedName("items")              public ArrayList<ReviewItem> items;
    @SerializedName("tags")               public ArrayList<ReviewTag> tags;
    @SerializedName("links")              public Links links;
    @SerializedName("updated_at")         public String updatedAt;

    // Helper values
    private transient String companyName = null;
    /**
     * Both helper fields are transient, so Gson skips them and they stay local to this instance.
     */
    private transient String companyLocation = null;

    public static <T> void insertAdapters(Context c, List<T> adapters) {
        ReviewAdapter.insertAdapters(c, adapters);
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyLocation() {
        return companyLocation;
    }

    public void setCompanyLocation(String companyLocation) {
        this.companyLocation = companyLocation;
    }

    /**
     * Requires a non-empty job title, an employee status and at least one item. items must be
     * non-null.
     */
    public boolean isFilled() {
        if (jobTitle == null || jobTitle.isEmpty())
            return false;

        if (employeeStatus == null)
            return false;

        if (items.size() <= 0)
            return false;

        return true;
    }

    /**
     * Only is_anonymous, job_title, employee_status, tags, items and photos are exposed in the
     * edit request body.
     */
    @OptIn({"is_anonymous","job_title","employee_status","tags","items","photos"})
    public static final class PostReview extends Review implements ExposeOptInOnly {
    }

    @OptIn("data")
    public static final class PostReviewData extends Review implements ExposeOptInOnly {
    }

    /**
     * With setDefaultOnInvalidValue, JobTitle.getConstrainedValue decides the stored value.
     * Otherwise an invalid value throws ConstraintFailedException and leaves jobTitle unchanged.
     */
    public void setJobTitle(String val, boolean setDefaultOnInvalidValue) {
        JobTitle constraint = new JobTitle();
        if(setDefaultOnInvalidValue) {
            this.jobTitle = constraint.getConstrainedValue(val);
        }
        else {
            if(!constraint.isValidValue(val))
                throw new Constraint.ConstraintFailedException("Value provided did not comply with constraint " + constraint.getClass().getName());
            else
                this.jobTitle = val;
        }
    }

    public String getLocation() {
        return links!=null ? links.location : null;
    }

    public static class Links {
        @SerializedName("photos")           public ArrayList<String> photos;
        @SerializedName("profile")          public String profile;
        @SerializedName("location")         public String location;
    }

    /**
     * A linked review prefers its own "location" field and falls back to links.location. equals
     * and hashCode both go through the NetObject helpers so they stay consistent.
     */
    public static class Linked extends Review implements NetObject.LinkedObject {
        @SerializedName("location")           private String location;


        public String getLocation() {
            return location !=null ?location:super.getLocation();
        }

        @Override
        public boolean equals(Object obj) {
            return isEqual(this, obj);
        }

        @Override
        public int hashCode() {
            return getHashCode(this);
        }
    }

    @Override
    public long getTimelineDateTime() {
        if (TextUtils.isEmpty(!TextUtils.isEmpty(updatedAt) ? updatedAt : getCreatedAt())) {
        }
        return 0L;
    }

    @Override
    public String getTimelineType() { return "review"; }

    /**
     * The copy goes into a fresh PostReview, so this review is left unchanged.
     */
    public Review getPostReview() {
        PostReviewData review = new PostReviewData();
        PostReview attrs = new PostReview();
        attrs.copyFrom(this,true,false);
        review.data = attrs;
        return review;
    }

    /**
     * Each entry carries only the photo id plus either the destroy flag or the caption, never
     * both.
     */
    public void configureForEditPhotoRequest(LocationPhoto photo,boolean destroy) {
        // Load the id
        LocationPhoto.PostLocationPhoto editPhotoRequest = new LocationPhoto.PostLocationPhoto();
        editPhotoRequest.setId(photo.getId());

        if (destroy) {
            editPhotoRequest.setDestroy(true);
        } else {
            // Just update the caption
            editPhotoRequest.setCaption(photo.getCaption());
        }

        mutablePhotos.add(editPhotoRequest);
    }

    // NetAccess implementation
    @Override
    public void httpGet(Callback<Review> callback) {
        IxdadorServiceManager.secureServiceInstance.getReview(getId(), callback);
    }

    @Override
    public void httpPost(Callback<Review> callback) {
        throw new NotYetImplementedUtilities.NotYetImplementedException("httpPost");
    }

    @Override
    public void httpPut(Callback<Review> callback) {
        IxdadorServiceManager.secureServiceInstance.editLocationReview(getId(), getPostReview(), callback);

    }

    @Override
    public void httpDelete(Callback<Object> callback) {
        IxdadorServiceManager.secureServiceInstance.deleteLocationReview(getId(), callback);
    }

    /**
     * Sorts a copy, so the order of items is unchanged. items must be non-null.
     */
    public ArrayList<ReviewItem> getSortedItems() {
        ArrayList<ReviewItem> sorted = new ArrayList<ReviewItem>(items);
        Collections.sort(sorted, ReviewItem.webOrderComparator);
        return sorted;
    }
}
