/*
 * Lets the user attach a pending praise to a profile found by keyword and location search, loading
 * results one page at a time. Each page has its own loader whose id is the page number, and
 * onLoadFinished accepts only the page equal to pageToLoadNext. startNewSearchQuery resets the
 * counters and the shared result list. The paginated list then pulls further pages through
 * requestNextPage until pageToLoadNext passes totalPages. Picking a row, or the "not found"
 * button, saves the praise with updateDB, requests a sync when the save returns a praise, and
 * replaces the screen with a GoBackFragment.
 */
package com.ixdador.android.fragments.praise.revised;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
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
import com.ixdador.android.activities.SearchActivity;
import com.ixdador.android.adapters.ListViewManager;
import com.ixdador.android.adapters.PaginatedAdapter;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.collections.ProfileList;
import com.ixdador.android.data.models.generated.PraiseV2;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.fragments.praiseandreview.praise.GoBackFragment;
import com.ixdador.android.fragments.praiseandreview.praise.SearchProfileFragment;
import com.ixdador.android.loaders.ProfileListLoader;
import com.ixdador.android.logging.Log;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.utils.ApplicationUtils;
import com.ixdador.android.utils.FormattingUtils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick the Ixdador profile a praise is for, by searching profiles a page at a time.
 * Each page is loaded by its own loader, and the loader id is the page number.
 */
public class PraisePreSubmitFragment extends SearchProfileFragment<Profile, PaginatedAdapter<Profile>> implements LoaderManager.LoaderCallbacks<ProfileList> {
    /**
     * Page number (and loader id) the fragment expects next; starts at 1 and goes up by one for
     * each accepted page.
     */
    private int pageToLoadNext;
    /**
     * Page count reported by the first accepted page of a search; 0 means not yet known, so it is
     * reset to 0 for each new query.
     */
    private int totalPages;
    public PraisePreSubmitFragment() {
        super(new Profile());
    }

    public static PraisePreSubmitFragment newInstance() {
        return newInstance(null, SearchActivity.Mode.PEOPLE_ONLY);
    }

    public static PraisePreSubmitFragment newInstance(SearchActivity.Mode mode) {
        return newInstance(null, mode);
    }

    /**
     * Stores the parameters under "PARAMS" and the mode as its ordinal under "MODE", so the mode
     * is rebuilt from its enum position. The one-argument and no-argument overloads pass null
     * parameters, and the no-argument one also passes PEOPLE_ONLY.
     */
    public static PraisePreSubmitFragment newInstance(SearchActivity.Parameters parameters,
                                             SearchActivity.Mode mode) {
        PraisePreSubmitFragment fragment = new PraisePreSubmitFragment();

        Bundle args = new Bundle();
        args.putParcelable("PARAMS", parameters);
        args.putInt("MODE", mode.ordinal());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_praise_person_selection,null);
        setHasOptionsMenu(false);
        // Resets paging whenever the view is rebuilt, so the first search after this asks for page
        // 1 again.
        pageToLoadNext = 1;
        FontChanger.changeTypeface(getContext(), content, "FontAwesome.ttf");
        Button cancel = (Button)content.findViewById(R.id.extraneous_cancle_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the back stack at once, removing this screen without saving the praise.
                getFragmentManager().popBackStackImmediate();
            }
        });
        Button noMatch = (Button)content.findViewById(R.id.dont_find_them_here);
        noMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the praise without setting a profile id, since no profile was chosen;
                // updateDB returning null is treated as a failed save below.
                incomingPraise.setAffiliationTypeValue(incomingPraise.affiliationType.getStringValue());
                final PraiseV2 confirmedSave = (PraiseV2) incomingPraise.updateDB(getContext(), false, true);

                 inflater.inflate(R.layout.fragment_praise_person_notfound_notify, null);
                final Dialog dialog = new Dialog(getContext());
                dialog.setContentView(R.layout.fragment_praise_person_notfound_notify);
                dialog.setCanceledOnTouchOutside(false);
                Button sendEmail = (Button)dialog.findViewById(R.id.send_dont_know);
                Button noEmail = (Button)dialog.findViewById(R.id.no_email);
                sendEmail.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.pumpkin), PorterDuff.Mode.MULTIPLY);

                TextView title = (TextView)dialog.findViewById(R.id.praisee_not_found_email_title);
                TextView subtitle = (TextView)dialog.findViewById(R.id.praisee_not_found_email);

                // Falls back to an empty name when the save failed, so the dialog texts still
                // format.
                String fullName = confirmedSave != null ? confirmedSave.getFull_name() : "";
                title.setText(getString(R.string.praisee_not_found_title, fullName));
                subtitle.setText(getString(R.string.praisee_not_found_email, fullName));
                noEmail.setText(getString(R.string.praisee_not_found_email_later, fullName));
                // Both dialog buttons share this listener, so they act the same: close the dialog,
                // then sync and show success if the save worked, or show failure otherwise.
                View.OnClickListener fakeProcess = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        if(confirmedSave != null){
                            Log.i("Praise saved in temp", "you rock praise saved");
                            requestPraiseV2Sync();
                            swapInSucessFragment(false, true, confirmedSave);
                        }else {
                            swapInSucessFragment(false, false, null);
                        }
                    }
                };
                sendEmail.setOnClickListener(fakeProcess);
                noEmail.setOnClickListener(fakeProcess);
                dialog.show();
            }
        });
        return content;
    }

    @Override
    protected void initializeComponents(View view) {
    }

    /**
     * Called by initLoader for a page id with no live loader; reads the search fields at that
     * moment, so a page's query always uses the current keyword and location text.
     */
    @Override
    public Loader<ProfileList> onCreateLoader(int id, Bundle args) {
        return new ProfileListLoader(getActivity(),
                keywordsEditText.getText().toString(),
                locationEditText.getText().toString(), id);
    }

    @Override
    public void onLoadFinished(Loader<ProfileList> loader, ProfileList data) {
        Log.d("Searchd", "onLoadFinished");
        // Drops null results and any page other than the one expected, so late or repeated loader
        // callbacks cannot add rows twice or move the counter forward.
        if (data != null && pageToLoadNext == loader.getId()) {
            // Reads the page count only from the first accepted page of a search, so later pages
            // cannot change the limit.
            if (totalPages == 0) {
                totalPages = data.getMeta().getPages();
            }

            // The empty view is shown only when the returned page number is 0 and it holds no
            // profiles; otherwise it is hidden.
            showEmptyView(data.getPage() == 0 && data.getProfiles().isEmpty());

            pageToLoadNext += 1;
            List<Profile> pageProfiles = data.getProfiles();
            // The more-items flag is computed after the increment. Example: with totalPages 3,
            // after page 1 pageToLoadNext is 2 and 2 <= 3 keeps paging; after page 3 it is 4, so
            // paging stops.
            searchResultsListView.onFinishLoading(pageToLoadNext <= totalPages, pageProfiles);

            // The count is the adapter's total, so it sums rows from every page loaded so far, not
            // just this page.
            searchResultListViewCount.setText(
                    String.format(IxdadorApplication.getAppContext().getString(R.string.post_praise_find_on_ixdador_result_count),
                            ""+searchResultsListView.getAdapter().getCount())
            );
            searchResultListViewCount.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<ProfileList> loader) {
    }

    @Override
    protected void startNewSearchQuery(Object sender) {
        // The result list is created once and then reused; clearing it rather than replacing it
        // keeps the same list instance that reloadData wraps in a new adapter.
        if (adapterResults == null) {
            adapterResults = new ArrayList<>();
        }

        adapterResults.clear();

        // A fresh adapter is built for each query and is also the click listener; the list reports
        // its paging requests back to this fragment.
        adapter = new CustomClickAdapter(getActivity(), adapterResults);
        searchResultsListView.setAdapter(adapter);
        searchResultsListView.setOnItemClickListener(adapter);
        searchResultsListView.setPaginatedListener(this);

        searchResultListViewCount.setVisibility(View.GONE);

        // Both counters must be reset before loading, or onLoadFinished would reject page 1 or
        // keep the previous search's page limit.
        pageToLoadNext = 1;
        totalPages = 0;
        loadPage(pageToLoadNext);
    }

    @Override
    protected void cancelQuery() {

    }

    /**
     * Called by the paginated list when it wants more rows; asks for the page the last accepted
     * result left pending.
     */
    @Override
    public void requestNextPage() {
        loadPage(pageToLoadNext);
    }

    /**
     * Rebuilds the adapter around the rows already in adapterResults without loading anything, and
     * restores the more-items flag from the current counters.
     */
    @Override
    protected void reloadData() {
        Log.d("Searchd", "reloadData called");

        adapter = new CustomClickAdapter(getActivity(), adapterResults);
        searchResultsListView.setAdapter(adapter);
        searchResultsListView.setOnItemClickListener(adapter);
        searchResultsListView.setPaginatedListener(this);

        searchResultsListView.setHasMoreItems(pageToLoadNext <= totalPages);
    }

    @Override
    protected void showEmptyView(boolean show) {
        noResultsView.setText(getString(R.string.search_no_results));
        noResultsView.setVisibility(show?View.VISIBLE: View.GONE);
    }

    /**
     * initLoader alone would hand back an existing loader for this id with its old result.
     * Destroying it first makes onCreateLoader run again with the current search text.
     */
    private void loadPage(final int pageNumber){
        Log.d("Search post praise", "loadPage called");
        Log.d("Search post praise", "page: "+pageNumber);

        final Loader<ProfileList> loader = getLoaderManager().getLoader(pageNumber);

        if(loader!=null){
            getLoaderManager().destroyLoader(pageNumber)
            ;
        }
        getLoaderManager().initLoader(pageNumber, null, this);
    }

    /**
     * Asks for a manual, expedited sync for the app account under the authority from resources,
     * with the extra "_sync_target_" set to 65; called only after updateDB returned a saved
     * praise.
     */
    public void requestPraiseV2Sync(){

        String authority = getString(R.string.content_authority);
        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        settingsBundle.putLong("_sync_target_", 65L);
        ContentResolver.requestSync(AccountUtils.getAccount(getActivity()), authority ,settingsBundle);
    }
    /**
     * List adapter for search results. Each row has a select button that binds the praise to that
     * row's profile.
     */
    private class CustomClickAdapter extends PaginatedAdapter<Profile> {

        public CustomClickAdapter(Context ctx, List<Profile> items) {
            super(ctx, items);
        }

        public CustomClickAdapter(ListViewManager.ListViewDelegateRegistry delegates, FragmentActivity mainActivity, List<Profile> items) {
            super(delegates, mainActivity, items);
        }

        @Subscribe
        @Override
        public void eventReceived(ListViewManager.ListViewEvent evt){
            // Bus events from the list only show a short toast of the profile's toString;
            // selection itself goes through the row button.
            Toast.makeText(getContext(), ((Profile)evt.getItem()).toString(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public final View getView(int i, View view, ViewGroup viewGroup) {
            final Profile affiliateProfile = getItem(i);
            // Inflates a new row on each call and ignores the recycled view, so every row gets
            // fresh listeners bound to its own profile.
            View v = inflater.inflate(R.layout.list_item_user_profile_selectable, viewGroup, false);
            TextView userTitle = (TextView) v.findViewById(R.id.user_profile_title);
            TextView userSubtitle = (TextView) v.findViewById(R.id.user_profile_subtitle);
            ImageView icon = (ImageView) v.findViewById(R.id.user_profile_image);
            Button selectButton = (Button) v.findViewById(R.id.select_button);
            selectButton.setBackground(null);
            selectButton.setTextColor(ContextCompat.getColor(getContext(), R.color.faces_orange));
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The profile id must be set before updateDB so the saved praise carries the
                    // chosen person; a null result means the save failed and the failure screen is
                    // shown.
                    incomingPraise.setProfileId(affiliateProfile.getId());
                    incomingPraise.setAffiliationTypeValue(incomingPraise.affiliationType.getStringValue());
                    final PraiseV2 confirmedSave = (PraiseV2) incomingPraise.updateDB(getContext(), false, true);
                    if(confirmedSave != null){
                        Log.i("Praise saved in temp", "you rock praise saved");
                        requestPraiseV2Sync();
                        swapInSucessFragment(false, true, confirmedSave);
                    }else {
                        swapInSucessFragment(false, false, null);
                    }
                }
            });
            userTitle.setText(FormattingUtils.getSingleLineName(affiliateProfile));

            // When the profile has no location, the subtitle is made INVISIBLE rather than GONE,
            // so it still keeps its space in the row.
            if (FormattingUtils.isLocationEmpty(affiliateProfile)) {
                userSubtitle.setVisibility(View.INVISIBLE);
            } else {
                userSubtitle.setVisibility(View.VISIBLE);
                userSubtitle.setText(FormattingUtils.getProfileLocation(getContext(), affiliateProfile));
            }
            // Loads the avatar asynchronously, showing the no-photo drawable until the image
            // arrives.
            Picasso.with(inflater.getContext())
                    .load(affiliateProfile.getAvatarUrl())
                    .placeholder(R.drawable.ic_no_photo)
                    .into(icon);
            return v;
        }
    }

    /**
     * Replaces the content of container R.id.four with the result screen. commitAllowingStateLoss
     * lets this run even after the activity has saved its state, at the cost that the change may
     * not survive a restore.
     */
    private void swapInSucessFragment(boolean isNonImplementedFeature, boolean success, PraiseV2 confirmedPraise){
        GoBackFragment fragment = GoBackFragment.newInstance(isNonImplementedFeature, success, confirmedPraise);
        FragmentTransaction xaction = getFragmentManager().beginTransaction();
        ApplicationUtils.setFragmentTransition(xaction);
        xaction.replace(R.id.four, fragment);
        xaction.commitAllowingStateLoss();
    }

}
