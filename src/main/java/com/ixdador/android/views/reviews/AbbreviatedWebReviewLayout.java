/*
 * Shows a review as a compact cell with a single topic heading and a rating icon. After the base
 * layout fills the shared fields, the review's topic names the heading through
 * initTopicHeadingName. The icon appears only when the review has a topic, and it shows the
 * review's overall rating.
 */
package com.ixdador.android.views.reviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.data.models.UpvotesManager;
import com.ixdador.android.data.models.review.ReviewAdapter;
import com.ixdador.android.data.models.review.enums.ReviewTopic;
import com.squareup.otto.Subscribe;

public class AbbreviatedWebReviewLayout extends ReviewLayout {

    private ImageView ratingIcon;

    public AbbreviatedWebReviewLayout(Context context) {
        super(context);
    }

    public AbbreviatedWebReviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();

        setBackgroundResource(R.drawable.list_cell_bg);

        ratingIcon = (ImageView) findViewById(R.id.review_category_valence_icon);
    }

    @Override
    public void setViewParameters(final ReviewAdapter reviewAdapter) {
        super.setViewParameters(reviewAdapter);

        ReviewTopic topic = reviewAdapter.getTopic();

        initTopicHeadingName(reviewAdapter.getTopic(), this);

        // A review without a topic gets no icon at all, rather than a rating beside an unnamed
        // heading.
        if (topic != null) {
            ratingIcon.setVisibility(View.VISIBLE);
            ratingIcon.setBackgroundResource(getRatingIcon(reviewAdapter.getReviewRating()));
        } else {
            ratingIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.company_review_web_cell;
    }

    @Subscribe
    @Override
    public void onUpvoteChangedEvent(final UpvotesManager.ChangedEvent changedEvent) {

        handleOnUpvoteChangedEvent(changedEvent);
    }
}
