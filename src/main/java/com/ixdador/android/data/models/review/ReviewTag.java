/*
 * Carries one tag on a review (criterion, topic and rating), mapped from JSON by Gson. It also
 * holds a _destroy flag that can be set and a Float pair for rate card translation kept beside the
 * mapped fields.
 */
package com.ixdador.android.data.models.review;

import android.util.Pair;

import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.review.enums.ReviewRating;
import com.ixdador.android.data.models.review.enums.ReviewTagCriterion;
import com.ixdador.android.data.models.review.enums.ReviewTopic;

public class ReviewTag extends NetObject {

    @SerializedName("tag")
    protected ReviewTagCriterion tag;

    @SerializedName("topic")
    protected ReviewTopic topic;

    @SerializedName("rating")
    protected ReviewRating rating;

    @SerializedName("updated_at")
    protected String updatedAt;

    /**
     * Mapped to the _destroy key; it can be set through setDestroy but has no getter.
     */
    @SerializedName("_destroy")
    protected Boolean destroy;

    private Pair<Float, Float> rateCardTranslation;

    public ReviewTag() {

    }

    /**
     * Builds a tag locally; updatedAt and destroy stay null.
     */
    public ReviewTag(ReviewTagCriterion tag, ReviewTopic topic, ReviewRating rating) {
        this.tag = tag;
        this.topic = topic;
        this.rating = rating;
    }

    @Override
    public String getUpdatedAt() {
        return updatedAt;
    }

    public ReviewRating getRating() {
        return rating;
    }

    public void setRating(ReviewRating rating) {
        this.rating = rating;
    }

    public ReviewTopic getTopic() {
        return topic;
    }

    public void setTopic(ReviewTopic topic) {
        this.topic = topic;
    }

    public ReviewTagCriterion getTag() {
        return tag;
    }

    public void setTag(ReviewTagCriterion tag) {
        this.tag = tag;
    }

    public void setDestroy(Boolean destroy) {
        this.destroy = destroy;
    }


    public Pair<Float, Float> getRateCardTranslation() {
        return rateCardTranslation;
    }

    public void setRateCardTranslation(Pair<Float, Float> rateCardTranslation) {
        this.rateCardTranslation = rateCardTranslation;
    }
}
