package com.ixdador.android;

/**
 * Container for listeners used between a fragment and the fragment or activity containing it
 * to snap a scrolling region to the top and to report back when the scroll has finished.
 *
 * @see ScrollableFragment#snapToTop(OnScrollFinishedListener)
 */
public abstract class ScrollListeners {

    /**
     * OnScrollFinishedListener is meant to signal when the scrolling event has finished moving in onScrollFinished().
     *
     * @see ScrollableFragment
     */
    public interface OnScrollFinishedListener {
        /**
         * Called once the scroll started by snapToTop has stopped moving; the caller waits on this
         * rather than on snapToTop returning.
         */
        void onScrollFinished();
    }

    /**
     * A ScrollableFragment represents some containing scrolling view (e.g. RecyclerView, ScrollView etc.)
     * that has a header and can be snapped to top.
     *
     * @see OnScrollFinishedListener
     */
    public interface ScrollableFragment {

        /**
         * Scrolls back to the top.
         *
         * @param callback notified when the scroll has finished.
         */
        void snapToTop(OnScrollFinishedListener callback);

        /**
         * @return true if this fragment can scroll past its header, or false otherwise.
         */
        boolean canScrollPastHeader();

        /**
         * @return true if this fragment is in its initial state, or false if it has been modified such as to be scrolled.
         */
        boolean isInInitialState();

        /**
         * Set a preliminary view state to scroll past the header.
         *
         * @param animateToScrolledState whether the transition should be smoothly animated or made instantly and immediately.
         */
        void presetScroll(boolean animateToScrolledState);

        /**
         * Reports whether the view is currently past its header, as opposed to
         * canScrollPastHeader, which only says whether that is possible; presetScroll sets this
         * state.
         */
        boolean isScrolledPastHeader();
    }
}
