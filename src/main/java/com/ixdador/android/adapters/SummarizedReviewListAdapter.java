/*
 * Shows an organization-wide summary row in a paginated review list. SummaryItemReview is a
 * placeholder list item that copies the interview, job and management ratings and the review count
 * from a ReviewList's location. ReviewSummaryListViewDelegate is registered globally with
 * ListViewManager for the SummaryItemReview class, and it inflates or recycles a row and binds
 * those values into three rating icons and a heading. The adapter receives list view events
 * through Otto and passes only its own events to the default handling.
 */
package com.ixdador.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.data.models.collections.ReviewList;
import com.ixdador.android.data.models.generated.Location;
import com.ixdador.android.data.models.generated.LocationOrganization;
import com.ixdador.android.data.models.review.ReviewAdapter;
import com.ixdador.android.data.models.review.enums.ReviewRating;
import com.ixdador.android.data.models.review.enums.ReviewTopic;
import com.ixdador.android.ui.FontChanger;
import com.squareup.otto.Subscribe;

import java.util.List;

public class SummarizedReviewListAdapter extends PaginatedAdapter<ReviewAdapter> {

    /**
     * The items list is handed unchanged to PaginatedAdapter.
     */
    public SummarizedReviewListAdapter(Context ctx, List<ReviewAdapter> items) {
        super(ctx, items);
    }

    @Override
    @Subscribe
    public void eventReceived(ListViewManager.ListViewEvent event) {
        // Events that isMyEvent rejects are ignored here, so several adapters can share one bus.
        if (isMyEvent(event)) {
            processByDefaultHandler(event);
        }
    }

    /**
     * Placeholder item review class. This extends the base {@link com.ixdador.android.data.models.review.ReviewAdapter}
     * class that is used to represent summary review information for an entire organization.
     */
    public static final class SummaryItemReview extends ReviewAdapter {

        /**
         * The id is the class's canonical name, so every summary item carries the same fixed id.
         */
        public static final String SUMMARY_ITEM_REVIEW_ID = SummaryItemReview.class.getCanonicalName();
        private ReviewRating summaryRatingInterview;
        private ReviewRating summaryRatingManagement;
        private ReviewRating summaryRatingJob;
        private int numberOfReviews;

        public SummaryItemReview() {
            // This calls super.setId directly because this class's own setId override always
            // throws.
            super.setId(SUMMARY_ITEM_REVIEW_ID);
        }

        /**
         * If the list has no location organization, or that has no location, all three ratings
         * stay null and numberOfReviews stays 0. The row then keeps its icons unchanged and shows
         * the "none" title.
         */
        public SummaryItemReview(ReviewList list) {
            this();
            LocationOrganization orgLoc = list.getLocationOrg();
            if (orgLoc != null) {
                Location loc = orgLoc.getLocation();
                if (loc != null) {
                    summaryRatingInterview = loc.getReviewTopicRating(ReviewTopic.INTERVIEW);
                    summaryRatingJob = loc.getReviewTopicRating(ReviewTopic.JOB);
                    summaryRatingManagement = loc.getReviewTopicRating(ReviewTopic.MANAGEMENT);
                    numberOfReviews = loc.getReviewCount();
                }
            }
        }

        @Override
        public String getId() {
            return super.getId();
        }

        @Override
        public void setId(String nuId) {throw new RuntimeException("This subclass' values for identifiers cannot be changed.");}

        /**
         * The summary has no per-topic data, so these overrides report null, false or 0 for every
         * topic.
         */
        @Override
        public String getId(ReviewTopic topic) {return null;}

        @Override
        public boolean isTopicReviewed(ReviewTopic topic) {return false;}

        @Override
        public ReviewRating getReviewRating(ReviewTopic topic) {return null;}

        /**
         * The summary always reports itself as the OVERALL topic.
         */
        @Override
        public ReviewTopic getTopic() {return ReviewTopic.OVERALL;}

        @Override
        public int getUpvoteCount(ReviewTopic topic) {return 0;}

        @Override
        public boolean canUserUpvote(ReviewTopic topic) {return false;}

        @Override
        public boolean hasUserUpvoted(ReviewTopic topic) {return false;}
    }

    public static class ReviewSummaryListViewDelegate implements ListViewManager.ListViewDelegate {

        public static void registerWithListViewManager() {
            ListViewManager.registerGlobalListViewDelegate(SummaryItemReview.class, new ReviewSummaryListViewDelegate());
        }

        @Override
        public View viewForItem(ListViewManager.AdapterBase adapter, LayoutInflater inflater, Object object, int position, View convertView, ViewGroup parent) {
            // A row is inflated only when there is no recycled view. The inflate call passes false
            // so the layout is measured against the parent without being added to it.
            View v = convertView;
            SummaryItemReview sir = (SummaryItemReview) object;
            if (v == null) {
                v = inflater.inflate(R.layout.list_item_review_summary, parent, false);
            }
            // Bound on every call, so a recycled row shows the summary it is given now.
            TextView summaryTitleText = (TextView) v.findViewById(R.id.summaryHeadingLabel);
            ImageView jobSummaryIcon = (ImageView) v.findViewById(R.id.jobIcon);
            ImageView mgmtSummaryIcon = (ImageView) v.findViewById(R.id.managementIcon);
            ImageView iViewSummaryIcon = (ImageView) v.findViewById(R.id.interviewIcon);

            FontChanger.changeTypeface(adapter.getContext(), summaryTitleText, "Roboto-Light.ttf");

            // setIcon does nothing for a null rating, so a recycled row keeps the image it already
            // had for that topic.
            setIcon(jobSummaryIcon, sir.summaryRatingJob);
            setIcon(mgmtSummaryIcon, sir.summaryRatingManagement);
            setIcon(iViewSummaryIcon, sir.summaryRatingInterview);

            // For example, with 3 reviews the plural resource picks the form for 3 and formats 3
            // into it. With 0 or fewer reviews the separate "none" string is used instead.
            if (sir.numberOfReviews > 0) {
                summaryTitleText.setText(adapter.getContext().getResources().getQuantityString(R.plurals.review_list_item_summary_title, sir.numberOfReviews, sir.numberOfReviews));
            } else {
                summaryTitleText.setText(adapter.getContext().getResources().getString(R.string.review_list_item_summary_title_none));
            }
            return v;

        }

        /**
         * Maps each of the four ratings to its drawable. A null rating leaves the ImageView
         * untouched.
         */
        private static void setIcon(ImageView iconImage, ReviewRating rating) {
            if (rating != null) {
                switch (rating) {
                    case NEGATIVE:
                        iconImage.setImageResource(R.drawable.ic_sad_company_overall);
                        break;
                    case NEUTRAL:
                        iconImage.setImageResource(R.drawable.ic_neutral_company_overall);
                        break;
                    case POSITIVE:
                        iconImage.setImageResource(R.drawable.ic_happy_company_overall);
                        break;
                    case UNRATED:
                        iconImage.setImageResource(R.drawable.ic_no_tag_rating);
                        break;
                }

            }
        }

        @Override
        public void defaultEventHandler(ListViewManager.ListViewEvent event) {
            // Every event that reaches this delegate is consumed without any other action.
            event.consume();

        }
    }

}
