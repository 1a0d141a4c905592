/*
 * Lists the reviews for one location page by page and appends each page to a PaginatedListView.
 * requestNextPage takes the next page number from the current pagination meta, or page 1 when
 * there is none, and starts a loader whose id is that next page, or 0 for the first request.
 * onLoadFinished accepts a result only if its loader id still matches the expected one. It builds
 * the adapter with a summary header on the first page, attaches cover photos and destroys the
 * loader. resetList starts over, either on a fresh view or when a review upload for this location
 * is announced. Scroll state and profile events decide when ProfileLoaderManager resumes loading.
 */
package com.ixdador.android.fragments.review;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.adapters.ListViewManager;
import com.ixdador.android.adapters.SummarizedReviewListAdapter;
import com.ixdador.android.data.models.Meta;
import com.ixdador.android.data.models.MetaForwardPagination;
import com.ixdador.android.data.models.ProfileLoaderManager;
import com.ixdador.android.data.models.collections.ReviewList;
import com.ixdador.android.data.models.generated.LocationOrganization;
import com.ixdador.android.data.models.generated.LocationPhoto;
import com.ixdador.android.data.models.review.ReviewAdapter;
import com.ixdador.android.data.utils.ListUtils;
import com.ixdador.android.fragments.StickyTabListFragment;
import com.ixdador.android.fragments.companies.LocationProfileFragment;
import com.ixdador.android.loaders.ReviewsLoader;
import com.ixdador.android.net.dataservice.gson.POJOUtils;
import com.ixdador.android.sync.ReviewUploadService;
import com.ixdador.android.utils.DroidUtils;
import com.ixdador.android.views.PaginatedListView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ProfileReviewListingFragment extends StickyTabListFragment implements PaginatedListView.Paginated,
        LoaderManager.LoaderCallbacks<ReviewList> {

    //----------------------------------------------------------------
    // Constants
    //----------------------------------------------------------------

    private static String LOCATION_ORG_KEY = "location_organization";

    /**
     * A single placeholder item is handed to the list when the very first page fails, so the
     * empty-list delegate draws in place of nothing.
     */
    private static final List<Object> EMPTY_LIST_VIEW_OBJECT = Arrays.asList(ListViewManager.EmptyListViewDelegate.getEmptyObject());

    public enum Mode {LOCATION, RANDOM_ITEMS}

    /**
     * Null until the first page arrives, and cleared and nulled whenever pagination is null so a
     * restart begins from an empty list.
     */
    private SummarizedReviewListAdapter adapter;

    //----------------------------------------------------------------
    // Member variables
    //----------------------------------------------------------------

    private LocationProfileFragment.FragmentCallback callback;

    private LocationOrganization locationOrg;

    /**
     * Meta of the last accepted page, with null meaning nothing is loaded yet. Its nextPage drives
     * both the page requested and the loader id that onLoadFinished expects.
     */
    private Meta pagination;

    private View.OnClickListener clickTryAgainListener;

    /**
     * Updated by the scroll listener so that profile loading starts only while the list is idle.
     */
    private int listScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * A value of 0 means the first page has not arrived yet. The first page sets it from the meta,
     * for example 5 pages gives 5, and a reported 0 becomes -1 so later pages are not mistaken for
     * the first.
     */
    private int totalPages;

    //----------------------------------------------------------------
    // Factory Methods
    //----------------------------------------------------------------

    public static Bundle newArgumentBundle(LocationOrganization locationOrganization) {
        Bundle args = new Bundle();

        args.putSerializable(LOCATION_ORG_KEY, POJOUtils.toSerializable(locationOrganization));
        return args;
    }

    public static ProfileReviewListingFragment newInstance(LocationOrganization locationOrganization) {
        ProfileReviewListingFragment fragment = new ProfileReviewListingFragment();

        Bundle args = newArgumentBundle(locationOrganization);
        fragment.setArguments(args);
        return fragment;
    }

    //----------------------------------------------------------------
    // Lifecycle
    //----------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(LOCATION_ORG_KEY)) {
                String serializedLocationOrg = args.getString(LOCATION_ORG_KEY);
                locationOrg = POJOUtils.fromSerializable(serializedLocationOrg, LocationOrganization.class);
            }

            if (args.containsKey("SCROLL_KEY")) {
                analyticsScrollTag = args.getString("SCROLL_KEY");
            }
        }

        // Created only once, so the same listener instance is reused for every try-again footer.
        if (clickTryAgainListener == null) {
            clickTryAgainListener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ((PaginatedListView) getListView()).setShowTryAgain(false, this);
                    // When the retry is for the first page, the stale adapter is dropped before
                    // the request goes out.
                    if (pagination == null && adapter != null) {
                        adapter.clearData();
                        adapter = null;
                    }
                    requestNextPage();
                }
            };
        }
    }

    /**
     * A field initializer runs during construction, so getPlannedBus is called before onCreate.
     */
    private BusRegistrationManager busRegistrationManager = new BusRegistrationManager(getPlannedBus(), this);

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return busRegistrationManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_location_profile_reviews, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Whenever scrolling comes to rest, profile loading is resumed.
        auxListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
                listScrollState = scrollState;
                if (scrollState == SCROLL_STATE_IDLE) {
                    ProfileLoaderManager.get(getActivity()).startLoading();
                }
            }

            @Override
            public void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

            }
        };

        // A view with nothing loaded requests the first page and hides the empty view until a
        // successful result shows it again.
        if (pagination == null) {
            resetList();
            getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
        }
        PaginatedListView pagedListView = (PaginatedListView) getListView();

        // When the view is recreated while an adapter already exists, that adapter is reattached
        // instead of being reloaded.
        if (adapter != null) {
            initializeAdapter();
        }

        pagedListView.setPaginatedListener(this);
        ((PaginatedListView) getListView()).setPaginationInfo(pagination);
    }

    @Override
    protected int getHeaderSize() {
        return getResources().getDimensionPixelSize(R.dimen.company_prof_header_height);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // FragmentCallback. onCreateLoader and initializeList rely on this reference.
        this.callback = (LocationProfileFragment.FragmentCallback) activity;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.callback = null;
    }

    //----------------------------------------------------------------
    // LoaderManager.LoaderCallbacks Implementations
    //----------------------------------------------------------------

    @Override
    public Loader<ReviewList> onCreateLoader(int id, Bundle args) {
        // Reads the page number that requestNextPage put into the bundle, passing 1 to
        // getBundleValue as the fallback.
        int pageCursor = DroidUtils.getBundleValue(args, 1).intValue();
        return new ReviewsLoader(getActivity(), callback.getLocationId(), pageCursor);
    }

    @Override
    public void onLoadFinished(Loader<ReviewList> loader, ReviewList data) {
        final ReviewsLoader rLoader = (ReviewsLoader) loader;

        boolean hasError = rLoader.getError() != null;

        // The empty view is shown only after a successful load and hidden while the error footer
        // is up.
        getView().findViewById(android.R.id.empty).setVisibility(hasError ? View.GONE : View.VISIBLE);

        if (hasError) {
            showTryAgainFooter();
        } else if (data != null && getPageId(pagination) == loader.getId()) {
            if (pagination == null && adapter != null) {
                adapter.clearData();
                adapter = null;
            }
            pagination = data.getMetaTag();
            // The first-page test relies on totalPages, not on pagination, because pagination was
            // just replaced by the new meta.
            boolean isFirstPage = totalPages == 0;
            if (isFirstPage) {
                totalPages = data.getMetaTag().getPages();

                // default back to -1 if our provider doesn't supply us with a total page count
                if (totalPages == 0) {
                    totalPages = -1;
                }

                initializeList(data);
            } else {
                updateList(data);
            }

            // Cover photos are keyed by review id, and reviews without an entry keep whatever
            // cover they already had.
            final Map<String, LocationPhoto> coverPhotos = rLoader.getCoverPhotos();
            final ArrayList<ReviewAdapter> reviewAdapters = data.getReviewAdapters();

            for (ReviewAdapter reviewAdapter : reviewAdapters) {
                String reviewId = reviewAdapter.getReview().getId();
                LocationPhoto coverPhoto = coverPhotos.get(reviewId);
                if (coverPhoto != null) {
                    reviewAdapter.setCoverPhoto(coverPhoto);
                }
            }

            ((PaginatedListView) getListView()).onFinishLoading(reviewAdapters);
            ((PaginatedListView) getListView()).setPaginationInfo(pagination);
        }
        // The loader is destroyed after every result, whether accepted or not. Otherwise
        // initLoader with the same id would re-deliver the cached result instead of loading again,
        // for example on a retry of the same page.
        getLoaderManager().destroyLoader(loader.getId());
    }

    @Subscribe
    public void onReviewUploadedEvent(ReviewUploadService.ReviewPostedEvent event) {
        // Only an upload for the location shown here restarts the list.
        if (locationOrg != null && locationOrg.getId().equals(event.getLocationId())) {
            resetList();
        }
    }

    public void resetList() {
        // Nulling pagination and zeroing totalPages makes the next accepted result count as the
        // first page. requestNextPage then clears the adapter and asks for page 1 under loader id
        // 0.
        pagination = null;
        totalPages = 0;
        requestNextPage();
    }

    @Override
    public void onLoaderReset(Loader<ReviewList> loader) {

    }

    private void showTryAgainFooter() {
        ((PaginatedListView) getListView()).setShowTryAgain(true, clickTryAgainListener);
        // A failure on the very first page shows the placeholder item, while a later failure keeps
        // the rows already shown.
        if (pagination == null) {
            ((PaginatedListView) getListView()).onFinishLoading(EMPTY_LIST_VIEW_OBJECT);
        } else {
            ((PaginatedListView) getListView()).onFinishLoading(null);
        }
    }

    @Override
    public void requestNextPage() {
        if (pagination == null && adapter != null) {
            adapter.clearData();
            adapter = null;
        }

        // Example: if the meta's nextPage is 3, page 3 is requested under loader id 3. Without
        // meta, page 1 is requested under id 0.
        Integer pageToLoad = pagination != null ? pagination.nextPage().intValue() : 1;
        int id = getPageId(pagination);
        Bundle args = new Bundle();

        args.putInt("page_cursor", pageToLoad);
        getLoaderManager().initLoader(id, args, ProfileReviewListingFragment.this);
    }

    protected void initializeList(ReviewList reviewList) {
        // Returns early if the view is gone, because the code below touches views.
        if (getView() == null || reviewList == null) {
            return;
        }

        // The organization is re-read from the callback's JSON on each first page, replacing any
        // value taken from the arguments.
        String locationOrgJson = callback.getLocationOrgJson();
        locationOrg = POJOUtils.fromSerializable(locationOrgJson, LocationOrganization.class);
        reviewList.setLocationOrg(locationOrg);
        reviewList.refreshAdapters();

        // When reviews exist, only a summary header item is placed in the adapter. The review rows
        // themselves arrive later through onFinishLoading.
        if (reviewList.getReviewAdapters().size() > 0) {
            final List listWithHeader = ListUtils.concatList(
                    new SummarizedReviewListAdapter.SummaryItemReview(reviewList),
                    new ArrayList());

            adapter = new SummarizedReviewListAdapter(getActivity(), listWithHeader);
        } else {
            adapter = new SummarizedReviewListAdapter(getActivity(), new ArrayList());
            getView().findViewById(R.id.review_list_empty_text1).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.review_list_empty_text2).setVisibility(View.VISIBLE);
        }
        adapter.setMaxViewTypes(4);
        initializeAdapter();
    }

    private void initializeAdapter() {
        setListAdapter(adapter);
        getListView().setOnItemClickListener(adapter);
    }

    protected void updateList(ReviewList reviewList) {
        if (getView() != null && reviewList != null) {
            // Later pages reuse the organization loaded with the first page.
            reviewList.setLocationOrg(locationOrg);
            reviewList.refreshAdapters();
        }
    }

    @Subscribe
    public void onProfilesRequestedEvent(ProfileLoaderManager.RequestedEvent event) {
        // Profile requests raised during a scroll wait until the scroll listener sees the list at
        // rest.
        if (listScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            ProfileLoaderManager.get(getActivity()).startLoading();
        }
    }

    @Subscribe
    public void onProfilesLoadedEvent(ProfileLoaderManager.LoadedEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    //----------------------------------------------------------------
    // Private Methods
    //----------------------------------------------------------------

    private static int getPageId(final Object pageCursor) {
        // Throws ClassCastException if the value is not a Number, and NullPointerException if it
        // is null.
        return ((Number) pageCursor).intValue();
    }

    private static int getPageId(final MetaForwardPagination<?> pagination) {
        // With no pagination the id is 0, which matches the loader started for the first page.
        return getPageId((pagination != null) ? pagination.nextPage() : Integer.valueOf(0));
    }


}
