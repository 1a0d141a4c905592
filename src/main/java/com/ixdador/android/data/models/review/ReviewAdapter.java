/*
 * Wraps one Review for display, giving views one API for per-topic item data, location details and
 * photos. The methods that take no topic look up the item for getTopic(), which each subclass
 * defines. createAdapters turns a Review into adapters: a mobile review gives a single
 * MobileReviewAdapter, and a web review gives one WebReviewAdapter per topic that has a comment or
 * rating. The Context overload also attaches a LocationOrganization and a photo list built from
 * the review's linked location, and insertAdapters swaps Review entries in a mixed list for those
 * adapters. Adapters made from one Review share that Review object, so setters such as setJobTitle
 * are seen by all of them.
 */
package com.ixdador.android.data.models.review;

import android.content.Context;
import android.text.TextUtils;

import com.ixdador.android.data.models.IxdadorUserContent;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.Upvotable;
import com.ixdador.android.data.models.generated.Location;
import com.ixdador.android.data.models.generated.LocationOrganization;
import com.ixdador.android.data.models.generated.LocationPhoto;
import com.ixdador.android.data.models.generated.Organization;
import com.ixdador.android.data.models.generated.enums.EmployeeStatus;
import com.ixdador.android.data.models.review.enums.ReviewRating;
import com.ixdador.android.data.models.review.enums.ReviewTopic;
import com.ixdador.android.data.models.review.enums.ReviewType;
import com.ixdador.android.utils.Objects;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class sits between local views and data Review objects so that different versions of Review
 * can interact with views in a detached way.
 */
public abstract class ReviewAdapter extends NetObject implements Upvotable, IxdadorUserContent {

    public static final ReviewTopic MOBILE_REVIEW_ITEM_TOPIC = ReviewTopic.OVERALL;

    /**
     * The wrapped review; the getters and setters for anonymity, job title and employee status
     * read and write its fields directly.
     */
    private Review review;
    private ReviewType reviewType;

    /**
     * Null unless supplied; getLocationName and getLocationAddress then return "" and
     * getLocationId falls back to the review's location link.
     */
    private LocationOrganization locationOrganization;

    /**
     * Index 0 is treated as the cover candidate by getCoverPhoto and setCoverPhoto.
     */
    private ArrayList<LocationPhoto> photos;



    /**
     * Leaves every field null, including photos, so setPhotos must run before any photo method is
     * used.
     */
    public ReviewAdapter() {

    }

    public ReviewAdapter(Review review, ReviewType reviewType) {
        this(review, reviewType, null);
    }

    public ReviewAdapter(Review review, ReviewType reviewType, LocationOrganization locationOrganization){
        this.review = review;
        this.reviewType = reviewType;
        this.locationOrganization = locationOrganization;

        photos = new ArrayList<>();
    }


    public static ReviewAdapter[] createAdapters(Context context, Review review) {
        // Resolves the review's linked location, then the organizations linked to it; a
        // LocationOrganization is built only when at least one organization is found, otherwise
        // the adapters get null.
        Location.Linked location = getLinkedLocation(context, review);
        List<Organization.Linked> organizations = getLinkedOrganizations(context, location);
        LocationOrganization locationOrganization = null;
        if (organizations != null && !organizations.isEmpty()) {
            locationOrganization = new LocationOrganization();
            locationOrganization.location = location;
            locationOrganization.organizations = new ArrayList<>();
            locationOrganization.organizations.addAll(organizations);
        }

        ReviewAdapter[] adapters = createAdapters(review, locationOrganization);
        if (adapters != null && location != null) {
            // One list is handed to every adapter of this review, so setCoverPhoto or resetPhotos
            // on one adapter changes the photos its siblings see. When location is null, each
            // adapter keeps whatever list its constructor set.
            ArrayList<LocationPhoto> photos = new ArrayList<>();
            photos.addAll(getLinkedPhotos(context, location));
            for (ReviewAdapter adapter : adapters) {
                adapter.setPhotos(photos);
            }
        }

        return adapters;
    }

    /**
     * Picks the adapter kind from review.mobileReview: true gives a one-element array holding a
     * MobileReviewAdapter, and false gives one WebReviewAdapter per reviewed topic, which may be
     * an empty array. review must not be null.
     */
    public static ReviewAdapter[] createAdapters(Review review, LocationOrganization locationOrganization) {
        ReviewAdapter[] adapters;
        if (review.mobileReview) {
            adapters = new ReviewAdapter[1];
            ReviewAdapter mobileAdapter = new MobileReviewAdapter(review);
            mobileAdapter.locationOrganization = locationOrganization;
            adapters[adapters.length - 1] = mobileAdapter;
        }
        else {
            adapters = createWebAdapters(review, locationOrganization);
        }

        return adapters;
    }

    /**
     * Replaces every Review in the list with its adapters, in place.
     */
    public static <T> void insertAdapters(Context ctx, List<T> list) {
        // Trace for [A, R, B] where R yields adapters x and y: at i = 1 the adds give [A, x, y, R,
        // B] and leave i = 3, i becomes 2, remove(3) drops R, and the increment moves to B at
        // index 3. With zero adapters, i goes from 1 to 0, remove(1) drops R and the next pass
        // reads B at index 1, so the Review simply disappears.
        for (int i = 0; i < list.size(); i++) {
            T item = list.get(i);
            if (item instanceof Review) {
                // Unchecked cast: the caller's list receives ReviewAdapter elements whatever T is.
                T[] adapters = (T[])createAdapters(ctx, (Review)item);
                for (T adapter : adapters) {
                    list.add(i++, adapter);
                }

                // Steps back onto the last inserted adapter so that the loop increment lands on
                // the element after the removed Review.
                i = i - 1;
                list.remove(i + 1);
            }
        }
    }

    /**
     * Topics follow the order of review.getSortedItems(); items with a null topic, or with neither
     * a comment nor a rating other than UNRATED, are skipped. For JOB rated and MANAGEMENT UNRATED
     * with an empty comment, the result is one adapter focused on JOB. Every adapter shares the
     * same Review and LocationOrganization.
     */
    private static ReviewAdapter[] createWebAdapters(Review review, LocationOrganization locationOrganization) {

        // Get all filled out topics.
        List<ReviewTopic> reviewedTopics = new ArrayList<ReviewTopic>();
        for (ReviewItem item : review.getSortedItems()) {
            if (item.getTopic() != null && WebReviewAdapter.isTopicReviewed(item)) {
                reviewedTopics.add(item.getTopic());
            }
        }

        ReviewAdapter[] adapters = new ReviewAdapter[reviewedTopics.size()];
        for (int j = 0; j < reviewedTopics.size(); j++) {
            ReviewAdapter webReviewAdapter = new WebReviewAdapter(review, reviewedTopics.get(j));
            webReviewAdapter.locationOrganization = locationOrganization;
            adapters[j] = webReviewAdapter;
        }

        return adapters;
    }

    public LocationOrganization getLocationOrganization() {
        return locationOrganization;
    }

    public void setLocationOrganization(LocationOrganization locationOrganization) {
        this.locationOrganization = locationOrganization;
    }

    @Override
    public String getId() {
        // Null when the subclass topic is null or no item has that topic.
        ReviewItem item = getReviewItem();
        return item != null ? item.getId() : null;
    }

    public abstract String getId(ReviewTopic topic);

    /**
     * Null when the review has no links.
     */
    public String getAuthor() { return review.links == null ? null : review.links.profile; }

    public Boolean isWritable() { return review.writable; }

    /**
     * False only for a NON_EMPLOYEE reviewer on any topic other than INTERVIEW; a null
     * employeeStatus counts as ratable.
     */
    protected boolean isTopicRatable(ReviewTopic topic) {
        boolean ratable = true;
        if (review.employeeStatus == EmployeeStatus.NON_EMPLOYEE && topic != ReviewTopic.INTERVIEW) {
            ratable = false;
        }

        return ratable;
    }

    public abstract ReviewTopic getTopic();

    public ReviewItem getReviewItem() {
        return getReviewItem(getTopic());
    }

    /**
     * Linear search for the first item with an equal id; a null or empty id, or a null items list,
     * gives null.
     */
    public ReviewItem getReviewItem(String id) {
        ReviewItem result = null;

        // This checks if the id is valid and our list is not null.
        if (!TextUtils.isEmpty(id) && review.items != null) {
            for (ReviewItem item : review.items) {
                if (item.getId().equals(id)) {
                    result = item;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Returns the first item with the topic, so if several items share a topic the later ones are
     * never reached through this method.
     */
    protected ReviewItem getReviewItem(ReviewTopic topic) {
        ReviewItem result = null;

        // This checks if the topic is valid and our list is not null.
        if (topic != null && review.items != null) {
            for (ReviewItem item : review.items) {
                if (item.getTopic() == topic) {
                    result = item;
                    break;
                }
            }
        }

        return result;
    }

    public ReviewRating getReviewRating() {
        return getReviewRating(getTopic());
    }

    public abstract ReviewRating getReviewRating(ReviewTopic topic);

    /**
     * Here it just returns the wrapped review unchanged.
     */
    public Review flushReview() {
        return getReview();
    }

    public Review getReview() {
        return review;
    }

    public void setReview(Review review) {
        this.review = review;
    }

    public void notifyReviewChanged() {

    }

    public ReviewType getReviewType() {
        return reviewType;
    }

    public String getReviewText() {
        return getReviewText(getTopic());
    }

    public String getReviewText(ReviewTopic topic) {
        String comment = null;

        ReviewItem item = getReviewItem(topic);
        if (item != null) {
            comment = item.getComment();
        }

        return comment;
    }

    public abstract boolean isTopicReviewed(ReviewTopic topic);

    /**
     * Prefers the LocationOrganization's id, then the review's location link, then null.
     */
    public String getLocationId() {
        if (locationOrganization != null) {
            return locationOrganization.getId();
        }
        return review.links == null ? null : review.links.location;
    }

    public String getLocationName() {
        String locationName = "";
        if (locationOrganization != null)
            locationName = locationOrganization.getName();

        return locationName;
    }

    /**
     * Returns "" when either the LocationOrganization or its Location is missing.
     */
    public String getLocationAddress() {
        String locationAddress = "";
        if (locationOrganization != null) {
            Location location = locationOrganization.getLocation();
            if (location != null) {
                locationAddress = location.getAddressCityState(false);
            }
        }
        return locationAddress;
    }

    public Boolean isAnonymous() {
        return review.anonymous;
    }

    public void setAnonymous(Boolean anonymous) {
        review.anonymous = anonymous;
    }

    public String getJobTitle() {
        return review.jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        review.jobTitle = jobTitle;
    }

    /**
     * With job title Nurse and a status prefix P the result is "P Nurse"; a NON_EMPLOYEE gets the
     * status string alone, with the title dropped; an empty title falls back to displayJobTitle.
     * employeeStatus must be set whenever the title is non-empty, since its prefix is read.
     */
    public String getFormattedJobTitle() {
        String formattedJobTitle = null;

        String jobTitle = review.jobTitle;
        if (!TextUtils.isEmpty(jobTitle))
            formattedJobTitle = (review.employeeStatus == EmployeeStatus.NON_EMPLOYEE)
                    ? EmployeeStatus.NON_EMPLOYEE.getStringValue()
                    : String.format("%s %s", review.employeeStatus.getStringPrefix(), jobTitle);
        else
            formattedJobTitle = review.displayJobTitle;

        return formattedJobTitle;
    }

    public EmployeeStatus getEmployeeStatus() {
        return review.employeeStatus;
    }

    public void setEmployeeStatus(EmployeeStatus employeeStatus) {
        review.employeeStatus = employeeStatus;
    }

    public ArrayList<LocationPhoto> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<LocationPhoto> photos) {
        this.photos = photos;
    }

    public ArrayList<String> getPhotoIds() {
        return review.links == null ? null : review.links.photos;
    }

    public LocationPhoto getCoverPhoto() {
        return hasValidCoverPhoto() ? photos.get(0) : null;
    }

    /**
     * Inserts at index 0 and pushes earlier photos back; because createAdapters shares one list,
     * the new cover also appears for sibling adapters.
     */
    public void setCoverPhoto(LocationPhoto photo) {
        photos.add(0, photo);
    }

    public void resetPhotos() {
        photos.clear();
    }

    @Override
    public int getUpvoteCount() {
        // 0 when there is no item for the current topic.
        ReviewItem item = getReviewItem();
        return item != null ? item.getUpvoteCount() : 0;
    }


    public abstract int getUpvoteCount(ReviewTopic topic);

    /**
     * True only when the review has a non-null, non-empty list of linked photo ids.
     */
    public boolean hasPhotos() {
        ArrayList<String> photoIds = getPhotoIds();
        boolean hasPhotos = true;

        if (photoIds == null || photoIds.isEmpty()) {
            hasPhotos = false;
        }

        return hasPhotos;
    }

    /**
     * && binds tighter than ||: the photo list must be non-empty, and then either the review is
     * new or the first local photo's id equals the first linked photo id. With local first id a
     * and links [a, b] the cover is valid; with links [b] it is not, and getCoverPhoto returns
     * null.
     */
    private boolean hasValidCoverPhoto() {
        return !photos.isEmpty() && (isNewReview() || hasPhotos() && getPhotos().get(0).getId().equals(getPhotoIds().get(0)));
    }

    /**
     * A review with a null or empty id counts as new.
     */
    public boolean isNewReview() {
        return TextUtils.isEmpty(getReview().getId());
    }

    @Override
    public String getContentAuthor() {
        return getAuthor();
    }

    @Override
    public boolean isContentWritable() {
        // WebReviewAdapter passes ReviewType.WEB, so web adapters are never writable here,
        // whatever review.writable says.
        return Objects.asBool(isWritable()) && reviewType == ReviewType.MOBILE;
    }

    @Override
    public boolean isContentAnonymous() {
        return Objects.asBool(isAnonymous());
    }

    @Override
    public boolean isContentReportable() {
        return false;
    }

    @Override
    public boolean canUserUpvote() {
        // Upvote state follows the item for getTopic(); with no item, upvoting is not allowed.
        ReviewItem item = getReviewItem();
        return item != null && item.canUserUpvote();
    }

    public abstract boolean canUserUpvote(ReviewTopic topic);

    @Override
    public boolean hasUserUpvoted() {
        ReviewItem item = getReviewItem();
        return item != null && item.hasUserUpvoted();
    }


    public abstract boolean hasUserUpvoted(ReviewTopic topic);
}
