/*
 * Shows locations ordered by review count, reusing SortedLocationsFragment with REVIEW sorting,
 * its own divider height and a loader with no location query; it also records a top-rated view
 * event when the fragment is created.
 */
package com.ixdador.android.fragments.companies;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.data.models.collections.LocationOrganizationList;
import com.ixdador.android.eventtracking.CompanyEvents;
import com.ixdador.android.loaders.LocationOrganizationListLoader;

public class ReviewSortedLocationsFragment extends SortedLocationsFragment {
    public ReviewSortedLocationsFragment() {
        sorting = BrowseLocationsSorting.REVIEW;
    }

    @Override
    public int getListViewDividerHeight() {
        return context.getResources().getDimensionPixelSize(R.dimen.browse_location_review_list_divider_height);
    }

    @Override
    public Loader<LocationOrganizationList> onCreateLoader(int fetchDirection, Bundle args) {
        // Unlike the nearby fragment, this passes no location query, so the results do not depend
        // on the device position; the order key is the review-count string.
        return new LocationOrganizationListLoader(context,
                null,
                null,
                "-review_count",
                fetchDirection);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The event is labelled with this class's simple name.
        setFragmentLoadEventCallback(new CompanyEvents.COMPANY_TOP_RATED_VIEW(this.getClass().getSimpleName()));
    }
}
