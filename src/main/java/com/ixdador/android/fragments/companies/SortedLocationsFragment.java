/*
 * Shows a paginated list of organization locations with duplicates removed, and leaves subclasses
 * to supply the loader for each page and the divider height. Each page is fetched through a loader
 * whose id is the page number. The list view asks for more through requestNextPage, and
 * onLoadFinished accepts only the page that nextPage expects before handing the new rows to the
 * list view. For the nearby subclass with no query yet, the first request waits on reverse
 * geocoding, so locationQuery holds a city and state before loading starts.
 */
package com.ixdador.android.fragments.companies;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.adapters.BrowseLocationsListAdapter;
import com.ixdador.android.data.models.collections.LocationOrganizationList;
import com.ixdador.android.data.models.generated.LocationOrganization;
import com.ixdador.android.fragments.BaseFragment;
import com.ixdador.android.location.IxdadorLocationManager;
import com.ixdador.android.location.LocationUtils;
import com.ixdador.android.location.ReverseGeocodingCallback;
import com.ixdador.android.utils.Objects;
import com.ixdador.android.views.PaginatedListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public abstract class SortedLocationsFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<LocationOrganizationList> , PaginatedListView.Paginated {

    private PaginatedListView listView;
    private int listViewDividerHeight;
    private BrowseLocationsListAdapter adapter;
    private ArrayList<LocationOrganization> results;
    /**
     * Ids of every location already shown, so a location that reappears on a later page is not
     * added twice.
     */
    private HashSet<String> retrievedLocations;
    /**
     * Page number expected next, starting at 1; it doubles as the loader id and as the marker that
     * nothing has loaded yet.
     */
    private int nextPage;
    /**
     * Total pages reported by the first accepted page; 0 means the total is not known yet.
     */
    private int pageCount;
    private String locationQuery;
    protected ReverseGeocodingCallback.Result lastGeoResult;
    private String scrollAnalyticsLabel;
    protected BrowseLocationsSorting sorting;

    private BusRegistrationManager busRegistrationManager = new BusRegistrationManager(getPlannedBus(), this);

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SortedLocationsFragment() {
    }

    @Override
    public abstract Loader<LocationOrganizationList> onCreateLoader(int id, Bundle args);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listViewDividerHeight = getListViewDividerHeight();

        nextPage = 1;
        pageCount = 0;
        results = new ArrayList<>();
        adapter = new BrowseLocationsListAdapter(context, results);
        retrievedLocations = new HashSet<>();

        if (getArguments() != null)
            scrollAnalyticsLabel = getArguments().getString("SCROLL_KEY");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_company_results, container, false);

        listView = (PaginatedListView) rootView.findViewById(R.id.results_list);
        listView.setDividerHeight(listViewDividerHeight);
        listView.setAdapter(adapter);
        listView.setPaginatedListener(this);
        listView.setAnalyticsScrollLabel(scrollAnalyticsLabel);

        // Only the first page is requested here, so recreating the view after pages have loaded
        // does not restart loading.
        if (nextPage == 1) {
            // Only the nearby subclass without a query geocodes first; every other case loads
            // right away with whatever query it has.
            boolean tryToGeocode = locationQuery == null && (this instanceof NearbySortedLocationsFragment);
            if (tryToGeocode) {
                LocationUtils.getAddress(getActivity(), new ReverseGeocodingCallback() {
                    @Override
                    public void onGeocodingResult(Result result, Location location, Address address, Object tag) {
                        // A result for a fragment that was left meanwhile is dropped; a new view
                        // geocodes again.
                        if (!isAdded()) return;
                        IxdadorLocationManager.statusToLog(Arrays.asList(
                                Objects.toString(tag), Objects.toString(result), Objects.toString(location), Objects.toString(address)));
                        locationQuery = LocationUtils.getCityState(getActivity(), address);
                        lastGeoResult = result;
                        requestNextPage();
                    }
                });
            } else {
                requestNextPage();
            }
        }

        return rootView;
    }

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return busRegistrationManager;
    }

    public String getLocationQuery() {
        return locationQuery;
    }

    /**
     * Loader ids are page numbers. An existing loader for the page is destroyed first because
     * initLoader would otherwise reuse it and hand back its earlier result instead of fetching
     * again.
     */
    protected void loadPage(int page) {
        Loader loader = getLoaderManager().getLoader(page);
        if (loader != null) {
            getLoaderManager().destroyLoader(page);
        }
        getLoaderManager().initLoader(page, null, this);
    }

    public abstract int getListViewDividerHeight();

    @Override
    public void onLoadFinished(Loader<LocationOrganizationList> loader, LocationOrganizationList data) {
        // Results from any loader other than the page expected next are ignored, so a stale or
        // repeated delivery cannot advance nextPage or add rows.
        if (data != null && nextPage == loader.getId()) {
            // The page total is read from the first accepted page and kept, even if later pages
            // report a different total.
            if (pageCount == 0) pageCount = data.getMeta().getPages();
            nextPage += 1;

            ArrayList<LocationOrganization> newResults = new ArrayList();
            for (LocationOrganization locationOrg : data.getLocationOrganizations(sorting)) {
                String locationId = locationOrg.getId();
                if (!retrievedLocations.contains(locationId)) {
                    retrievedLocations.add(locationId);
                    newResults.add(locationOrg);
                }
            }

            // More pages remain while nextPage does not pass pageCount: with 3 pages, after page 3
            // nextPage is 4 and 4 <= 3 is false, so paging stops. newResults may be empty if every
            // location on the page was already shown.
            listView.onFinishLoading(nextPage <= pageCount, newResults);
        }
    }

    @Override
    public void onLoaderReset(Loader<LocationOrganizationList> loader) {
    }

    /**
     * Called by the list view when it wants more rows, and by onCreateView for the first page.
     */
    @Override
    public void requestNextPage() {
        loadPage(nextPage);
    }
}
