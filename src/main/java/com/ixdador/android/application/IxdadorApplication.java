/*
 * Boots the app's process-wide services and holds the static state other code reaches without a
 * Context: the event bus, menu manager, device identifier, actionable URI and location manager.
 * onCreate runs the startup in a fixed order: logging, then preferences and crash reporting, then
 * bus registration and the device id, then list-view delegates, menus and Urban Airship push, then
 * networking and user registration. The instance then subscribes to bus events for toasts, install
 * referrers, deep links and review launches, turning them into Urban Airship tags or activity
 * launches. It also reacts to memory trims and foreground/background switches by shrinking the
 * image cache and pausing location updates.
 */
package com.ixdador.android.application;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.Executable;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.activities.MainActivity;
import com.ixdador.android.activities.ReviewCompanyActivity;
import com.ixdador.android.activities.SearchActivity;
import com.ixdador.android.adapters.BlockedUserListViewDelegate;
import com.ixdador.android.adapters.BrowseJobsListAdapter;
import com.ixdador.android.adapters.BrowseLocationsListAdapter;
import com.ixdador.android.adapters.CommentListViewDelegate;
import com.ixdador.android.adapters.ConversationListAdapter;
import com.ixdador.android.adapters.ListViewManager;
import com.ixdador.android.adapters.MessageListViewDelegate;
import com.ixdador.android.adapters.ReviewListViewDelegateCluster;
import com.ixdador.android.adapters.SearchLocationsListViewDelegate;
import com.ixdador.android.adapters.SummarizedReviewListAdapter;
import com.ixdador.android.adapters.ThreadListViewDelegate;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.bus.CrashlyticsExceptionHandler;
import com.ixdador.android.bus.EventBus;
import com.ixdador.android.bus.NoThrowBus;
import com.ixdador.android.bus.SafeBus;
import com.ixdador.android.data.models.ProfileLoaderManager;
import com.ixdador.android.data.models.generated.LocationOrganization;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.data.utils.uri.IxdadorUri;
import com.ixdador.android.data.utils.uri.Urn;
import com.ixdador.android.events.ReferrerReceivedEvent;
import com.ixdador.android.events.ReviewCreateClickedEvent;
import com.ixdador.android.events.deeplink.DeepLinkLaunchEvent;
import com.ixdador.android.events.deeplink.ReviewLinkEvent;
import com.ixdador.android.events.deeplink.SearchLinkEvent;
import com.ixdador.android.eventtracking.ApplicationEvents;
import com.ixdador.android.eventtracking.CustomEventTrackerCallback;
import com.ixdador.android.eventtracking.UrbanAirshipConfigUpdateEvent;
import com.ixdador.android.fragments.praise.PraiseListViewDelegate;
import com.ixdador.android.fragments.userprofile.ProfileListViewDelegate;
import com.ixdador.android.fragments.userprofile.activity.UpvoteListViewDelegate;
import com.ixdador.android.fragments.web.WebChromeIntent;
import com.ixdador.android.location.IxdadorLocationManager;
import com.ixdador.android.logging.CrashlyticsHandlers;
import com.ixdador.android.logging.Log;
import com.ixdador.android.logging.LoggerUtils;
import com.ixdador.android.logging.MemoryLog;
import com.ixdador.android.net.dataservice.APIInfo;
import com.ixdador.android.net.dataservice.IxdadorGsonFactory;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.dataservice.gson.POJOUtils;
import com.ixdador.android.net.oauth.OAuth2Handler;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.net.utils.StringUtils;
import com.ixdador.android.net.utils.TypedRequestDataUtils;
import com.ixdador.android.notification.CustomNotificationFactory;
import com.ixdador.android.ui.MenuManager;
import com.ixdador.android.ui.ProgressDialogManager;
import com.ixdador.android.utils.ApplicationUtils;
import com.ixdador.android.utils.ArrayUtils;
import com.ixdador.android.utils.DateUtils;
import com.ixdador.android.utils.DeviceUtil;
import com.ixdador.android.utils.DroidUtils;
import com.ixdador.android.utils.FormattingUtils;
import com.ixdador.android.utils.LRUCache;
import com.ixdador.android.utils.Preferences;
import com.ixdador.android.utils.SharedPrefUtils;
import com.leocardz.link.preview.library.SourceContent;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;
import com.squareup.picasso.PicassoManagement;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.Logger;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.notifications.DefaultNotificationFactory;

import io.fabric.sdk.android.DefaultLogger;
import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.SilentLogger;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Also listens for app-wide foreground/background switches through onBackgroundTransition, after
 * onCreate registers it with DroidUtils.ApplicationActivityLifecycleRegistry.
 */
public class IxdadorApplication extends MultiDexApplication implements DroidUtils.ApplicationActivityLifecycleRegistry.Listener {

    /**
     * Set in the constructor and again in onCreate, so the static getters work as soon as the
     * framework builds the application object.
     */
    private static IxdadorApplication instance;

    /**
     * Shared static map from URL strings to link-preview content, backed by an LRUCache
     * constructed with 50.
     */
    public static final Map<String, SourceContent> conversationUrlPreviews = new LRUCache<String, SourceContent>(50);

    /**
     * App-wide bus, main-thread enforced, wrapped by SafeBus with whatever exceptionHandler()
     * returns; subscribers registered with getBus() receive everything posted here.
     */
    private static EventBus bus = SafeBus.wrap(new NoThrowBus(ThreadEnforcer.MAIN, IxdadorServiceManager.class.getCanonicalName() + "EventBus") {

        // Made with the no-argument constructor, so it is bound to the Looper of the thread that
        // initializes this class, and every deferred post runs there.
        final Handler handler = new Handler();

        // Queues the event instead of dispatching it at once, so post returns before any
        // subscriber runs. An event posted during onCreate reaches subscribers only after onCreate
        // has returned.
        @Override
        public void post(final Object event) {

            // Defer the post to the handler's queue
            handler.post(new Runnable() {

                @Override
                public void run() {
                    doPost(event);
                }

            });
        }

        // Lets the Runnable reach the superclass post, which an anonymous inner Runnable cannot
        // call directly.
        private void doPost(Object event) {
            super.post(event);
        }

    }, exceptionHandler());
    private static MenuManager menuManager;
    private static String deviceIdentifier;
    private static IxdadorUri actionableUri;
    private static IxdadorLocationManager locationManager;

    /**
     * Stores the instance as early as possible; getAppContext() and getLocationManager() rely on
     * it being non-null.
     */
    public IxdadorApplication() {
        instance = this;
    }

    /**
     * Always replaces the stored URI, but posts an ActionableUriChangedEvent only when newUri is
     * non-null, differs by equals from the old value, and is not yet consumed. Setting the same
     * URI twice posts once; setting null clears the field silently. The event carries both the old
     * and new URI and is delivered later through the deferred bus.
     */
    public static void setActionableUri(IxdadorUri newUri, ActionableUriChangedEvent.Source source) {
        boolean shouldPostUpdate = newUri != null && !newUri.equals(actionableUri);
        IxdadorUri olderUri = actionableUri;
        actionableUri = newUri;

        if (shouldPostUpdate && !newUri.hasBeenConsumed()) {
            ActionableUriChangedEvent event = new ActionableUriChangedEvent(olderUri, newUri, source);
            bus.post(event);
        }
    }

    public static synchronized IxdadorUri getActionableUri() {
        return actionableUri;
    }

    /**
     * Shorthand that uses the default Source.
     */
    public static synchronized void setActionableUri(IxdadorUri newUri) {
        setActionableUri(newUri, ActionableUriChangedEvent.Source.getDefault());
    }

    /**
     * Pushes one identity to Crashlytics, Urban Airship and Analytics. The alias is the device URN
     * string, and the Crashlytics user name is the account URN, set only when an alias exists.
     * With no device URN, null is passed to every service. It needs UAirship to have taken off,
     * since it calls UAirship.shared().
     */
    public static void updateUserRegistrationWithServices() {
        Executable<String> setForAllServices = new Executable<String>() {

            @Override
            public void execute(String pairId) {

                String userName = null;
                String userPairAlias = null;
                // An empty pairId is handled like null, so no account URN is looked up when there
                // is no alias.
                if (pairId != null && !StringUtils.isEmpty(pairId)) {
                    userPairAlias = pairId;
                    userName = AccountUtils.getAccountUrn(instance).toString(Urn.Format.URN);
                }

                Crashlytics.setUserIdentifier(userPairAlias);
                Crashlytics.setUserName(userName);


                PushManager mgr = UAirship.shared().getPushManager();
                mgr.setAlias(userPairAlias);
                mgr.updateRegistration();

                // Set userUrn for user's google analytics tracking
                Analytics.getInstance().setUserURN(userPairAlias);
            }
        };

        // The Executable is called right away, once, with either the URN text or null.
        Urn urn = AccountUtils.getAccountDeviceUrn(instance);
        if (urn != null) {
            setForAllServices.execute(urn.toString(Urn.Format.URN));
        } else {
            setForAllServices.execute(null);
        }
    }

    /**
     * Filled only by setupDeviceIdentifier during onCreate; any earlier call throws instead of
     * returning null.
     */
    public static String getDeviceIdentifier() {
        if (deviceIdentifier == null) {
            throw new IllegalStateException("You cannot call this method before Preferences are initialized and a value has been stored.");
        }

        return deviceIdentifier;
    }

    public static EventBus getBus() {
        return bus;
    }

    public static MenuManager getMenuManager() {
        return menuManager;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static IxdadorApplication getInstance() {
        return instance;
    }

    /**
     * Created lazily on first use and not synchronized, with the application and the shared bus.
     * onCreate starts it, and onBackgroundTransition only pauses or resumes it after that start.
     */
    public static IxdadorLocationManager getLocationManager() {
        if (locationManager == null) {
            locationManager = new IxdadorLocationManager(instance, bus);
        }

        return locationManager;
    }

    /**
     * Null or empty messages are dropped; anything else is shown as a short toast on the
     * application context.
     */
    public static void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(getAppContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks a full cache clear or a partial one depending on the trim level. The partial call
     * passes 1024 * 1024 * 16 = 16,777,216 bytes.
     */
    @Override
    public void onTrimMemory(int level) {
        Log.d(getClass().getSimpleName(), "onTrimMemory(...) Called => " + level);
        super.onTrimMemory(level);

        if (levelNeedsFullClear(level)) {
            PicassoManagement.clearCache(this);
        } else {
            PicassoManagement.clearCache(this, 1024 * 1024 * 16);
        }
    }


    /**
     * Trim levels that trigger a full image-cache clear; any other level takes the partial path.
     */
    private static final int[] FULL_CLEAR_TRIM_VALUES = {80, 15, 20, 40};


    /**
     * Exact match against the array. Level 80 gives true, while a level missing from the list,
     * such as 60, gives false.
     */
    private boolean levelNeedsFullClear(int level) {

        return ArrayUtils.hasElement(FULL_CLEAR_TRIM_VALUES, level);
    }

    /**
     * Order matters: later steps read state set by earlier ones, such as preferences, the bus
     * registration, menuManager and the UAirship takeOff.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Allow vector drawables to be loaded from resources
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Android logging is set first, then swapped for a chain with the memory log when that is
        // enabled. coOptFacilitiesForCrashlytics later chains onto whichever logger is in place
        // here.
        Log.setLoggingMechanism(LoggerUtils.androidLogger());
        if (IxdadorConstants.Logging.ENABLE_MEMORY_LOGGING) {
            Log.setLoggingMechanism(LoggerUtils.chainLoggers(MemoryLog.get(IxdadorConstants.Logging.MEMORY_LOGGING_SIZE), LoggerUtils.androidLogger()));
        }

        SafeBus.setUseNoisyHandler(IxdadorConstants.Logging.BUS_PROXY_VERBOSE_LOGGING);

        instance = this;


        // Preferences must be initialized before setupDeviceIdentifier and the Urban Airship
        // callback read from them.
        APIInfo.init(this);
        Preferences.init(this);
        PicassoManagement.build(this);
        Urn.changeDefaultNamespace("ixdador");
        // When Android logging is forwarded to Crashlytics, Fabric gets a SilentLogger; otherwise
        // it gets the DefaultLogger.
        Fabric.with(new Fabric.Builder(this)
                .logger(willForwardToCrashlytics() ? new SilentLogger() : new DefaultLogger())
                .kits(new Crashlytics.Builder()
                        .disabled(false)
                        .build()
                )
                .debuggable(true)
                .build()
        );

        if (IxdadorConstants.Logging.BUS_ERRORS_TO_CRASHLYTICS) {
            SafeBus.setDefaultExceptionHandler(new CrashlyticsExceptionHandler());
        }

        // Registers the @Subscribe handlers below. Because posts are deferred, events queued
        // during startup still reach them.
        bus.register(this);

        // Must run after Preferences.init, and before anything calls getDeviceIdentifier().
        setupDeviceIdentifier();

        POJOUtils.setGsonInstance(IxdadorGsonFactory.createGson());
        setUtilityContexts(this);
        loadAllListViewDelegates();
        // Assigned before registerDefaultMenuHandlers, which passes this field to SearchActivity.
        menuManager = MenuManager.Singleton.getInstance();
        registerDefaultMenuHandlers();
        launchNotificationSubsystem();

        OAuth2Handler.init(this);
        IxdadorServiceManager.init();
        ProfileLoaderManager.get(this);
        ProgressDialogManager.init();
        // Runs after the logging setup so the Crashlytics logger wraps the final chain rather than
        // being replaced by it.
        coOptFacilitiesForCrashlytics();

        // Both calls are needed: one installs the lifecycle tracking, the other routes its
        // background transitions to this class.
        DroidUtils.ApplicationActivityLifecycleRegistry.register(this);
        DroidUtils.ApplicationActivityLifecycleRegistry.setListener(this);

        // Register the current user (or none) with Crashlytics, Urban Airship and analytics
        updateUserRegistrationWithServices();

        // Creates the location manager if needed and starts it, so that later background
        // transitions can pause and resume it.
        getLocationManager().start();
        WebChromeIntent.doInitCustomTabs(getAppContext());

    }

    /**
     * True when Arrays.binarySearch finds ANDROID_LOGGING_FACILITY in LOG_TO_CRASHLYTICS, that is,
     * when it returns an index of 0 or more.
     */
    private boolean willForwardToCrashlytics() {
        return Arrays.binarySearch(IxdadorConstants.Logging.LOG_TO_CRASHLYTICS, IxdadorConstants.HighLevelFacilities.ANDROID_LOGGING_FACILITY) >= 0;
    }

    /**
     * For each listed facility, Google Analytics calls get a Crashlytics spying listener. Android
     * logging is chained so the current logger and the Crashlytics logger both receive each line.
     * Any other facility is ignored.
     */
    private void coOptFacilitiesForCrashlytics() {
        for (IxdadorConstants.HighLevelFacilities facility : IxdadorConstants.Logging.LOG_TO_CRASHLYTICS) {
            switch (facility) {
                case GOOGLE_ANALYTICS: {
                    Analytics.setSpyingListener(CrashlyticsHandlers.GOOGLE_ANALYTICS);
                    break;
                }
                case ANDROID_LOGGING_FACILITY: {
                    Log.setLoggingMechanism(LoggerUtils.chainLoggers(Log.getLoggingMechanism(), CrashlyticsHandlers.LOGGER));
                    break;
                }
            }
        }
    }

    /**
     * Passed to SafeBus.wrap when the bus is built. It returns null.
     */
    private static SafeBus.ExceptionHandler exceptionHandler() {
        return null;
    }

    /**
     * Reuses a stored identifier when it is present and not blank. A missing, null or
     * whitespace-only value leads to a new random UUID with its dashes removed and lowercased, a
     * 32-character hex string, which is written back in a preferences transaction. The value
     * therefore stays the same across launches until the preference is cleared.
     */
    private void setupDeviceIdentifier() {
        String value = null;
        boolean hasValue = Preferences.hasPreference(R.string.prefs_abstract_device_identifier_key);
        if (hasValue) {
            value = Preferences.getPreference(R.string.prefs_abstract_device_identifier_key, StringUtils.EMPTY);
            // A stored blank string counts as absent, so a bad saved value is regenerated instead
            // of being used.
            if (value == null || value.trim().length() == 0){
                value = null;
            }
        }

        if (value == null) {
            value = UUID.randomUUID().toString().replace("-", StringUtils.EMPTY).toLowerCase();
            Preferences.beginTransaction();
            Preferences.putPreferenceString(R.string.prefs_abstract_device_identifier_key, value);
            Preferences.endTransaction(true, true);
        }

        deviceIdentifier = value;
    }


    /**
     * Starts Urban Airship from the default properties in production mode. All later Urban Airship
     * setup happens in the ready callback, not right after takeOff returns.
     */
    private void launchNotificationSubsystem() {

        AirshipConfigOptions.Builder optionsBuilder = new AirshipConfigOptions.Builder();
        optionsBuilder.applyDefaultProperties(getApplicationContext());
        optionsBuilder.setInProduction(true);
        AirshipConfigOptions options = optionsBuilder.build();

        UAirship.takeOff(this, options, new UAirship.OnReadyCallback() {

            @Override
            public void onAirshipReady(UAirship uAirship) {

                // Exceptions from the metadata setup are caught and logged here, so a failure does
                // not escape the ready callback.
                try {
                    applyMetaDatatoUrbanAirship();
                    android.util.Log.i("UATEST UA REG", "Success!");
                } catch (Exception e) {
                    e.printStackTrace();
                    android.util.Log.i("UATEST UA REG", "FAILED!");
                }


            }
        });
    }

    /**
     * Runs once Urban Airship is ready. It enables push and user notifications, installs the
     * custom notification factory, and turns on advertising-id tracking and location. For a
     * logged-in profile it also sets the named user and publishes the registration and APP_LAUNCH
     * events.
     */
    private void applyMetaDatatoUrbanAirship() {

        // Get GCM registration id

        String channelId = UAirship.shared().getPushManager().getChannelId();
        Logger.info("GCM CID: " + channelId);

        // Set user notifications enabled and push enabled
        UAirship.shared().getPushManager().setPushEnabled(true);
        UAirship.shared().getPushManager().setUserNotificationsEnabled(true);

        // The notifications setting defaults to true when unset. Only the startup config event
        // receives it; push is enabled above whatever it holds.
        boolean isNotifsEnabled = Preferences.getPreference(R.string.settings_notifications_key, true);


        // Reports the startup notification preference through a published config event, tagged
        // with this class's simple name.
        new UrbanAirshipConfigUpdateEvent.CONFIG_UPDATE_APP_STARTUP(this.getClass().getSimpleName(), isNotifsEnabled).publishEvent();

        // Sets the custom CustomNotificationFactory
        DefaultNotificationFactory defaultNotificationFactory = new CustomNotificationFactory(
                getApplicationContext());
        // Set the resource id for a custom notification icon
        defaultNotificationFactory.setSmallIconId(R.drawable.ic_notification_icon);
        // The color comes from resources through ContextCompat so it resolves on every API level.
        defaultNotificationFactory.setColor(ContextCompat.getColor
                (IxdadorApplication.getAppContext(), R.color.faces_orange));

        UAirship.shared().getPushManager().setNotificationFactory(defaultNotificationFactory);

        // Allow analytics to collect the advertisingId
        UAirship.shared().getAnalytics().setAutoTrackAdvertisingIdEnabled(true);

        // Enable background location updates
        UAirship.shared().getLocationManager().setBackgroundLocationAllowed(true);

        // Enable Location Services
        UAirship.shared().getLocationManager().setLocationUpdatesEnabled(true);
        //Enable Vibrate
        UAirship.shared().getPushManager().setVibrateEnabled(true);

        try{
            // Everything from here to the device registration shares one catch block, so a failure
            // skips the rest of the block, but the channel-id log after it still runs.
            Profile loggedinUser = Profile.myProfile(getAppContext());

            // The named user is the profile's display name. With no profile, the named user and
            // both events are skipped.
            if(loggedinUser!=null){
               /* Named User */
            UAirship.shared().getNamedUser().setId(loggedinUser.getDisplayName());
            UAirship.shared().getNamedUser().forceUpdate();

                String namedSet = UAirship.shared().getNamedUser().getId();
                Logger.info("URBANAIRSHIP NAMED USER " + namedSet);
                android.util.Log.d("UATEST: NAMED USER: ", namedSet + " ");


                new UrbanAirshipConfigUpdateEvent.ACTION_USER_REGISTERATION(getClass().getSimpleName()).publishEvent();
                //Auto Publish the event
                ApplicationEvents.APP_LAUNCH app_launch = new ApplicationEvents.APP_LAUNCH(getClass().getName());
                // APP_LAUNCH carries the Urban Airship channel id, the profile id, the app
                // version, the SDK level as text and the install campaign.
                app_launch.addEventValue(CustomEventTrackerCallback.key_device_Id_ua, channelId);

                app_launch.addEventValue(CustomEventTrackerCallback.key_profile_key, loggedinUser.getId());
                app_launch.addEventValue(CustomEventTrackerCallback.key_app_version, ApplicationUtils.getAppVersion(getAppContext()));
                app_launch.addEventValue(CustomEventTrackerCallback.key_os_version, "" + android.os.Build.VERSION.SDK_INT);
                String sourceCampaign = SharedPrefUtils.getString(SharedPrefUtils.PREF_KEY_CAMPAIGN, getApplicationContext());

                // The campaign comes from the value stored by onReferrerReceivedEvent; "na" stands
                // in when none was saved.
                if(sourceCampaign!=null){
                    app_launch.addEventValue(CustomEventTrackerCallback.key_campaign_key, sourceCampaign);
                }else{
                    app_launch.addEventValue(CustomEventTrackerCallback.key_campaign_key, "na");
                }

             app_launch.publishEvent();
            }

            // Called with the profile whether it is null or not.
            DeviceUtil.registerDevcie(getAppContext(),loggedinUser);

        }catch (Exception exp){
            Logger.info("URBANAIRSHIP NAMED USER SKIPPED AND PENDING FOR LOGIN ACTION");
            android.util.Log.d("UATEST:", "FAILED!");
            exp.printStackTrace();

        }

        android.util.Log.i("UATEST: GCM CID: ", channelId + " ");
    }


    /**
     * Gives each static helper the application context before they are used; ListViewManager needs
     * it before loadAllListViewDelegates.
     */
    private void setUtilityContexts(Context ctx) {
        MenuManager.Singleton.setContext(ctx);
        FormattingUtils.setContext(ctx);
        ListViewManager.setContext(ctx);
        DroidUtils.setContext(ctx);
        DateUtils.setContext(ctx);
        TypedRequestDataUtils.setContext(ctx);
    }

    private void registerDefaultMenuHandlers() {
        SearchActivity.registerMenuItemHandler(menuManager);
    }

    /**
     * Registers every list-view delegate with ListViewManager once at startup, after verbose
     * logging is configured.
     */
    private void loadAllListViewDelegates() {
        ListViewManager.enableVerboseLogging(IxdadorConstants.Logging.LVM_VERBOSE_LOGGING);
        ListViewManager.EmptyListViewDelegate.registerWithListViewManager();
        BrowseJobsListAdapter.registerWithListViewManager();
        ReviewListViewDelegateCluster.registerWithListViewManager();
        PraiseListViewDelegate.registerWithListViewManager();
        // A second, separate PraiseListViewDelegate from the userprofile.activity package, written
        // out in full because its simple name clashes with the imported one.
        com.ixdador.android.fragments.userprofile.activity.PraiseListViewDelegate.registerWithListViewManager();
        UpvoteListViewDelegate.registerWithListViewManager();
        ProfileListViewDelegate.registerWithListViewManager();
        CommentListViewDelegate.registerWithListViewManager();
        SummarizedReviewListAdapter.ReviewSummaryListViewDelegate.registerWithListViewManager();
        ConversationListAdapter.registerWithListViewManager();
        BrowseLocationsListAdapter.registerWithListViewManager();
        SearchLocationsListViewDelegate.registerWithListViewManager();
        ThreadListViewDelegate.registerWithListViewManager();
        MessageListViewDelegate.registerWithListViewManager();
        BlockedUserListViewDelegate.registerWithListViewManager();
    }

    /**
     * Shows the toast only while the resume count is above zero; otherwise the event is dropped.
     */
    @Subscribe
    public void onToastEvent(IxdadorToastEvent event){
        if (DroidUtils.ApplicationActivityLifecycleRegistry.getInstance().getActivityResumeCount() > 0) {
            showToast(event.getMessage(instance));
        }
    }

    /**
     * Tags Urban Airship first, then saves the referrer id as the campaign that
     * applyMetaDatatoUrbanAirship later puts into APP_LAUNCH.
     */
    @Subscribe
    public void onReferrerReceivedEvent(ReferrerReceivedEvent referrerReceivedEvent) {

        publishReferrerToUA(referrerReceivedEvent);

        SharedPrefUtils.savePreference(SharedPrefUtils.PREF_KEY_CAMPAIGN, referrerReceivedEvent.getReferrerId(), getApplicationContext());
        android.util.Log.d("UATEST: REFERRER RCVD: ", referrerReceivedEvent.getReferrerId() + " ");

    }

    /**
     * Adds the referrer id to the "referrer_key" tag group. Then, for "odin" (into "user_key") and
     * each utm key, it adds the value or "NOT_FOUND" to its group. With values {utm_source:
     * "mail"}, utm_source gets "mail" and every other group gets "NOT_FOUND". A null map gives
     * "NOT_FOUND" everywhere. Each edit is applied on its own.
     */
    private void publishReferrerToUA(ReferrerReceivedEvent referrerReceivedEvent) {
        UAirship.shared().getPushManager().editTagGroups().
                addTag("referrer_key",referrerReceivedEvent.getReferrerId()).apply();


        Map values = referrerReceivedEvent.getValues();


        // Each key is checked against null separately, so one missing key does not affect the
        // others.
        if(values!=null && values.get("odin")!=null){
            UAirship.shared().getPushManager().editTagGroups().addTag("user_key",values.get("odin").toString()).apply();


            android.util.Log.d("UATEST: ODIN ID: ",values.get("odin").toString());

        }else{
            android.util.Log.d("UATEST: ODIN ID"," FAILED");
            UAirship.shared().getPushManager().editTagGroups().addTag("user_key","NOT_FOUND").apply();
        }



        if(values!=null && values.get("utm_medium")!=null){
            UAirship.shared().getPushManager().editTagGroups().addTag("utm_medium",values.get("utm_medium").toString()).apply();


            android.util.Log.d("UATEST: utm_medium: ",values.get("utm_medium").toString());

        }else{
            android.util.Log.d("UATEST: utm_medium"," FAILED");
            UAirship.shared().getPushManager().editTagGroups().addTag("utm_medium","NOT_FOUND").apply();
        }

        if(values!=null && values.get("utm_content")!=null){
            UAirship.shared().getPushManager().editTagGroups().addTag("utm_content",values.get("utm_content").toString()).apply();


            android.util.Log.d("UATEST: utm_content: ",values.get("utm_content").toString());

        }else{
            android.util.Log.d("UATEST: utm_content"," FAILED");
            UAirship.shared().getPushManager().editTagGroups().addTag("utm_content","NOT_FOUND").apply();
        }

        if(values!=null && values.get("utm_campaign")!=null){
            UAirship.shared().getPushManager().editTagGroups().addTag("utm_campaign",values.get("utm_campaign").toString()).apply();


            android.util.Log.d("UATEST: utm_campaign: ",values.get("utm_campaign").toString());

        }else{
            android.util.Log.d("UATEST: utm_campaign"," FAILED");
            UAirship.shared().getPushManager().editTagGroups().addTag("utm_campaign","NOT_FOUND").apply();
        }


        if(values!=null && values.get("utm_source")!=null){
            UAirship.shared().getPushManager().editTagGroups().addTag("utm_source",values.get("utm_source").toString()).apply();


            android.util.Log.d("UATEST: utm_source: ",values.get("utm_source").toString());

        }else{
            android.util.Log.d("UATEST: utm_source"," FAILED");
            UAirship.shared().getPushManager().editTagGroups().addTag("utm_source","NOT_FOUND").apply();
        }
        if(values!=null && values.get("utm_term")!=null){
            UAirship.shared().getPushManager().editTagGroups().addTag("utm_term",values.get("utm_term").toString()).apply();


            android.util.Log.d("UATEST: utm_term: ",values.get("utm_term").toString());

        }else{
            android.util.Log.d("UATEST: utm_term"," FAILED");
            UAirship.shared().getPushManager().editTagGroups().addTag("utm_term","NOT_FOUND").apply();
        }




    }

    /**
     * Brings MainActivity forward with the deep-link action and data id as extras, plus a true
     * flag keyed by the event's source name.
     */
    @Subscribe
    public void onDeepLinkReceived(DeepLinkLaunchEvent event) {
        String contextBaseID = event.getContextBaseID();
        String deepLinkAction = event.getDeepLinkAction();
        Intent intent = new Intent(getAppContext(), MainActivity.class);
        // NEW_TASK is required to start an activity from the application context; CLEAR_TOP
        // removes activities above an existing MainActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(event.getSource(), true);
        intent.putExtra("deeplink_action", deepLinkAction);
        intent.putExtra("deeplink_data_id", contextBaseID);
        startActivity(intent);

    }

    /**
     * Three cases: with a location id and an organization name, the organization is fetched and a
     * review is started; with only the name, company search opens with that name; otherwise an
     * empty company search opens. A location id without a name falls into the last case.
     */
    @Subscribe
    public void onReviewLinkReceived(ReviewLinkEvent event) {
        if (event.getLocationId() != null && event.getOrganizationName() != null) {


            LocationOrganization orgAll = new LocationOrganization();
            orgAll.setId(event.getLocationId());
            // On success the fetched organization is posted as ReviewCreateClickedEvent, which
            // onReviewCreateClickedEvent turns into the review screen. On failure nothing happens.
            orgAll.httpGet(new Callback<LocationOrganization>() {
                @Override
                public void preExecute() {

                }

                @Override
                public void success(LocationOrganization locationOrganization, Response response) {
                    getBus().post(new ReviewCreateClickedEvent(locationOrganization));
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });


        } else if (event.getOrganizationName() != null) {
            // Here the location id is always null, because the first branch caught every non-null
            // one.
            SearchActivity.launchSearchActivityForReview(IxdadorApplication.this, SearchActivity.Mode.COMPANY_ONLY, true, event.getOrganizationName(), event.getLocationId());

        } else {
            SearchActivity.launchSearchActivityForReview(IxdadorApplication.this, SearchActivity.Mode.COMPANY_ONLY, true, null, null);

        }
    }

    /**
     * Maps the deep-link action path to a tabbed search mode and launches search with the same
     * flag, the value 2 and the bundle. deepLinkAction must not be null. A path matching none of
     * the four cases launches nothing.
     */
    @Subscribe
    public void onSearchLinkReceived(SearchLinkEvent event) {
        String searchContent = event.getSearchContent();
        String deepLinkAction = event.getDeepLinkAction();
        SearchActivity.Parameters.Builder paramsBuilder = new SearchActivity.Parameters.Builder();
        Bundle bundle = new Bundle();
        // The conversations, company and job searches pass the search text under "ORG_NAME".
        if (deepLinkAction.equals("/app/search_conversation")) {
            paramsBuilder.setMode(SearchActivity.Mode.TABBED_CONVERSATIONS);
            bundle.putString("ORG_NAME", searchContent);
            SearchActivity.launchSearchActivityWithExtra(getAppContext(), paramsBuilder.parameters(), true, 2, bundle);
        } else if (deepLinkAction.equals("/app/search_people")) {
            // The people search launches with an empty bundle, so the search text is not passed
            // on.
            paramsBuilder.setMode(SearchActivity.Mode.TABBED_PEOPLE);

            SearchActivity.launchSearchActivityWithExtra(getAppContext(), paramsBuilder.parameters(), true, 2, bundle);
        } else if (deepLinkAction.equals("/app/search_company")) {
            paramsBuilder.setMode(SearchActivity.Mode.TABBED_COMPANY);
            bundle.putString("ORG_NAME", searchContent);
            SearchActivity.launchSearchActivityWithExtra(getAppContext(), paramsBuilder.parameters(), true, 2, bundle);
        } else if (deepLinkAction.equals("/app/search_job")) {
            paramsBuilder.setMode(SearchActivity.Mode.TABBED_JOBS);
            bundle.putString("ORG_NAME", searchContent);
            SearchActivity.launchSearchActivityWithExtra(getAppContext(), paramsBuilder.parameters(), true, 2, bundle);
        }
    }

    /**
     * Final step of the review-link flow, also reachable by posting this event from anywhere.
     */
    @Subscribe
    public void onReviewCreateClickedEvent(ReviewCreateClickedEvent reviewCreateClickedEvent) {
        ReviewCompanyActivity.launch(IxdadorApplication.this, reviewCreateClickedEvent.getLocationOrg());
    }


    /**
     * Called by the lifecycle registry. It has no effect until the location manager has been
     * started, which onCreate does.
     */
    @Override
    public void onBackgroundTransition(boolean isForegrounding) {
        Log.d("JCApplication", "onBackgroundTransition(...) " + " " + isForegrounding);

        if (getLocationManager().isStarted()) {
            if (isForegrounding) {
                getLocationManager().resumeUpdates();
            } else {
                getLocationManager().pauseUpdates();
            }
        }
    }

    /**
     * Runs on the main thread. When called from another thread it re-posts itself to the main
     * looper, and only that later call ships the memory log off.
     */
    public void debugCalled(final View v) {
        // Ships off the memory log, re-dispatching to the main thread if needed
        if (!DroidUtils.isMainThread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    debugCalled(v);
                }
            });
        } else {
            MemoryLog.get().shipOff(this);
        }
    }
}
