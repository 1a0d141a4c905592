/*
 * Runs a job search on keywords and location, one page at a time, using the same paging scheme as
 * the other search fragments. startNewSearchQuery resets the shared result list and counters,
 * binds a new adapter and loads page 1. Each accepted page moves pageToLoadNext forward and feeds
 * the paginated list view, which calls requestNextPage for more.
 */
package com.ixdador.android.fragments.search;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.adapters.PaginatedAdapter;
import com.ixdador.android.analytics.AnalyticsEditText;
import com.ixdador.android.data.models.collections.JobList;
import com.ixdador.android.data.models.generated.Job;
import com.ixdador.android.loaders.CompanyJobListLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchJobsFragment extends SearchBaseFragment<Job, PaginatedAdapter<Job>> implements LoaderManager.LoaderCallbacks<JobList> {
    /**
     * Page number of the next request. It is also the loader id that onLoadFinished checks results
     * against.
     */
    private int pageToLoadNext;
    /**
     * Zero means unknown. It is set once, from the meta tag of the first accepted page.
     */
    private int totalPages;
    private BusRegistrationManager busRegistrationManager = new BusRegistrationManager(getPlannedBus(), this);

    public SearchJobsFragment() {
        super(new Job());
    }

    public static SearchJobsFragment newInstance() {
        // No arguments are stored; the bundle is empty.
        SearchJobsFragment fragment = new SearchJobsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return busRegistrationManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_jobs, container, false);
    }

    @Override
    protected void initializeComponents(View view) {
        // When the launching intent has a non-empty "ORG_NAME" extra, it fills the keywords field
        // and starts a search at once.
        if(getActivity().getIntent().getExtras() != null){
            // Leverage the property that the returned bundle can be null!!
            String jobquerry = getActivity().getIntent().getExtras().getString("ORG_NAME");

            if(jobquerry != null && !jobquerry.isEmpty()){
                AnalyticsEditText jobTextField = (AnalyticsEditText) view.findViewById(R.id.search_entry_keywords);
                jobTextField.setText(jobquerry);
                startNewSearchQuery(null);
            }
        }


    }

    @Override
    protected void startNewSearchQuery(Object sender) {
        // The result list is reused by each new adapter, so it is emptied in place.
        if (adapterResults == null) adapterResults = new ArrayList<>();
        adapterResults.clear();

        adapter = new PaginatedAdapter<>(getActivity(), adapterResults);

        searchResultsListView.setAdapter(adapter);
        searchResultsListView.setOnItemClickListener(adapter);
        searchResultsListView.setPaginatedListener(this);

        pageToLoadNext = 1;
        totalPages = 0;
        loadPage(pageToLoadNext);
    }

    @Override
    protected void reloadData() {
        adapter = new PaginatedAdapter<>(getActivity(), adapterResults);

        searchResultsListView.setAdapter(adapter);
        searchResultsListView.setOnItemClickListener(adapter);
        searchResultsListView.setPaginatedListener(this);
        // Paging stays enabled only while pages remain, that is, while pageToLoadNext <=
        // totalPages.
        searchResultsListView.setHasMoreItems(pageToLoadNext <= totalPages);
    }

    @Override
    protected void cancelQuery() {

    }

    private void loadPage(int pageNumber) {
        // The page number doubles as the loader id. Destroying an existing loader with that id
        // forces a fresh fetch rather than a cached result.
        Loader<Object> existingLoader = getLoaderManager().getLoader(pageNumber);
        if (existingLoader != null) getLoaderManager().destroyLoader(pageNumber);
        getLoaderManager().initLoader(pageNumber, null, this);
    }

    @Override
    public void requestNextPage() {
        loadPage(pageToLoadNext);
    }

    // region Job Loader

    @Override
    public Loader<JobList> onCreateLoader(int id, Bundle args) {
        // Keywords and location are read from their fields when the loader is built, with an empty
        // string as the third argument. The loader id is passed as the page.
        return new CompanyJobListLoader(getActivity(), keywordsEditText.getText().toString(), locationEditText.getText().toString(), "", id);
    }

    @Override
    public void onLoadFinished(Loader<JobList> loader, JobList data) {
        // Results are accepted only from the loader for the page expected next; late or repeated
        // deliveries are dropped.
        if (data != null && pageToLoadNext == loader.getId()) {
            if (totalPages == 0) totalPages = data.getMetaTag().getPages();

            showEmptyView(data.getPage() == 0 && data.getJobListings().isEmpty());

            pageToLoadNext += 1;

            List<Job> pageJobs = data.getJobListings();
            // Computed after the increment. For example, with totalPages 1, accepting page 1 gives
            // pageToLoadNext 2, so no more pages are offered.
            searchResultsListView.onFinishLoading(pageToLoadNext > totalPages ? false : true, pageJobs);
        }
    }

    @Override
    public void onLoaderReset(Loader<JobList> loader) {

    }

    // endregion
}
