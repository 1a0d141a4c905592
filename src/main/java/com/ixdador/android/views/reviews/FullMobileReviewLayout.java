/*
 * Extends the full review layout with a row of tags under each of the three topic headings. init
 * creates one tag adapter per topic, attaches it to that topic's PageableFlowLayout and stores it
 * in a map keyed by topic. For each effective topic, setViewParameters gives the topic's adapter
 * the review's tags and refreshes it, or hides the heading if the topic is not reviewed. The
 * review is cast to MobileReviewAdapter, so callers must pass that type.
 */
package com.ixdador.android.views.reviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.adapters.IxdadorFlowLayoutAdapter;
import com.ixdador.android.data.models.review.MobileReviewAdapter;
import com.ixdador.android.data.models.review.ReviewAdapter;
import com.ixdador.android.data.models.review.ReviewTag;
import com.ixdador.android.data.models.review.enums.ReviewTopic;
import com.ixdador.android.views.PageableFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class FullMobileReviewLayout extends FullReviewLayout {

    /**
     * Holds exactly the three topics registered in init; lookups for any other topic return null.
     */
    private HashMap<ReviewTopic, ReviewTagsLayoutAdapter> tagsLayoutAdapters;

    public FullMobileReviewLayout(final Context context) {
        super(context);
    }

    public FullMobileReviewLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();

        tagsLayoutAdapters = new HashMap<ReviewTopic, ReviewTagsLayoutAdapter>();

        prepareTagLayout(ReviewTopic.JOB, (PageableFlowLayout) findViewById(R.id.job_tags_flow_layout));
        prepareTagLayout(ReviewTopic.MANAGEMENT, (PageableFlowLayout) findViewById(R.id.management_tags_flow_layout));
        prepareTagLayout(ReviewTopic.INTERVIEW, (PageableFlowLayout) findViewById(R.id.interview_tags_flow_layout));
    }

    /**
     * Each adapter starts with no tags, so its count is 0. Its selection listener rebuilds this
     * topic's flow layout through updateLayout.
     */
    private void prepareTagLayout(final ReviewTopic topic, final PageableFlowLayout tagLayout) {
        final ReviewTagsLayoutAdapter tagsLayoutAdapter =
                new ReviewTagsLayoutAdapter(getContext(), null);
        tagsLayoutAdapter.setSelectionChangedListener(new IxdadorFlowLayoutAdapter.SelectionChangedListener() {

            @Override
            public void selectionChanged(final View v) {
                tagLayout.updateLayout();
            }
        });

        tagLayout.setAdapter(tagsLayoutAdapter);

        tagsLayoutAdapters.put(topic, tagsLayoutAdapter);
    }

    @Override
    public void setViewParameters(final ReviewAdapter reviewAdapter) {

        super.setViewParameters(reviewAdapter);
        for (final ReviewTopic topic : ReviewTopic.getEffectiveValues()) {
            showReviewTopicRatings((MobileReviewAdapter) reviewAdapter, topic);
        }
    }

    /**
     * Tags are fetched for every topic but applied only when the topic is reviewed; an unreviewed
     * topic keeps its old tags while its heading is GONE. The map lookup assumes the topic is one
     * of the three registered in init.
     */
    private void showReviewTopicRatings(final MobileReviewAdapter reviewAdapter, final ReviewTopic topic) {

        boolean shown = false;

        final ArrayList<ReviewTag> reviewTags = reviewAdapter.getReviewTags(topic);

        if (reviewAdapter.isTopicReviewed(topic)) {
            shown = true;
            final ReviewTagsLayoutAdapter adapter = tagsLayoutAdapters.get(topic);
            adapter.setReviewTags(reviewTags);
            // Passes null because no tag was tapped; the point is to reach the listener from
            // prepareTagLayout, which calls updateLayout.
            adapter.notifySelectionChanged(null);
            setTopicHeadingIconRating(topic, reviewAdapter.getReviewRating(topic));
        }
        setTopicHeadingVisibility(topic, shown);
    }

    /**
     * A non-paging adapter over a replaceable tag list; a null list counts as zero views.
     */
    private class ReviewTagsLayoutAdapter extends IxdadorFlowLayoutAdapter {

        private ArrayList<ReviewTag> reviewTags;

        protected ReviewTagsLayoutAdapter(final Context context, final ArrayList<ReviewTag> reviewTags) {
            super(context);
            this.reviewTags = reviewTags;
        }

        @Override
        public int getViewCount() {
            return reviewTags == null ? 0 : reviewTags.size();
        }

        @Override
        public View getView(final int position, final ViewGroup parent) {
            // Each tag becomes a rating indicator text widget from the static helper, labelled
            // with the tag's string value. position must be below getViewCount.
            final ReviewTag reviewTag = reviewTags.get(position);
            final TextView tag =
                    FullMobileReviewLayout.getRatingIndicatorTextWidget(getContext(), reviewTag.getRating(), parent);

            tag.setText(reviewTag.getTag().getStringValue());

            return tag;
        }

        @Override
        public void onViewPositionsSet(final ArrayList<PageableFlowLayout.SwappedPositions> swappedPositions) {
            // Swapped positions are not needed here.
        }

        @Override
        public View getNextPageView(ViewGroup parent) {
            return null;
        }

        public void setReviewTags(final ArrayList<ReviewTag> reviewTags) {
            this.reviewTags = reviewTags;
        }
    }
}
