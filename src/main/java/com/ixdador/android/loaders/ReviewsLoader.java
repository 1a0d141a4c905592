/*
 * Loads a page of reviews for a location, then gathers cover photos for them in a second, blocking
 * request. The first photo id of each review is collected, and the location's photos for those ids
 * are fetched together. Each returned photo with an image URL and a review id is stored under that
 * review id, and getCoverPhotos returns the map.
 */
package com.ixdador.android.loaders;

import android.content.Context;
import android.text.TextUtils;

import com.ixdador.android.data.models.PathIdList;
import com.ixdador.android.data.models.collections.ReviewList;
import com.ixdador.android.data.models.generated.LocationOrganization;
import com.ixdador.android.data.models.generated.LocationPhoto;
import com.ixdador.android.data.models.generated.LocationPhotosWrapper;
import com.ixdador.android.data.models.review.Review;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import retrofit.RetrofitError;

public class ReviewsLoader extends AbstractNetResourceLoader<ReviewList> {

    final String locationId;
    /**
     * Keyed by review id; a later photo for the same review replaces the earlier one.
     */
    final Map<String, LocationPhoto> photoUrls = new HashMap<>();

    public ReviewsLoader(Context context, String id, int page) {
        super(context, createPrototype(id, page));
        this.locationId = id;
    }

    private static ReviewList createPrototype(String id, int page) {
        ReviewList list = new ReviewList();
        if (!TextUtils.isEmpty(id)) {
            LocationOrganization locOrg = new LocationOrganization();
            locOrg.setId(id);
            list.setLocationOrg(locOrg);
        }
        list.setPage(page);
        return list;
    }

    @Override
    public ReviewList loadInBackground() {
        final ReviewList reviewList = super.loadInBackground();
        // Skips the photo request when the base load failed or returned nothing, leaving the map
        // as it was.
        if (null == reviewList || (null != error)) {
            return reviewList;
        }

        ArrayList<Review> reviews = reviewList.getReviews();
        if (null == reviews || reviews.isEmpty()) {
            return reviewList;
        }

        // A set, so shared first photos are requested once: reviews with photos [p1, p2] and [p1]
        // give {p1}.
        Set<String> photoIds = new HashSet<>();
        for (Review review : reviews) {
            if ((null == review.links) || (null == review.links.photos) || review.links.photos.isEmpty()) {
                continue;
            }

            photoIds.add(review.links.photos.get(0));
        }

        if (!photoIds.isEmpty()) {
            PathIdList ids = new PathIdList();
            ids.addAll(photoIds);

            final LocationPhotosWrapper photosPrototype = new LocationPhotosWrapper();
            photosPrototype.setId(locationId);
            photosPrototype.photoIds = ids;

            RetrofitError[] retrofitError = new RetrofitError[1];
            // Blocks for the photo request; the one-element array receives any RetrofitError, and
            // on error the map is left unchanged while the reviews are still returned.
            final LocationPhotosWrapper wrapper = waitForResult(photosPrototype, retrofitError);

            if ((null == retrofitError[0]) && (null != wrapper) && (null != wrapper.getPhotos())) {
                for (LocationPhoto locationPhoto : wrapper.getPhotos()) {
                    String imageUrl = locationPhoto.getImageUrl();
                    String reviewId = locationPhoto.getReview();
                    if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(reviewId)) {
                        photoUrls.put(reviewId, locationPhoto);
                    }
                }
            }
        }

        return reviewList;
    }

    public Map<String, LocationPhoto> getCoverPhotos() {
        return photoUrls;
    }

}
