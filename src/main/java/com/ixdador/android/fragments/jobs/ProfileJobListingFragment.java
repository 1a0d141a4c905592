/*
 * Shows a paged list of job listings for a location, using a CompanyJobListLoader built from the
 * organisation name and zip that the host activity's callback supplies. Loading starts when the
 * view is created with no pagination yet, or when the PaginatedListView asks for the next page.
 * loadPage keys each loader by the page expected next, and onLoadFinished accepts a result only
 * while that key still matches the stored pagination, then appends the jobs and stores the new
 * pagination. A null pagination marks the first page, so any old adapter is dropped before that
 * page is shown. A failed load shows a try-again footer that repeats the request.
 */
package com.ixdador.android.fragments.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.activities.MainActivity;
import com.ixdador.android.adapters.BrowseJobsListAdapter;
import com.ixdador.android.adapters.ListViewManager;
import com.ixdador.android.analytics.AnalyticsObserver;
import com.ixdador.android.data.models.Meta;
import com.ixdador.android.data.models.MetaForwardPagination;
import com.ixdador.android.data.models.collections.JobList;
import com.ixdador.android.data.models.generated.Location;
import com.ixdador.android.data.models.generated.Job;
import com.ixdador.android.fragments.StickyTabListFragment;
import com.ixdador.android.fragments.companies.LocationProfileFragment;
import com.ixdador.android.loaders.CompanyJobListLoader;
import com.ixdador.android.net.dataservice.gson.POJOUtils;
import com.ixdador.android.utils.DroidUtils;
import com.ixdador.android.views.PaginatedListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProfileJobListingFragment extends StickyTabListFragment
        implements
        LoaderManager.LoaderCallbacks<JobList>,
        PaginatedListView.Paginated {

    /**
     * Stays null until the first successful page arrives, and is set back to null whenever a fresh
     * first page is requested, so a new adapter starts empty.
     */
    BrowseJobsListAdapter adapter;

    private BusRegistrationManager busRegistrationManager = new BusRegistrationManager(getPlannedBus(), this);
    private LocationProfileFragment.FragmentCallback callback;
    /**
     * Pagination metadata from the last accepted page; null means no page has been accepted yet,
     * which several methods treat as a first-page reload.
     */
    private Meta pagination;

    /**
     * A one-element list holding the list manager's empty placeholder, given to the list only when
     * the very first page fails.
     */
    private static final List<Object> EMPTY_LIST_VIEW_OBJECT = Arrays.asList((Object) ListViewManager.EmptyListViewDelegate.getEmptyObject());

    private static String LOCATION_KEY = "location";

    private View.OnClickListener clickTryAgainListener;

    public static Bundle newArgumentBundle(Location location) {
        Bundle args = new Bundle();
        args.putSerializable(LOCATION_KEY, POJOUtils.toSerializable(location));
        return args;
    }
    public static ProfileJobListingFragment newInstance(Location location) {
        ProfileJobListingFragment fragment = new ProfileJobListingFragment();
        Bundle args = newArgumentBundle(location);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gives the loader id for the next request: the next page number, or 0 when nothing is loaded
     * yet.
     */
    private static int getPageId(MetaForwardPagination<?> pagination) {
        return getPageId(pagination != null ? pagination.nextPage() : Integer.valueOf(0));
    }

    private static int getPageId(Object pageCursor) {
        return ((Number) pageCursor).intValue();
    }

    public enum Mode {
        LOCATION,
        RANDOM_ITEMS,
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement this callback, or the cast throws; onCreateLoader reads
        // the organisation name and zip from it.
        callback = (LocationProfileFragment.FragmentCallback) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The scroll tag for analytics comes from the arguments only when the caller set it.
        if(args != null && args.containsKey("SCROLL_KEY")) {
            analyticsScrollTag = args.getString("SCROLL_KEY");
        }

        // Created once per fragment instance, so it survives view recreation and is reused by
        // every try-again footer.
        if (clickTryAgainListener == null) {
            clickTryAgainListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //remove the try again button
                    ((PaginatedListView) getListView()).setShowTryAgain(false, this);

                    // Hacky way to recreate the adapter.
                    if (pagination == null && adapter != null) {
                        // With no page accepted yet, the old rows are cleared so the retried first
                        // page replaces them instead of appending.
                        adapter.clearData();
                        adapter = null;
                    }

                    // Now get going again
                    requestNextPage();
                }
            };
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_location_profile_jobs, container, false);

        TextView emptyActionView = (TextView) v.findViewById(R.id.jobs_no_results_action);
        emptyActionView.setOnClickListener(new AnalyticsObserver.ButtonClickListener("show_all_jobs"){
            @Override
            public void onClicked(View v) {
               launchJobs();
            }
        });
        colorActionText(emptyActionView);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // First display: start loading page 1 and hide the empty view until a result decides
        // whether it should show.
        if (pagination == null) {
            resetList();
            getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
        }

        PaginatedListView listView = (PaginatedListView) getListView();

        // An adapter left from an earlier view is attached again to the new list, so loaded rows
        // show without refetching.
        if (adapter != null) {
            this.initializeAdapter();
        }
        listView.setPaginatedListener(this);
        listView.setPaginationInfo(pagination);
    }

    /**
     * Clearing pagination makes loadPage drop the adapter and request page 1 again.
     */
    public void resetList() {
        pagination = null;
        requestNextPage();
    }

    @Override
    protected int getHeaderSize() {
        return getResources().getDimensionPixelSize(R.dimen.company_prof_header_height);
    }

    private void initializeAdapter() {
        this.setListAdapter(adapter);
        this.getListView().setOnItemClickListener(adapter);
    }

    private void loadPage() {
        // Hacky way to recreate the adapter.
        if (pagination == null && adapter != null) {
            adapter.clearData();
            adapter = null;
        }

        // reload the page
        Integer pageToLoad =  pagination!= null ? pagination.nextPage().intValue() : 1;

        // The loader id and the page cursor differ only for the first request. With no pagination,
        // id is 0 and page 1 is loaded; if the reply says the next page is 2, the next request
        // uses id 2 and page 2.
        int id = getPageId(pagination);

        Bundle args = new Bundle();
        args.putInt("page_cursor", pageToLoad);
        // initLoader reuses a live loader with the same id, so repeated calls for the same page do
        // not start a second load.
        getLoaderManager().initLoader(id, args, this);
    }

    @Override
    public Loader<JobList> onCreateLoader(int id, Bundle bundle) {
        // Reads the page cursor put in the bundle by loadPage, passing 1 for the first page.
        int pageToLoadNext = DroidUtils.getBundleValue(bundle, 1).intValue();
        return new CompanyJobListLoader(getActivity(), callback.getLocationOrgName(), callback.getLocationOrgZip(), "", pageToLoadNext);
    }

    @Override
    public void onLoadFinished(Loader<JobList> listLoader, JobList list) {
        final CompanyJobListLoader rLoader = (CompanyJobListLoader) listLoader;
        boolean hasError = rLoader.getError() != null;

        // On error the empty view stays hidden so only the try-again footer shows.
        getView().findViewById(android.R.id.empty).setVisibility(hasError ? View.GONE : View.VISIBLE);

        if (hasError) {
            showTryAgainFooter();
        } else if (list != null && getPageId(pagination) == listLoader.getId()) {
            // Hacky way to recreate the adapter.
            if (pagination == null && adapter != null) {
                adapter.clearData();
                adapter = null;
            }

            // The id check above ran against the old pagination, the one that chose this loader's
            // id; results from earlier requests are ignored.
            this.pagination = list.getMetaTag();

            // Made after the first-page reset, so a reload always fills a new, empty adapter.
            if (this.adapter == null) {
                adapter = new BrowseJobsListAdapter(getActivity(), new ArrayList<Job>());
                this.initializeAdapter();
            }

            ((PaginatedListView) getListView()).onFinishLoading(list.getJobListings());
            ((PaginatedListView) getListView()).setPaginationInfo(pagination);
        }
        // Destroyed in every case so a later initLoader with the same id, such as a retry, starts
        // a fresh load instead of returning this cached result.
        getLoaderManager().destroyLoader(listLoader.getId());
    }

    @Override
    public void onLoaderReset(Loader<JobList> companyMapLoader) {

    }
    private void showTryAgainFooter() {
        ((PaginatedListView) getListView()).setShowTryAgain(true, clickTryAgainListener);
        // With nothing loaded, the placeholder row is shown; otherwise null is passed and the rows
        // already loaded stay as they are.
        if(pagination == null) ((PaginatedListView) getListView()).onFinishLoading(EMPTY_LIST_VIEW_OBJECT);
        else ((PaginatedListView) getListView()).onFinishLoading(null);
    }

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return busRegistrationManager;
    }
    @Override
    public void requestNextPage() {
        loadPage();
    }

    private void colorActionText(TextView emptyActionView) {
        SpannableStringBuilder spannableStringBuilder =
                new SpannableStringBuilder(getString(R.string.jobs_no_results_action));
        ForegroundColorSpan foregroundColorSpan =
                new ForegroundColorSpan(getResources().getColor(R.color.pumpkin));
        // Colours characters 8 to 11 of the action text, since the end index 12 is exclusive; with
        // inclusive flags, text inserted at either edge takes the colour too.
        spannableStringBuilder.setSpan(foregroundColorSpan, 8, 12,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Set the text view to show the span string
        emptyActionView.setText(spannableStringBuilder);
    }

    private void launchJobs(){
        Intent jobsIntent=new Intent(getActivity(), MainActivity.class);
        // Opens the main activity with a navigation extra set to the jobs section.
        jobsIntent.putExtra("NAVIGATION_KEY", "JOBS");
        startActivity(jobsIntent);
    }
}
