/*
 * Holds a business location parsed from JSON: address parts, manager details, review counts,
 * per-topic ratings, and related photo, review and organization lists under links. The address
 * helpers build display strings by the same null rules as Job's, and getAddressCityState can fall
 * back to the application context. equals and hashCode use only a subset of the fields, and the
 * Linked subclass replaces them with LinkedObject helpers.
 */
package com.ixdador.android.data.models.generated;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.review.enums.ReviewRating;
import com.ixdador.android.data.models.review.enums.ReviewTopic;

import java.util.ArrayList;

public class Location extends NetObject {

	@SerializedName("address2") protected String address2;
	@SerializedName("city") protected String city;
	@SerializedName("address1") protected String address1;
	@SerializedName("latitude") protected Double latitude;
	@SerializedName("review_count") protected Integer reviewCount;
	@SerializedName("zip_code") protected String zipCode;
	@SerializedName("review_rating") protected Double reviewRating;
	@SerializedName("manager_mrc") protected String managerMrc;
	@SerializedName("manager_full_name") protected String managerFullName;
	@SerializedName("state") protected String state;
	@SerializedName("longitude") protected Double longitude;
	@SerializedName("manager_job_title") protected String managerJobTitle;
	@SerializedName("primary_photo_url") protected String primaryPhotoUrl;
	@SerializedName("links") public Links links;
	/**
	 * Per-topic ratings; null when the response had no review_ratings, in which case
	 * getReviewTopicRating returns null.
	 */
	@SerializedName("review_ratings") public ReviewRatings reviewRatings;

	@SerializedName("web_url")
	private String webUrl;

	public String getAddress2() {
		return address2;
	}

	public String getCity() {
		return city;
	}

	public String getAddress1() {
		return address1;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Integer getReviewCount() {
		return reviewCount;
	}

	public String getZipCode() {
		return zipCode;
	}

	public Double getReviewRating() {
		return reviewRating;
	}

	public String getManagerMrc() {
		return managerMrc;
	}

	public String getManagerFullName() {
		return managerFullName;
	}

	public String getState() {
		return state;
	}

	public Double getLongitude() {
		return longitude;
	}

	public String getManagerJobTitle() {
		return managerJobTitle;
	}

	/**
	 * These three getters read lists straight from links and return the parsed lists themselves
	 * rather than copies.
	 */
	public ArrayList<String> getPhotos() {
		return links.photos;
	}

	public ArrayList<String> getReviews() {
		return links.reviews;
	}

	public ArrayList<String> getOrganizations() {
		return links.organizations;
	}

	public String getPrimaryPhotoUrl() {
		return primaryPhotoUrl;
	}

	/**
	 * Compares only address1, reviewCount, reviewRating, reviewRatings and the photo list, so two
	 * locations that differ only in city, manager or zip code count as equal.
	 */
	@Override
	public boolean equals(Object rhs) {
		if (rhs == this) return true;
		if (!(rhs instanceof Location)) return false;

		Location that = (Location) rhs;

		if (!com.ixdador.android.utils.Objects.equals(this.address1, that.address1) ||
			!com.ixdador.android.utils.Objects.equals(this.reviewCount, that.reviewCount) ||
			!com.ixdador.android.utils.Objects.equals(this.reviewRating, that.reviewRating) ||
			!com.ixdador.android.utils.Objects.equals(this.reviewRatings, that.reviewRatings) ||
			!com.ixdador.android.utils.Objects.equals(this.links.photos, that.links.photos)) {
			return false;
		}
		return true;
	}

	/**
	 * Combines address1, reviewCount, reviewRating and the photo list with the usual multiplier of
	 * 31. Each of these is also compared in equals, so equal locations get equal hashes.
	 * reviewRatings is left out, which keeps equal objects hashing alike but lets more unequal
	 * ones collide.
	 */
	@Override
	public int hashCode() {
		int result = address1 != null ? address1.hashCode() : 0;
		result = 31 * result + (reviewCount != null ? reviewCount.hashCode() : 0);
		result = 31 * result + (reviewRating != null ? reviewRating.hashCode() : 0);
		result = 31 * result + (links != null && links.photos != null ? links.photos.hashCode() : 0);
		return result;
	}

	public String getCompositeAddress(Context context) {
		String address1 = getAddress1();
		String address2 = getAddress2();
		String retVal = null;

		if (address1 == null)
			retVal = null;
		else if (address2 == null)
			retVal = address1;
		else
			retVal = String.format(context.getResources().getString(R.string.comma_delimited_double), address1, address2);
		return retVal;
	}

	public String getCityState(Context context) {
		String city = getCity();
		String state = getState();
		String retVal = null;

		if (city == null)
			retVal = null;
		else if (state == null)
			retVal = city;
		else
			retVal = String.format(context.getResources().getString(R.string.comma_delimited_double), city, state);
		return retVal;
	}

	/**
	 * Takes the context from IxdadorApplication.getAppContext to look up the format resource.
	 */
	public String getAddressCityState(boolean useCompositeAddress) {
		return getAddressCityState(IxdadorApplication.getAppContext(), useCompositeAddress);
	}
	/**
	 * Follows the same rule as Job.getAddressCityState: a null address gives null, and a null
	 * city-state gives the address alone.
	 */
	public String getAddressCityState(Context context, boolean useCompositeAddress) {
		String address = useCompositeAddress ? getCompositeAddress(context) : getAddress1();
		String cityState = getCityState(context);
		String retVal = null;

		if (address == null)
			retVal = null;
		else if (cityState == null)
			retVal = address;
		else
			retVal = String.format(context.getResources().getString(R.string.comma_delimited_double), address, cityState);
		return retVal;    						
	}

	/**
	 * JOB, MANAGEMENT and INTERVIEW map to their fields, any other topic leaves rating null, and
	 * overall is never read here. The possibly null rating is still passed to
	 * ReviewRating.getRatingForValue. A null topic throws NullPointerException at the switch.
	 */
	public ReviewRating getReviewTopicRating(ReviewTopic topic) {
		if (reviewRatings == null) return null;
		Double rating = null;

		switch (topic) {
			case JOB: {
				rating = reviewRatings.job;
				break;
			}
			case MANAGEMENT: {
				rating = reviewRatings.management;
				break;
			}
			case INTERVIEW: {
				rating = reviewRatings.interview;
				break;
			}
		}
		return ReviewRating.getRatingForValue(rating);
	}

    /**
     * Hands equality and hashing to LinkedObject's isEqual and getHashCode in place of the field
     * comparison above.
     */
    public static class Linked extends Location implements LinkedObject {
		@Override
		public boolean equals(Object other) {
			return isEqual(this, other);
		}

		@Override
		public int hashCode() {
			return getHashCode(this);
		}
	}

	public static class ReviewRatings {
		@SerializedName("overall") public Double overall;
		@SerializedName("job") public Double job;
		@SerializedName("management") public Double management;
		@SerializedName("interview") public Double interview;

		/**
		 * Equal when all four ratings match under the project's Objects.equals.
		 */
		@Override
		public boolean equals(Object rhs) {
			if (rhs == this) return true;
			if (!(rhs instanceof ReviewRatings)) return false;

			ReviewRatings that = (ReviewRatings) rhs;

			if (!com.ixdador.android.utils.Objects.equals(this.overall, that.overall) ||
				!com.ixdador.android.utils.Objects.equals(this.job, that.job) ||
				!com.ixdador.android.utils.Objects.equals(this.management, that.management) ||
				!com.ixdador.android.utils.Objects.equals(this.interview, that.interview)) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Each list stays null when its key is absent from the JSON, and the getters above return it
	 * as is.
	 */
	public static class Links {
		@SerializedName("photos") public ArrayList<String> photos;
		@SerializedName("reviews") public ArrayList<String> reviews;
		@SerializedName("organizations") public ArrayList<String> organizations;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

}
