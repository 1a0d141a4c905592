package com.ixdador.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.ixdador.android.ScrollListeners;
import com.ixdador.android.fragments.StickyTabListFragment;

/**
 * A ScrollView that reports its scroll position, can apply a scroll planned before its first
 * layout, takes a header as the first child of its content and tells when a scroll has settled.
 */
public class ObservableScrollView extends ScrollView {

    /**
     * A scroll is taken as settled when no position change came for this long.
     */
    private static final long SCROLL_SETTLE_MS = 100;

    private StickyTabListFragment.ScrollListener scrollListener;
    private ScrollListeners.OnScrollFinishedListener onScrollFinishedListener;
    private View header;
    private int plannedScrollX, plannedScrollY;

    private final Runnable scrollFinishedCheck = new Runnable() {
        @Override
        public void run() {
            // The listener is told once and then dropped.
            ScrollListeners.OnScrollFinishedListener listener = onScrollFinishedListener;
            onScrollFinishedListener = null;
            if (listener != null) {
                listener.onScrollFinished();
            }
        }
    };

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollListener(StickyTabListFragment.ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setOnScrollFinishedListener(ScrollListeners.OnScrollFinishedListener listener) {
        this.onScrollFinishedListener = listener;
    }

    /**
     * Scrolls by (x, y) at the next layout, once the content has its size.
     */
    public void planScrollBy(int x, int y) {
        plannedScrollX = x;
        plannedScrollY = y;
        requestLayout();
    }

    /**
     * Puts the view at the top of the content container (the only child of this ScrollView).
     */
    public void addHeaderView(View view) {
        header = view;
        ((ViewGroup) getChildAt(0)).addView(view, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (plannedScrollX != 0 || plannedScrollY != 0) {
            scrollBy(plannedScrollX, plannedScrollY);
            plannedScrollX = 0;
            plannedScrollY = 0;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Like the first visible index of a list: 0 while the header still shows, 1 after.
            scrollListener.onScroll(t, header != null && t >= header.getBottom() ? 1 : 0);
        }
        if (onScrollFinishedListener != null) {
            removeCallbacks(scrollFinishedCheck);
            postDelayed(scrollFinishedCheck, SCROLL_SETTLE_MS);
        }
    }
}
