package com.ixdador.android.analytics;

import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ixdador.android.fragments.StickyTabListFragment;
import com.ixdador.android.fragments.web.WebChromeIntent;
import com.ixdador.android.fragments.web.WebConfig;

/**
 * The observer wrapper class adds observers for monitoring user engagement on the screen. This is only
 * for UI engagement.
 */
public class AnalyticsObserver {

    /**
     * The scroll listener implements a boilerplate for receiving macro level events on each scrollable item.
     * Subclasses have only to implement the scroll method
     */
    public static abstract class ScrollListener implements StickyTabListFragment.ScrollListener {
        /**
         * Starting at 0 means the first scroll is always logged, since now - 0 is well over 1000.
         */
        private long lastLogged = 0;
        private String screenName;

        /**
         * Base constructor for the scroll listener used to detect scrolling events at periodic intervals
         *
         * @param screenName String for the screen name that we are monitoring
         */
        protected ScrollListener(String screenName) {
            this.screenName = screenName;
        }

        @Override
        public void onScroll(float scrollX, int scrollY) {

            // We will debounce the event. This will NOT be reported if the previous one was done
            // in the past second.
            long timeNow = System.currentTimeMillis();

            // At most one log per second, e.g. scrolls at 0.2 s and 0.9 s after a log are skipped
            // and one at 1.1 s is logged; a null or empty screen name never logs.
            if (timeNow - lastLogged > 1000 && !TextUtils.isEmpty(screenName)) {
                // Log a new scroll event.
                Analytics.getInstance().logScrollingForScreen(screenName);

                // Set the last timestamp
                lastLogged = timeNow;
            }
            // Runs on every scroll, whether or not it was logged.
            scroll(scrollX, scrollY);
        }

        public abstract void scroll(float scrollX, int scrollY);
    }

    /**
     * Logs scroll events only, with no other handling.
     */
    public static class DummyScrollListener extends ScrollListener {
        public DummyScrollListener(String screenName) {
            super(screenName);
        }

        @Override
        public void scroll(float scrollX, int scrollY) {
        }
    }

    /**
     * This listener is a boilerplate field that can be extended to handle two-stage event handler.
     * For List views only!!
     */
    public static abstract class OnScrollListener implements AbsListView.OnScrollListener {
        private long lastLogged = 0;
        private String screenName;

        /**
         * Base constructor for the scroll listener used to detect scrolling events at periodic intervals
         *
         * @param screenName String for the screen name that we are monitoring
         */
        protected OnScrollListener(String screenName) {
            this.screenName = screenName;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            long timeNow = System.currentTimeMillis();

            // Same one-second throttle as ScrollListener; a null or empty screen name never logs.
            if (timeNow - lastLogged > 1000 && !TextUtils.isEmpty(screenName)) {
                // Log a new scroll event.
                Analytics.getInstance().logScrollingForScreen(screenName);

                // Set the last timestamp
                lastLogged = timeNow;
            }
            scroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        /**
         * Set a new screen name
         *
         * @param screenName
         */
        public void setScreenName(String screenName) {
            // Changing the name does not reset the throttle, so a scroll within a second of the
            // last log stays unlogged.
            this.screenName = screenName;
        }

        public abstract void scroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /**
     * Logs list scrolls only and ignores scroll state changes.
     */
    public static class DummyListScrollListener extends OnScrollListener {
        public DummyListScrollListener(String screenName) {
            super(screenName);
        }

        @Override
        public void scroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }


    /**
     * This is just like the onClick Listener, but it has a smaller context
     * for sending events to the event handler. It will automatically send a "button_press" event.
     * All you need to do is pass in th label that appears on the screen.
     */
    public static abstract class ButtonClickListener extends OnClickListener {
        protected ButtonClickListener(String buttonName) {
            super("ui_action", "button_press", buttonName);
        }

        /**
         * Creates a listener that logs no analytics event.
         */
        protected ButtonClickListener() {
            // A null category makes onClick skip logging while still handling the click.
            super(null, null, null);
        }
    }

    /**
     * This is just like the onCLickListener, but it also reports the action and event information
     * to the analytics engine. If the pressed view is a text view with a selection and the Chrome
     * tag is enabled, the selected text is opened in a Chrome custom tab; otherwise onClicked is
     * called. The user will only have to customize the way the screen responds to a button click.
     */
    public static abstract class OnClickListener implements View.OnClickListener {
        private String category;
        private String action;
        private String label;

        /**
         * Default constructor for the custom listener. This is just a wrapper
         * around the class.
         */
        protected OnClickListener(String category, String action, String label) {
            this.category = category;
            this.action = action;
            this.label = label;
        }

        /**
         * This is the only method that will be called when the screen gets clicked. All of its internals
         * are kept intact so it will not have to be overridden or extended to retain compatibility
         * with analytics.
         *
         * @param view
         */
        @Override
        public void onClick(View view) {
            // A null or empty category skips logging; click handling still goes on.
            if (!TextUtils.isEmpty(category)) {
                Analytics.getInstance().logEvent(category, action, label);
            }
            // If it's a text view and the chrome tag is enabled, then we have to parse the text view to
            // find a url.
            if (view instanceof TextView && WebConfig.isChromeTagEnabled(view.getContext())) {
                TextView textView = (TextView) view;

                // Check if the selection is not correct. If not, just call the on clicked.
                if (textView.getSelectionStart() == textView.getSelectionEnd()) {
                    onClicked(view);
                } else {
                    // Get the selected URL and launch a Chrome window if it's possible.
                    int start = Math.min(textView.getSelectionStart(), textView.getSelectionEnd());
                    int end = Math.max(textView.getSelectionStart(), textView.getSelectionEnd());
                    // Takes the characters from start up to end, e.g. start 4 and end 10 take
                    // characters 4 to 9.
                    String url_potential = textView.getText().toString().substring(start, end);

                    CustomTabsIntent chromeIntent = WebChromeIntent.getChromeIntent(url_potential);
                    Uri url = Uri.parse(url_potential);
                    // onClicked is not called when the selection is opened.
                    chromeIntent.launchUrl(view.getContext(), url);
                }
            } else {
                onClicked(view);
            }
        }

        /**
         * Called after any logging, except when a text selection was opened as a URL.
         */
        public abstract void onClicked(View view);
    }
}
