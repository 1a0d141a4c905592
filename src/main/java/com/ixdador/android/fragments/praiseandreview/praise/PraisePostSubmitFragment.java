/*
 * Lets the user search profiles page by page and attach the inherited incomingPraise to a chosen
 * profile, or save it with no profile when nobody matches. Search results arrive through
 * LoaderManager, where each loader id is a page number, and pageToLoadNext and totalPages hold the
 * paging state that onLoadFinished, reloadData and requestNextPage share. Both save paths run the
 * same steps in order: write the praise to the local DB, request an expedited sync only if the
 * save returned a record, then swap in a GoBackFragment showing success or failure.
 */
package com.ixdador.android.fragments.praiseandreview.praise;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.activities.MainActivity;
import com.ixdador.android.activities.SearchActivity;
import com.ixdador.android.adapters.ListViewManager;
import com.ixdador.android.adapters.PaginatedAdapter;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.collections.ProfileList;
import com.ixdador.android.data.models.generated.PraiseV2;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.loaders.ProfileListLoader;
import com.ixdador.android.logging.Log;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.utils.FormattingUtils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class PraisePostSubmitFragment extends
        SearchProfileFragment<Profile, PaginatedAdapter<Profile>>
        implements LoaderManager.LoaderCallbacks<ProfileList> {
    /**
     * Page number of the next page to load, also used as its loader id; onLoadFinished accepts
     * only a result whose loader id equals this value, then increments it.
     */
    private int pageToLoadNext;
    /**
     * Zero means the page count is not yet known; it is filled from the first accepted page's
     * metadata.
     */
    private int totalPages;
    public static PraisePostSubmitFragment newInstance() {
        return newInstance(null, SearchActivity.Mode.PEOPLE_ONLY);
    }

    public static PraisePostSubmitFragment newInstance(SearchActivity.Mode mode) {
        return newInstance(null, mode);
    }

    /**
     * Parameters may be null, as the shorter overloads pass; mode must not be null because its
     * ordinal is stored under "MODE".
     */
    public static PraisePostSubmitFragment newInstance(SearchActivity.Parameters parameters,
                                                SearchActivity.Mode mode) {
        PraisePostSubmitFragment fragment = new PraisePostSubmitFragment();
        Bundle args = new Bundle();
        args.putParcelable("PARAMS", parameters);
        args.putInt("MODE", mode.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hands the superclass a fresh Profile instance.
     */
    public PraisePostSubmitFragment() {
        super(new Profile());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_praise_person_selection, null);
        this.setHasOptionsMenu(false);
        // Paging starts again at page 1 every time the view is created.
        pageToLoadNext = 1;
        FontChanger.changeTypeface(getContext(), content, "FontAwesome.ttf");

        Button cancel = (Button)content.findViewById(R.id.extraneous_cancle_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top back stack entry synchronously.
                getFragmentManager().popBackStackImmediate();
            }
        });

        Button noMatch = (Button)content.findViewById(R.id.dont_find_them_here);
        noMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save the praise into the DB without a profile, then show the result screen
                incomingPraise.setAffiliationTypeValue(incomingPraise.affiliationType.getStringValue());
                // A null return from updateDB is treated as a failed save.
                PraiseV2 confirmedSave = (PraiseV2) incomingPraise.updateDB(getContext(), false, true);
                if(confirmedSave != null){
                    Log.i("Praise saved in temp","you rock praise saved");
                    // The sync is requested only after a successful save, so it has a saved record
                    // to send.
                    requestPraiseV2Sync();

                    swapInSucessFragment(false,true, confirmedSave);
                }else{
                    // On failure the result screen receives success false and no praise.
                    swapInSucessFragment(false,false, null);
                }
            }
        });

        return  content;
    }


    /*
    * Functionality to search for profiles
    * */
    /*****************************************************************************************
     * Overrides
     *      onCreateLoader
     *      onLoadFinished
     *      onLoaderReset
     *      startNewSearchQuery
     *      cancelQuery
     *      reloadData
     *
     *****************************************************************************************/
    private class CustomClickAdapter extends PaginatedAdapter<Profile> {


        public CustomClickAdapter(Context context, List<Profile> objects) {
            super(context, objects);
        }

        public CustomClickAdapter(ListViewManager.ListViewDelegateRegistry delegate,
                                  FragmentActivity context, List<Profile> objects) {
            super(delegate, context, objects);
        }

        @Override
        @Subscribe
        public void eventReceived(ListViewManager.ListViewEvent event) {
            // Shows the clicked item's toString as a short toast.
            Toast.makeText(getContext(), event.getItem().toString(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView, so rows are never
            // recycled.
            final Profile affiliateProfile = (Profile)getItem(position);
            final View v = inflater.inflate(R.layout.list_item_user_profile_selectable, parent, false);
            TextView userTitle = (TextView)v.findViewById(R.id.user_profile_title);
            TextView userSubtitle = (TextView)v.findViewById(R.id.user_profile_subtitle);
            ImageView icon = (ImageView)v.findViewById(R.id.user_profile_image);
            Button selectButton = (Button)v.findViewById(R.id.select_button);
            selectButton.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.blue), PorterDuff.Mode.MULTIPLY);
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Save the praise for the selected profile into the DB, then show the result screen
                    incomingPraise.setProfileId(affiliateProfile.getId());
                    // The string form of affiliationType is copied into its stored value before
                    // the save, as in the no-match path.
                    incomingPraise.setAffiliationTypeValue(incomingPraise.affiliationType.getStringValue());
                    PraiseV2 confirmedSave = (PraiseV2) incomingPraise.updateDB(getContext(), false, true);
                    if(confirmedSave != null){
                        Log.i("Praise saved in temp","you rock praise saved");
                        requestPraiseV2Sync();

                        swapInSucessFragment(false,true, confirmedSave);
                    }else{
                        swapInSucessFragment(false,false, null);
                    }
                }
            });

            userTitle.setText(FormattingUtils.getSingleLineName(affiliateProfile));
            userSubtitle.setText(FormattingUtils.getProfileLocation(getContext(), affiliateProfile));

            // Picasso loads the avatar asynchronously and shows ic_no_photo until it arrives.
            Picasso.with(inflater.getContext())
                    .load(affiliateProfile.getAvatarUrl())
                    .placeholder(R.drawable.ic_no_photo)
                    .into(icon);
            return v;
        }

    }

    @Override
    public Loader<ProfileList> onCreateLoader(int id, Bundle args) {
        // The loader id doubles as the page number, and the keywords and location are read from
        // the inputs when the loader is created.
        return new ProfileListLoader(getActivity(), keywordsEditText.getText().toString(),
                locationEditText.getText().toString(), id);
    }

    @Override
    public void onLoadFinished(Loader<ProfileList> loader, ProfileList data) {
        Log.d("Searchd", "onLoadFinished");
        // Drops null results and stale pages whose id no longer matches the expected page, for
        // example a late page from a search that a new query has since reset.
        if (data != null && pageToLoadNext == loader.getId()) {
            // Set only from the first accepted page of a search; later pages never change it until
            // startNewSearchQuery resets it to 0.
            if (totalPages == 0) {
                totalPages = data.getMeta().getPages();
            }

            // The "no results" text appears only when page 0 comes back empty.
            showEmptyView(data.getPage() == 0 && data.getProfiles().isEmpty());

            pageToLoadNext++;
            List<Profile> pageProfiles = data.getProfiles();
            // With 3 total pages, loading page 1 makes pageToLoadNext 2, and 2 <= 3 reports more
            // items; after page 3 it is 4, and 4 <= 3 stops pagination.
            searchResultsListView.onFinishLoading(pageToLoadNext <= totalPages, pageProfiles);
            // The count is the adapter's total after this page is added, not just this page's
            // size.
            searchResultListViewCount.setText(String.format(IxdadorApplication.getAppContext().getString(R.string.post_praise_find_on_ixdador_result_count),""+searchResultsListView.getAdapter().getCount()));
            searchResultListViewCount.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<ProfileList> loader) {
    }

    @Override
    protected void startNewSearchQuery(Object sender) {
        // The list is created lazily and then cleared, so the new adapter starts with no results
        // from the old search.
        if (adapterResults == null) {
            adapterResults = new ArrayList<Profile>();
        }

        adapterResults.clear();
        // A new adapter is built on each search, backed by the same adapterResults list.
        adapter = new CustomClickAdapter(getActivity(), adapterResults);
        searchResultsListView.setAdapter(adapter);
        searchResultsListView.setOnItemClickListener(adapter);
        searchResultsListView.setPaginatedListener(this);
        searchResultListViewCount.setVisibility(View.GONE);
        // Resetting totalPages to 0 lets the first page of the new search set it again.
        pageToLoadNext = 1;
        totalPages = 0;
        loadPage(pageToLoadNext);
    }

    @Override
    protected void cancelQuery() {

    }

    @Override
    protected void reloadData() {
        Log.d("Searchd", "reloadData called");
        // Rebuilds the adapter over the results already loaded without querying again, and
        // restores the more-items flag by the same rule onLoadFinished uses.
        adapter = new CustomClickAdapter(getActivity(), adapterResults);
        searchResultsListView.setAdapter(adapter);
        searchResultsListView.setOnItemClickListener(adapter);
        searchResultsListView.setPaginatedListener(this);
        searchResultsListView.setHasMoreItems(pageToLoadNext <= totalPages);
    }

    /********************************************************************
     * Overrides
     *      initializeComponents
     *
     ********************************************************************/

    @Override
    protected void initializeComponents(View rootView) {

    }

    @Override
    public void requestNextPage() {
        loadPage(pageToLoadNext);
    }

    @Override
    protected void showEmptyView(boolean emptyViewShown) {
        // An empty string clears the message when results exist.
        noResultsView.setText(emptyViewShown ? getString(R.string.search_no_results) : "");
    }

    private void loadPage(int page) {
        Log.d("Search post praise", "loadPage called");
        Log.d("Search post praise", "page: "+page);
        // initLoader reuses an existing loader with the same id and redelivers its old data, so
        // that loader is destroyed first to force a fresh query for this page.
        if (getLoaderManager().getLoader(page) != null) {
            getLoaderManager().destroyLoader(page);
        }

        getLoaderManager().initLoader(page, null, PraisePostSubmitFragment.this);
    }

    public void requestPraiseV2Sync() {
        String authority = getString(R.string.content_authority);

        Bundle args = new Bundle();
        // The manual and expedited flags ask the sync framework to run now rather than wait for
        // its schedule.
        args.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        args.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        // An extra that the sync adapter can read from the sync bundle.
        args.putLong("_sync_target_", 65L);
        ContentResolver.requestSync(AccountUtils.getAccount(getActivity()), authority, args);
    }

    private void swapInSucessFragment(boolean isNonImplementedFeature, boolean success, PraiseV2 confirmedPraise){
        // The result screen replaces this fragment without a back stack entry; the cast requires
        // the host activity to be MainActivity.
        boolean addToBackStack = false;
        GoBackFragment fragment = GoBackFragment.newInstance(isNonImplementedFeature, success, confirmedPraise);
        ((MainActivity)getActivity()).swapFragment(fragment,addToBackStack);
    }
}
