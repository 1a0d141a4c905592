/*
 * Base list fragment that puts a blank spacer header above its rows, so a parent's header and tabs
 * can overlay the top of the list. Its scroll listener reports the header's position to the parent
 * fragment, which must implement ScrollListener, and tracks whether the header has scrolled behind
 * the toolbar and tabs. snapToTop scrolls back to the first position and fires a one-shot listener
 * once scrolling goes idle. presetScroll stores a start position that onViewCreated applies,
 * because saved list state is turned off.
 */
package com.ixdador.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Space;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.ScrollListeners;
import com.ixdador.android.analytics.AnalyticsObserver;

public abstract class StickyTabListFragment extends BaseListFragment
        implements ScrollListeners.ScrollableFragment {

    public interface ScrollListener {
        void onScroll(float headerY, int index);
    }

    /**
     * Spacer view added as the list's first row; it is null until the first adapter is set.
     */
    protected View header;
    private int toolbarHeight;
    private int tabHeight;

    /**
     * scrolledPastHeader follows the current position, while canScrollPastHeader is only ever set
     * to true in this class, once the threshold is first crossed.
     */
    protected boolean scrolledPastHeader = false;
    protected boolean canScrollPastHeader = false;

    protected ScrollListener scrollListener;
    protected ScrollListeners.OnScrollFinishedListener scrollFinishedListener;
    protected String analyticsScrollTag;

    /**
     * Optional extra listener that receives every scroll and state callback after this class has
     * handled it.
     */
    protected AbsListView.OnScrollListener auxListener;

    protected int scrollTopIndex;
    protected int scrollTopY;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Saved list state is off, so the preset position decides where the list opens rather than
        // a restored one.
        getListView().setSaveEnabled(false);
        getListView().setSelectionFromTop(scrollTopIndex, scrollTopY);
    }

    @Override
    public void setListAdapter(ListAdapter adapter) {
        // The header is added only with the first adapter, so swapping adapters does not stack
        // spacers, and it is added before super.setListAdapter so it comes ahead of the adapter's
        // rows.
        if (getListAdapter() == null) {
            setUpBlankHeader();
        }

        super.setListAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The parent fragment must implement ScrollListener, or this cast throws
        // ClassCastException.
        scrollListener = (ScrollListener) getParentFragment();
        tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
        toolbarHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
    }

    protected void setUpBlankHeader() {
        header = new Space(getActivity());
        // The height covers the subclass header plus the tab strip; for example, a 300px header
        // and 48px tabs give a 348px spacer.
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                getHeaderSize() + tabHeight));
        header.setEnabled(false);
        getListView().addHeaderView(header);

        // This replaces any earlier scroll listener on the list; further listening goes through
        // auxListener.
        getListView().setOnScrollListener(new AnalyticsObserver.OnScrollListener(analyticsScrollTag) {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    ListView listView = getListView();
                    if (listView.getFirstVisiblePosition() == 0 && canScrollPastHeader) {
                        View fv = listView.getChildAt(0);
                        float dist = fv.getY();
                        if (Math.abs(dist) > fv.getHeight() / 2) {
                        }
                    }
                    // The listener stored by snapToTop fires once when scrolling stops, then it is
                    // cleared.
                    if (scrollFinishedListener != null) {
                        scrollFinishedListener.onScrollFinished();
                        scrollFinishedListener = null;
                    }
                }

                if (auxListener != null)
                    auxListener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void scroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Skipped until the header has been laid out with a height.
                if (header != null && header.getHeight() > 0) {
                    scrollListener.onScroll(header.getY(), firstVisibleItem);
                    if (firstVisibleItem == 0) {
                        // The header's Y goes negative as it scrolls up, and it counts as past
                        // once less than the tab plus toolbar height of it still shows. With a
                        // 348px header, 48px tabs and a 56px toolbar the threshold is 244, so Y =
                        // -250 counts as past.
                        if (Math.abs(header.getY()) > header.getHeight() - (tabHeight + toolbarHeight)) {
                            scrolledPastHeader = true;
                            canScrollPastHeader = true;
                        } else {
                            scrolledPastHeader = false;
                        }
                    } else {
                        // With the header off screen, the list is always past it.
                        canScrollPastHeader = true;
                        scrolledPastHeader = true;
                    }
                }

                if (auxListener != null)
                    auxListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

            }
        });
    }


    @Override
    public void snapToTop(ScrollListeners.OnScrollFinishedListener scrollFinishedListener) {
        this.scrollFinishedListener = scrollFinishedListener;
        if (!isInInitialState()) {

            // The scroll is posted so it starts after pending layout; the listener then fires from
            // the idle state change.
            getListView().post(new Runnable() {
                @Override
                public void run() {
                    getListView().smoothScrollToPosition(0);
                }
            });
        } else {

            // Already at the top, so the listener runs at once; here it must not be null.
            this.scrollFinishedListener.onScrollFinished();
            this.scrollFinishedListener = null;
        }
    }

    @Override
    public boolean isScrolledPastHeader() {
        return scrolledPastHeader;
    }

    @Override
    public boolean isInInitialState() {
        // Initial means the header row comes first and either no children exist yet or the first
        // child sits at Y 0.
        return getListView().getFirstVisiblePosition() == 0 &&
                (getListView().getChildCount() == 0 || getListView().getChildAt(0).getY() == 0);
    }

    @Override
    public boolean canScrollPastHeader() {
        return canScrollPastHeader;
    }

    @Override
    public void presetScroll(boolean initialState) {
        // When not initial, row 1 (the first item below the spacer) is placed tabHeight +
        // toolbarHeight from the top, for example 48 + 56 = 104px, just under the toolbar and
        // tabs; the heights are read in onAttach.
        scrollTopIndex = initialState ? 0 : 1;
        scrollTopY = initialState ? 0 : tabHeight + toolbarHeight;
    }

    /**
     * Spacer height before the tab strip is added.
     */
    protected abstract int getHeaderSize();
}
