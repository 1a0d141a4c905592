/*
 * Displays a user profile, either the signed-in user's with Info and Activity tabs or another
 * user's with only the info view, and keeps the header, toolbar colour and name title in step with
 * list scrolling. Profile data arrives by three paths: a serialized profile passed in the
 * arguments, a sync request followed by a cursor loader keyed by user id, or the loader alone for
 * the signed-in account. Each path ends in loadProfileData, which fills the header, starts
 * onboarding or a review prompt, and forwards the profile to the info child and the host activity.
 * The host activity must implement both FragmentCallback and ToolbarChanger, since it is cast to
 * each without a check. Follow, report, dialog and message events update the view through network
 * callbacks, the event bus and a main-thread Handler.
 */
package com.ixdador.android.fragments.userprofile;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.ScrollListeners;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.activities.EditProfileActivity;
import com.ixdador.android.activities.ProfileSettingsActivity;
import com.ixdador.android.activities.SearchActivity;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.analytics.AnalyticsObserver;
import com.ixdador.android.analytics.AnalyticsTimeTracker;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.Message.GenericMessageList;
import com.ixdador.android.data.models.ProfileLoaderManager;
import com.ixdador.android.data.models.collections.ProfileFollowList;
import com.ixdador.android.data.models.generated.Position;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.events.DialogConfirmedEvent;
import com.ixdador.android.events.HeaderModifyEvent;
import com.ixdador.android.events.MessageClickEvent;
import com.ixdador.android.eventtracking.CustomEventTrackerCallback;
import com.ixdador.android.eventtracking.ProfileEvents;
import com.ixdador.android.fragments.BaseFragment;
import com.ixdador.android.fragments.FragmentHeader;
import com.ixdador.android.fragments.StickyTabListFragment;
import com.ixdador.android.fragments.dialogs.StandardDialogFragment;
import com.ixdador.android.fragments.onboarding.ProfileOnboardingWizardFragment;
import com.ixdador.android.fragments.userprofile.activity.ProfileActivityFragment;
import com.ixdador.android.fragments.userprofile.info.ProfileInfoFragment;
import com.ixdador.android.loaders.UserProfileLoader;
import com.ixdador.android.logging.Log;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.dataservice.gson.POJOUtils;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.ui.HeaderLoader;
import com.ixdador.android.ui.ProgressDialogManager;
import com.ixdador.android.utils.ApplicationUtils;
import com.ixdador.android.utils.CookieSharedPreferences;
import com.ixdador.android.utils.DateUtils;
import com.ixdador.android.utils.DroidUtils;
import com.ixdador.android.utils.FormattingUtils;
import com.ixdador.android.utils.Objects;
import com.ixdador.android.utils.Preferences;
import com.ixdador.android.utils.TabUtils;
import com.pkmmte.view.CircularImageView;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The loader's id is fixed at 0, so each instance runs one profile loader at a time; scroll
 * offsets come from the child lists through StickyTabListFragment.ScrollListener.
 */
public class ProfileFragment extends BaseFragment implements FragmentHeader, StickyTabListFragment.ScrollListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final boolean FORCE_ONBOARDING = false;

    private static final String TAG_STANDARD_DIALOG = "standard_dialog";

    /**
     * These tags name the tab specs and are also the tags FragmentTabHost gives the tab fragments,
     * so resetScrollIfNecessary can find each fragment with findFragmentByTag.
     */
    private static final String INFO_TAB = "infoTab";
    private static final String ACTIVITIY_TAB = "activityTab";
    /**
     * Held weakly so this fragment does not keep a detached info child alive; it is set only
     * through attachInfoFragment.
     */
    private WeakReference<ProfileInfoFragment> profileInfoFragment;
    private TextView nameText;
    private TextView nameTextOverlay;
    private TextView reviewsText;
    private TextView convosText;
    private TextView statusText;
    private LinearLayout summary_count;
    ImageView followImage;
    TextView followText;
    LinearLayout followContainer;
    /**
     * Created with no Looper argument, so it is bound to the thread that builds the fragment,
     * normally the main thread; follow and unfollow failure callbacks post here so the button is
     * redrawn on that thread, and msg.obj must be a Profile.
     */
    Handler followingStatusHandler = new Handler() {
        @UiThread
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Profile newProfileData = (Profile) msg.obj;
            toggleProfileFollowingView(newProfileData.isFollowed());
        }
    };
    private CircularImageView profileImage;
    private LinearLayout headerLayout;
    private TabWidget tabWidget;
    private FragmentTabHost mTabHost;
    private FragmentCallback callback;
    /**
     * The gray_1 colour with its alpha byte cleared; onScroll ORs a computed alpha back into the
     * top byte to fade the toolbar in.
     */
    private int colorGrayNoAlpha;
    /**
     * Typed as Object and cast at each use because ViewOverlayManager uses ViewGroupOverlay, which
     * exists only from API 18; the field stays null on older devices and every caller checks for
     * null first.
     */
    private Object viewOverlayManager;
    /**
     * Screen rectangles of the toolbar and of the overlay name text, captured once in
     * addNameTextToOverlay and used as fixed reference points for each later scroll.
     */
    private Rect toolbarGlobalRect = new Rect();
    private Rect nameTextGlobalRect = new Rect();
    private View toolbar;

    private ViewMode viewMode;

    private Profile currentProfile;
    private String currentUserId;
    int colorGray1;
    /**
     * Set only after a report succeeds, so later report menu taps in this fragment instance send
     * nothing.
     */
    private boolean reportedThisUser = false;
    /**
     * Holds the position offered in the review prompt until the dialog answer arrives on the bus;
     * cleared when the user postpones.
     */
    private Position positionToReview;
    private int toolbarHeight;
    private int headerHeight;
    /**
     * The part of the header that can scroll away before the header sticks under the toolbar; the
     * divisor for the scroll percentage in onScroll.
     */
    private int headerHeightNoToolbar;

    private LoadMode loadMode;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    private final BusRegistrationManager busRegistrationManager = new BusRegistrationManager(
            getPlannedBus(), this);

    /**
     * viewMode is set on the instance and also written to the arguments; after the fragment is
     * recreated, onCreate restores it from the arguments bundle.
     */
    public static ProfileFragment newInstance(Parameters params) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        fragment.viewMode = params.viewMode;
        params.putInBundle(args);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Kept for older call sites; it always marks the parameters as coming from the login flow.
     */
    @Deprecated
    public static ProfileFragment newInstance(LoadMode loadMode, String loadData, ViewMode viewMode) {
        return newInstance(new Parameters.Builder().setLoadMode(loadMode).setViewMode(viewMode).setFromLoginFlow
                (true).setLoadData(loadData).parameters());
    }

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return busRegistrationManager;
    }

    /**
     * Hides the toolbar title, shows the profile picture in people-search mode, and then posts a
     * bus event that turns off the shared header's avatar and search, so the toolbar does not
     * repeat what the profile header shows.
     */
    @Override
    public void fixHeader(View toolbarView) {
        HeaderLoader.addTitle(getContext(), toolbarView.findViewById(R.id.toolbar), HeaderLoader.HIDE_TITLE);
        HeaderLoader.fillProfileImage(IxdadorApplication.getAppContext(), toolbarView.findViewById(R.id.toolbar), true, HeaderLoader.SEARCH_MODE.PEOPLE);
        HeaderModifyEvent headerModifyEvent = new HeaderModifyEvent();
        headerModifyEvent.setEnableProfileAvatar(false);
        headerModifyEvent.setEnableSearch(false);
        IxdadorApplication.getBus().post(headerModifyEvent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            Parameters startingParameters = Parameters.getFromBundle(arguments);
            loadMode = startingParameters.getLoadMode();
            viewMode = startingParameters.getViewMode();
            String loadData = startingParameters.getLoadData();
            // In FROM_FULL_PROFILE mode loadData holds a serialized Profile, and the id is taken
            // from it; in FROM_USER_ID mode loadData is the raw id. When a full-profile load comes
            // with empty data, both fields stay null and onCreateView loads nothing.
            switch (loadMode) {
                case FROM_FULL_PROFILE:
                    if (!TextUtils.isEmpty(loadData)) {
                        currentProfile = POJOUtils.fromSerializable(loadData, Profile.class);
                        currentUserId = currentProfile.getId();
                    }
                    break;
                case FROM_USER_ID:
                    currentUserId = loadData;
                    break;
            }
        }

        setHasOptionsMenu(true);

        toolbarHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        // The signed-in user's header uses profile_header_height, while another user's uses the
        // extra-space height; setupInfoOnly sizes the header layout with that same dimension, so
        // the scroll maths matches the laid-out view.
        headerHeight = viewMode == ViewMode.CURRENT_USER ? getResources().getDimensionPixelSize(R.dimen
                .profile_header_height) : getResources().getDimensionPixelOffset(R.dimen
                .profile_header_height_extra_space);
        headerHeightNoToolbar = headerHeight - toolbarHeight;

        colorGray1 = getResources().getColor(R.color.gray_1);
        // Masking with 0x00ffffff keeps the RGB bytes and zeroes the alpha byte, giving a fully
        // transparent gray that onScroll brightens.
        colorGrayNoAlpha = colorGray1 & (0x00ffffff);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            viewOverlayManager = new ViewOverlayManager();
        }

        CustomEventTrackerCallback loadEvent;
        String idKey;
        // The analytics event and the key for the id depend on whose profile is shown; the id
        // logged is whatever onCreate resolved, which may still be null for the signed-in user
        // because that id is only read in onActivityCreated.
        if (viewMode == ViewMode.CURRENT_USER) {
            loadEvent = new ProfileEvents.VIEW_SELF(getClass().getSimpleName());
            idKey = CustomEventTrackerCallback.key_profile_key;
        } else {
            loadEvent = new ProfileEvents.VIEW_OTHER(getClass().getSimpleName());
            idKey = CustomEventTrackerCallback.key_viewer_profile_key;
        }
        loadEvent.addEventValue(idKey, currentUserId);
        setFragmentLoadEventCallback(loadEvent);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);

        nameText = (TextView) v.findViewById(R.id.profile_name_text);
        nameTextOverlay = (TextView) v.findViewById(R.id.profile_name_text_overlay);

        profileImage = (CircularImageView) v.findViewById(R.id.profile_image);
        reviewsText = (TextView) v.findViewById(R.id.profile_reviews_text);
        convosText = (TextView) v.findViewById(R.id.profile_convos_text);
        statusText = (TextView) v.findViewById(R.id.profile_jobseeker_status);
        followImage = (ImageView) v.findViewById(R.id.profile_follow_image);
        followText = (TextView) v.findViewById(R.id.profile_follow_text);
        followContainer = (LinearLayout) v.findViewById(R.id.follow_container);
        summary_count = (LinearLayout) v.findViewById(R.id.summary_count);
        // Only the signed-in user's avatar opens profile settings; on other profiles the image is
        // not clickable.
        if (viewMode == ViewMode.CURRENT_USER) {
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), ProfileSettingsActivity.class));
                }
            });


        }


        // Runs once per registration, because it removes itself first. When the overlay manager
        // moves the name text into the toolbar's overlay it returns false, which cancels this
        // frame so the view is drawn again with the new visibility. Older APIs just swap which of
        // the two name views is shown.
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getView().getViewTreeObserver().removeOnPreDrawListener(this);

                if (viewOverlayManager != null) {
                    return !((ViewOverlayManager) viewOverlayManager).addNameTextToOverlay();
                } else {
                    // Support lower APIs by just toggling visibility
                    nameTextOverlay.setVisibility(View.GONE);
                    nameText.setVisibility(View.VISIBLE);
                }

                return true;
            }
        };

        headerLayout = (LinearLayout) v.findViewById(R.id.profile_header_layout);

        // The signed-in user gets tabs, a sync of their own profile and an unread-message poll.
        // Other users get the follow card and the info view only, filled straight away from a
        // passed profile or after a sync by id.
        if (viewMode == ViewMode.CURRENT_USER) {
            v.findViewById(R.id.card_following).setVisibility(View.GONE);
            setupTabs(v);

            loadLoggedInUser();
            fetchMessagesCount();
        } else {

            setupInfoOnly(v);

            if (loadMode == LoadMode.FROM_FULL_PROFILE && currentProfile != null) {
                loadProfileData(currentProfile);
            } else if (loadMode == LoadMode.FROM_USER_ID && !TextUtils.isEmpty(currentUserId)) {
                fetchUserFromId(currentUserId);
            }

        }
        nameText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    });

        // Start with a fully transparent toolbar
        ToolbarChanger toolbarChanger = (ToolbarChanger) getActivity();
        // The activity is cast without a check, so any host of this fragment must implement
        // ToolbarChanger.
        toolbarChanger.changeToolbarColor(colorGrayNoAlpha);

        return v;
    }

    @Override
    public void onDestroyView() {
        // The overlay text sits in the toolbar parent's overlay, which belongs to the activity and
        // outlives this view, so it is taken out here. The pre-draw listener is removed too, in
        // case it never fired.
        getView().getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        if (viewOverlayManager != null) {
            ((ViewOverlayManager) viewOverlayManager).removeNameTextFromOverlay();
        }
        super.onDestroyView();
    }

    /**
     * With no tab host, tabWidget and mTabHost stay null in this mode, which is why onScroll
     * touches tabWidget only for CURRENT_USER. The info child is added directly into the same
     * container the tabs would use.
     */
    private void setupInfoOnly(View v) {
        v.findViewById(R.id.card_following).setVisibility(View.VISIBLE);
        v.findViewById(R.id.profile_tab_container).setVisibility(View.GONE);
        headerLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.profile_header_height_extra_space)));

        ProfileInfoFragment infoFragment = ProfileInfoFragment.newInstance(new Parameters.Builder()
                .setViewMode(viewMode).parameters());
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        ApplicationUtils.setFragmentTransition(transaction);
        transaction.add(R.id.profile_fragment_container, infoFragment);
        transaction.commit();

    }

    /**
     * Both tabs get the same arguments, carrying only the view mode. The tab host is built in code
     * and added to profile_tab_container, and the tab strip starts just below the full header.
     */
    private void setupTabs(View v) {
        Bundle args = new Bundle();
        Parameters params = new Parameters.Builder().setViewMode(viewMode).parameters();
        params.putInBundle(args);
        // Set up our tabs
        mTabHost = new FragmentTabHost(getActivity());
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.profile_fragment_container);
        mTabHost.addTab(mTabHost.newTabSpec(INFO_TAB)
                        .setIndicator(getString(R.string.info), null),
                ProfileInfoFragment.class, args);
        mTabHost.addTab(mTabHost.newTabSpec(ACTIVITIY_TAB)
                        .setIndicator(getString(R.string.activity), null),
                ProfileActivityFragment.class, args);

        tabWidget = mTabHost.getTabWidget();
        TabUtils.formatTabs(getActivity(), tabWidget);
        tabWidget.setTranslationY(getResources().getDimensionPixelSize(R.dimen
                .profile_header_height));

        // Track clicks to the tabs
        tabWidget.getChildAt(0).setOnClickListener(new AnalyticsObserver.ButtonClickListener("show_info") {
            @Override
            public void onClicked(View v) {
                resetScrollIfNecessary(new ScrollListeners.OnScrollFinishedListener() {
                    @Override
                    public void onScrollFinished() {
                        mTabHost.setCurrentTab(0);
                    }
                });
            }
        });
        tabWidget.getChildAt(1).setOnClickListener(new AnalyticsObserver.ButtonClickListener("show_activity") {
            @Override
            public void onClicked(View v) {
                resetScrollIfNecessary(new ScrollListeners.OnScrollFinishedListener() {
                    @Override
                    public void onScrollFinished() {
                        mTabHost.setCurrentTab(1);
                    }
                });
            }
        });

        tabWidget.setDividerDrawable(new ColorDrawable(getResources().getColor(R.color
                .gray_1)));

        FrameLayout container = (FrameLayout) v.findViewById(R.id.profile_tab_container);
        container.addView(mTabHost);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Prepare the loader
        if (viewMode == ViewMode.CURRENT_USER) {
            currentUserId = AccountUtils.getUserId(getActivity());
        }
        if (!TextUtils.isEmpty(currentUserId)) {
            Bundle args = new Bundle();
            args.putString("userId", currentUserId);
            getLoaderManager().initLoader(0, args, this);
        } else {
            getLoaderManager().initLoader(0, null, this);
        }
    }

    /**
     * The loader is built from the currentUserId field, not from the bundle passed to initLoader;
     * without an id the no-argument UserProfileLoader is used.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Return the loader for use
        return !TextUtils.isEmpty(currentUserId) ?
                new UserProfileLoader(getActivity(), currentUserId) :
                new UserProfileLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        List<Profile> profiles = ((UserProfileLoader) cursorLoader).getProfiles();
        if (profiles != null && !profiles.isEmpty()) {
            loadProfileData(profiles.get(0));
            ProfileLoaderManager.get(getActivity()).submitProfile(profiles.get(0));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) { }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTimeTracker.getInstance().startTrackingScreen("User Profile");
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTimeTracker.getInstance().stopTrackingScreen("User Profile");
    }

    @Override
    public void onScroll(float y, int headerHeightRemaining) {
        // This logic is pretty complicated...
        y = -Math.abs(y);
        float percent = (-y) / headerHeightNoToolbar;

        // While the header is still partly visible it follows the list; once the list has
        // scrolled past it, the header and tabs stay pinned below the toolbar.
        if (y > -headerHeightNoToolbar && headerHeightRemaining == 0) {
            headerLayout.setTranslationY(y);
            if (viewMode == ViewMode.CURRENT_USER) {
                tabWidget.setTranslationY(headerHeight + y);
            }
            if (percent > 1.0f) {
                percent = 1.0f;
            }
        } else {
            headerLayout.setTranslationY(toolbarHeight - headerHeight);
            if (viewMode == ViewMode.CURRENT_USER) {
                tabWidget.setTranslationY(toolbarHeight);
            }
            percent = 1.0f;
        }

        // Here we change the toolbar color depending on the scroll position
        int calculatedAlpha = (int) (255 * percent);
        int calculatedTabColor = colorGrayNoAlpha ^ (calculatedAlpha << 24);

        ToolbarChanger toolbarChanger = (ToolbarChanger) getActivity();
        if (toolbarChanger != null) {
            toolbarChanger.changeToolbarColor(calculatedTabColor);
        }

        // On API 18 and later the name text slides into the toolbar; on older APIs the toolbar
        // title fades in with the same percent.
        if (viewOverlayManager != null) {
            ((ViewOverlayManager) viewOverlayManager).scrollNameTextOverlay(y);
        } else {
            toolbarChanger.changeTitleAlpha(percent);
        }
    }

    /**
     * Moves a copy of the name text into the overlay of the toolbar's parent, so it can be drawn
     * over the toolbar while the real name text scrolls with the header. The overlay text then
     * follows the scroll and stops at the vertical centre of the toolbar.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private class ViewOverlayManager {

        /**
         * The overlay text is made visible only long enough to measure its screen position,
         * because getGlobalVisibleRect needs a shown view. Adding it to the overlay takes it out
         * of the header layout, which stops loadProfileData from registering the pre-draw listener
         * again.
         */
        boolean addNameTextToOverlay() {
            ViewGroupOverlay overlay = getMainOverlay();

            toolbar.getGlobalVisibleRect(toolbarGlobalRect);

            nameTextOverlay.setVisibility(View.VISIBLE);
            nameTextOverlay.getGlobalVisibleRect(nameTextGlobalRect);
            overlay.add(nameTextOverlay);

            nameTextOverlay.setVisibility(View.GONE);
            nameText.setVisibility(View.VISIBLE);

            return true;
        }

        void removeNameTextFromOverlay() {
            ViewGroupOverlay overlay = getMainOverlay();

            overlay.remove(nameTextOverlay);
        }

        ViewGroupOverlay getMainOverlay() {
            checkToolbar();
            return toolbar != null ? ((ViewGroup) toolbar.getParent()).getOverlay() : null;
        }

        /**
         * Works from the rectangles captured at insert time. For example, with a toolbar spanning
         * 0 to 56 and text 20 high, the padding is 18. If the text started at 300 and y is -250,
         * its top becomes max(18, 50) = 50, a translation of -250, and because 50 is at most 56
         * the overlay copy shows and the real name is hidden. At y -400 the top stops at 18.
         */
        void scrollNameTextOverlay(float y) {
            checkToolbar();
            if (toolbar != null && nameTextOverlay != null) {
                int nameTextTitlePadding = (toolbar.getHeight() - nameTextOverlay.getHeight()) / 2;

                int minNameTextTop = toolbarGlobalRect.top + nameTextTitlePadding;
                int nameTextTop = Math.round(Math.max(minNameTextTop, nameTextGlobalRect.top + y));

                int nameTextTranslateY = nameTextTop - nameTextGlobalRect.top;
                nameTextOverlay.setTranslationY(nameTextTranslateY);

                boolean showNameTextOverlay = nameTextTop <= toolbarGlobalRect.bottom;
                nameText.setVisibility(showNameTextOverlay ? View.INVISIBLE : View.VISIBLE);
                nameTextOverlay.setVisibility(showNameTextOverlay ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * The toolbar belongs to the activity, so it is looked up lazily and cached once the
         * fragment is attached.
         */
        private void checkToolbar() {
            if (toolbar == null && getActivity() != null) {
                toolbar = getActivity().findViewById(R.id.toolbar);
            }
        }
    }

    /**
     * If the current list has scrolled past the header and the other tab can too, the other tab is
     * preset with false and the switch happens at once. Otherwise the current list snaps to the
     * top and the switch waits for that to finish, with the other tab preset to true beforehand
     * when it exists. The current tab's fragment is assumed to exist and to implement
     * ScrollableFragment.
     */
    private void resetScrollIfNecessary(final ScrollListeners.OnScrollFinishedListener listener) {
        String currentTabTag = mTabHost.getCurrentTabTag();
        final String secondTabTag = currentTabTag.equals(INFO_TAB) ? ACTIVITIY_TAB : INFO_TAB;
        ScrollListeners.ScrollableFragment currentFragment = (ScrollListeners.ScrollableFragment)
                getChildFragmentManager().findFragmentByTag(currentTabTag);
        ScrollListeners.ScrollableFragment secondFragment = (ScrollListeners.ScrollableFragment)
                getChildFragmentManager().findFragmentByTag(secondTabTag);

        if (currentFragment.isScrolledPastHeader()) {
            // If the second fragment can also scroll past the header, switch without scrolling
            if (secondFragment != null && secondFragment.canScrollPastHeader()) {
                secondFragment.presetScroll(false);
                listener.onScrollFinished();
            } else {
                currentFragment.snapToTop(listener);
            }
        } else {
            // Preset second fragment to be scrolled past header
            if (secondFragment != null) {
                secondFragment.presetScroll(true);
            }
            currentFragment.snapToTop(listener);
        }
    }

    /**
     * Static and holding the fragment weakly, so a pending poll does not keep a destroyed fragment
     * alive. The Handler binds to the thread that builds the callback, the main thread from
     * onCreateView, and success hands the result over to it. Failures are ignored.
     */
    private static class MessageCountCallback implements Callback<GenericMessageList>,
            Runnable {
        private final Handler handler = new Handler();
        private final WeakReference<ProfileFragment> fragmentRef;
        private GenericMessageList genericMessageList;

        MessageCountCallback(ProfileFragment profileFragment) {
            fragmentRef = new WeakReference<>(profileFragment);
        }

        @Override
        public void preExecute() {

        }

        @Override
        public void success(GenericMessageList genericMessageList, Response response) {
            this.genericMessageList = genericMessageList;
            handler.post(this);
        }

        @Override
        public void failure(RetrofitError error) {

        }

        @Override
        public void run() {
            ProfileFragment parent = fragmentRef.get();
            if (parent != null) {
                parent.updateUiWithMessageData(genericMessageList);
            }
        }
    }

    private void fetchMessagesCount() {
        IxdadorServiceManager.pollForNewMessages(new MessageCountCallback(this));
    }

    /**
     * The unread count always goes to the navigation, and the bubble's visibility depends on the
     * stored date: with no stored value the first message's unread state decides it, otherwise
     * whether anything arrived since that date. The stored value is then replaced with the newest
     * list's first-message date, even when no activity callback is attached.
     */
    private void updateUiWithMessageData(GenericMessageList messages) {
        if (messages != null) {
            FragmentCallback callback = (FragmentCallback) getActivity();
            if (callback != null) {
                callback.setNavMessagesCount(messages.getUnreadCount());
                String lastMessageReadId = Preferences.getPreference(R.string.last_message_read_key, "");
                if (!TextUtils.isEmpty(lastMessageReadId)) {
                    Date date = DateUtils.parseIso8601Date(lastMessageReadId);
                    callback.showNotificationBubble(messages.messageSinceLastUpdate(date));
                } else {
                    callback.showNotificationBubble(messages.firstMessageUnread());
                }
            }
            Preferences.putPreferenceString(R.string.last_message_read_key, messages.getDateOfFirstMessage());
        }
    }

    private void loadLoggedInUser() {
        requestSync(1L, AccountUtils.getUserId(getActivity()), null);
    }

    private void fetchUserFromId(String id) {
        requestSync(2L, id, null);
    }

    /**
     * The manual and expedited flags ask the system to run the sync now, regardless of the sync
     * settings and backoff. The target number, the optional id and the optional type are passed to
     * the sync adapter for content_authority through the custom extras keys. A null id or type
     * simply leaves that key out.
     */
    private void requestSync(long syncTarget, String userId, String syncType) {
        String authority = getString(R.string.content_authority);
        Bundle syncExtras = new Bundle();
        syncExtras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        syncExtras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        syncExtras.putBoolean("_sync_show_prog", true);
        syncExtras.putLong("_sync_target_", syncTarget);
        if (userId != null) {
            syncExtras.putString("_sync_id_", userId);
        }
        if (syncType != null) {
            syncExtras.putString("_sync_type_", syncType);
        }
        ContentResolver.requestSync(AccountUtils.getAccount(getActivity()),
                authority, syncExtras);
    }


    /**
     * Onboarding runs at most once per user id on this device: the id is stored as onboarded as
     * soon as the request is sent, before any response. On success the fresh profile is written to
     * the database and the account name and id are updated. Either way the edit screen opens at
     * the image-upload step, and the return value lets loadProfileData skip the review prompt.
     * currentProfile must already be set.
     */
    private boolean displayOnboardingIfNecessary() {
        String last_onboarded_user = Preferences.getPreference
                (R.string.prefs_user_onboarded_key, "");
        // Only run the onboard for the current user when we are displaying this fragment
        final boolean needsToOnboard = viewMode == ViewMode.CURRENT_USER
                && Objects.asBool(currentProfile.isDisplayOnboarding())
                && !currentProfile.getId().equals(last_onboarded_user);
        if (needsToOnboard) {
            IxdadorServiceManager.getProfile(new Callback<Profile.ApiWrapper>() {
                @Override
                public void preExecute() {

                }

                @Override
                public void success(Profile.ApiWrapper apiWrapper, Response response) {
                    final Profile loggedInUserProfile = apiWrapper.getProfiles();
                    loggedInUserProfile.updateDB(getContext(), false, true);

                    Account account = AccountUtils.getAccount(context);
                    AccountUtils.setUserName(context, account,
                            FormattingUtils.getSingleLineName(loggedInUserProfile));
                    AccountUtils.setUserId(context, account, loggedInUserProfile.getId());
                    editProfile();

                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(getContext(), "Profile loading failed try again", Toast.LENGTH_SHORT).show();
                    Log.d("profile Fetch Failed", error.getLocalizedMessage());
                    editProfile();
                }
            });
            Preferences.putPreferenceString(R.string.prefs_user_onboarded_key,
                    currentUserId);
        }
        return needsToOnboard;
    }

    /**
     * The extra names the onboarding wizard's UPLOAD_IMAGE step, so the edit screen opens on that
     * subfragment.
     */
    private void editProfile() {
        Intent editProfileIntent = new Intent(getActivity(), EditProfileActivity.class);
        editProfileIntent.putExtra("<private>specificsubfragment", ProfileOnboardingWizardFragment
                .Subfragment.UPLOAD_IMAGE.name());
        startActivity(editProfileIntent);
    }

    /**
     * The single point where a profile reaches the screen, from onCreateView, the loader or
     * neither. It replaces the current profile and id, hides any progress dialog and runs
     * onboarding or the review prompt. Review and conversation counts are shown only when the id
     * is the signed-in user's. The profile is also forwarded to the info child and the activity's
     * navigation, and the follow button is bound to this profile object.
     */
    private void loadProfileData(final Profile profile) {
        currentProfile = profile;
        currentUserId = currentProfile.getId();
        ProgressDialogManager.hideProgressDialog();
        if (!displayOnboardingIfNecessary()) {
            promptToReviewEmployment();
        }
        nameText.setText(profile.getFirstName() + " " + profile.getLastName());
        nameTextOverlay.setText(nameText.getText());

        if (Profile.isMyProfileId(profile.getId(), getActivity())) {
            convosText.setText(profile.getConversationsCount() + " " + getString(R.string.convos));
            reviewsText.setText(profile.getReviewsCount() + " " + getString(R.string.reviews));
            reviewsText.setVisibility(View.VISIBLE);
            convosText.setVisibility(View.VISIBLE);
            summary_count.setVisibility(View.VISIBLE);
        } else {
            reviewsText.setVisibility(View.GONE);
            convosText.setVisibility(View.GONE);
            summary_count.setVisibility(View.GONE);
        }
        statusText.setText(profile.getJobSearchStatus().getStringValue());
        Picasso.with(getActivity())
                .load(profile.getAvatarUrl())
                .fit().centerCrop()
                .placeholder(R.drawable.ic_no_photo)
                .into(profileImage);

        if (profileInfoFragment != null) {
            ProfileInfoFragment infoFragment = profileInfoFragment.get();
            if (infoFragment != null) {
                infoFragment.loadProfileData(profile);
            }
        }

        if (callback != null) {
            callback.loadDataIntoNavFragment(currentProfile, viewMode == ViewMode.CURRENT_USER);
        }
        // The two name views share a parent only until the overlay manager moves the copy into the
        // toolbar, so on API 18 and later the listener is added for the first load only; on older
        // APIs it is added on each load and just swaps visibility.
        if (nameText.getParent() == nameTextOverlay.getParent()) {
            nameText.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }

        toggleProfileFollowingView(profile.isFollowed());
        // The toggle is optimistic: the request goes out for the current state, then the flag is
        // flipped and the button redrawn at once. If the call fails, the follow or unfollow
        // callback restores the flag and redraws through followingStatusHandler.
        followContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (profile.isFollowed()) {
                    unFollowProfile(profile.getId(), profile);
                } else {
                    followProfile(profile.getId(), profile);
                }
                profile.setFollowed(!profile.isFollowed());
                toggleProfileFollowingView(profile.isFollowed());
            }
        });


    }

    /**
     * A followed profile shows the following icon and text on faces_orange; otherwise the follow
     * icon and text on gray_2.
     */
    private void toggleProfileFollowingView(boolean followStatus) {
        followImage.setImageResource(followStatus ? R.drawable.profile_following_white : R.drawable
                .profile_follow_white);
        followText.setText(followStatus ? R.string.following : R.string.follow);
        followContainer.setBackgroundColor(ContextCompat.getColor(followContainer.getContext(), followStatus ? R.color.faces_orange : R.color
                .gray_2));
    }

    /**
     * Lets the info child register itself whenever it is created. If a profile is already loaded
     * it is pushed at once; otherwise loadProfileData forwards it later.
     */
    public void attachInfoFragment(ProfileInfoFragment infoFragment) {
        profileInfoFragment = new WeakReference<>(infoFragment);
        if (currentProfile != null) {
            profileInfoFragment.get().loadProfileData(currentProfile);
        }
    }

    @Override
    public void onDestroy() {
        Log.d("Profile", "onDESTROY");
        super.onDestroy();
    }

    /**
     * The activity must implement FragmentCallback; the reference is cleared on detach so that
     * later profile loads skip the navigation update.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = (FragmentCallback) activity;
    }

    @Override
    public void onDetach() {
        Log.d("Profile", "onDETACH");
        callback = null;
        super.onDetach();

    }

    @Subscribe
    public void onDialogConfirmedEvent(DialogConfirmedEvent event) {
        if (!TextUtils.isEmpty(event.tag)) {
            switch (event.tag) {
                case TAG_STANDARD_DIALOG:
                    if (event.isPositive && positionToReview != null) {
                        String location = positionToReview.getCityLine() + ", " +
                                positionToReview.getStateLine();
                        searchForMostRecentCompany(positionToReview.getCompanyName(), location);
                        Analytics.getInstance().logButtonPress("review_prompt_proceed");
                    } else {
                        positionToReview = null;
                        Analytics.getInstance().logButtonPress("review_prompt_postpone");
                    }
                    break;
            }
        }
    }

    @Subscribe
    public void onMessageClickEvent(MessageClickEvent event) {
        event.getProfileRetriever().sendProfile(currentProfile);
    }

    private void searchForMostRecentCompany(String company, String location) {
        SearchActivity.launchSearchActivity(getActivity(), new SearchActivity.Parameters.Builder()
                .setMode(SearchActivity.Mode.COMPANY_ONLY).setAutoSubmit(true)
                .setStartingKeyword(company).setStartingLocation(location).parameters());
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    public Profile getProfile() {
        return currentProfile;
    }

    public String getProfileId() {
        return currentUserId;
    }

    public interface FragmentCallback {

        void setNavMessagesCount(int messagesNumber);

        void showNotificationBubble(boolean show);

        void loadDataIntoNavFragment(Profile profile, boolean isLoggedInUser);

        void signOut();
    }


    /**
     * Shown only for the signed-in user with at least one position and no reviews, when the
     * activity can still commit fragment transactions and the prompt timer has run out. The first
     * position in the list is offered, and only when it has a company name. Showing it restarts
     * the timer, and the answer comes back as a DialogConfirmedEvent.
     */
    private void promptToReviewEmployment() {
        // For login review prompt only - when the user logs in
        if (DroidUtils.allowsStatefulCommits(getActivity())
                && viewMode == ViewMode.CURRENT_USER && DateUtils.reviewPromptTimerExpired()
                && currentProfile.getPositions() != null && currentProfile.getPositions().size() > 0
                && (currentProfile.getReviewsCount() == null || currentProfile.getReviewsCount()
                == 0)) {
            // Search position for most recent position, add review for that
            positionToReview = currentProfile.getPositions().get(0);
            String positionToReviewCompanyName = positionToReview.getCompanyName();
            if (!TextUtils.isEmpty(positionToReviewCompanyName)) {
                String title = getString(R.string.title_login_review_prompt, positionToReviewCompanyName);
                String msg = getString(R.string.message_login_review_prompt, positionToReviewCompanyName);
                StandardDialogFragment confirmReviewDialog = StandardDialogFragment
                        .newInstance(0, title, msg);
                confirmReviewDialog.show(getChildFragmentManager(), TAG_STANDARD_DIALOG);
                Analytics.getInstance().logButtonPress("review_prompt_show_experiences");
                DateUtils.resetPromptReviewTimer(false);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The report action exists only on other users' profiles.
        if (viewMode == ViewMode.OTHER_USER) {
            inflater.inflate(R.menu.menu_other_profile, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_report) {
            report();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing until a profile is loaded, or after a successful report. The success callback
     * checks that the fragment still has an activity and posts the toast to the UI thread through
     * it; failures are ignored.
     */
    private void report() {
        if (!reportedThisUser && currentProfile != null) {
            IxdadorServiceManager.reportProfileAvatar(currentProfile.getId(),
                    new Callback<Object>() {
                        @Override
                        public void preExecute() {

                        }

                        @Override
                        public void success(Object object, Response response) {
                            reportedThisUser = true;
                            final Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "Profile photo successfully reported",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
        }
    }

    /**
     * The activity is told first, and then the stored cookies are cleared through the activity's
     * application context.
     */
    private void signOut() {
        if (callback != null) {
            callback.signOut();
        }

        CookieSharedPreferences.cleanStore(getActivity().getApplicationContext());
    }


    /**
     * Routes a profile to followingStatusHandler, so its followed flag is applied to the button on
     * the handler's thread instead of the caller's.
     */
    public void sendMessage(Profile profileData) {
        Message msg = new Message();
        msg.obj = profileData;
        followingStatusHandler.sendMessage(msg);
    }

    /**
     * @param profileToFollowID is the id of the profile to follow
     * @param profile           is the profile being followed; its state is re-applied to the view on failure
     */
    public void followProfile(String profileToFollowID, final Profile profile) {
        // Success changes nothing, since the click handler already flipped the view; failure sets
        // the flag back to not followed and redraws through the handler.
        IxdadorServiceManager.followProfile(profileToFollowID, new Callback() {
            @Override
            public void preExecute() {

            }

            @Override
            public void success(Object o, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
                profile.setFollowed(false);
                sendMessage(profile);
            }
        });
    }

    /**
     * @param profileToFollowID is the id of the profile to unfollow
     * @param profile           is the profile being unfollowed; its state is re-applied to the view on failure
     */
    public void unFollowProfile(String profileToFollowID, final Profile profile) {
        // Mirror of followProfile: on failure the profile is marked followed again and the button
        // redrawn through the handler.
        IxdadorServiceManager.unfollowProfile(profileToFollowID, new Callback() {
            @Override
            public void preExecute() {

            }

            @Override
            public void success(Object o, Response response) {
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                profile.setFollowed(true);
                sendMessage(profile);
            }

        });

    }

    /**
     * Fetches followed profiles for the id with the arguments 1 and 49, and only prints how many
     * came back; failures are ignored.
     */
    public void LoadListOfFollowedProfiles(String profileID) {
        IxdadorServiceManager.getListOfProfilesFollowed(profileID, 1, 49, new Callback<ProfileFollowList>() {
            @Override
            public void preExecute() {

            }

            @Override
            public void success(ProfileFollowList list, Response response) {
                ProfileFollowList myList = list;
                List<? extends Profile> follwed = myList.getProfiles();
                System.out.println(follwed.size() + "followed profiles");
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });
    }

    public enum ViewMode {
        CURRENT_USER,
        OTHER_USER
    }

    public interface ToolbarChanger {
        void changeToolbarColor(int color);

        void changeTitleAlpha(float alpha);
    }

    /**
     * Carries the start-up options through a Bundle as one Parcelable stored under the class's
     * canonical name, which is the key getFromBundle reads back.
     */
    public static final class Parameters implements Parcelable {

        private static final String PARAMETERS_KEY = Parameters.class.getCanonicalName();

        public static final Creator<Parameters> CREATOR = new Creator<Parameters>() {
            @Override
            public Parameters createFromParcel(Parcel in) {
                return new Parameters(in);
            }

            @Override
            public Parameters[] newArray(int size) {
                return new Parameters[size];
            }
        };

        private LoadMode loadMode;
        private ViewMode viewMode;
        private String loadData;
        private boolean fromLoginFlow;

        public Parameters(Parameters params) {
            this.loadMode = params.loadMode;
            this.viewMode = params.viewMode;
            this.loadData = params.loadData;
            this.fromLoginFlow = params.fromLoginFlow;
        }

        /**
         * Defaults describe another user loaded by id with no data; builders start from these
         * values.
         */
        public Parameters() {
            loadMode = LoadMode.FROM_USER_ID;
            viewMode = ViewMode.OTHER_USER;
            loadData = null;
            fromLoginFlow = false;
        }

        /**
         * Fields are read back in the exact order writeToParcel writes them; the enums go through
         * writeValue and readValue, which treat them as Serializable.
         */
        protected Parameters(Parcel in) {
            loadMode = (LoadMode) in.readValue(LoadMode.class.getClassLoader());
            viewMode = (ViewMode) in.readValue(ViewMode.class.getClassLoader());
            loadData = in.readString();
            fromLoginFlow = in.readByte() != 0;
        }

        public static Parameters getFromBundle(Bundle bundle) {
            return bundle.getParcelable(PARAMETERS_KEY);
        }

        public String getLoadData() {
            return loadData;
        }

        public ViewMode getViewMode() {
            return viewMode;
        }

        public LoadMode getLoadMode() {
            return loadMode;
        }

        public boolean isFromLoginFlow() {
            return fromLoginFlow;
        }

        public void putInBundle(Bundle bundle) {
            bundle.putParcelable(PARAMETERS_KEY, this);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(loadMode);
            dest.writeValue(viewMode);
            dest.writeString(loadData);
            dest.writeByte((byte) (fromLoginFlow ? 1 : 0));
        }

        /**
         * Each call to parameters() returns a copy, so one builder can produce several independent
         * parameter sets.
         */
        public static final class Builder {
            private Parameters params = new Parameters();

            public Builder setLoadMode(LoadMode loadMode) {
                params.loadMode = loadMode;
                return this;
            }

            public Builder setViewMode(ViewMode viewMode) {
                params.viewMode = viewMode;
                return this;
            }

            public Builder setFromLoginFlow(boolean fromLoginFlow) {
                params.fromLoginFlow = fromLoginFlow;
                return this;
            }

            public Builder setLoadData(String loadData) {
                params.loadData =  loadData;
                return this;
            }

            public Parameters parameters() {
                return new Parameters(params);
            }
        }
    }

    public enum LoadMode {
        FROM_FULL_PROFILE,
        FROM_USER_ID
    }
}
