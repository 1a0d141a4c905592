/*
 * Builds the list rows for location organizations, both nearby-sorted and review-sorted. Each sort
 * order has its own delegate, registered globally by item class, which inflates the shared cell
 * layout once and stores a matching ViewHolder in the view's tag. Each holder caches the cell's
 * subviews and binds the name, logo, address, rating tags and a sorting line. The two holder kinds
 * differ only in that sorting line, and the nearby kind also shows the jobs link. Row and button
 * clicks read the organization bound last and post a web launch event on the application bus.
 */
package com.ixdador.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.analytics.AnalyticsObserver;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.generated.Location;
import com.ixdador.android.data.models.generated.LocationOrganization;
import com.ixdador.android.data.models.generated.NearbySortedLocationOrg;
import com.ixdador.android.data.models.generated.ReviewSortedLocationOrg;
import com.ixdador.android.data.models.review.enums.ReviewRating;
import com.ixdador.android.data.models.review.enums.ReviewTopic;
import com.ixdador.android.events.WebLaunchEvent;
import com.ixdador.android.location.LocationUtils;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.views.PageableFlowLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds only a constructor to PaginatedAdapter; rows come from the delegates registered below.
 */
public class BrowseLocationsListAdapter extends PaginatedAdapter<LocationOrganization> {

    public BrowseLocationsListAdapter(Context ctx, List<LocationOrganization> items) {
        super(ctx, items);
    }

    /**
     * Ties each sorted item class to the delegate that draws its rows in ListViewManager's global
     * registry.
     */
    public static void registerWithListViewManager() {
        ListViewManager.registerGlobalListViewDelegate(NearbySortedLocationOrg.class, new NearbySortedLocationsListViewDelegate());
        ListViewManager.registerGlobalListViewDelegate(ReviewSortedLocationOrg.class, new ReviewSortedLocationsListViewDelegate());
    }

    /**
     * Created once per inflated cell and reused when the cell is recycled, so everything set up in
     * the constructor must stay valid for any item bound later.
     */
    private abstract static class ViewHolder {

        private Context context;
        private PageableFlowLayout ratings;
        private TextView address1;
        private TextView address2;
        private TextView sortingText;
        private ImageView icon;
        private TextView name;

        private RatingTagsAdapter ratingTagsAdapter;

        private View jobsLinkLayout;
        private Button viewJobsButton;

        /**
         * Reassigned on every bind; the click listeners read it at click time, so a recycled row
         * opens the organization it now shows rather than the one it was built for.
         */
        private LocationOrganization locationOrg;

        private ViewHolder(Context context, View convertView) {
            this.context = context;
            ratingTagsAdapter = new RatingTagsAdapter(context);
            // When the tag adapter reports a selection change, the flow layout is laid out again
            // so the tag positions match the new selection state.
            ratingTagsAdapter.setSelectionChangedListener(new IxdadorFlowLayoutAdapter.SelectionChangedListener() {

                @Override
                public void selectionChanged(View v) {
                    ratings.updateLayout();
                }
            });
            icon = (ImageView) convertView.findViewById(R.id.icon);
            name = (TextView) convertView.findViewById(R.id.name_text);
            address1 = (TextView) convertView.findViewById(R.id.address_text1);
            address2 = (TextView) convertView.findViewById(R.id.address_text2);
            sortingText = (TextView) convertView.findViewById(R.id.sorting_text);
            ratings = (PageableFlowLayout) convertView.findViewById(R.id.rating_tags_flow_layout);
            ratings.setAdapter(ratingTagsAdapter);
            jobsLinkLayout = convertView.findViewById(R.id.jobs_link_layout);
            viewJobsButton = (Button) convertView.findViewById(R.id.view_jobs_button);
            // The listeners are attached once here, not in configureViews, and stay correct across
            // rebinds because they read locationOrg through the holder.
            viewJobsButton.setOnClickListener(new AnalyticsObserver.ButtonClickListener("show_company_jobs") {
                @Override
                public void onClicked(View v) {
                    showLocationDetails(ViewHolder.this.context, locationOrg, true);
                }
            });
            convertView.setOnClickListener(new AnalyticsObserver.ButtonClickListener("show_company") {
                @Override
                public void onClicked(View v) {
                    showLocationDetails(ViewHolder.this.context, locationOrg, false);
                }
            });
            FontChanger.changeTypeface(context, convertView, "Roboto-Regular.ttf");
            FontChanger.changeTypeface(context, viewJobsButton, "Roboto-Medium.ttf");
        }

        public void configureViews(final LocationOrganization locationOrg) {
            this.locationOrg = locationOrg;
            name.setText(this.locationOrg.getName());
            // The placeholder shows until the logo arrives. Picasso cancels any earlier request
            // aimed at the same ImageView, so a recycled row never ends up with the previous
            // item's logo.
            Picasso.with(context).load(locationOrg.getLogoUrl()).placeholder(R.drawable.company_logo_placeholder).into(icon);
            Location location = locationOrg.getLocation();
            // With no location, the ratings are hidden and the address and sorting text are
            // cleared.
            if (location != null) {
                address1.setText(location.getCompositeAddress(context));
                address2.setText(location.getCityState(context));
                sortingText.setText(getSortingText(location));
                configureRatings(location);
            } else {
                address1.setText("");
                address2.setText("");
                sortingText.setText("");
                ratings.setVisibility(View.GONE);
            }
        }

        /**
         * Walks the topics in getEffectiveValues order and keeps only those with a real rating. If
         * just two topics are rated and the rest are null or UNRATED, the result holds those two
         * in that order.
         */
        private ArrayList<ReviewTopic> getRatingTopics(Location location) {
            ArrayList<ReviewTopic> topics = new ArrayList<>();
            for (ReviewTopic topic : ReviewTopic.getEffectiveValues()) {
                ReviewRating rating = location.getReviewTopicRating(topic);
                if (rating != null && rating != ReviewRating.UNRATED) {
                    topics.add(topic);
                }
            }
            return topics;
        }

        /**
         * setLocation runs before setTopics so that getReviewRatingForTopic reads the new
         * location. updateLayout then places the new tags before the layout is shown. With no
         * rated topics the whole tag area is hidden.
         */
        private void configureRatings(Location location) {
            final ArrayList<ReviewTopic> topics = getRatingTopics(location);
            if (!topics.isEmpty()) {
                ratingTagsAdapter.setLocation(location);
                ratingTagsAdapter.setTopics(topics);

                ratings.updateLayout();
                ratings.setVisibility(View.VISIBLE);
            } else {
                ratings.setVisibility(View.GONE);
            }
        }

        public Context getContext() {
            return context;
        }

        /**
         * Only the nearby-sorted holder calls this. The review-sorted holder never does, so its
         * jobs link keeps whatever visibility the layout gives it.
         */
        protected void setJobsLinkLayoutVisibility(boolean visible) {
            jobsLinkLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public abstract String getSortingText(Location location);

        public static class NearbySortedViewHolder extends ViewHolder {

            private NearbySortedViewHolder(Context context, View convertView) {
                super(context, convertView);
            }

            @Override
            public String getSortingText(Location location) {
                // A null distance turns into an empty sorting line instead of a formatted string.
                Float distance = LocationUtils.getDistance(getContext(), location.getLatitude(), location.getLongitude(), 2);
                return (distance != null) ?
                        getContext().getResources().getString(R.string.browse_locations_nearby_sorting, distance) :
                        "";
            }

            @Override
            public void configureViews(LocationOrganization locationOrg) {
                super.configureViews(locationOrg);
                // Runs after the shared binding, on every bind, so a recycled nearby row always
                // shows its jobs link.
                setJobsLinkLayoutVisibility(true);
            }

        }

        public static class ReviewSortedViewHolder extends ViewHolder {

            public ReviewSortedViewHolder(Context context, View convertView) {
                super(context, convertView);
            }

            @Override
            public String getSortingText(Location location) {
                int reviewCount = location.getReviewCount();
                // The count picks the plural form and is also the format argument. For example, 1
                // and 5 may choose different wordings, each showing the number.
                return getContext().getResources().getQuantityString(R.plurals.browse_locations_top_sorting, reviewCount, reviewCount);
            }
        }

    }

    /**
     * Inflates the cell only when no recycled view is offered. It then creates the holder through
     * the subclass hook and stores it as the tag. A recycled view gets its holder back from the
     * tag, and every call binds the new item.
     */
    public static abstract class SortedLocationsListViewDelegate implements ListViewManager.ListViewDelegate<LocationOrganization> {

        @Override
        public View viewForItem(ListViewManager.AdapterBase adapter, LayoutInflater inflater, LocationOrganization object, int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.location_result_cell, parent, false);
                viewHolder = getViewHolder(adapter.getContext(), convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.configureViews(object);
            return convertView;
        }

        /**
         * The factory hook that decides which sorting line and jobs-link behaviour a row gets.
         */
        public abstract ViewHolder getViewHolder(Context context, View convertView);

        /**
         * List events need no handling from these rows.
         */
        @Override
        public void defaultEventHandler(ListViewManager.ListViewEvent<LocationOrganization> event) {

        }
    }

    public static class NearbySortedLocationsListViewDelegate extends SortedLocationsListViewDelegate {

        public ViewHolder getViewHolder(Context context, View convertView) {
            return new ViewHolder.NearbySortedViewHolder(context, convertView);
        }
    }

    public static class ReviewSortedLocationsListViewDelegate extends SortedLocationsListViewDelegate {
        public ViewHolder getViewHolder(Context context, View convertView) {
            return new ViewHolder.ReviewSortedViewHolder(context, convertView);
        }
    }

    /**
     * Supplies each topic's rating from the location set through setLocation. That location stays
     * null until configureRatings first sets it.
     */
    private static class RatingTagsAdapter extends SummaryRatingTagsLayoutAdapter {
        private Location location;

        protected RatingTagsAdapter(Context context) {
            super(context);
        }

        @Override
        public ReviewRating getReviewRatingForTopic(ReviewTopic topic) {
            return location.getReviewTopicRating(topic);
        }

        public void setLocation(Location location) {
            this.location = location;
        }
    }

    /**
     * Does nothing when the bound organization has no location. Both row and button clicks post
     * the same web launch with the location's URL and organization name.
     */
    private static void showLocationDetails(Context context, LocationOrganization locationOrg, boolean showJobs) {
        // Rows bound while the location was null have no web URL to open, so clicks on them are
        // ignored.
        if (locationOrg.getLocation() == null) {
            return;
        }
        // Posting on the application-wide bus leaves the actual page launch to whatever subscribes
        // to WebLaunchEvent.
        IxdadorApplication.getBus().post(new WebLaunchEvent(locationOrg.getLocation().getWebUrl(), locationOrg.getName()));
    }
}
