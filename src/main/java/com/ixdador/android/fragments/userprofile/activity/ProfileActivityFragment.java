/*
 * Shows a profile's activity feed as a paged list, loading one page at a time through a
 * LoaderManager. loadNextPage starts a loader whose id is the hash of the next-page cursor.
 * onLoadFinished accepts the result only if that id still matches the current pagination, then
 * hands the items to the PaginatedListView. A null pagination means nothing has loaded yet, which
 * makes both methods clear the adapter. Author profiles for the rows load in batches only while
 * the list is idle: bus events and the scroll listener start loading, and loaded profiles redraw
 * the adapter.
 */
package com.ixdador.android.fragments.userprofile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.activities.ConversationActivity;
import com.ixdador.android.activities.ReviewDetailActivity;
import com.ixdador.android.adapters.ListViewManager;
import com.ixdador.android.adapters.PaginatedAdapter;
import com.ixdador.android.data.models.LinkedObjectsManager;
import com.ixdador.android.data.models.MetaForwardPagination;
import com.ixdador.android.data.models.ProfileLoaderManager;
import com.ixdador.android.data.models.collections.ActivityFeed;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.events.ConversationCellClickedEvent;
import com.ixdador.android.events.ReviewCellClickedEvent;
import com.ixdador.android.eventtracking.CustomEventTrackerCallback;
import com.ixdador.android.eventtracking.ProfileEvents;
import com.ixdador.android.fragments.RefreshLoadingCallback;
import com.ixdador.android.fragments.StickyTabListFragment;
import com.ixdador.android.fragments.userprofile.ProfileFragment;
import com.ixdador.android.loaders.ActivityFeedLoader;
import com.ixdador.android.utils.DroidUtils;
import com.ixdador.android.views.PaginatedListView;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.List;

public class ProfileActivityFragment extends StickyTabListFragment implements
        LoaderManager.LoaderCallbacks<ActivityFeed> {

    private static final int PAGE_SIZE = 20;
    /**
     * A one-item list holding the empty-row marker. It is shown when the first page fails.
     */
    private static final List<Object> EMPTY_LIST_VIEW_OBJECT = Arrays.asList(ListViewManager.EmptyListViewDelegate
            .getEmptyObject());

    /* package */ ListViewManager.AdapterBase<?> adapter;

    private PaginatedListView.Paginated paginationListener;
    private PaginatedListView pagedListView;
    private RefreshLoadingCallback callback;
    private View.OnClickListener clickTryAgainListener;
    private TextView emptyHeader;
    private TextView emptyAction;
    private MetaForwardPagination<String> pagination;
    private BusRegistrationManager applicationBusRegistrationManager;
    /**
     * Starts at idle, so profile requests made before any scrolling start loading at once.
     */
    private int listScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public static ProfileActivityFragment newInstance(ProfileFragment.Parameters params) {
        ProfileActivityFragment result = new ProfileActivityFragment();
        Bundle args = new Bundle();
        params.putInBundle(args);
        result.setArguments(args);
        return result;
    }

    /**
     * With no pagination the cursor is "", whose hashCode is 0, so the first page always uses
     * loader id 0.
     */
    private static int getPageId(MetaForwardPagination<?> pagination) {
        return getPageId(pagination != null ? pagination.nextPage() : "");
    }

    /**
     * A null cursor also maps to id 0. Distinct cursors with equal hash codes share an id.
     */
    private static int getPageId(Object pageCursor) {
        return pageCursor != null ? pageCursor.hashCode() : 0;
    }

    public ProfileActivityFragment() {
        applicationBusRegistrationManager = new BusRegistrationManager(getPlannedBus(), this);
    }

    @Override
    public void onAttach(Activity activity) {
        // Set only when the host activity implements RefreshLoadingCallback. Every use checks for
        // null.
        this.callback = (activity instanceof RefreshLoadingCallback) ? (RefreshLoadingCallback) activity : null;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        this.callback = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinkedObjectsManager.register(getActivity());
        analyticsScrollTag = "User Profile";

        // Members are created only when null, so an instance that keeps its fields reuses its
        // adapter and listeners.
        if (paginationListener == null) {
            paginationListener = new PaginatedListView.Paginated() {
                @Override
                public void requestNextPage() {
                    loadNextPage();
                }
            };
        }

        if (adapter == null) {
            adapter = new PaginatedAdapter<Object>(ProfileActivityListViewDelegateRegistry.create(getActivity()),
                    getActivity(), null);
            adapter.setMaxViewTypes(ActivityFeed.getSupportedActivityTypes());
        }

        if (clickTryAgainListener == null) {
            // The adapter is cleared on a first-page retry so the empty placeholder row is removed
            // before the reload.
            clickTryAgainListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pagedListView.setShowTryAgain(false, this);
                    if (pagination == null) {
                        adapter.clearData();
                    }
                    loadNextPage();
                }
            };
        }

        ProfileEvents.VIEW_ACTIVITY_SELF event = new ProfileEvents.VIEW_ACTIVITY_SELF(getClass().getSimpleName());
        // The event records the signed-in user's profile id, taken from Profile.myProfile.
        event.addEventValue(CustomEventTrackerCallback.key_profile_key, Profile.myProfile(getActivity()).getId());
        setFragmentLoadEventCallback(event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_view, container, false);
    }

    @Override
    protected int getHeaderSize() {
        return getResources().getDimensionPixelSize(R.dimen.profile_header_height);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pagedListView = (PaginatedListView) getListView();
        pagedListView.setPaginatedListener(paginationListener);
        // Re-applies any pagination already held, for a view that has been recreated.
        pagedListView.setPaginationInfo(pagination);
        pagedListView.setOnItemClickListener(adapter);
        this.auxListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                ProfileActivityFragment.this.listScrollState = scrollState;
                // Profile loading is held back during scrolls and resumed once the list settles.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    ProfileLoaderManager.get(ProfileActivityFragment.this.getActivity()).startLoading();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };

        setListAdapter(adapter);
        View emptyView = view.findViewById(android.R.id.empty);
        emptyHeader = (TextView) emptyView.findViewById(R.id.empty_header);
        emptyHeader.setText(R.string.no_activities_found_header);
        emptyAction = (TextView) emptyView.findViewById(R.id.empty_action);
        emptyAction.setText(R.string.no_activities_found_action);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads only when nothing has loaded yet, so an instance that already has pages does not
        // restart from the first one.
        if (pagination == null) {
            loadNextPage();
        }
    }

    @Override
    public Loader<ActivityFeed> onCreateLoader(int id, Bundle args) {
        String pageCursor = DroidUtils.getBundleValue(args, (String) null);
        return new ActivityFeedLoader(getActivity(), pageCursor, PAGE_SIZE);
    }

    @Override
    public void onLoadFinished(Loader<ActivityFeed> loader, ActivityFeed data) {
        ActivityFeedLoader afLoader = (ActivityFeedLoader) loader;
        // On error, the empty-view texts are hidden so that only the try-again footer shows.
        final boolean hasError = afLoader.getError() != null;
        emptyHeader.setVisibility(hasError ? View.GONE : View.VISIBLE);
        emptyAction.setVisibility(hasError ? View.GONE : View.VISIBLE);

        if (hasError) {
            showTryAgainFooter();
        } else if (data != null && getPageId(pagination) == loader.getId()) {

            if (pagination == null) {
                // Replaces whatever the adapter held before the first page.
                adapter.clearData();
            }

            pagination = data.getMetaTag();
            // Linked objects are parsed before the rows are handed to the list.
            afLoader.parseLinkedObjects(getActivity());

            pagedListView.onFinishLoading(data.getActivities());
            pagedListView.setPaginationInfo(pagination);
        }

        if (callback != null) {
            callback.setShowLoading(false);
        }
        // The loader is destroyed after each result. initLoader reuses an existing loader with the
        // same id and ignores new args, so this lets that id run a fresh load on retry.
        getLoaderManager().destroyLoader(loader.getId());
    }

    private void showTryAgainFooter() {
        pagedListView.setShowTryAgain(true, clickTryAgainListener);

        if (pagination == null) {
            // When nothing has loaded, the empty marker row is shown. Otherwise no items are added
            // and the current rows stay.
            pagedListView.onFinishLoading(EMPTY_LIST_VIEW_OBJECT);
        } else {
            pagedListView.onFinishLoading(null);
        }
    }

    @Override
    public void onLoaderReset(Loader<ActivityFeed> loader) {
    }

    private void loadNextPage() {
        if (pagination == null) {
            // Only the first load clears the adapter and shows the host's loading indicator.
            adapter.clearData();
            if (callback != null) {
                callback.setShowLoading(true);
            }
        }

        String pageCursor = pagination != null ? pagination.nextPage() : "";
        int id = getPageId(pagination);

        Bundle args = new Bundle();
        args.putString("page_cursor", pageCursor);
        // The cursor travels to onCreateLoader in the "page_cursor" bundle entry, and the id is
        // what onLoadFinished checks the result against.
        getLoaderManager().initLoader(id, args, this);
    }

    @Subscribe
    public void onProfilesRequestedEvent(ProfileLoaderManager.RequestedEvent event) {
        // While the list scrolls, requests wait until the scroll listener sees it go idle.
        if (listScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            ProfileLoaderManager.get(ProfileActivityFragment.this.getActivity()).startLoading();
    }

    @Subscribe
    public void onProfilesLoadedEvent(ProfileLoaderManager.LoadedEvent event) {
        // Redraws the rows so they pick up the newly loaded profiles.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return applicationBusRegistrationManager;
    }

    @Subscribe
    public void onConversationCellClickedEvent(ConversationCellClickedEvent event) {
        // Launching is delegated to the parent fragment.
        ConversationActivity.launch(getParentFragment(), event.getConversation());
    }

    @Subscribe
    public void onReviewCellClickedEvent(ReviewCellClickedEvent event) {
        ReviewDetailActivity.launchReviewDetail(getParentFragment(), event.getReview(), event.getLocationOrg());
    }

}
