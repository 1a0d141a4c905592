/*
 * Scroll-view counterpart of StickyTabListFragment: a spacer header inside an ObservableScrollView
 * leaves room for a parent's header, and each scroll offset is forwarded to the parent and
 * compared with scrollHeight to track whether the header has gone behind the toolbar. The heights
 * are fixed in onCreate, so presetScroll must come after it; the preset offset is applied in
 * onViewCreated. snapToTop smooth-scrolls to 0 and, once the view reports it has finished, runs
 * snapScroll and then the caller's one-shot listener.
 */
package com.ixdador.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.ScrollListeners;
import com.ixdador.android.analytics.AnalyticsObserver;
import com.ixdador.android.views.ObservableScrollView;

/**
 * Depends on a parent tabbed fragment that implements {@link StickyTabListFragment.ScrollListener}.
 */
public abstract class StickyTabsFragment extends BaseFragment
        implements ScrollListeners.ScrollableFragment, ScrollListeners.OnScrollFinishedListener {

    private ObservableScrollView scrollView;
    /**
     * headerHeight comes from getHeaderSize in onCreate; scrollHeight is the offset at which the
     * header counts as past, for example 300 - 56 = 244px with a 56px toolbar.
     */
    int headerHeight;
    int scrollHeight;
    protected boolean scrolledPastHeader = false;

    protected boolean canScrollPastHeader = false;
    /**
     * When true, the spacer leaves out the toolbar height; it must be set before onViewCreated to
     * take effect.
     */
    protected boolean blockSticky = false;
    protected StickyTabListFragment.ScrollListener scrollListener;
    private ScrollListeners.OnScrollFinishedListener scrollFinishedListener;
    protected int scrollTopY;

    int toolbarHeight;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This cast throws ClassCastException if the parent does not implement the listener.
        scrollListener = (StickyTabListFragment.ScrollListener) getParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbarHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        headerHeight = getHeaderSize();
        scrollHeight = headerHeight - toolbarHeight;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scrollView = (ObservableScrollView) view.findViewById(getScrollViewId());
        // Applies the preset offset; saved state is turned off below so it does not override it.
        scrollView.planScrollBy(0, scrollTopY);

        // The analytics tag is the same for every subclass.
        scrollView.setScrollListener(new AnalyticsObserver.ScrollListener("User Profile") {
            @Override
            public void scroll(float yy, int height) {
                fragmentScroll(yy, height);
            }
        });
        scrollView.setSaveEnabled(false);
        View h = inflateHeader();
        h.setEnabled(false);
        scrollView.addHeaderView(h);
    }

    public abstract int getScrollViewId();

    private View inflateHeader() {
        Space space = new Space(context);

        // For example, a 300px header with a 56px toolbar gives 356px, or 300px when blockSticky
        // is set.
        int height = headerHeight + (blockSticky ? 0 : toolbarHeight);

        space.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                height));
        return space;
    }

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return null;
    }

    @Override
    public void snapToTop(ScrollListeners.OnScrollFinishedListener scrollFinishedListener) {
        this.scrollFinishedListener = scrollFinishedListener;
        if (!isInInitialState()) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, 0);
                }
            });
            // The scroll view notifies this fragment, so snapScroll runs before the stored
            // listener is notified and cleared.
            scrollView.setOnScrollFinishedListener(this);

        } else {
            // Already at the top, so the listener runs at once and must not be null.
            this.scrollFinishedListener.onScrollFinished();
            this.scrollFinishedListener = null;
        }
    }

    @Override
    public void onScrollFinished() {
        // Hook for subclasses that runs before the caller's listener; it is empty here.
        snapScroll();
        if (scrollFinishedListener != null) {
            scrollFinishedListener.onScrollFinished();
            scrollFinishedListener = null;
        }
    }

    protected void snapScroll() {

    }

    @Override
    public boolean isScrolledPastHeader() {
        return scrolledPastHeader;
    }

    @Override
    public boolean isInInitialState() {
        return scrollView.getScrollY() == 0;
    }

    @Override
    public boolean canScrollPastHeader() {
        return canScrollPastHeader;
    }

    @Override
    public void presetScroll(boolean initialState) {
        // Also sets scrolledPastHeader right away, since no scroll callback has run yet;
        // scrollHeight only holds its value after onCreate.
        scrollTopY = initialState ? 0 : scrollHeight;
        scrolledPastHeader = !initialState;
    }

    public void fragmentScroll(float y, int height) {
        // Crossing scrollHeight sets canScrollPastHeader for good, while dropping back clears only
        // scrolledPastHeader.
        if (y >= scrollHeight) {
            canScrollPastHeader = true;
            scrolledPastHeader = true;
        } else {
            scrolledPastHeader = false;
        }

        if (scrollListener != null)
            scrollListener.onScroll(y, height);
    }

    protected abstract int getHeaderSize();
}
