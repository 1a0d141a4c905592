/*
 * Runs a people search on keywords and location, one page at a time, with the same paging scheme
 * as the other search fragments. Arguments choose a search mode and a view mode. In
 * PEOPLE_ONLY_MESSAGES mode, tapping a profile opens the message screen and closes the search
 * activity; other modes keep the adapter's usual handling. The Headless subclass hides the input
 * fields and loads the landing feed, which takes no query.
 */
package com.ixdador.android.fragments.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.activities.SearchActivity;
import com.ixdador.android.activities.SendMessageActivity;
import com.ixdador.android.adapters.ListViewManager;
import com.ixdador.android.adapters.PaginatedAdapter;
import com.ixdador.android.data.models.collections.ProfileList;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.loaders.ProfileListLoader;
import com.ixdador.android.logging.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class SearchPeopleFragment extends SearchBaseFragment<Profile, PaginatedAdapter<Profile>> implements LoaderManager.LoaderCallbacks<ProfileList> {
    /**
     * Chooses which ProfileListLoader constructor onCreateLoader uses. Headless switches it to
     * PEOPLE_LANDING_FEED.
     */
    protected ProfileList.Type profileListType = ProfileList.Type.DEFAULT;
    private SearchActivity.Mode mode = SearchActivity.Mode.PEOPLE_ONLY;

    /**
     * View-mode values passed to the adapter. newInstance() defaults to EXTRA_ACTIONS, while
     * onCreate falls back to BASIC_PEOPLE_SEARCH when the key is absent.
     */
    public static final int BASIC_PEOPLE_SEARCH = 0;
    public static final int EXTRA_ACTIONS = 2;
    public static final String FRAGMENT_VIEW_MODE_KEY = "SearchPeopleFragment";

    private int pageToLoadNext;
    private int totalPages;
    private int incomingViewMode;
    private BusRegistrationManager busRegistrationManager = new BusRegistrationManager(getPlannedBus(), this);

    public SearchPeopleFragment() {
        super(new Profile());
    }

    public static SearchPeopleFragment newInstance() {
        return newInstance(null, SearchActivity.Mode.PEOPLE_ONLY, EXTRA_ACTIONS);
    }

    public static SearchPeopleFragment newInstance(SearchActivity.Mode mode, int viewMode) {
        return newInstance(null, mode, viewMode);
    }

    public static SearchPeopleFragment newInstance(SearchActivity.Parameters searchParams, SearchActivity.Mode mode, int viewMode) {
        SearchPeopleFragment fragment = new SearchPeopleFragment();
        Bundle args = new Bundle();
        args.putParcelable("PARAMS", searchParams);
        args.putInt(SearchPeopleFragment.FRAGMENT_VIEW_MODE_KEY , viewMode);
        // The mode is stored as its ordinal and read back through values()[ordinal]. Reordering
        // the enum constants would change which mode stored arguments decode to.
        args.putInt("MODE", mode.ordinal());

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return busRegistrationManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_people, container, false);
    }

    @Override
    protected void initializeComponents(View view) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A Bundle needs this class loader to unparcel the custom Parameters type.
            bundle.setClassLoader(SearchActivity.Parameters.class.getClassLoader());
            SearchActivity.Parameters searchParams = bundle.getParcelable("PARAMS");

            if (searchParams != null) {
                setLaunchParameters(searchParams);
            }
            // Turns the stored ordinal back into a mode, defaulting to PEOPLE_ONLY when none was
            // stored.
            mode = SearchActivity.Mode.values()[getArguments().getInt("MODE", SearchActivity.Mode.PEOPLE_ONLY.ordinal())];

            int paramViewMode = getArguments().getInt(SearchPeopleFragment.FRAGMENT_VIEW_MODE_KEY , BASIC_PEOPLE_SEARCH);

            this.incomingViewMode = paramViewMode;

            //get scroll analtyics label
            this.scrollAnaltyicsLabel = getArguments().getString("SCROLL_KEY");
        }
    }

    @Override
    protected void startNewSearchQuery(Object sender) {
        if (adapterResults == null) adapterResults = new ArrayList<>();
        // The same list instance is shared with each new adapter, so it is cleared rather than
        // replaced.
        adapterResults.clear();

        // The view mode read in onCreate is passed through to the adapter.
        adapter = new CustomClickAdapter(getActivity(), adapterResults, incomingViewMode) ;

        searchResultsListView.setAdapter(adapter);
        searchResultsListView.setOnItemClickListener(adapter);
        searchResultsListView.setPaginatedListener(this);

        pageToLoadNext = 1;
        totalPages = 0;
        loadPage(pageToLoadNext);
    }

    /**
     * Reads the outer fragment's mode each time a row event arrives. In PEOPLE_ONLY_MESSAGES mode
     * the event's item is opened in the message screen; in any other mode the event goes to
     * PaginatedAdapter.
     */
    private class CustomClickAdapter extends PaginatedAdapter<Profile>
    {
        public CustomClickAdapter(Context ctx, List<Profile> profiles, int viewMode) {
            super(ctx, profiles, viewMode);
        }

        public CustomClickAdapter(ListViewManager.ListViewDelegateRegistry registry, FragmentActivity ctx, List<Profile> profiles) {
            super(registry, ctx, profiles);
        }

        @Override
        @Subscribe
        public void eventReceived(ListViewManager.ListViewEvent event) {
            if(SearchPeopleFragment.this.mode == SearchActivity.Mode.PEOPLE_ONLY_MESSAGES)
            {
                openMessages((Profile)event.getItem());
            }
            else {
                super.eventReceived(event);
            }
        }
    }

        /**
         * Once the message screen is launched, the hosting search activity is finished, so going
         * back from messaging does not return to the search.
         */
        private void openMessages(Profile profile) {
        SendMessageActivity.launch(getActivity(), profile, false, null);
        getActivity().finish();
    }

    @Override
    protected void reloadData() {
        com.ixdador.android.logging.Log.d("Searchd", "reloadData called");
        // Rebuilds the adapter on the results already loaded, keeping the current view mode.
        // Paging continues only while pageToLoadNext <= totalPages.
        adapter = new  CustomClickAdapter(getActivity(), adapterResults, incomingViewMode);

        searchResultsListView.setAdapter(adapter);
        searchResultsListView.setOnItemClickListener(adapter);
        searchResultsListView.setPaginatedListener(this);
        searchResultsListView.setHasMoreItems(pageToLoadNext <= totalPages);
    }

    @Override
    protected void cancelQuery() {

    }

    private void loadPage(int pageNumber) {
        com.ixdador.android.logging.Log.d("Searchd", "loadPage called");
        com.ixdador.android.logging.Log.d("Searchd", "page: " + pageNumber);

        Loader<Object> existingLoader = getLoaderManager().getLoader(pageNumber);
        // Because the page number is the loader id, destroying any existing loader with that id
        // makes initLoader fetch the page again.
        if (existingLoader != null) getLoaderManager().destroyLoader(pageNumber);
        getLoaderManager().initLoader(pageNumber, null, this);
    }

    @Override
    public void requestNextPage() {
        loadPage(pageToLoadNext);
    }

    // region Profile Loader

    @Override
    public Loader<ProfileList> onCreateLoader(int id, Bundle args) {
        ProfileListLoader loader;
        // The landing-feed loader takes only the page id and ignores both input fields. DEFAULT
        // and any other type search on the current keywords and location.
        switch (profileListType) {
            case PEOPLE_LANDING_FEED:
                loader = new ProfileListLoader(getActivity(), id);
                break;
            case DEFAULT:
            default:
                loader = new ProfileListLoader(getActivity(), /* query */ keywordsEditText.getText().toString(), locationEditText.getText().toString(), id);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<ProfileList> loader, ProfileList data) {
        com.ixdador.android.logging.Log.d("Searchd", "onLoadFinished");

        // Keeps only the page that is expected next. Deliveries for earlier pages or other ids are
        // ignored.
        if (data != null && pageToLoadNext == loader.getId()) {
            // The page count comes from the first accepted page and stays fixed until
            // startNewSearchQuery resets it to 0.
            if (totalPages == 0) totalPages = data.getMeta().getPages();

            showEmptyView(data.getPage() == 0 && data.getProfiles().isEmpty());

            pageToLoadNext += 1;

            List<Profile> pageProfiles = data.getProfiles();
            // Computed after the increment. For example, with totalPages 3, accepting page 3 gives
            // pageToLoadNext 4, so the list stops asking for pages.
            searchResultsListView.onFinishLoading(pageToLoadNext > totalPages ? false : true, pageProfiles);
        }
    }

    @Override
    public void onLoaderReset(Loader<ProfileList> loader) {
        com.ixdador.android.logging.Log.d("Searchd", "onLoaderReset");
    }

    // endregion


    public static class Headless extends SearchPeopleFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The feed type is set after the parent has read its arguments. onCreateLoader reads
            // it each time a loader is built.
            super.onCreate(savedInstanceState);
            profileListType = ProfileList.Type.PEOPLE_LANDING_FEED;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = super.onCreateView(inflater, container, savedInstanceState);

            // Hides the search inputs, since the landing-feed loader does not use them.
            v.findViewById(R.id.people_search_inputs).setVisibility(View.GONE);

            return v;
        }
    }
}
