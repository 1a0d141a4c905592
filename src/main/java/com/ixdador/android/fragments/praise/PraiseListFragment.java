/*
 * Shows a paginated list of praises for one profile, loaded page by page through PraisersLoader,
 * plus a rating panel filled from a separate profile request. The pagination field is the shared
 * state: null means no page has loaded, and loadNextPage, onLoadFinished, the try-again listener
 * and refresh all branch on it. Each page is loaded under a loader id equal to the next page
 * number. onLoadFinished accepts only results whose loader id still matches, then destroys that
 * loader. Bus events from ProfileLoaderManager start profile loading only while the list is idle.
 */
package com.ixdador.android.fragments.praise;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.adapters.ListViewManager;
import com.ixdador.android.adapters.PaginatedAdapter;
import com.ixdador.android.analytics.AnalyticsTimeTracker;
import com.ixdador.android.data.models.LinkedObjectsManager;
import com.ixdador.android.data.models.Meta;
import com.ixdador.android.data.models.MetaForwardPagination;
import com.ixdador.android.data.models.ProfileLoaderManager;
import com.ixdador.android.data.models.collections.ActivityFeed;
import com.ixdador.android.data.models.collections.PraiseList;
import com.ixdador.android.data.models.generated.Praise;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.fragments.BaseListFragment;
import com.ixdador.android.fragments.RefreshLoadingCallback;
import com.ixdador.android.fragments.userprofile.activity.ProfileActivityListViewDelegateRegistry;
import com.ixdador.android.loaders.PraisersLoader;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.utils.DroidUtils;
import com.ixdador.android.views.PaginatedListView;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PraiseListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<PraiseList.Praisers> {
    /** ARG_PROFILE_ID= the Profile ID for the page to load praisers for... */
    private static final String ARG_PROFILE_ID = "_arg_profile_id_";



    /**
     * Number of praises requested per page from PraisersLoader.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * One-element list holding the empty-list placeholder, shown when the first page fails to
     * load.
     */
    private static final List<Object> EMPTY_LIST_VIEW_OBJECT = Arrays.asList(ListViewManager.EmptyListViewDelegate.getEmptyObject());


    /**
     * Meta of the last page received; null until the first page arrives, and reset to null by
     * refresh.
     */
    private Meta pagination;
    private PaginatedAdapter<Praise> adapter;
    private PaginatedListView.Paginated paginationListener;
    private String profileId;
    private RefreshLoadingCallback callback;
    /**
     * Latest scroll state from the list; profile loading is started only while it is idle.
     */
    private int listScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private TextView emptyHeader;
    private TextView praiseCountText;

    private PaginatedListView pagedListView;
    private View.OnClickListener clickTryAgainListener;
    private BusRegistrationManager applicationBusRegistrationManager = new BusRegistrationManager(getPlannedBus(), this);


    /**
     * Create a new instance of this fragment for the given profile id.
     * @param profileId the profile id for the page containing praisers.
     * @return a new instance of {@link PraiseListFragment}.
     */
    public static PraiseListFragment newInstance(String profileId) {

        PraiseListFragment fragment = new PraiseListFragment();

        Bundle args = new Bundle();
        args.putString(ARG_PROFILE_ID, profileId);
        fragment.setArguments(args);

        return fragment;
    }



    /**
     * Maps pagination to a loader id: null gives 0, otherwise the next page number. For example,
     * the first load uses id 0 with cursor 1; if that page reports a next page of 2, the following
     * load uses id 2 and cursor 2.
     */
    private static int getPageId(MetaForwardPagination<?> pagination) {
        return getPageId(pagination == null ? 0 : pagination.nextPage());
    }

    /**
     * The cursor must be a Number; any other type throws ClassCastException.
     */
    private static int getPageId(Object pageCursor) {
        return ((Number) pageCursor).intValue();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The loading-indicator callback is optional and is kept only when the host activity
        // implements RefreshLoadingCallback.
        callback = (activity instanceof RefreshLoadingCallback ? (RefreshLoadingCallback)activity : null);

    }

    @Override
    public void onDetach() {
        // Cleared so the fragment keeps no reference to the activity after detaching.
        callback = null;

        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinkedObjectsManager.register(getActivity());

        profileId = getArguments().getString(ARG_PROFILE_ID);

        // A saved id wins over the argument, since refresh can change profileId after creation.
        if (savedInstanceState != null) {
            profileId = savedInstanceState.getString(ARG_PROFILE_ID, profileId);
        }

        // Each of these is created only when absent, so an instance that already has them keeps
        // the same listener, adapter and loaded rows.
        if (paginationListener == null) {
            paginationListener = new PaginatedListView.Paginated() {
                @Override
                public void requestNextPage() {
                    loadNextPage();
                }
            };
        }

        if (adapter == null) {
            // Rows are rendered by the profile activity delegates; items arrive later through
            // onFinishLoading.
            adapter = new PaginatedAdapter<>(ProfileActivityListViewDelegateRegistry.create(getActivity()), getActivity(), null /*data set here*/);
            adapter.setMaxViewTypes(ActivityFeed.getSupportedActivityTypes());
        }

        if (clickTryAgainListener == null) {
            clickTryAgainListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // hide try again, show load in its place.
                    pagedListView.setShowTryAgain(false, this);

                    // if nothing is loaded yet, then we need to remove any empty list objects, because all we would have
                    // are time-outs from loading in the page.
                    if (pagination == null) {
                        adapter.clearData();
                    }

                    loadNextPage();
                }
            };
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with stopTrackingScreen in onStop under the same label.
        AnalyticsTimeTracker.getInstance().startTrackingScreen("Praise List");
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTimeTracker.getInstance().stopTrackingScreen("Praise List");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_praise_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        praiseCountText = (TextView) view.findViewById(R.id.praise_list_num_praises);

        // adapter.getCount() supplies both the plural choice and the number shown.
        praiseCountText.setText(getResources().getQuantityString(R.plurals.praises_count, adapter.getCount(), adapter.getCount()));

        pagedListView = (PaginatedListView) getListView();
        pagedListView.setPaginatedListener(paginationListener);
        // Passes any pagination already held, so a recreated view resumes from the current page.
        pagedListView.setPaginationInfo(pagination);
        pagedListView.setOnItemClickListener(adapter);

        pagedListView.setDivider(null);
        pagedListView.setDividerHeight(0);
        pagedListView.setAnalyticsScrollLabel("Praise List");

        pagedListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listScrollState = scrollState;

                // Profile loading starts when scrolling stops; onProfilesRequestedEvent skips it
                // while the list moves.
                if (scrollState == SCROLL_STATE_IDLE) {
                    ProfileLoaderManager.get(getActivity()).startLoading();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // do nothing
            }
        });

        setListAdapter(adapter);

        final View emptyView = view
                .findViewById(android.R.id.empty);

        emptyHeader = (TextView) emptyView
                .findViewById(R.id.empty_header);

        emptyHeader.setText(R.string.no_praises_found_header);

        final LinearLayout uberPanel = (LinearLayout) view.findViewById(R.id.uber_rating_panel);
        final TextView uberRating = (TextView) view.findViewById(R.id.rating);
        final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);

        // Hidden until the profile response carries a non-empty rating.
        uberPanel.setVisibility(View.GONE);

        IxdadorServiceManager.getProfileById(profileId, new Callback<Profile>() {
            @Override
            public void preExecute() {

            }

            @Override
            public void success(final Profile incomingProfile, Response response) {
                // Posted to the main looper because the success handler updates views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have been left before the profile came back.
                        if (!isAdded()) return;

                        if (incomingProfile.getUber_rating() != null && !incomingProfile.getUber_rating().isEmpty()) {

                            Log.d("uber", incomingProfile.getUber_rating());

                            uberPanel.setVisibility(View.VISIBLE);
                            uberRating.setText( incomingProfile.getUber_rating() );
                            // The rating is parsed as a double and truncated to an int, so "4.7"
                            // fills four stars.
                            ratingBar.setRating( (int) Double.parseDouble( incomingProfile.getUber_rating() ) );
                            praiseCountText.setText(getResources().getQuantityString(R.plurals.praises_count, adapter.getCount(), adapter.getCount()));
                        }
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only the first page is requested here; a fragment that already holds pagination keeps
        // its rows.
        if (pagination == null) {
            // load the next page of praise items.
            loadNextPage();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current id, which may differ from the argument after refresh.
        outState.putString(ARG_PROFILE_ID, profileId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // do nothing
    }

    @Override
    public Loader<PraiseList.Praisers> onCreateLoader(int id, Bundle args) {
        // page cursor defaults to the first page.
        int pageCursor = DroidUtils.getBundleValue(args, 1);

        return new PraisersLoader(getActivity(), profileId, pageCursor, PAGE_SIZE);
    }

    @Override
    public void onLoadFinished(Loader<PraiseList.Praisers> loader, PraiseList.Praisers data) {
        PraisersLoader praisersLoader = (PraisersLoader)loader;
        final boolean hasError = praisersLoader.getError() != null;

        emptyHeader.setVisibility(hasError ? View.GONE : View.VISIBLE);

        // On error, pagination is left unchanged, so the retry asks for the same page again.
        if (hasError) {
            showTryAgainFooter();
        } else if (data != null && getPageId(pagination) == loader.getId()) {

            if (pagination == null) {
                // we're about to load our first page - clear old data.
                adapter.clearData();
            }

            // Reached only when the loader id equals getPageId(pagination), so a result for a page
            // the list has already moved past is ignored. Storing the new meta advances the id
            // that the next loadNextPage will use.
            pagination = data.getMetaTag();
            pagedListView.onFinishLoading(data.getPraises());
            pagedListView.setPaginationInfo(pagination);
        }

        if (callback != null) {
            // The loading indicator is cleared whether the load succeeded, failed or was ignored.
            callback.setShowLoading(false);
        }

        praiseCountText.setText(getResources().getQuantityString(R.plurals.praises_count, adapter.getCount(), adapter.getCount()));

        // initLoader reuses an existing loader with the same id and redelivers its old result.
        // Destroying it lets a later request for this id, such as id 0 after refresh, load fresh
        // data.
        getLoaderManager().destroyLoader(loader.getId());
    }

    private void showTryAgainFooter() {
        // The retry listener hides this footer again and calls loadNextPage.
        pagedListView.setShowTryAgain(true, clickTryAgainListener);

        // show the empty list item if nothing has been loaded yet.
        if (pagination == null) {
            // The placeholder is used only when no page has loaded yet; otherwise null is passed
            // instead.
            pagedListView.onFinishLoading(EMPTY_LIST_VIEW_OBJECT);
        } else {
            pagedListView.onFinishLoading(null);
        }
    }

    @Override
    public void onLoaderReset(Loader<PraiseList.Praisers> loader) {
        // nothing
    }

    /**
     * When pagination is null, the adapter is cleared and the loading indicator shown before the
     * first page is requested.
     */
    private void loadNextPage() {
        // when nothing is loaded yet, ensure all old details are gone.
        if (pagination == null) {
            adapter.clearData();

            if (callback != null) {
                callback.setShowLoading(true);
            }
        }

        // Page 1 with loader id 0 when nothing is loaded; otherwise both come from
        // pagination.nextPage().
        Integer pageToLoad = pagination == null ? 1 : pagination.nextPage();
        int pageId = getPageId(pagination);

        Bundle args = new Bundle();
        // onCreateLoader builds the PraisersLoader from these args, with 1 as its default cursor.
        args.putInt("page_cursor", pageToLoad);

        getLoaderManager().initLoader(pageId, args, this);
    }

    @Subscribe
    public void onProfilesRequestedEvent(final ProfileLoaderManager.RequestedEvent requestedEvent) {
        // While the list is scrolling the request stays pending; onScrollStateChanged starts
        // loading once the list settles.
        if (listScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            ProfileLoaderManager.get(getActivity()).startLoading();
        }
    }

    @Subscribe
    public void onProfilesLoadedEvent(final ProfileLoaderManager.LoadedEvent loadedEvent) {
        if (adapter != null) {
            // Rebinds the rows so newly loaded profile details appear.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return applicationBusRegistrationManager;
    }


    /**
     * Switches to another profile and reloads from page 1. Clearing pagination makes loadNextPage
     * clear the adapter, show loading and use loader id 0.
     */
    public void refresh(String profileId) {
        this.profileId = profileId;
        pagination = null;
        loadNextPage();
    }


}
