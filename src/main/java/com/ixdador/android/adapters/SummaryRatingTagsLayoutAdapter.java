/*
 * Lays out one rating-colored text tag per review topic in a flow layout. The subclass supplies a
 * rating for each topic, and the topics list set through setTopics decides both how many views
 * there are and their order. The layout gets no next-page view and no reaction to swapped
 * positions.
 */
package com.ixdador.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdador.android.data.models.review.enums.ReviewRating;
import com.ixdador.android.data.models.review.enums.ReviewTopic;
import com.ixdador.android.views.PageableFlowLayout;
import com.ixdador.android.views.reviews.ReviewLayout;

import java.util.ArrayList;

public abstract class SummaryRatingTagsLayoutAdapter extends IxdadorFlowLayoutAdapter {
    private ArrayList<ReviewTopic> topics;

    protected SummaryRatingTagsLayoutAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewCount() {
        // Before setTopics is called, or after it is called with null, the layout shows no views.
        return (topics == null) ? 0 : topics.size();
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        // The tag's indicator comes from the subclass's rating for the topic, and its text comes
        // from the topic's string value.
        ReviewTopic topic = topics.get(position);
        TextView tw = ReviewLayout.getRatingIndicatorTextWidget(getContext(), getReviewRatingForTopic(topic), parent);
        tw.setText(topic.getStringValue());
        return tw;
    }

    @Override
    public View getNextPageView(ViewGroup parent) {
        return null;
    }

    @Override
    public void onViewPositionsSet(ArrayList<PageableFlowLayout.SwappedPositions> swappedPositions) {
    }

    public void setTopics(ArrayList<ReviewTopic> topics) {
        // The given list itself is kept, so later changes to it affect getViewCount and getView.
        this.topics = topics;
    }

    public abstract ReviewRating getReviewRatingForTopic(ReviewTopic reviewTopic);
}
