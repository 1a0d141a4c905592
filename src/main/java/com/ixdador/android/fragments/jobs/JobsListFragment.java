/*
 * Shows a paged list of jobs for the user's city, one loader per page. On first view creation it
 * reverse-geocodes the device location into a city/state query unless one is already set, then
 * requests page 1. Each page goes to a CompanyJobListLoader whose loader id is the page number.
 * onLoadFinished accepts only the result for nextPage, records the total page count from the first
 * result and hands the jobs to PaginatedListView, which asks for more through requestNextPage.
 * Incoming URIs with query parameters open a jobs-only search instead, and the menu and header are
 * set up for job search.
 */
package com.ixdador.android.fragments.jobs;

import android.app.Activity;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.activities.SearchActivity;
import com.ixdador.android.adapters.BrowseJobsListAdapter;
import com.ixdador.android.analytics.AnalyticsTimeTracker;
import com.ixdador.android.data.models.collections.JobList;
import com.ixdador.android.data.models.generated.Job;
import com.ixdador.android.data.utils.uri.IxdadorUri;
import com.ixdador.android.eventtracking.CustomEventTrackerCallback;
import com.ixdador.android.eventtracking.JobsEvent;
import com.ixdador.android.fragments.BaseFragment;
import com.ixdador.android.fragments.FragmentHeader;
import com.ixdador.android.loaders.CompanyJobListLoader;
import com.ixdador.android.location.LocationUtils;
import com.ixdador.android.location.ReverseGeocodingCallback;
import com.ixdador.android.net.utils.StringUtils;
import com.ixdador.android.ui.HeaderLoader;
import com.ixdador.android.ui.MenuManager;
import com.ixdador.android.views.PaginatedListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JobsListFragment extends BaseFragment implements FragmentHeader, MenuManager.MenuHandlerDelegate,
        LoaderManager.LoaderCallbacks<JobList>,PaginatedListView.Paginated {

    private BusRegistrationManager applicationBusRegistrationManager = new BusRegistrationManager(getPlannedBus(), this);

    private ArrayList<Job> results;
    private BrowseJobsListAdapter adapter;
    private PaginatedListView listView;
    /**
     * 1-based number of the next page to request; it also identifies which loader's result is
     * accepted.
     */
    private int nextPage;
    /**
     * 0 means the total is still unknown; it is filled from the first accepted page.
     */
    private int pageCount;
    private String locationQuery;

    public static JobsListFragment newInstance() {
        JobsListFragment fragment = new JobsListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public JobsListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paging state and the adapter are created only when the adapter is missing, so a second
        // onCreate on the same instance keeps the pages already loaded.
        if (adapter == null) {
            nextPage = 1;
            pageCount = 0;
            results = new ArrayList<>();
            adapter = new BrowseJobsListAdapter(context, results);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_view, container,
                false);

        listView = (PaginatedListView) rootView.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setPaginatedListener(this);
        listView.setAnalyticsScrollLabel("Jobs");

        // Loading starts only when no page has been accepted; otherwise the reattached adapter
        // already holds the results.
        if (nextPage == 1) {

            if (locationQuery == null) {
                // The geocoding callback stores the city/state query and then requests the first
                // page, so loaders never start before a location query exists.
                LocationUtils.getAddress(getActivity(), new ReverseGeocodingCallback() {
                    @Override
                    public void onGeocodingResult(ReverseGeocodingCallback.Result result,
                                                  Location
                                                          location, Address address, Object tag) {
                        locationQuery = LocationUtils.getCityState(getActivity(), address);
                        requestNextPage();
                    }
                });

            } else {
                requestNextPage();
            }

        }

        return rootView;
    }

    private void loadPage(int page) {
        // An existing loader with this id is destroyed first, because initLoader would otherwise
        // reuse it and redeliver its old result instead of loading again.
        if (getLoaderManager().getLoader(page) != null)
            getLoaderManager().destroyLoader(page);
        getLoaderManager().initLoader(page, null, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStart() {

        super.onStart();
        AnalyticsTimeTracker.getInstance().startTrackingScreen("Jobs");
    }

    @Override
    public void onStop() {

        super.onStop();
        AnalyticsTimeTracker.getInstance().stopTrackingScreen("Jobs");
    }

    @Override
    public MenuManager.MenuHandlerPair pairForMenuItem(MenuManager manager, MenuItem menuItem) {
        if (SearchActivity.isRegisteredHandlerFor(menuItem)) {
            return MenuManager.MenuHandlerPairUtils.createHandlerPairWithContextAndDefaultHandler(manager,
                    menuItem,
                    SearchActivity
                            .generateMenuHandlerContextProvider(new SearchActivity.Parameters.Builder()
                                    .setMode(SearchActivity.Mode.JOBS_ONLY)
                                    .parameters()));
        } else {
            return MenuManager.MenuHandlerPair.FALLBACK;
        }
    }

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return applicationBusRegistrationManager;
    }

    @Override
    public Loader<JobList> onCreateLoader(int id, Bundle bundle) {
        // The loader id is the page number, and it is also passed to the loader as its last
        // argument.
        return new CompanyJobListLoader(getActivity(), null, locationQuery, null, id);
    }

    @Override
    public void onLoadFinished(Loader<JobList> jobsListLoader, JobList jobListFetched) {

        // Results for any other page are ignored: with nextPage 2, a redelivered page-1 result (id
        // 1) is skipped.
        if (jobListFetched != null && nextPage == jobsListLoader.getId()) {
            if (pageCount == 0)
                pageCount = jobListFetched.getMetaTag().getPages();
            nextPage++;
            List<Job> jobs = jobListFetched.getJobListings();
            // More pages remain while nextPage is at most pageCount: after page 3 of 3, nextPage
            // becomes 4 and loading stops.
            listView.onFinishLoading(nextPage <= pageCount, jobs);

            JobsEvent.JOBS_LIST_VIEW
                    job_listing = new JobsEvent.JOBS_LIST_VIEW(getClass().getSimpleName());
            job_listing.addEventValue(CustomEventTrackerCallback.key_job_listing_count, "" + jobs
                    .size());
            job_listing.publishEvent();
        }
    }

    @Override
    public void onLoaderReset(Loader<JobList> jobsListLoader) {

    }

    @Override
    public void requestNextPage() {
        loadPage(nextPage);
    }

    @Override
    public void processUri(IxdadorUri dataUri) {
        // The URI is marked consumed before use, so it is acted on at most once even when it has
        // no parameters.
        if (!dataUri.hasBeenConsumed()) {
            dataUri.consume();
            // With no query parameters the URI is consumed and nothing is launched.
            if (dataUri.getQueryParameters().size() > 0) {
                SearchActivity.Parameters params = processQueryParams(new SearchActivity
                        .Parameters.Builder().setMode(SearchActivity.Mode.JOBS_ONLY), dataUri)
                        .parameters();
                SearchActivity.launchSearchActivity(getActivity(), params);
            }
        }
    }

    private SearchActivity.Parameters.Builder processQueryParams(SearchActivity.Parameters.Builder
                                                                         builder, IxdadorUri
                                                                         dataUri) {
        Map<String, String> queryParams = dataUri.getQueryParameters();
        // Only "l", "q[keywords]" and "run" are mapped onto the builder; other keys are ignored.
        for (String key : queryParams.keySet()) {
            switch (key) {
                case "l":
                    builder.setStartingLocation(queryParams.get(key));
                    break;
                case "q[keywords]":
                    builder.setStartingKeyword(queryParams.get(key));
                    break;
                case "run":
                    // The raw "run" value is turned into a boolean by
                    // StringUtils.determineBooleanValue to decide whether the search starts on its
                    // own.
                    builder.setAutoSubmit(StringUtils.determineBooleanValue(queryParams.get
                            (key)));
                    break;
            }
        }
        return builder;
    }

    @Override
    public void fixHeader(View view) {
        // Sets the job toolbar title and the profile image in job search mode on the given header
        // view.
        HeaderLoader.addTitle(getContext(), view.findViewById(R.id.toolbar), getString(R.string
                .toolbar_title_job));
        HeaderLoader.fillProfileImage(getContext(),view.findViewById(R.id.toolbar), false, HeaderLoader.SEARCH_MODE.JOB);
    }
}
