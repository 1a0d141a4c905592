/*
 * Extends ListView with endless paging. Scrolling to the end asks a Paginated listener for the
 * next page, and a footer shows a progress indicator or a retry button while more items exist. The
 * internal analytics scroll listener is always the one installed on the list; a listener set from
 * outside is only stored and called from it. The caller drives the cycle: setPaginationInfo or
 * setHasMoreItems enables paging, loadNextPage sets the loading flag, and onFinishLoading clears
 * it and appends the new items to the PaginatedAdapter found beneath any wrapping adapters.
 */
package com.ixdador.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.adapters.PaginatedAdapter;
import com.ixdador.android.analytics.AnalyticsObserver;
import com.ixdador.android.data.models.MetaForwardPagination;

import java.util.List;

public class PaginatedListView extends ListView {

    private AbsListView.OnScrollListener onScrollListener;
    private AnalyticsObserver.OnScrollListener internalListener;
    private View loaderFooterView;
    private View footerProgress, footerButton;
    private int loadingLayoutId = R.layout.paginated_listview_footer;
    private int loadingLayoutTheme = 0;
    /**
     * Together these decide whether the footer is attached, which of its two widgets shows, and
     * whether it is transparent. Change them through their setters so the footer is rebuilt.
     */
    private boolean hasMoreItems, showTryAgain, pageLoading;
    private Paginated paginatedListener;

    private String analyticsScrollLabel;

    public PaginatedListView(Context context) {
        super(context);
        initialize();
    }

    public PaginatedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    public PaginatedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PaginatedListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(attrs);
    }

    public interface Paginated
    {
        void requestNextPage();
    }

    // Helper to unwrap wrapping adapters such as HeaderViewListAdapter
    private static ListAdapter getBaseAdapter(ListAdapter adapter)
    {
        // ListView may wrap the given adapter, for example in a HeaderViewListAdapter once a
        // footer is added, so this unwraps until it reaches an adapter that is not a wrapper.
        while(adapter instanceof WrapperListAdapter)
            adapter = ((WrapperListAdapter)adapter).getWrappedAdapter();
        return adapter;
    }

    private void initialize(AttributeSet attrs) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.PaginatedListView, 0, 0);
        try {
            analyticsScrollLabel = a.getString(0);
        } finally {
            //release the TypedArray so that it can be reused
            a.recycle();
        }
        // This runs after the label is read because the internal listener is built with
        // analyticsScrollLabel as its screen name.
        initialize();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Before API 19, footer views must be added before the adapter is set
        if (Build.VERSION.SDK_INT < 19) {
            // The guard makes repeated setAdapter calls add the footer only once.
            if (getFooterViewsCount() == 0) {
                addFooterView(getFooterView(), null, false);
            }
        }

        super.setAdapter(adapter);
    }

    private void initialize() {
        pageLoading = false;

        internalListener = new AnalyticsObserver.OnScrollListener(analyticsScrollLabel) {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(onScrollListener != null)
                {
                    onScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void scroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Call the wrapped user's scrolling listener.
                if(onScrollListener != null)
                {
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }

                // Example: firstVisibleItem 18 and visibleItemCount 2 give 20, so with
                // totalItemCount 20 a page is requested. A total of 0 or 1 never triggers a
                // request.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if (lastInScreen >= totalItemCount && hasMoreItems && totalItemCount > 1) {
                    loadNextPage();
                }

            }
        };

        super.setOnScrollListener(internalListener);
    }

    public void loadNextPage() {
        // The loading flag stops the repeated scroll callbacks at the end of the list from
        // requesting the same page again. It stays set until onFinishLoading or
        // setPageLoading(false) clears it.
        if (!pageLoading && paginatedListener != null) {
            setPageLoading(true);
            paginatedListener.requestNextPage();
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener onScrollListener)
    {
        // Does not call super, so the internal listener stays installed and paging keeps working.
        this.onScrollListener = onScrollListener;
    }

    public void setPaginationInfo(MetaForwardPagination<?> pagination)
    {
        // A null pagination counts as no more pages.
        setHasMoreItems(pagination != null && !pagination.isLastPage());
    }

    public <T> void onFinishLoading(List<T> newItems)
    {
        // The flag is cleared before the null and empty check, so loading stops even when nothing
        // is added.
        setPageLoading(false);

        if (newItems != null && newItems.size() > 0) {
            // assumes current adapter is decorated by paginated adapter
            Adapter currentAdapter = getBaseAdapter(getAdapter());
            // New items are appended only when the unwrapped adapter is a PaginatedAdapter.
            if (currentAdapter instanceof PaginatedAdapter) {
                ((PaginatedAdapter)currentAdapter).addData(newItems);
            }
        }
    }

    public <T> void onFinishLoading(boolean hasMoreItems, List<T> newItems) {
        // hasMoreItems is set first, so the footer reflects the final state when loading is
        // cleared.
        setHasMoreItems(hasMoreItems);
        onFinishLoading(newItems);
    }

    /**
     * This only affects a footer not yet inflated, since getFooterView keeps the first one it
     * builds. A layout id of 0 means no footer at all.
     */
    public void setLoadingLayoutId(@LayoutRes int layoutResId, @StyleRes int themeResId) {
        loadingLayoutId = layoutResId;
        loadingLayoutTheme = themeResId;
    }

    public boolean isPageLoading() {
        return pageLoading;
    }

    public void setPageLoading(boolean pageLoading) {
        if (this.pageLoading != pageLoading) {
            this.pageLoading = pageLoading;
            reconfigureFooter();
        }
    }

    public boolean hasMoreItems() {
        return hasMoreItems;
    }

    // Set to true to display the loading progress widget in the last cell in the list view
    public void setHasMoreItems(boolean hasMoreItems) {
        if (this.hasMoreItems != hasMoreItems) {
            this.hasMoreItems = hasMoreItems;
            reconfigureFooter();
        }
    }

    public void setShowTryAgain(boolean showTryAgain, OnClickListener clickTryAgainListener) {
        // The listener is swapped only when the flag changes; calling again with the same flag
        // keeps the old listener.
        if (this.showTryAgain != showTryAgain) {
            this.showTryAgain = showTryAgain;
            reconfigureFooter();

            if (footerButton != null) {
                footerButton.setOnClickListener(showTryAgain ? clickTryAgainListener : null);
            }
        }
    }

    protected void reconfigureFooter() {
        View footerView = getFooterView();
        if (footerView != null) {
            // The footer stays attached while more pages exist or a retry is offered. The button
            // and progress use INVISIBLE rather than GONE, so swapping them keeps the footer's
            // height.
            if (hasMoreItems || showTryAgain) {
                if (getFooterViewsCount() == 0) {
                    addFooterView(footerView, null, false);
                    setFooterDividersEnabled(true);
                }
                if (footerButton != null) {
                    footerButton.setVisibility(showTryAgain ? View.VISIBLE : View.INVISIBLE);
                }
                if (footerProgress != null) {
                    footerProgress.setVisibility(showTryAgain ? View.INVISIBLE : View.VISIBLE);
                }
            } else if (getFooterViewsCount() > 0) {
                // The footer is detached once there is nothing left to load and no retry to show.
                removeFooterView(footerView);
            }

            // Only show the footer while a page is loading or the retry button is shown
            if (pageLoading || showTryAgain) {
                footerView.setAlpha(1.0f);
            } else {
                footerView.setAlpha(0.0f);
            }
        }
    }

    public void setPaginatedListener(Paginated paginatedListener)
    {
        this.paginatedListener = paginatedListener;
    }

    private View getFooterView()
    {
        // The footer is inflated once and cached; the theme wrapper, if set, styles the footer's
        // views.
        if (loaderFooterView == null && loadingLayoutId != 0) {
            Context layoutCtx;
            if (loadingLayoutTheme != 0) {
                layoutCtx = new ContextThemeWrapper(getContext(), loadingLayoutTheme);
            } else {
                layoutCtx = getContext();
            }

            // It is inflated against this list without attaching, so it gets list layout params.
            // It starts transparent until reconfigureFooter shows it.
            loaderFooterView = LayoutInflater.from(layoutCtx).inflate(loadingLayoutId, this, false);
            loaderFooterView.setAlpha(0.0f);

            // Both lookups return null if the layout lacks these ids, and every use null-checks
            // them.
            footerProgress = loaderFooterView.findViewById(android.R.id.progress);
            footerButton = loaderFooterView.findViewById(android.R.id.button1);
        }

        return loaderFooterView;
    }

    public void setAnalyticsScrollLabel(String analyticsScrollLabel) {
        this.analyticsScrollLabel = analyticsScrollLabel;
        // The live listener is updated too, since it took the label when it was created.
        if (internalListener != null) {
            internalListener.setScreenName(analyticsScrollLabel);
        }
    }
}
