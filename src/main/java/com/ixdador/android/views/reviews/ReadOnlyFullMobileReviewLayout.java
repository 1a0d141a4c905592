/*
 * Read-only variant of the mobile full review that inflates its own layout and, on each upvote
 * change event, refreshes the first review's feedback row through the shared base handler.
 */
package com.ixdador.android.views.reviews;

import android.content.Context;
import android.util.AttributeSet;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.data.models.UpvotesManager;
import com.squareup.otto.Subscribe;

public class ReadOnlyFullMobileReviewLayout extends FullMobileReviewLayout {

    public ReadOnlyFullMobileReviewLayout(Context context) {
        super(context);
    }

    public ReadOnlyFullMobileReviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.company_review_mobile_read_only;
    }

    @Override
    @Subscribe
    public void onUpvoteChangedEvent(UpvotesManager.ChangedEvent event) {
        // Redraws only when the event's upvote id equals the first review's non-empty id.
        handleOnUpvoteChangedEvent(event);
    }
}
