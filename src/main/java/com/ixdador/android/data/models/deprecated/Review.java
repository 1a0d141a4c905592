/*
 * Data holder for a review of a company location: reviewer identity, a rating, text, a photo with
 * caption, positive and negative aspect lists, and upvote and comment lists kept next to separate
 * count fields. Each construction logs a warning through the app's Log wrapper. equals and
 * hashCode take every field plus the NetObject state into account, while compareTo treats every
 * pair of reviews as equal.
 */
package com.ixdador.android.data.models.deprecated;

import com.google.gson.annotations.Expose;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.UpvotableItem;
import com.ixdador.android.logging.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * representative of the reviews collection
 */
@Deprecated
public class Review extends NetObject implements Comparable<Review> {

	@Expose
	private String companyId;

	@Expose
	private String companyName;

	@Expose
	private String companyLocationId;

	@Expose
	private String reviewerId;

	@Expose
	private String reviewerFirstName;

	@Expose
	private String reviewerLastName;

	/**
	 * Boxed so an absent rating stays null rather than reading as 0.0.
	 */
	@Expose
	private Double reviewRating;

	/**
	 * Held separately from the upvotes list; nothing in this class keeps the count and the list
	 * size in step, and the same holds for commentCount and comments.
	 */
	@Expose
	private Integer upvoteCount;

	@Expose
	private Integer commentCount;

	@Expose
	private String reviewText;

	@Expose
	private String reviewPhoto;

	@Expose
	private String reviewPhotoCaption;

	/**
	 * List fields start empty, so getters on a fresh review return non-null lists; setters store
	 * the given reference, possibly null, without copying.
	 */
	@Expose
	private List<String> positiveAspects = new ArrayList<String>();

	@Expose
	private List<String> negativeAspects = new ArrayList<String>();

	@Expose
	private List<UpvotableItem> upvotes = new ArrayList<UpvotableItem>();

	@Expose
	private List<Comment> comments = new ArrayList<Comment>();

	public Review() {
		// Runs on every instantiation through this no-arg constructor, so each review built adds
		// one log line.
		Log.w(this.getClass().getCanonicalName(), "This class is deprecated and should be replaced.");
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyLocationId() {
		return companyLocationId;
	}

	public void setCompanyLocationId(String companyLocationId) {
		this.companyLocationId = companyLocationId;
	}

	public String getReviewerId() {
		return reviewerId;
	}

	public void setReviewerId(String reviewerId) {
		this.reviewerId = reviewerId;
	}

	public String getReviewerFirstName() {
		return reviewerFirstName;
	}

	public void setReviewerFirstName(String reviewerFirstName) {
		this.reviewerFirstName = reviewerFirstName;
	}

	public String getReviewerLastName() {
		return reviewerLastName;
	}

	public void setReviewerLastName(String reviewerLastName) {
		this.reviewerLastName = reviewerLastName;
	}

	public Double getReviewRating() {
		return reviewRating;
	}

	public void setReviewRating(Double reviewRating) {
		this.reviewRating = reviewRating;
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

	public String getReviewText() {
		return reviewText;
	}

	public void setReviewText(String reviewText) {
		this.reviewText = reviewText;
	}

	public String getReviewPhoto() {
		return reviewPhoto;
	}

	public void setReviewPhoto(String reviewPhoto) {
		this.reviewPhoto = reviewPhoto;
	}

	public String getReviewPhotoCaption() {
		return reviewPhotoCaption;
	}

	public void setReviewPhotoCaption(String reviewPhotoCaption) {
		this.reviewPhotoCaption = reviewPhotoCaption;
	}

	public List<String> getPositiveAspects() {
		return positiveAspects;
	}

	public void setPositiveAspects(List<String> positiveAspects) {
		this.positiveAspects = positiveAspects;
	}

	public List<String> getNegativeAspects() {
		return negativeAspects;
	}

	public void setNegativeAspects(List<String> negativeAspects) {
		this.negativeAspects = negativeAspects;
	}

	public List<UpvotableItem> getUpvotes() {
		return upvotes;
	}

	public void setUpvotes(List<UpvotableItem> upvotes) {
		this.upvotes = upvotes;
	}

	public List<Comment> getComments() {
		return comments;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}

	@Override
	public int hashCode() {
		// Combines the superclass hash with every field in declared order; lists contribute
		// through their own hashCode, so element order changes the result.
		return new HashCodeBuilder().appendSuper(super.hashCode()).append(companyId).append(companyName)
				.append(companyLocationId).append(reviewerId).append(reviewerFirstName).append(reviewerLastName)
				.append(reviewRating).append(upvoteCount).append(commentCount).append(reviewText).append(reviewPhoto)
				.append(reviewPhotoCaption).append(positiveAspects).append(negativeAspects).append(upvotes)
				.append(comments).appendSuper(super.hashCode()).toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (this == obj) {
			result = true;
		} else if (obj instanceof Review && super.equals(obj)) {
			Review other = (Review) obj;
			result = new EqualsBuilder().append(companyId, other.companyId).append(companyName, other.companyName)
					.append(companyLocationId, other.companyLocationId).append(reviewerId, other.reviewerId)
					.append(reviewerFirstName, other.reviewerFirstName)
					.append(reviewerLastName, other.reviewerLastName).append(reviewRating, other.reviewRating)
					.append(upvoteCount, other.upvoteCount).append(commentCount, other.commentCount)
					.append(reviewText, other.reviewText).append(reviewPhoto, other.reviewPhoto)
					.append(reviewPhotoCaption, other.reviewPhotoCaption).append(positiveAspects, other.positiveAspects)
					.append(negativeAspects, other.negativeAspects).append(upvotes, other.upvotes)
					.append(comments, other.comments).isEquals();
		}
		return result;
	}

	@Override
	public int compareTo(Review another) {
		// Every pair compares as 0, so a stable sort such as Collections.sort leaves reviews in
		// their input order.
		return 0;
	}

}
