/*
 * Deprecated model of a company location: address, coordinates, rating, photo, positive and
 * negative aspect lists, and its reviews, filled by Gson through the Expose fields. It keeps its
 * own created and updated timestamps and copies lists when they are set. It also derives review
 * summaries: a count, the review with the latest update time, and a time-ago string for that
 * review. Equality and hashing cover all sixteen of its fields, including list contents.
 */
package com.ixdador.android.data.models.deprecated;

import com.google.gson.annotations.Expose;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@Deprecated public class CompanyProfile extends NetObject {

	/**
	 * These four overrides read and write this class's own createdAt and updatedAt fields, which
	 * are the ones Gson fills and equals and hashCode compare.
	 */
	@Override
	public String getCreatedAt() {return this.createdAt;}
	
	@Override
	public void setCreatedAt(String createdAt) {this.createdAt = createdAt;	}
	
	@Override
	public String getUpdatedAt() {return this.updatedAt;}
	
	@Override
	public void setUpdatedAt(String updatedAt) {this.updatedAt = updatedAt;}
	
	@Expose
	private String createdAt;

	@Expose
	private String updatedAt;

	@Expose
	private String companyId;

	@Expose
	private String companyName;

	@Expose
	private String companyLocationId;

	@Expose
	private String companyLocationAddress;

	@Expose
	private String companyLocationCity;

	@Expose
	private String companyLocationState;

	@Expose
	private String companyLocationZip;

	@Expose
	private Double companyLocationLatitude;

	@Expose
	private Double companyLocationLongitude;

	@Expose
	private Double companyLocationRating;

	@Expose
	private String companyPhoto;

	/**
	 * Initialized empty, so a freshly constructed profile returns empty lists rather than null
	 * from these getters.
	 */
	@Expose
	private ArrayList<String> positiveAspects = new ArrayList<String>();

	@Expose
	private ArrayList<String> negativeAspects = new ArrayList<String>();
	
	@Expose
	private ArrayList<Review> reviews = new ArrayList<Review>();

	/**
	 * @return the companyId
	 */
	public String getCompanyId() {
		return companyId;
	}

	/**
	 * @param companyId the companyId to set
	 */
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	/**
	 * @return the companyName
	 */
	public String getCompanyName() {
		return companyName;
	}

	/**
	 * @param companyName the companyName to set
	 */
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	/**
	 * @return the companyLocationId
	 */
	public String getCompanyLocationId() {
		return companyLocationId;
	}

	/**
	 * @param companyLocationId the companyLocationId to set
	 */
	public void setCompanyLocationId(String companyLocationId) {
		this.companyLocationId = companyLocationId;
	}

	/**
	 * @return the companyLocationAddress
	 */
	public String getCompanyLocationAddress() {
		return companyLocationAddress;
	}

	/**
	 * @param companyLocationAddress the companyLocationAddress to set
	 */
	public void setCompanyLocationAddress(String companyLocationAddress) {
		this.companyLocationAddress = companyLocationAddress;
	}

	/**
	 * @return the companyLocationCity
	 */
	public String getCompanyLocationCity() {
		return companyLocationCity;
	}

	/**
	 * @param companyLocationCity the companyLocationCity to set
	 */
	public void setCompanyLocationCity(String companyLocationCity) {
		this.companyLocationCity = companyLocationCity;
	}

	/**
	 * @return the companyLocationState
	 */
	public String getCompanyLocationState() {
		return companyLocationState;
	}

	/**
	 * @param companyLocationState the companyLocationState to set
	 */
	public void setCompanyLocationState(String companyLocationState) {
		this.companyLocationState = companyLocationState;
	}

	/**
	 * @return the companyLocationZip
	 */
	public String getCompanyLocationZip() {
		return companyLocationZip;
	}

	/**
	 * @param companyLocationZip the companyLocationZip to set
	 */
	public void setCompanyLocationZip(String companyLocationZip) {
		this.companyLocationZip = companyLocationZip;
	}

	/**
	 * @return the companyLocationLatitude
	 */
	public Double getCompanyLocationLatitude() {
		return companyLocationLatitude;
	}

	/**
	 * @param companyLocationLatitude the companyLocationLatitude to set
	 */
	public void setCompanyLocationLatitude(Double companyLocationLatitude) {
		this.companyLocationLatitude = companyLocationLatitude;
	}

	/**
	 * @return the companyLocationLongitude
	 */
	public Double getCompanyLocationLongitude() {
		return companyLocationLongitude;
	}

	/**
	 * @param companyLocationLongitude the companyLocationLongitude to set
	 */
	public void setCompanyLocationLongitude(Double companyLocationLongitude) {
		this.companyLocationLongitude = companyLocationLongitude;
	}

	/**
	 * @return the companyLocationRating
	 */
	public Double getCompanyLocationRating() {
		return companyLocationRating;
	}

	/**
	 * @param companyLocationRating the companyLocationRating to set
	 */
	public void setCompanyLocationRating(Double companyLocationRating) {
		this.companyLocationRating = companyLocationRating;
	}

	/**
	 * @return the companyPhoto
	 */
	public String getCompanyPhoto() {
		return companyPhoto;
	}

	/**
	 * @param companyPhoto the companyPhoto to set
	 */
	public void setCompanyPhoto(String companyPhoto) {
		this.companyPhoto = companyPhoto;
	}

	/**
	 * @return the positiveAspects
	 */
	public List<String> getPositiveAspects() {
		return positiveAspects;
	}

	/**
	 * @param positiveAspects the positiveAspects to set
	 */
	public void setPositiveAspects(List<String> positiveAspects) {
		// The argument is copied into a new ArrayList, so later changes to the caller's list do
		// not show here. A null argument throws NullPointerException from the ArrayList
		// constructor. The getters, by contrast, return the live internal list.
		this.positiveAspects = new ArrayList<>(positiveAspects);
	}

	/**
	 * @return the negativeAspects
	 */
	public List<String> getNegativeAspects() {
		return negativeAspects;
	}

	/**
	 * @param negativeAspects the negativeAspects to set
	 */
	public void setNegativeAspects(List<String> negativeAspects) {
		// Copied on set just like positiveAspects, with the same null rule.
		this.negativeAspects = new ArrayList<>(negativeAspects);
	}

	/**
	 * @return the reviews
	 */
	public List<Review> getReviews() {
		return reviews;
	}

	/**
	 * @param reviews the reviews to set
	 */
	public void setReviews(List<Review> reviews) {
		// Copied on set, so adding to the caller's list afterwards does not change the count or
		// the most recent review.
		this.reviews = new ArrayList<>(reviews);
	}
	
	/**
	 * @return the reviews count
	 */
	public int getReviewsCount() {
		// Treats a null list as zero reviews instead of failing.
		return this.reviews==null?0:this.reviews.size();
	}
	
	/**
	 * @return the most recent review or <code>null</code>
	 */
	public Review getMostRecentReview() {
		// A null or empty review list yields null, which getTimeSinceMostRecentReview passes on as
		// null.
		if(this.reviews==null || this.reviews.isEmpty())
			return null;
		Review mostRecent = this.reviews.get(0);
		// Starts from the first review and replaces it only on a strictly later update time, so
		// ties keep the earlier entry. With update times t1, t3, t3, the second review is
		// returned. Index 0 is compared with itself, which never replaces it.
		for(int i=0;i<this.reviews.size();i++) {
			final Review r = this.reviews.get(i);
			if(r.getUpdatedAtDate().after(mostRecent.getUpdatedAtDate()))
				mostRecent = r;
		}
		return mostRecent;
	}
	
	/**
	 * @return the "time ago" string of the most recent review
	 */
	public String getTimeSinceMostRecentReview() {
		final Review mostRecent = this.getMostRecentReview();
		if(mostRecent==null)
			return null;
		// Formatting the elapsed time is left to DateUtils.getTimeAgo, given the chosen review's
		// update date.
		return DateUtils.getTimeAgo(mostRecent.getUpdatedAtDate());
	}

	@Override
	public int hashCode() {
		// Appends the same sixteen fields in the same order as equals, so equal profiles hash
		// equally. The three lists contribute through their elements' hash codes, so Review's own
		// hashing affects the result.
		return new HashCodeBuilder()
		.append(this.createdAt)
		.append(this.updatedAt)
		.append(this.companyId)
		.append(this.companyName)
		.append(this.companyLocationId)
		.append(this.companyLocationAddress)
		.append(this.companyLocationCity)
		.append(this.companyLocationState)
		.append(this.companyLocationZip)
		.append(this.companyLocationLatitude)
		.append(this.companyLocationLongitude)
		.append(this.companyLocationRating)
		.append(this.companyPhoto)
		.append(this.positiveAspects)
		.append(this.negativeAspects)
		.append(this.reviews)
		.toHashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof CompanyProfile)) {
			return false;
		}
		CompanyProfile rhs = (CompanyProfile) other;
		// Lists compare element by element and in order, so two profiles holding the same reviews
		// in a different order are not equal.
		return new EqualsBuilder()
		.append(this.createdAt, rhs.createdAt)
		.append(this.updatedAt, rhs.updatedAt)
		.append(this.companyId, rhs.companyId)
		.append(this.companyName, rhs.companyName)
		.append(this.companyLocationId, rhs.companyLocationId)
		.append(this.companyLocationAddress, rhs.companyLocationAddress)
		.append(this.companyLocationCity, rhs.companyLocationCity)
		.append(this.companyLocationState, rhs.companyLocationState)
		.append(this.companyLocationZip, rhs.companyLocationZip)
		.append(this.companyLocationLatitude, rhs.companyLocationLatitude)
		.append(this.companyLocationLongitude, rhs.companyLocationLongitude)
		.append(this.companyLocationRating, rhs.companyLocationRating)
		.append(this.companyPhoto, rhs.companyPhoto)
		.append(this.positiveAspects, rhs.positiveAspects)
		.append(this.negativeAspects, rhs.negativeAspects)
		.append(this.reviews, rhs.reviews)
		.isEquals();
	}

}
