package com.ixdador.android.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.bus.AsyncBus;
import com.ixdador.android.bus.EventBus;
import com.ixdador.android.bus.SafeBus;
import com.ixdador.android.utils.Preferences;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A simple wrapper class around the Google Analytics SDK. This is used as a central access point
 * to Analytics so that all calls redirect through here. If we ever want to replicate this SDK to
 * other google analytics nodes, we just have to make changes in one place.
 * <p/>
 */
public final class Analytics {

    // Base class for events posted on the analytics event bus
    abstract static class AnalyticsEvent {

        /**
         * Posts to the shared analytics bus, where the Analytics instance handles it once
         * getInstance() has registered it.
         */
        public final void post() {
            Analytics.ANALYTICS_EVENT_BUS.post(this);
        }
    }


    private static final EventBus ANALYTICS_EVENT_BUS;
    /**
     * An AtomicReference lets test threads set the spy while hits are sent from other threads.
     */
    private static AtomicReference<AnalyticsLogEventListener> SPY;

    static {
        ANALYTICS_EVENT_BUS = SafeBus.wrap(new AsyncBus("AnalyticsBus"));
        SPY = new AtomicReference<>(null);
    }

    /**
     * This is an interface used for testing. We use the spy to monitor analytics events. This helps
     * us in multiple-threaded unit-tests where we want be able to receive analytics from
     * asynchronous threads. This isn't needed in production.
     */
    public interface AnalyticsLogEventListener {
        void sendingAnalyticsEvent(Map<String, String> event);
    }

    /**
     * This sets a listener that can spy on the analytics event bus. It's used in testing to ensure
     * that asynchronous threads can hold a handle to the analytics information. It should not be
     * used in production, however, there is no harm.
     *
     * @param spy - The new spy
     */
    public static void setSpyingListener(AnalyticsLogEventListener spy) {
        // With lazySet the new spy may reach other threads only after a delay, so hits sent
        // meanwhile can miss it.
        SPY.lazySet(spy);
    }

    /**
     * Application contex. This is the app context for the instance of the app.
     */
    private static Context getContext() {
        return IxdadorApplication.getAppContext();
    }

    /**
     * Preference change listener registered to the shared Preferences.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;

    private BusRegistrationManager busRegistrationManager;

    /*
     * Google Analytics Objects
     */

    /**
     * The google analytics SDK instance.
     */
    private GoogleAnalytics gai;

    /**
     * Google analytics tracker used for the entire application.
     */
    private Tracker gaiTracker;

    /**
     * Since there is only one instance of Analytics at any given time, it is static. It is instantiated
     * only when the first getInstance() method is called.
     */
    private static Analytics INSTANCE;

    private String userId;

    /**
     * Instantiates a new analytics.
     */
    private Analytics() {
        // Google Analytics is set up before bus registration, because bus events are handled with
        // gaiTracker.
        initializeGoogleAnalytics();
        registerForNotifications();
    }

    /**
     * Gets a static singleton instance of the Analytics logger engine object.
     */
    public static synchronized Analytics getInstance() {
        // Synchronized so concurrent first calls build just one instance, which registers with the
        // bus and preferences once.
        if (INSTANCE == null) {
            INSTANCE = new Analytics();
        }
        return INSTANCE;
    }

    /**
     * This connects the analytics engine to the event bus for the notifications that it will want to
     * handle.
     */
    private void registerForNotifications() {
        // Without this registration, posted AnalyticsTextEvent objects reach no handler.
        busRegistrationManager = new BusRegistrationManager(ANALYTICS_EVENT_BUS, this);
        busRegistrationManager.registerForEventBus();
    }

    /**
     * Initialize Google Analytics. This generates an instance of the google analytics SDK.
     */
    private void initializeGoogleAnalytics() {

        // Get the GoogleAnalytics instance. Use the context of the current application so that the
        // tracker instance is retained throughout the lifetime of the app
        gai = GoogleAnalytics.getInstance(getContext());

        // Set dry run to false to start collecting analytics
        gai.setDryRun(false);

        // Determine whether tracking should be disabled based on the user's preferences.
        refreshAnalyticsTrackingOptOut();

        // Google analytics customized options
        gai.setLocalDispatchPeriod(20);
        gai.getLogger().setLogLevel(Constants.GoogleAnalytics.LOG_LEVEL);

        // Use the same tracker for the entire application
        gaiTracker = gai.newTracker("UA-XXXXXXXX-X");

        // Uncaught exceptions are also reported through this tracker.
        gaiTracker.enableExceptionReporting(true);

        // Add this as a preference change listener so that any changes become immediately apparent
        // in the settings
        preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Called for every preference key; onOptInSettingChanged filters for the opt-in
                // key.
                onOptInSettingChanged(key);
            }
        };

        // The listener is kept in a field because shared preferences hold listeners only weakly;
        // an unreferenced listener could be collected and stop firing.
        Preferences.getShared().registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    @Subscribe
    public void onTextEvent(AnalyticsTextEvent event) {
        // Text events become "ui_action" events whose action comes from the field kind and verb,
        // with the event's label.
        logEvent("ui_action", rationalizeEvent(event), event.getLabel());
    }

    public void refreshAnalyticsTrackingOptOut() {
        // Defaults to false, so users stay opted out until they opt in.
        gai.setAppOptOut(!Preferences.getPreference(R.string.settings_analytics_opt_in_key, false));
    }

    /**
     * When the user changes his/her preferences to opt in and out of analytics, this method will turn on or off the Google Analytics feature.
     *
     * @param key - The key that changed
     */
    private void onOptInSettingChanged(String key) {
        String optInKey = IxdadorApplication.getAppContext().getString(R.string.settings_analytics_opt_in_key);

        // If this is the tracking key that changed, refresh the settings
        if (key.equals(optInKey)) {
            // Re-applies the stored user id, so it reaches the tracker when the user has just
            // opted in.
            refreshAnalyticsTrackingOptOut();

            // Changing this preference should reset the user's ID. In the case that the user has enabled
            // opting in, we just reset it again.
            setUserURN(userId);
        }
    }

    /**
     * Sets the user's URN. When the user has opted in and logs in, the app can call this to set the
     * user's context for analytics details.
     *
     * @param userURN - The user's URN.
     * @return True if and only if the user was opted in and the URN was passed correctly to the analytics
     * engine.
     */
    public boolean setUserURN(String userURN) {
        // Stored even when not applied, so a later opt-in can apply it.
        userId = userURN;

        boolean success = false;
        // A null or empty URN, or an opted-out user, returns false and leaves the tracker's uid
        // unchanged.
        if (!TextUtils.isEmpty(userURN)) {

            // Having a user URN is not enough. The URN will only be valid when the user opts in to Analytics.
            if (!gai.getAppOptOut()) {
                gaiTracker.set("&uid", userURN);

                success = true;
            }
        }
        return success;
    }

    public String getUserURN() {
        return null;
    }


    /**
     * Logs an event
     *
     * @param category
     * @param action
     * @param label
     */
    public void logEvent(String category, String action, String label) {
        logEvent(category, action, label, null);
    }

    /**
     * Logs an event
     *
     * @param category
     * @param action
     * @param label
     * @param value
     */
    public void logEvent(String category, String action, String label, Long value) {
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder().setCategory(category)
                .setAction(action).setLabel(label);

        if (value != null) {
            // A null value leaves the value field off the hit.
            eventBuilder.setValue(value);
        }
        Map<String, String> event = eventBuilder.build();
        // The spy gets a copy of the map before the hit is sent.
        safeListenerForward(event);
        gaiTracker.send(event);
    }

    /**
     * When the test spy is active, this will build the event map and fire it off to the spy listener.
     *
     * @param event - The event data to send.
     */
    private void safeListenerForward(Map<String, String> event) {
        AnalyticsLogEventListener listener = SPY.get();
        if (listener != null) {

            // Capacity covers the event plus the two test headers; working on a copy keeps the
            // headers out of the map sent to the tracker.
            Map<String, String> eventPayload = new HashMap<>(event.size() + 2);
            eventPayload.putAll(event);

            // Include the test headers to identify when and how items get to be registered.
            eventPayload.put("x-ixdador-type", "GoogleAnalytics");
            eventPayload.put("x-ixdador-time", Long.toString(System.currentTimeMillis()));

            // Forward the event to the observer.
            listener.sendingAnalyticsEvent(eventPayload);
        }
    }


    /**
     * Sets the screen name.
     *
     * @param screenName Name of the screen.
     */
    public void setScreen(String screenName) {
        // Set screen name.
        gaiTracker.setScreenName(screenName);

        // Send a screen view event.
        gaiTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Tracks how long a single section of the data took place.
     *
     * @param category  - the string type for the section.
     * @param label     - the unique label for this specific instance (or null if it's a general timing.
     * @param duration- time in milliseconds from the run.
     */
    public void logTiming(String category, String label, long duration) {
        // Build and send timing.
        HitBuilders.TimingBuilder builder = new HitBuilders.TimingBuilder()
                .setCategory(category)
                .setValue(duration)
                .setVariable("visible_time")
                .setLabel(label);

        // Timing hits always use the variable "visible_time".
        gaiTracker.send(builder.build());
    }

    /**
     * Log the scrolling event for the passed screen name.
     *
     * @param screenName String
     */
    public void logScrollingForScreen(String screenName) {
        // Get the GA actions and set the event
        String category = "ui_action";
        String action = "scroll";
        logEvent(category, action, screenName);
    }

    /**
     * Helper method for logging button presses that is a shortcut
     * to the button press.
     *
     * @param buttonName String
     */
    public void logButtonPress(String buttonName) {
        // Get the GA actions and set the event
        String category = "ui_action";
        String action = "button_press";
        logEvent(category, action, buttonName);
    }

    /**
     * Helper method for logging switch selections that is a shortcut
     * to the button press.
     * @param buttonName - the label for the switch
     * @param state - the state to record for the switch.
     */
    public void logSwitchPress(String buttonName, Long state) {
        // Get the GA actions and set the event
        String category = "ui_action";
        String action = "switch_press";
        logEvent(category, action, buttonName, state);
    }


    /**
     * Helper method for logging swipes.
     *
     * @param swipeTarget String
     */
    public void logSwipe(String swipeTarget) {
        // Get the GA actions and set the event
        String category = "ui_action";
        String action = "swipe";
        logEvent(category, action, swipeTarget);
    }

    private void logServiceEventAction(Uri uri, String actionTag) {
        String category = "service_action";
        String action = actionTag;
        // Only the path is used as label, e.g. "/api/jobs?id=1" is logged as "/api/jobs".
        String label = uri.getPath();

        logEvent(category, action, label);
    }

    /**
     * Method to log service requests.
     */
    public void logAPIRequest(Uri uri, String requestType) {
        // The request method is lowercased into the action, e.g. "POST" becomes "post".
        logServiceEventAction(uri, rationalizeServiceMethodToAction(requestType));
    }

    /**
     * Method to log service responses.
     */
    public void logAPIResponseSuccess(Uri uri) {
        logServiceEventAction(uri, "success");
    }

    /**
     *  Method to log server errors
     */
    public void logAPIResponseFailure(Uri uri) {
        logServiceEventAction(uri, "failure");
    }

    private void logWebEventAction(Uri uri, String actionTag) {
        String category = "web_action";
        String action = actionTag;
        String label = uri.getPath();

        logEvent(category, action, label);
    }

    /**
     * Method to log web requests.
     */
    public void logWebRequest(Uri uri) {
        logWebEventAction(uri, "get");
    }

    /**
     * Method to log successful web requests.
     */
    public void logWebRequestSuccess(Uri uri) {
        logWebEventAction(uri, "success");
    }

    /**
     *  Method to log failed web requests.
     */
    public void logWebRequestFailure(Uri uri) {
        logWebEventAction(uri, "failure");
    }

    /**
     * Log a share success.
     */
    public void logShareSuccess(String activityType) {
        logEvent("ui_action", "share_success", activityType);
    }

    /**
     * Log a share failure.
     */
    public void logShareFailure(String activityType) {
        logEvent("ui_action", "shared_failed", activityType);
    }

    /**
     * Log a share cancellation from the user.
     */
    public void logShareCancellation(String activityType) {
        logEvent("ui_action", "shared_canceled", activityType);
    }

    /**
     * Store a push notification receipt.
     */
    public void logPushNotificationReceived(String notificationId) {
        logEvent("push_notification", "received", notificationId);
    }

    /**
     * Store a push notification click.
     */
    public void logPushNotificationActivated(String notificationId) {
        logEvent("push_notification", "activated", notificationId);
    }


    /**
     * Converts a text event to the appropriate action string.
     * @param event - the text event to translate
     * @return The corresponding string value.
     */
    private String rationalizeEvent(AnalyticsTextEvent event) {
        // Returned when the kind or verb matches no case below.
        String returnValue = "unknown";
        switch (event.getKind()) {
            case SINGLE_LINE:
                switch (event.getVerb()) {
                    case BEGAN:
                        returnValue = "text_field_enter";
                        break;
                    case CHANGED:
                        returnValue = "text_field_change";
                        break;
                    case ENDING:
                        returnValue = "text_field_exit";
                        break;

                }
                break;
            case MULTI_LINE:
                switch (event.getVerb()) {
                    case BEGAN:
                        returnValue = "text_view_enter";
                        break;
                    case CHANGED:
                        returnValue = "text_view_change";
                        break;
                    case ENDING:
                        returnValue = "text_view_exit";
                        break;

                }
                break;
        }
        return returnValue;
    }

    private String rationalizeServiceMethodToAction(String requestMethod) {
        return requestMethod.toLowerCase();
    }
}
