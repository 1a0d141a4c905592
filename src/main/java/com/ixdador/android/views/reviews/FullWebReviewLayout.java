/*
 * Shows a review split into job, management and interview topics, each with its own text view and
 * upvote row, on top of FullReviewLayout. init maps each topic to its views and attaches click
 * listeners. setViewParameters then fills every effective topic from the first review adapter, and
 * Otto upvote-change events redraw only the topic whose review item matches the changed upvote.
 * UpvotableTopic wraps one topic as an Upvotable and reads reviewAdapterList[0] only when called,
 * so listeners created during init see adapters that are set later.
 */
package com.ixdador.android.views.reviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.data.models.Upvotable;
import com.ixdador.android.data.models.UpvotableItem;
import com.ixdador.android.data.models.Upvote;
import com.ixdador.android.data.models.UpvotesManager;
import com.ixdador.android.data.models.review.ReviewAdapter;
import com.ixdador.android.data.models.review.ReviewItem;
import com.ixdador.android.data.models.review.enums.ReviewTopic;
import com.ixdador.android.views.FeedbackIconsLayout;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

public class FullWebReviewLayout extends FullReviewLayout {

    /**
     * Filled in init, which runs from the ReviewLayout constructor; these fields have no
     * initializer, so nothing resets the maps after that constructor returns.
     */
    private HashMap<ReviewTopic, TextView> reviewTextViews;
    private HashMap<ReviewTopic, FeedbackIconsLayout> feedbackLayouts;

    public FullWebReviewLayout(Context context) {
        super(context);
    }

    public FullWebReviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();

        reviewTextViews = new HashMap<>();
        reviewTextViews.put(ReviewTopic.JOB, (TextView) findViewById(R.id.job_review_text));
        reviewTextViews.put(ReviewTopic.MANAGEMENT, (TextView) findViewById(R.id.management_review_text));
        reviewTextViews.put(ReviewTopic.INTERVIEW, (TextView) findViewById(R.id.interview_review_text));

        feedbackLayouts = new HashMap<>();
        feedbackLayouts.put(ReviewTopic.JOB, (FeedbackIconsLayout) findViewById(R.id.job_feedback_layout));
        feedbackLayouts.put(ReviewTopic.MANAGEMENT, (FeedbackIconsLayout) findViewById(R.id.management_feedback_layout));
        feedbackLayouts.put(ReviewTopic.INTERVIEW, (FeedbackIconsLayout) findViewById(R.id.interview_feedback_layout));

        // Only topics from getEffectiveValues get a listener, and each of them needs an entry in
        // feedbackLayouts.
        for (ReviewTopic topic : ReviewTopic.getEffectiveValues()) {
            setFeedbackLayoutListener(topic);
        }
    }

    private void setFeedbackLayoutListener(final ReviewTopic topic) {
        final FeedbackIconsLayout feedbackLayout = feedbackLayouts.get(topic);

        feedbackLayout.setListener(new FeedbackIconsLayout.OnFeedbackIconsClicked() {
            final Upvotable upvotableTopic = new UpvotableTopic(topic);

            @Override
            public void onUpvoteIconClicked(boolean toUpvote) {
                // A topic without an id cannot be upvoted, so the click is dropped; the id is read
                // at click time from the current first adapter.
                if (!TextUtils.isEmpty(upvotableTopic.getId())) {
                    Upvote.toggleUpvote(UpvotableItem.Type.REVIEW_ITEM, upvotableTopic);
                }
            }

            @Override
            public void onCommentIconClicked() {
                /* Nothing to do */
            }
        });
    }

    @Override
    public void setViewParameters(ReviewAdapter reviewAdapter) {
        super.setViewParameters(reviewAdapter);

        // super stores the adapter as reviewAdapterList[0], which configureFeedbackLayout and
        // UpvotableTopic read back.
        for(ReviewTopic topic : ReviewTopic.getEffectiveValues()) {
            setTopicLayoutParameters(reviewAdapter, topic);
        }
    }

    private void setTopicLayoutParameters(ReviewAdapter reviewAdapter, ReviewTopic topic) {
        boolean reviewed = reviewAdapter.isTopicReviewed(topic);

        // An unreviewed topic keeps its previous text and feedback state, and only its heading is
        // hidden by the call below.
        if (reviewed) {
            setTopicHeadingIconRating(topic, reviewAdapter.getReviewRating(topic));
            configureFeedbackLayout(topic);

            String reviewText = reviewAdapter.getReviewText(topic);
            TextView textView = reviewTextViews.get(topic);

            // Null or empty text hides the view rather than showing a blank block.
            if (TextUtils.isEmpty(reviewText)) {
                textView.setVisibility(GONE);
            } else {
                textView.setText(reviewText);
                textView.setVisibility(VISIBLE);
            }
        }

        setTopicHeadingVisibility(topic, reviewed);
    }

    private void configureFeedbackLayout(ReviewTopic topic) {
        ReviewAdapter reviewAdapter = getReviewAdapter(0);
        FeedbackIconsLayout feedbackLayout = feedbackLayouts.get(topic);

        // Topics whose review item has no id are skipped, so their upvote row is left as it was.
        if (feedbackLayout != null && !TextUtils.isEmpty(reviewAdapter.getId(topic))) {
            UpvotableTopic upvotable = new UpvotableTopic(topic);
            // The adapter's own count is shown first and then replaced by the count that
            // Upvote.getUpvoteInfo returns together with the selected flag.
            feedbackLayout.setUpvoteCount(upvotable.getUpvoteCount(), false);
            Pair<Boolean, Integer> upvoteInfo = Upvote.getUpvoteInfo(UpvotableItem.Type.REVIEW_ITEM, upvotable);
            feedbackLayout.setUpvoteSelected(upvoteInfo.first);
            feedbackLayout.setUpvoteCount(upvoteInfo.second, false);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.company_review_web;
    }

    @Override
    @Subscribe
    public void onUpvoteChangedEvent(UpvotesManager.ChangedEvent event) {
        ReviewAdapter reviewAdapter = getReviewAdapter(0);
        if (reviewAdapter != null) {
            // The changed upvote's id is looked up among this review's items, and only the
            // matching topic's feedback row is redrawn.
            ReviewItem reviewItem = reviewAdapter.getReviewItem(event.upvote.getId());
            if (reviewItem != null) {
                configureFeedbackLayout(reviewItem.getTopic());
            }
        }
    }


    /**
     * Adapts one topic of the first review adapter to Upvotable; each method passes the topic to
     * the adapter's topic-specific overload.
     */
    private class UpvotableTopic implements Upvotable {

        private final ReviewTopic topic;

        public UpvotableTopic(ReviewTopic topic) {
            this.topic = topic;
        }

        @Override
        public String getId() {
            ReviewAdapter reviewAdapter = reviewAdapterList[0];
            return reviewAdapter.getId(topic);
        }

        @Override
        public int getUpvoteCount() {
            ReviewAdapter reviewAdapter = reviewAdapterList[0];
            return reviewAdapter.getUpvoteCount(topic);
        }

        @Override
        public boolean canUserUpvote() {
            ReviewAdapter reviewAdapter = reviewAdapterList[0];
            return reviewAdapter.canUserUpvote(topic);
        }

        @Override
        public boolean hasUserUpvoted() {
            ReviewAdapter reviewAdapter = reviewAdapterList[0];
            return reviewAdapter.hasUserUpvoted(topic);
        }
    }

}
