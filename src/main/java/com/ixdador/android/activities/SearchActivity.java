/*
 * Hosts a search screen that picks one search fragment from a Parameters object carried in the
 * launching intent, then gives that fragment the parameters and every intent extra. Static helpers
 * build the intent. When started from MainActivity, the screen runs for a result under
 * SEARCH_ACTIVITY, so tapping the toolbar avatar can return RESULT_OK with a profile-action flag.
 * A static company-review flag is set by the review launcher, copied into an instance field at
 * creation, saved across recreation, restored to the static on start and cleared on stop. Handlers
 * marked with @Subscribe get bus events only between onStart and onStop, while the activity is
 * registered.
 */
package com.ixdador.android.activities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.analytics.AnalyticsTimeTracker;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.application.IxdadorConstants;
import com.ixdador.android.data.models.generated.LocationOrganization;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.events.CommentPhotoSelected;
import com.ixdador.android.events.ProfileClickedEvent;
import com.ixdador.android.events.ReviewCreateClickedEvent;
import com.ixdador.android.events.SearchCompanySelectedEvent;
import com.ixdador.android.events.WebLaunchEvent;
import com.ixdador.android.eventtracking.CustomEventTrackerCallback;
import com.ixdador.android.eventtracking.SearchEvents;
import com.ixdador.android.fragments.NavDrawerFragment;
import com.ixdador.android.fragments.search.SearchCompaniesFragment;
import com.ixdador.android.fragments.search.SearchConversationsFragment;
import com.ixdador.android.fragments.search.SearchJobsFragment;
import com.ixdador.android.fragments.search.SearchPeopleFragment;
import com.ixdador.android.fragments.search.SearchViewPagerFragment;
import com.ixdador.android.fragments.web.WebChromeIntent;
import com.ixdador.android.fragments.web.WebConfig;
import com.ixdador.android.logging.Log;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.ui.MenuManager;
import com.ixdador.android.ui.ProgressDialogManager;
import com.ixdador.android.utils.ApplicationUtils;
import com.ixdador.android.utils.UIUtils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This activity is used for searching for people, companies, and jobs
 */
public class SearchActivity extends BaseActivity {

    /**
     * Used to start the activity
     */
    public static int SEARCH_ACTIVITY = 200;
    /**
     * Boolean extra that onCreate reads to decide whether to show the user's avatar in the
     * toolbar; when the extra is absent it counts as false.
     */
    public static String SEARCH_ACTIVITY_SHOW_PROFILE_ACTION_KEY = "SEARCH_ACTIVITY_SHOW_PROFILE_ACTION_KEY";
    /**
     * The avatar click listener sets this to true on the result intent before finishing, so the
     * caller can tell an avatar tap apart from back navigation.
     */
    public static String SEARCH_ACTIVITY_PROFILE_ACTION_KEY = "SEARCH_ACTIVITY_PROFILE_ACTION_KEY";
    /**
     * Key for the Parceled launch parameters, taken from the class's canonical name; onCreate
     * throws if the intent lacks it.
     */
    protected final static String PARAMETERS_KEY = Parameters.class.getCanonicalName();

    /**
     * ORG_NAME and ORG_LOCATION are put by launchSearchActivityForReview; onCreate merges all
     * intent extras into the fragment arguments, so the fragment can read them there.
     */
    public final static String ORG_NAME = "ORG_NAME";
    public final static String ORG_LOCATION = "ORG_LOCATION";

    /**
     * Shared across the whole process. The plain mode launcher clears it, the review launcher sets
     * it, onCreate snapshots it, onStart restores it from the snapshot and onStop clears it again.
     */
    private static boolean isCompanyReviewMode = false;

    /**
     * Marker with no members, kept only in source; it tags ints that carry the people-list view
     * mode but does not restrict their values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PeopleFragmentListViewMode {}

    /**
     * Each constant carries its toolbar title resource, and the constructor it uses decides
     * whether it is tabbed.
     */
    public enum Mode {
        TABBED(R.string.title_activity_search_tabbed, null),
        TABBED_COMPANY(R.string.title_activity_search_tabbed, SearchViewPagerFragment.Tab.COMPANIES),
        TABBED_JOBS(R.string.title_activity_search_tabbed, SearchViewPagerFragment.Tab.JOBS),
        TABBED_PEOPLE(R.string.title_activity_search_tabbed, SearchViewPagerFragment.Tab.PEOPLE),
        TABBED_CONVERSATIONS(R.string.title_activity_search_tabbed, SearchViewPagerFragment.Tab.CONVOS),
        COMPANY_ONLY(R.string.title_activity_search_company),
        JOBS_ONLY(R.string.title_activity_search_job),
        PEOPLE_ONLY_MESSAGES(R.string.title_activity_search_people),
        PEOPLE_ONLY(R.string.title_activity_search_people),
        CONVERSATION_ONLY(R.string.title_activity_search_converstaions);

        private int titleStringId;
        private boolean isTabbedMode;
        private SearchViewPagerFragment.Tab tabbedModeStartTab;

        /**
         * Single-fragment modes keep tabbedModeStartTab null.
         */
        private Mode(int titleStringId) {
            this.titleStringId = titleStringId;
            this.isTabbedMode = false;
        }

        /**
         * A null tab falls back to Tab.getDefault(), so TABBED gets the default tab while
         * TABBED_COMPANY starts on COMPANIES.
         */
        private Mode(int titleStringId, SearchViewPagerFragment.Tab searchTab) {
            this.titleStringId = titleStringId;
            this.isTabbedMode = true;
            this.tabbedModeStartTab = searchTab != null ? searchTab : SearchViewPagerFragment.Tab.getDefault();
        }

        public static Mode getDefault() {
            return TABBED;
        }

        public SearchViewPagerFragment.Tab getTabbedModeStartTab() {
            return tabbedModeStartTab;
        }

        public boolean isTabbedMode() {
            return isTabbedMode;
        }
    }

    /**
     * onCreate casts the chosen fragment to this type, so every fragment it creates must implement
     * it or a ClassCastException follows.
     */
    public interface LaunchParameterizable {
        void setLaunchParameters(SearchActivity.Parameters parameters);
    }

    /**
     * This class is only meant to contain the parameters for the creation of SearchActivity, and also
     * as a container to communicate query/starting state from SearchActivity.
     * <p/>
     * IT SHOULD BE IMMUTABLE, AS SUCH USE THE BUILDER TO BUILD PARAMETERS
     */
    public static class Parameters implements Parcelable {
        protected Mode mode;
        protected String startingKeyword;
        protected String startingLocation;
        protected boolean autoSubmit;
        protected boolean startLocationSensitive;

        /**
         * Will copy all the fields from params into the new parameters object.
         * Copy constructor.
         *
         * @param params - Mutable Parameters object.
         */
        private Parameters(Parameters params) {
            // The Builder uses this copy constructor so that each parameters() call returns a
            // separate object; setter calls made on the Builder afterwards don't change objects it
            // already returned.
            this.mode = params.mode;
            this.startingKeyword = params.startingKeyword;
            this.startingLocation = params.startingLocation;
            this.autoSubmit = params.autoSubmit;
            this.startLocationSensitive = params.startLocationSensitive;
        }

        /**
         * Defaults are TABBED mode, no keyword or location, no auto-submit, and no location
         * sensitivity.
         */
        protected Parameters() {
            this.mode = Mode.getDefault();
            this.startingKeyword = null;
            this.startingLocation = null;
            this.autoSubmit = false;
            this.startLocationSensitive = false;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them: mode, keyword, location,
         * then two bytes. Any change to one side must be mirrored on the other.
         */
        protected Parameters(Parcel in) {
            // Passing Mode's class loader lets readValue resolve the enum class written by
            // writeValue.
            this.mode = (com.ixdador.android.activities.SearchActivity.Mode) in.readValue(com.ixdador.android.activities.SearchActivity.Mode.class.getClassLoader());
            this.startingKeyword = in.readString();
            this.startingLocation = in.readString();
            // Any non-zero byte reads back as true; writeToParcel only writes 1 or 0.
            this.autoSubmit = in.readByte() != 0;
            this.startLocationSensitive = in.readByte() != 0;
        }

        public static Parameters createDefault() {
            return new Parameters();
        }

        private static boolean isEmpty(String str) {
            // Null, empty and whitespace-only strings all count as empty. For example, "  " trims
            // to "", so hasStartingKeyword() is false even though getStartingKeyword() returns "
            // ".
            return str == null || str.length() == 0 || str.trim().length() == 0;
        }

        public boolean willAutoSubmit() {
            return autoSubmit;
        }

        public boolean shouldStartLocationSensitive() {
            return startLocationSensitive;
        }


        public Mode getMode() {
            return mode;
        }

        public boolean hasStartingKeyword() {
            return !isEmpty(startingKeyword);
        }

        public boolean hasStartingLocation() {
            return !isEmpty(startingLocation);
        }

        public String getStartingKeyword() {
            return startingKeyword;
        }

        public String getStartingLocation() {
            return startingLocation;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so the content flags are 0.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must keep the read order of the Parcel constructor above.
            dest.writeValue(mode);
            dest.writeString(startingKeyword);
            dest.writeString(startingLocation);
            dest.writeByte((byte) (autoSubmit ? 1 : 0));
            dest.writeByte((byte) (startLocationSensitive ? 1 : 0));
        }

        /**
         * Android uses this creator to rebuild Parameters from the intent when onCreate calls
         * getParcelableExtra.
         */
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

        /**
         * Mutates one private Parameters instance; each setter returns the Builder for chaining.
         */
        public static class Builder {
            private Parameters params;

            public Builder() {
                params = new Parameters();
            }

            /**
             * The mode is stored as given. Callers must pass a non-null mode, because onCreate
             * switches on it and the launch helpers read mode.isTabbedMode.
             */
            public Builder setMode(Mode mode) {
                this.params.mode = mode;
                return this;
            }

            public Builder setStartLocationSensitive(boolean yesNo) {
                params.startLocationSensitive = yesNo;
                return this;
            }

            public Builder setStartingKeyword(String startingKeyword) {
                this.params.startingKeyword = startingKeyword;
                return this;
            }

            public Builder setStartingLocation(String startingLocation) {
                this.params.startingLocation = startingLocation;
                return this;
            }

            public Builder setAutoSubmit(boolean autoSubmit) {
                this.params.autoSubmit = autoSubmit;
                return this;
            }

            /**
             * Returns a copy, so the same Builder can be changed and used again without affecting
             * earlier results.
             */
            public Parameters parameters() {
                return new Parameters(params);
            }
        }
    }

    private Toolbar toolbar;
    private SearchActivity.Parameters launchParameters;
    /**
     * Fragment chosen in onCreate; it is later cast to LaunchParameterizable and given the merged
     * arguments.
     */
    Fragment frag;
    private static final String COMPANY_REVIEW_MODE_STATE_KEY = "COMPANY_REVIEW_MODE_STATE_KEY";
    /**
     * Per-instance copy of the static review flag, so it survives recreation through the saved
     * state even after onStop clears the static.
     */
    private boolean companyReviewMode;

    /**
     * Clears review mode, then launches with only the mode set and the profile icon shown. It
     * passes 2 as the people view mode for tabbed modes and 0 otherwise; for example, TABBED_JOBS
     * gives 2 and PEOPLE_ONLY gives 0.
     */
    public static void launchSearchActivity(Context ctx, Mode mode) {
        isCompanyReviewMode = false;
        launchSearchActivity(ctx, new SearchActivity.Parameters.Builder().setMode(mode).parameters(), true, mode.isTabbedMode ? 2 : 0);
    }

    /**
     * Starts the search so that a selected company is handed back to the review form
     * (with the organization name and location as extras) instead of being opened.
     */
    public static void launchSearchActivityForReview(Context ctx, Mode mode, boolean isCompanyReviewMode, String orgName, String locationStateCity) {
        // Set before the intent is sent so that the new instance's onCreate picks it up.
        SearchActivity.isCompanyReviewMode = isCompanyReviewMode;
        Bundle bundle = new Bundle();
        bundle.putString(ORG_NAME, orgName);
        // Fall back to the user's preferred location
        if (locationStateCity == null) {
            // If no profile is available, the location stays null and a null ORG_LOCATION is put
            // in the bundle.
            Profile profile = Profile.myProfile(ctx);
            if (profile != null) {
                locationStateCity = profile.getPreferredLocation();
            }
        }
        bundle.putString(ORG_LOCATION, locationStateCity);
        // Uses the same 2-or-0 view-mode rule as the plain mode launcher, and carries the ORG_NAME
        // and ORG_LOCATION bundle as extra intent data.
        launchSearchActivityWithExtra(ctx, new SearchActivity.Parameters.Builder().setMode(mode).parameters(), true, mode.isTabbedMode ? 2 : 0, bundle);
    }

    /**
     * Always shows the profile action with view mode 2 and uses plain startActivity, so no result
     * comes back. It leaves the static review flag as it is.
     */
    public static void launchSearchActivity(Context ctx, Parameters params) {
        Intent i = new Intent(ctx, SearchActivity.class);
        i.putExtra(PARAMETERS_KEY, params);
        i.putExtra(SEARCH_ACTIVITY_SHOW_PROFILE_ACTION_KEY, true);
        i.putExtra("SearchPeopleFragment", 2);
        ctx.startActivity(i);
    }

    /**
     * Like the overload above, but the caller chooses the people view mode.
     */
    public static void launchSearchActivity(Context ctx, Parameters params, @PeopleFragmentListViewMode int peopleFragmentListViewMode) {
        Intent i = new Intent(ctx, SearchActivity.class);
        i.putExtra(PARAMETERS_KEY, params);
        i.putExtra(SEARCH_ACTIVITY_SHOW_PROFILE_ACTION_KEY, true);
        i.putExtra("SearchPeopleFragment", peopleFragmentListViewMode);
        ctx.startActivity(i);
    }

    public static void launchSearchActivity(Context ctx, Parameters params, boolean showSearchProfileIcon, @PeopleFragmentListViewMode int peopleFragmentListViewMode) {
        SearchActivity.launchSearchActivityWithExtra(ctx, params, showSearchProfileIcon, peopleFragmentListViewMode, null);
    }

    /**
     * Behaviour depends on the context type. From MainActivity, the icon flag and view mode are
     * honoured and the activity starts for a result with request code SEARCH_ACTIVITY. From any
     * other context, the icon is forced off and no view-mode extra is put, so onCreate reads 0.
     */
    public static void launchSearchActivityWithExtra(Context ctx, Parameters params, boolean showSearchProfileIcon, @PeopleFragmentListViewMode int peopleFragmentListViewMode, Bundle extra) {
        Intent i = new Intent(ctx, SearchActivity.class);
        i.putExtra(PARAMETERS_KEY, params);
        if (extra != null) {
            // Caller extras such as ORG_NAME and ORG_LOCATION ride on the intent; onCreate later
            // merges all of them into the fragment's arguments.
            i.putExtras(extra);
        }
        if (ctx instanceof MainActivity) {
            i.putExtra(SEARCH_ACTIVITY_SHOW_PROFILE_ACTION_KEY, showSearchProfileIcon);
            i.putExtra("SearchPeopleFragment", peopleFragmentListViewMode);
            ((AppCompatActivity) ctx).startActivityForResult(i, SEARCH_ACTIVITY, null);
        } else if (ctx instanceof Application) {
            // Starting an activity from a non-activity context requires a new task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Profile icon hidden because there is no MainActivity to receive the result.
            i.putExtra(SEARCH_ACTIVITY_SHOW_PROFILE_ACTION_KEY, false);
            ctx.startActivity(i);
        } else {
            i.putExtra(SEARCH_ACTIVITY_SHOW_PROFILE_ACTION_KEY, false);
            ctx.startActivity(i);
        }
    }

    public static boolean isRegisteredHandlerFor(MenuItem item) {
        // Only the search menu item id is handled here.
        return item.getItemId() == R.id.search_menu_item;
    }

    public static void registerMenuItemHandler(@NonNull MenuManager manager) {
        manager.registerMenuItemHandler(R.id.search_menu_item, new MenuManager.MenuHandlerPair<SearchActivity.Parameters>() {
            @Override
            public boolean onOptionsItemSelected(MenuItem menuItem, MenuManager.MenuHandlerContextProvider<SearchActivity.Parameters> menuHandlerContext, Context ctx) {
                // The parameters come from the provider passed in by MenuManager, which may be one
                // built by generateMenuHandlerContextProvider rather than this pair's own default.
                SearchActivity.launchSearchActivity(ctx, menuHandlerContext.getMenuHandlerContext(menuItem));
                return true;
            }

            @Override
            public SearchActivity.Parameters getMenuHandlerContext(MenuItem menuItem) {
                // Returns a fresh default Parameters object on each call.
                return SearchActivity.Parameters.createDefault();
            }
        });
    }

    /**
     * The returned provider hands back the same captured params for every menu item.
     */
    public static MenuManager.MenuHandlerContextProvider<SearchActivity.Parameters> generateMenuHandlerContextProvider(final SearchActivity.Parameters params) {
        return new MenuManager.MenuHandlerContextProvider<SearchActivity.Parameters>() {
            @Override
            public SearchActivity.Parameters getMenuHandlerContext(MenuItem item) {
                return params;
            }
        };
    }

    @Subscribe
    public void onProfileClick(ProfileClickedEvent event) {
        // Opens MainActivity on the other-profile destination, using the event's id.
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("NAVIGATION_KEY", NavDrawerFragment.Destination.OTHER_PROFILE.toString());
        i.putExtra("ID_KEY", event.getPraiseId());
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation, the saved value is used, because onStop will have cleared the static.
        // On a fresh start, the static set by the launch helper is used.
        companyReviewMode = savedInstanceState != null ? savedInstanceState.getBoolean(COMPANY_REVIEW_MODE_STATE_KEY) : isCompanyReviewMode;

        setContentView(R.layout.activity_search);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.menu_navigation_item).setVisibility(View.GONE);
        // Both extras fall back to defaults when absent, which happens for launches that don't
        // come from MainActivity: false for the profile action and 0 for the view mode.
        final boolean showProfileAction = getIntent().getBooleanExtra(SEARCH_ACTIVITY_SHOW_PROFILE_ACTION_KEY, false);
        @PeopleFragmentListViewMode int peopleFragmentListViewMode = getIntent().getIntExtra("SearchPeopleFragment", 0);
        if (showProfileAction) {
            FontChanger.changeTypeface(this, toolbar, "FontAwesome.ttf");
            Profile profile = Profile.myProfile(getApplicationContext());
            ImageView imageView = (ImageView) toolbar.findViewById(R.id.profile_image);
            if (profile != null) {
                // Loads the avatar as a 200x200 circle, showing the no-photo image while loading
                // and on error.
                Picasso.with(SearchActivity.this).load(profile.getAvatarUrl())
                        .error(R.drawable.ic_no_photo)
                        .transform(new UIUtils.CircleTransform())
                        .resize(200, 200)
                        .placeholder(R.drawable.ic_no_photo).into(imageView);
            } else {
                // Without a profile, the default no-photo image is shown instead.
                imageView.setImageResource(R.drawable.ic_no_photo);
            }
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reuses the launching intent as result data, so the caller receives its
                    // original extras plus the profile-action flag.
                    Intent i = getIntent();
                    i.putExtra(SEARCH_ACTIVITY_PROFILE_ACTION_KEY, true);
                    setResult(RESULT_OK, i);
                    finish();
                }
            });
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back also reports RESULT_OK but with no data, so a caller can only tell it from
                // an avatar tap by the missing intent.
                setResult(RESULT_OK, null);
                finish();
            }
        });

        // Launch precondition: every launch helper puts PARAMETERS_KEY on the intent, so a missing
        // key means the activity was started some other way.
        if (!getIntent().hasExtra(PARAMETERS_KEY)) {
            throw new RuntimeException("You must specify parameters in which to run this activity. Please use the launchSearchActivity(...) helper method.");
        }
        {
            Intent i = getIntent();
            // The extras class loader must be set before getParcelableExtra so that Parameters and
            // its Mode can be unparceled.
            i.setExtrasClassLoader(Parameters.class.getClassLoader());
            launchParameters = (Parameters) i.getParcelableExtra(PARAMETERS_KEY);
        }
        FragmentManager fm = getSupportFragmentManager();
        CustomEventTrackerCallback searchEvent = null;
        // Picks the fragment and the analytics event from the mode; the cases for the two people
        // modes share one fragment, which receives the mode and view mode.
        switch (launchParameters.mode) {
            case JOBS_ONLY:
                frag = SearchJobsFragment.newInstance();
                searchEvent = new SearchEvents.SEARCH_JOBS(this.getClass().getSimpleName());
                break;
            case PEOPLE_ONLY_MESSAGES:
            case PEOPLE_ONLY:
                frag = SearchPeopleFragment.newInstance(launchParameters.mode, peopleFragmentListViewMode);
                searchEvent = new SearchEvents.SEARCH_PEOPLE(this.getClass().getSimpleName());
                break;
            case COMPANY_ONLY:
                frag = SearchCompaniesFragment.newInstance();
                searchEvent = new SearchEvents.SEARCH_COMPANY(this.getClass().getSimpleName());
                break;
            case CONVERSATION_ONLY:
                frag = SearchConversationsFragment.newInstance(launchParameters);
                searchEvent = new SearchEvents.SEARCH_CONVERSATION(this.getClass().getSimpleName());
                break;
            // Every non-tabbed constant has its own case, so only the TABBED variants reach here.
            // They all share the pager fragment and the company search event.
            default:
                if (launchParameters.getMode().isTabbedMode()) {
                    frag = SearchViewPagerFragment.newInstance();
                    searchEvent = new SearchEvents.SEARCH_COMPANY(this.getClass().getSimpleName());
                } else {
                    throw new IllegalStateException("No mode was provided to start this activity. This is in theory not possible.");
                }
                break;
        }
        // Attaches the user's profile id when one exists, then publishes the event.
        if (searchEvent != null) {
            Profile myProfile = Profile.myProfile(this);
            if (myProfile != null) {
                searchEvent.addEventValue(CustomEventTrackerCallback.key_profile_key, myProfile.getId());
            }
            searchEvent.publishEvent();
        }
        LaunchParameterizable parameterizable = (LaunchParameterizable) frag;
        ((TextView) toolbar.findViewById(R.id.title)).setText(launchParameters.mode.titleStringId);
        // Parameters are handed over before the arguments are set and before the fragment is
        // committed.
        parameterizable.setLaunchParameters(launchParameters);
        if (getIntent() != null && getIntent().getExtras() != null) {
            //Make sure all Extras are copied, not just parameters
            Bundle args = frag.getArguments();
            if (args == null) {
                //No extras in the frag.
                args = getIntent().getExtras();
            } else {
                // putAll overwrites any fragment argument that has the same key as an intent
                // extra.
                args.putAll(getIntent().getExtras());
            }
            frag.setArguments(args);
        }
        FragmentTransaction xaction = fm.beginTransaction();
        ApplicationUtils.setFragmentTransition(xaction);
        // Replaces whatever is in the container, then commits with the transition configured just
        // above.
        xaction.replace(R.id.fragment_container, frag);
        xaction.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restores the static from this instance so that onSearchCompanySelectedEvent sees this
        // screen's mode, even if a later launch or onStop changed it.
        isCompanyReviewMode = companyReviewMode;
        // Bus registration is paired with the unregister in onStop; the @Subscribe handlers only
        // run between the two.
        IxdadorApplication.getBus().register(this);
        // ProgressDialogManager and the screen timer are started here and stopped in onStop with
        // the same arguments.
        ProgressDialogManager.onStart(this, toolbar);
        AnalyticsTimeTracker.getInstance().startTrackingScreen("Search");
    }

    @Override
    protected void onStop() {
        super.onStop();
        IxdadorApplication.getBus().unregister(this);
        ProgressDialogManager.onStop(this);
        AnalyticsTimeTracker.getInstance().stopTrackingScreen("Search");
        // Cleared so that other code reading the static while this screen is stopped does not see
        // its review mode.
        isCompanyReviewMode = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps review mode across recreation, since the static may have been cleared by then.
        outState.putBoolean(COMPANY_REVIEW_MODE_STATE_KEY, companyReviewMode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When we get into here, we need to adjust the softinput mode so that we don't immediately open a soft keyboard.
        // but not for tabbed search mode
        if (launchParameters != null) {
            // The comparison is with TABBED only, so the other tabbed variants such as TABBED_JOBS
            // still hide the keyboard when auto-submitting.
            if (launchParameters.willAutoSubmit() && launchParameters.getMode() != Mode.TABBED) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }
    }

    @Subscribe
    public void onWebLaunchEvent(WebLaunchEvent webLaunchEvent) {
        Log.i(toString(), webLaunchEvent.getUrl());
        // Uses a Custom Tab when the WebConfig check passes; otherwise it opens WebActivity with
        // the URL under "key" and the title under "Title".
        if (WebConfig.isChromeTagEnabled(getApplicationContext())) {
            CustomTabsIntent intent = WebChromeIntent.getChromeIntent(webLaunchEvent.getUrl());
            Uri url = Uri.parse(webLaunchEvent.getUrl());
            intent.launchUrl(getBaseContext(), url);
        } else {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("key", webLaunchEvent.getUrl());
            intent.putExtra("Title", webLaunchEvent.getTitle());
            startActivity(intent);
        }
    }

    public void onReviewCreateClickedEvent(ReviewCreateClickedEvent reviewCreateClickedEvent) {
        // Opens the company review form for the event's location organization.
        ReviewCompanyActivity.launch(this, reviewCreateClickedEvent.getLocationOrg());
    }


    @Subscribe
    public void onSearchCompanySelectedEvent(SearchCompanySelectedEvent searchCompanySelectedEvent) {
        LocationOrganization locationOrganization = searchCompanySelectedEvent.getEvent().getItem();
        // Reads the static flag, which onStart restored from this instance's saved copy.
        if (!isCompanyReviewMode) {
            // Otto posts synchronously on the calling thread, so this activity's own
            // onWebLaunchEvent handles the post while it is registered.
            IxdadorApplication.getBus().post(new WebLaunchEvent(locationOrganization.getLocation().getWebUrl(),
                    locationOrganization.getName()));
        } else {
            // Posts the review-create event for the chosen organization to the bus, then finishes
            // the search screen.
            IxdadorApplication.getBus().post(new ReviewCreateClickedEvent(locationOrganization));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results that come with data are handled; any other request code is
        // ignored.
        if (resultCode == BaseActivity.RESULT_OK && data != null) {
            switch (requestCode) {
                case IxdadorConstants.REQUEST_CHOOSE_PHOTO:
                    // The photo-picker result intent is forwarded over the bus wrapped in
                    // CommentPhotoSelected.
                    IxdadorApplication.getBus().post(new CommentPhotoSelected(data));
                    break;
            }
        }
    }
}
