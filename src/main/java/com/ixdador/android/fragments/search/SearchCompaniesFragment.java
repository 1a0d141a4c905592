/*
 * Searches organizations by keyword and location and shows them in the paginated list, using one
 * loader per page with the page number as the loader id. startNewSearchQuery clears the results
 * and requests page 1. Each accepted page advances pageToLoadNext, and the list asks for more
 * through requestNextPage while pages remain. Intent extras ORG_NAME and ORG_LOCATION can prefill
 * the fields and start a search during initialization.
 */
package com.ixdador.android.fragments.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.adapters.PaginatedAdapter;
import com.ixdador.android.analytics.AnalyticsEditText;
import com.ixdador.android.data.models.collections.LocationOrganizationList;
import com.ixdador.android.data.models.generated.LocationOrganization;
import com.ixdador.android.loaders.LocationOrganizationListLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment searches companies.
 *
 * Matching organizations are loaded from the server page by page and displayed to the user here.
 */
public class SearchCompaniesFragment extends SearchBaseFragment<LocationOrganization, PaginatedAdapter<LocationOrganization>> implements LoaderManager.LoaderCallbacks<LocationOrganizationList> {


    /**
     * Page count from the first accepted response's metadata; zero means not yet known.
     */
    private int totalPages;
    /**
     * The page to request next, starting at 1. A loader result is accepted only when its id equals
     * this value, so stale or repeated pages are dropped.
     */
    private int pageToLoadNext;

    private BusRegistrationManager busRegistrationManager;


    public SearchCompaniesFragment() {
        super(new LocationOrganization());
        // Uses getPlannedBus(), separate from the application bus that the base class registers.
        busRegistrationManager = new BusRegistrationManager(getPlannedBus(), this);
    }

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return busRegistrationManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SearchCompaniesFragment.
     */
    public static SearchCompaniesFragment newInstance() {
        SearchCompaniesFragment fragment = new SearchCompaniesFragment();
        Bundle args = new Bundle();


        // Replaces the empty arguments bundle that the base constructor set with another empty
        // bundle.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search_companies, container, false);

        return view;
    }



    @Override
    protected void initializeComponents(@NonNull View view) {

        // Only a non-empty ORG_NAME triggers the prefill, and ORG_LOCATION is applied only
        // alongside it. The search starts directly, bypassing the base class's keyword and change
        // checks.
        if (getActivity().getIntent().getExtras() != null) {
            Bundle bundle = getActivity().getIntent().getExtras();

            //Get the query for the company
            String companyFilter = bundle.getString("ORG_NAME");

            if (companyFilter != null && !companyFilter.isEmpty()) {
                //We get the company search keyword so we can update the UI and automatically make the search
                AnalyticsEditText companyFilterEditText = (AnalyticsEditText) view.findViewById(R.id.search_entry_keywords);
                companyFilterEditText.setText(companyFilter);

                //Get the query for the company location
                String companyLocation = bundle.getString("ORG_LOCATION");
                if(companyLocation != null && !companyLocation.isEmpty()) {
                    //We get the company location so we can update the UI and automatically make the search
                    AnalyticsEditText companyLocationEditText = (AnalyticsEditText) view.findViewById(R.id.search_entry_location);
                    companyLocationEditText.setText(companyLocation);
                }
                //Start the search right away
                startNewSearchQuery(null);
            }
        }
    }



    protected void configureResultListViewAdaptor(List<LocationOrganization> adapterResults) {
        adapter = new PaginatedAdapter<LocationOrganization>(getActivity(), this.adapterResults);
        searchResultsListView.setAdapter(adapter);
        searchResultsListView.setOnItemClickListener(adapter);
    }


    /**
    * Starts the new search query
    *
     * */
    @Override
    protected void startNewSearchQuery(Object sender) {
        if (adapterResults == null) {
            adapterResults = new ArrayList<LocationOrganization>();
        }
        // The same list is reused and cleared, so a new search starts empty.
        adapterResults.clear();
        configureResultListViewAdaptor(adapterResults);


        searchResultsListView.setPaginatedListener(this);


        // A zero totalPages makes onLoadFinished take the count from the new search's first page.
        totalPages = 0;
        pageToLoadNext = 1;
        loadPage(pageToLoadNext);
    }


    @Override
    protected void reloadData() {

        adapter = new PaginatedAdapter<>(getActivity(), adapterResults);
        configureResultListViewAdaptor(adapterResults);
        searchResultsListView.setHasMoreItems(pageToLoadNext <= totalPages);
    }


    @Override
    protected void cancelQuery() {
        // Nothing - this fragment doesn't support cancelling.
    }

    private void loadPage(int page) {

        // Any existing loader for this id is destroyed first, because initLoader would otherwise
        // reuse it and return its earlier data instead of querying the current field text.
        Loader loader = getLoaderManager().getLoader(page);
        if(loader != null) {
            getLoaderManager().destroyLoader(page);
        }
        getLoaderManager().initLoader(page, null, this);
    }

    @Override
    public void requestNextPage() {

        loadPage(pageToLoadNext);
    }

    @Override
    public Loader<LocationOrganizationList> onCreateLoader(int id, Bundle args) {
        // Reads both fields when the loader is created; id is the page number.
        return new LocationOrganizationListLoader(getActivity(), keywordsEditText.getText().toString(), locationEditText.getText().toString(), id);
    }

    @Override
    public void onLoadFinished(Loader loader, LocationOrganizationList data) {

        if(data != null && pageToLoadNext == loader.getId()) {
            if(totalPages == 0) {
                totalPages = data.getMeta().getPages();
            }

            // The no-results text appears only when the response reports page 0 with no
            // organizations.
            showEmptyView(data.getPage() == 0 && data.getLocationOrganizations().isEmpty());

            // Example: with 3 pages, accepting page 1 makes pageToLoadNext 2 and tells the list
            // that more exist (2 <= 3). Accepting page 3 makes it 4, and 4 <= 3 is false, so
            // pagination stops.
            pageToLoadNext = pageToLoadNext + 1;
            searchResultsListView.onFinishLoading(pageToLoadNext <= totalPages, data.getLocationOrganizations());

        }

    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
}
