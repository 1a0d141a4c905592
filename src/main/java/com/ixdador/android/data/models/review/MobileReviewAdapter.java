/*
 * Adapts a Review for the mobile rating UI. It mirrors the review's tags in a map from topic to
 * rating to the set of tag criteria. Every update clears that map, files each given tag under its
 * topic and rating, and adds every criterion not given at the default rating. It then flushes the
 * map back into review.tags, with server ids restored from the previous tags. Per-topic ratings
 * average the non-UNRATED tags, and only the OVERALL topic carries the inherited id and upvote
 * data.
 */
package com.ixdador.android.data.models.review;

import android.text.TextUtils;

import com.ixdador.android.data.models.generated.LocationOrganization;
import com.ixdador.android.data.models.review.enums.ReviewRating;
import com.ixdador.android.data.models.review.enums.ReviewTagCriterion;
import com.ixdador.android.data.models.review.enums.ReviewTopic;
import com.ixdador.android.data.models.review.enums.ReviewType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

public class MobileReviewAdapter extends ReviewAdapter {

	/**
	 * Has keys for JOB, MANAGEMENT and INTERVIEW only, each with a set for every ReviewRating.
	 * Lookups for any other topic return null.
	 */
	private HashMap<ReviewTopic, HashMap<ReviewRating, Set<ReviewTagCriterion>>> tagRatingMap;

	public MobileReviewAdapter(Review review) {
		this(review, null);
	}

	/**
	 * initTagMap must run before updateReviewTagRatings, which writes into the map's sets, and
	 * that call ends by flushing the rebuilt tags into the review.
	 */
	public MobileReviewAdapter(Review review, LocationOrganization org) {
		super(review, ReviewType.MOBILE, org);

		initTagMap();

		updateReviewTagRatings(review.tags);
	}

	/**
	 * Returns one tag per criterion, with the criterion's own topic and the default rating. It is
	 * used as the padding source for criteria that have no explicit rating.
	 */
	public static ArrayList<ReviewTag> getDefaultAssortedReviewTags() {
		ArrayList<ReviewTag> assortedReviewTags = new ArrayList<>();
		for (ReviewTagCriterion tag : ReviewTagCriterion.values()) {
			assortedReviewTags.add(new ReviewTag(tag, tag.getTopic(), ReviewRating.getDefaultRating()));
		}

		return assortedReviewTags;
	}

	public ArrayList<ReviewTag> getAssortedReviewTags() {
		return getAssortedReviewTags(false);
	}

	/**
	 * Walks the effective topics, skips those isTopicRatable rejects, and concatenates each
	 * topic's tags in rating enum order.
	 */
	public ArrayList<ReviewTag> getAssortedReviewTags(boolean includeUnrated) {
		ArrayList<ReviewTag> reviewTags = new ArrayList<>();

		for (ReviewTopic topic : ReviewTopic.getEffectiveValues()) {
			if (!isTopicRatable(topic)) {
				continue;
			}

			reviewTags.addAll(getReviewTags(topic, includeUnrated));
		}

		return reviewTags;
	}

	public ArrayList<ReviewTag> getReviewTags(ReviewTopic topic) {
		return getReviewTags(topic, false);
	}

	/**
	 * UNRATED is skipped unless includeUnrated is set. Each stored criterion becomes a fresh
	 * ReviewTag, so these objects carry no id until restoreTagIds sets one.
	 */
	public ArrayList<ReviewTag> getReviewTags(ReviewTopic topic, boolean includeUnrated) {
		ArrayList<ReviewTag> reviewTags = new ArrayList<>();
		for (ReviewRating rating : ReviewRating.values()) {
			if (rating == ReviewRating.UNRATED && !includeUnrated) {
				continue;
			}

			Set<ReviewTagCriterion> tags = tagRatingMap.get(topic).get(rating);
			for (ReviewTagCriterion tag : tags) {
				reviewTags.add(new ReviewTag(tag, topic, rating));
			}
		}

		return reviewTags;
	}

	/**
	 * A null collection counts as empty and null entries are skipped. updatedTags records each
	 * explicitly rated criterion so padding does not add it a second time. A criterion given twice
	 * with different ratings lands in both sets.
	 */
	public void updateReviewTagRatings(Collection<ReviewTag> updatedReviewTags) {
		clearTagsMap();

		HashSet<ReviewTagCriterion> updatedTags = new HashSet<>();
		if (updatedReviewTags != null) {
			for (ReviewTag reviewTag : updatedReviewTags) {
				if (reviewTag != null) {
					ReviewTagCriterion tag = reviewTag.getTag();
					tagRatingMap.get(reviewTag.getTopic()).get(reviewTag.getRating()).add(tag);
					updatedTags.add(tag);
				}
			}
		}

		padTagsMapWithUnratedTags(updatedTags);

		flushReview();
	}

	/**
	 * Empties the sets in place rather than replacing them, so the topic and rating keys stay
	 * present for later lookups.
	 */
	private void clearTagsMap() {
		for (ReviewTopic topic : ReviewTopic.getEffectiveValues()) {
			for (ReviewRating rating : ReviewRating.values()) {
				tagRatingMap.get(topic).get(rating).clear();
			}
		}
	}

	private void padTagsMapWithUnratedTags(HashSet<ReviewTagCriterion> updatedTags) {
		ArrayList<ReviewTag> unrated = getDefaultAssortedReviewTags();
		for (ReviewTag reviewTag : unrated) {
			ReviewTagCriterion tag = reviewTag.getTag();
			if (!updatedTags.contains(tag)) {
				tagRatingMap.get(reviewTag.getTopic()).get(reviewTag.getRating()).add(tag);
			}
		}
	}

	private void initTagMap() {
		tagRatingMap = new HashMap<>();
		tagRatingMap.put(ReviewTopic.JOB, getNewRatingsMap());
		tagRatingMap.put(ReviewTopic.MANAGEMENT, getNewRatingsMap());
		tagRatingMap.put(ReviewTopic.INTERVIEW, getNewRatingsMap());
	}

	/**
	 * Gives every rating an empty set up front, so callers can call add without null checks.
	 */
	private HashMap<ReviewRating, Set<ReviewTagCriterion>> getNewRatingsMap() {
		HashMap<ReviewRating, Set<ReviewTagCriterion>> tags = new LinkedHashMap<>();
		for (ReviewRating rating : ReviewRating.values()) {
			tags.put(rating, new HashSet<ReviewTagCriterion>());
		}

		return tags;
	}

	/**
	 * Zero tags give the default rating and one tag gives its own rating. Otherwise, tags whose
	 * ratingValue is null are left out of the count. For example, values 4.0, 2.0 and null give
	 * 6.0 / 2 = 3.0, which getRatingForValue maps back to a rating.
	 */
	private ReviewRating getAverageRating(Collection<ReviewTag> reviewTags) {
		ReviewRating rating;
		int size = reviewTags.size();
		switch (size) {
			case 0:
				rating = ReviewRating.getDefaultRating();
				break;
			case 1:
				rating = reviewTags.iterator().next().getRating();
				break;
			default:
				Double sum = 0.0;
				int numOfRatedTags = size;
				for (ReviewTag tag : reviewTags) {
					Double ratingValue = tag.getRating().ratingValue;
					if (ratingValue != null) {
						sum += ratingValue;
					} else {
						// Ignore unrated tags if they exist
						numOfRatedTags--;
					}
				}

				rating = ReviewRating.getRatingForValue(sum / numOfRatedTags);
				break;
		}

		return rating;
	}

	/**
	 * Iterates backwards so removing by index does not skip the next element. An UNRATED tag with
	 * no id is dropped from the request; one with an id stays and is flagged for destruction.
	 */
	private void configureTagsForEditRequest() {
		ArrayList<ReviewTag> tags = getReview().tags;
		if (tags != null) {
			for (int i = tags.size() - 1; i >= 0; i--) {
				ReviewTag tag = tags.get(i);
				if (tag.getRating() == ReviewRating.UNRATED) {
					if (TextUtils.isEmpty(tag.getId())) {
						tags.remove(i);
					} else {
						tag.setDestroy(true);
					}
				}
			}
		}
	}

	/**
	 * Criteria missing from the review's current tags get a null id.
	 */
	private ArrayList<ReviewTag> restoreTagIds(ArrayList<ReviewTag> tags) {
		// Restores the tag IDs on the flushed tags, taking them from the review's original tags.

		HashMap<ReviewTagCriterion, String> tagIdMap = getTagIdMap();
		for (ReviewTag tag : tags) {
			ReviewTagCriterion tagCriterion = tag.getTag();

			String tagId = tagIdMap.get(tagCriterion);
			tag.setId(tagId);
		}

		return tags;
	}

	/**
	 * If two tags share a criterion, the later tag's id wins.
	 */
	public HashMap<ReviewTagCriterion, String> getTagIdMap() {
		HashMap<ReviewTagCriterion, String> tagIdMap = new HashMap<>();
		if (getReview().tags != null) {
			for (ReviewTag tag : getReview().tags) {
				tagIdMap.put(tag.getTag(), tag.getId());
			}
		}
		return tagIdMap;
	}

	@Override
	public void notifyReviewChanged() {
		super.notifyReviewChanged();

		updateReviewTagRatings(getReview().tags);
	}

	/**
	 * Replaces all items with a single mobile-topic item. It copies the existing item's id so the
	 * text edits that item instead of adding one.
	 */
	public void setReviewText(String reviewText) {
		ReviewItem item = new ReviewItem();
		item.setComment(reviewText);
		item.setTopic(MOBILE_REVIEW_ITEM_TOPIC);

		ReviewItem originalItem = getReviewItem();
		if (originalItem != null) {
			item.setId(originalItem.getId());
		}

		ArrayList<ReviewItem> items = new ArrayList<>();
		items.add(item);

		getReview().items = items;
	}

	@Override
	public Review flushReview() {
		return flushReview(false);
	}

	/**
	 * The right-hand side runs before the assignment, so getTagIdMap still reads the previous tags
	 * when ids are restored. Unrated tags are included so that, for edit requests,
	 * configureTagsForEditRequest can drop or destroy them.
	 */
	public Review flushReview(boolean configureForEditRequest) {
		getReview().tags = restoreTagIds(getAssortedReviewTags(true));

		if (configureForEditRequest) {
			configureTagsForEditRequest();
		}

		return super.flushReview();
	}

	@Override
	public ReviewItem getReviewItem() {
		return getReviewItem(MOBILE_REVIEW_ITEM_TOPIC);
	}

	@Override
	public ReviewRating getReviewRating(ReviewTopic topic) {
		return getAverageRating(getReviewTags(topic));
	}

	/**
	 * Counts only non-UNRATED tags, so a topic is reviewed once it has any tag at some other
	 * rating.
	 */
	@Override
	public boolean isTopicReviewed(ReviewTopic topic) {
		return getReviewTags(topic).size() > 0;
	}

	/**
	 * The adapter's single id, like its upvote data below, belongs to OVERALL; every other topic
	 * answers null, zero or false.
	 */
	@Override
	public String getId(ReviewTopic topic) {
		return topic == getTopic() ? getId() : null;
	}

	@Override
	public ReviewTopic getTopic() {
		return ReviewTopic.OVERALL;
	}

	@Override
	public int getUpvoteCount(ReviewTopic topic) {
		return topic == getTopic() ? getUpvoteCount() : 0;
	}

	@Override
	public boolean hasUserUpvoted(ReviewTopic topic) {
		return topic == getTopic() ? hasUserUpvoted() : false;
	}

	@Override
	public boolean canUserUpvote(ReviewTopic topic) {
		return topic == getTopic() ? canUserUpvote() : false;
	}
}
