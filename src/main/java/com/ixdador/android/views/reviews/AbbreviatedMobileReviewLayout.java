/*
 * Shows a review as a compact list cell with a row of rating tags for the topics it covers. After
 * the base layout fills the shared fields, setViewParameters collects the reviewed topics in the
 * order ReviewTopic.getEffectiveValues gives. It passes them, with the review, to an inner tag
 * adapter that feeds a PageableFlowLayout. The tag row is hidden when no topic is reviewed. The
 * inner adapter looks up ratings in whichever ReviewAdapter was last given to it.
 */
package com.ixdador.android.views.reviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.adapters.SummaryRatingTagsLayoutAdapter;
import com.ixdador.android.data.models.UpvotesManager;
import com.ixdador.android.data.models.review.ReviewAdapter;
import com.ixdador.android.data.models.review.enums.ReviewRating;
import com.ixdador.android.data.models.review.enums.ReviewTopic;
import com.ixdador.android.views.PageableFlowLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class AbbreviatedMobileReviewLayout extends ReviewLayout {

    private PageableFlowLayout tagsLayout;
    /**
     * Created once in init and reused for every review bound to this cell; setViewParameters swaps
     * its review and topic list.
     */
    private RatingTagsAdapter tagsAdapter;

    public AbbreviatedMobileReviewLayout(Context context) {
        super(context);
    }

    public AbbreviatedMobileReviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();

        setBackgroundResource(R.drawable.list_cell_bg);

        tagsLayout = (PageableFlowLayout) findViewById(R.id.summary_tags_flow_layout);

        tagsAdapter = new RatingTagsAdapter(getContext());
        tagsLayout.setAdapter(tagsAdapter);
    }

    @Override
    public void setViewParameters(final ReviewAdapter reviewAdapter) {

        super.setViewParameters(reviewAdapter);

        final ArrayList<ReviewTopic> topics = getRelevantTopics(reviewAdapter);
        // The review and topics are handed to the adapter before updateLayout runs, so the refresh
        // sees the current review. With an empty list the adapter keeps its previous data, but the
        // row is GONE.
        if (topics.size() > 0) {
            tagsLayout.setVisibility(View.VISIBLE);
            tagsAdapter.setReviewAdapter(reviewAdapter);
            tagsAdapter.setTopics(topics);
            tagsLayout.updateLayout();
        } else {
            tagsLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Keeps only topics for which isTopicReviewed is true, in getEffectiveValues order. For
     * example, if only the second of three topics is reviewed, the result holds just that one. The
     * result is empty, not null, when nothing is reviewed.
     */
    private ArrayList<ReviewTopic> getRelevantTopics(final ReviewAdapter reviewAdapter) {

        final ArrayList<ReviewTopic> topics = new ArrayList<ReviewTopic>();
        for (final ReviewTopic topic : ReviewTopic.getEffectiveValues()) {
            if (reviewAdapter.isTopicReviewed(topic)) {
                topics.add(topic);
            }
        }

        return topics;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.company_review_mobile_cell;
    }

    @Subscribe
    @Override
    public void onUpvoteChangedEvent(final UpvotesManager.ChangedEvent changedEvent) {

        handleOnUpvoteChangedEvent(changedEvent);
    }

    /**
     * Answers rating lookups from its reviewAdapter field, which starts null. setReviewAdapter
     * must therefore run before any tag asks for a rating, as setViewParameters ensures.
     */
    private class RatingTagsAdapter extends SummaryRatingTagsLayoutAdapter {

        private ReviewAdapter reviewAdapter;

        protected RatingTagsAdapter(final Context context) {
            super(context);
        }

        @Override
        public ReviewRating getReviewRatingForTopic(final ReviewTopic topic) {
            return reviewAdapter.getReviewRating(topic);
        }

        public void setReviewAdapter(final ReviewAdapter reviewAdapter) {
            this.reviewAdapter = reviewAdapter;
        }
    }
}
