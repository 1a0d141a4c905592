/*
 * Builds a people screen with a panel of profiles the logged-in user follows and, when the
 * arguments enable it, a panel of suggested profiles to follow. Each panel is filled page by page
 * from network requests. Network callbacks update shared list, page and metadata fields, then post
 * message codes to a Handler, which rebuilds panel rows and hides the "see more" buttons once no
 * pages remain. Each row comes from getProfileView and carries a follow toggle, a message button
 * and a row click whose action depends on VIEW_MODE. Following or unfollowing clears the followed
 * list and reloads it from page 1. onCreate must run before onCreateView, because it reads the
 * arguments and resets all paging state.
 */
package com.ixdador.android.fragments.people;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.activities.MainActivity;
import com.ixdador.android.activities.SendMessageActivity;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.Meta;
import com.ixdador.android.data.models.collections.ProfileFollowList;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.data.models.generated.ProfileFollow;
import com.ixdador.android.events.ToggleSpinnerEvent;
import com.ixdador.android.eventtracking.CustomEventTrackerCallback;
import com.ixdador.android.eventtracking.PeopleEvents;
import com.ixdador.android.fragments.BaseFragment;
import com.ixdador.android.logging.Log;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.IxdadorCallback;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.utils.FormattingUtils;
import com.squareup.picasso.Picasso;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This fragment shows a two panel layout.
 * 1)People who were followed by  the logged in User.
 * 2)Suggested profiles for user
 * Each row lets the user toggle following the profile or send a message to it.
 */

public class FollowingPeopleChildFragment extends BaseFragment {
    /**
     * Handler message codes for filling the panels.
     * The same row View is used for both panels.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({FOLLOW_PANEL, SUGGESTED_PANEL, FOLLOW_PANEL_LAST, SUGGESTED_PANEL_LAST})
    public @interface PanelMode {
    }

    /**
     * These codes are sent as msg.what values to the handler below, and its switch dispatches on
     * them.
     */
    public static final int FOLLOW_PANEL = 1;
    //fill the panel of followed people
    public static final int SUGGESTED_PANEL = 2;
    //fill the panel of suggested people
    public static final int FOLLOW_PANEL_LAST = 3;
    //hide "see more" of the followed panel when there are no more pages
    public static final int SUGGESTED_PANEL_LAST = 4;
    //hide "see more" of the suggested panel when there are no more pages
    /*
        Profile ViewModes for OnClickListener action on clicking View
     */
    public static final int PEOPLE_VIEWMODE = 1;
    /**
     * Read by the row click listener: PEOPLE_VIEWMODE opens the tapped profile, and
     * PROFILE_VIEWMODE opens the people screen instead.
     */
    public static final int PROFILE_VIEWMODE = 2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PEOPLE_VIEWMODE, PROFILE_VIEWMODE})
    public @interface FragmentMode {
    }

    /**
     * Read in onCreate, where a missing VIEW_MODE_KEY falls back to PEOPLE_VIEWMODE and a missing
     * VIEW_SUGGESTED_PEOPLE_KEY falls back to false.
     */
    public static String VIEW_MODE_KEY = "VIEW_MODE_KEY";
    //key to extract from Bundle arguments
    public static String VIEW_SUGGESTED_PEOPLE_KEY = "VIEW_SUGGESTED_PEOPLE_KEY";

    /**
     * Drawable ids passed into the panel builders: follow is shown for profiles not followed and
     * following for followed ones, both on first display and after each toggle.
     */
    private final int follow = R.drawable.ic_follow_icon_gray;
    private final int following = R.drawable.ic_following_icon_orange;

    /**
     * Taken from local storage in requestNextPageOfPeopleFollowed, or fetched from the service
     * when storage has none; its id keys the followed-list request.
     */
    Profile loggedInProfile;
    /**
     * Built in the constructor from the application bus and this fragment, and handed out through
     * getBusRegistrationManager.
     */
    private final BusRegistrationManager busRegistrationManager;

    @Override
    public com.ixdador.android.BusRegistrationManager getBusRegistrationManager() {
        return busRegistrationManager;
    }

    /**
     * Set from the arguments in onCreate, and read by each row listener only when the row is
     * clicked, so a later change also affects rows already built.
     */
    public int VIEW_MODE = 1;


    /*
        People followed list components
     */
    protected List<ProfileFollow> peopleFollowedAdapterResults = null;
    /**
     * Page size for followed-list requests; loadListOfFollowedProfiles asks for fewer on the last
     * page once metadata is known.
     */
    int peopleFollowedResultCountCap = 6;
    /**
     * 1-based page number for the next request. requestNextPageOfPeopleFollowed post-increments it
     * as it passes it on, so it reads 2 after the first request is sent.
     */
    int peopleFollowedNextPage = 1;
    int pageCount = 0;
    /**
     * Records whether onCreateView has already run since the last reset of the followed list; see
     * the toggle at the end of onCreateView.
     */
    boolean initialSyncStatus = false;
    /**
     * Cleared when the fetched count equals the server total or a request fails. It controls the
     * followed "see more" button and whether a response adds rows.
     */
    boolean peopleFollowedHasMorePages = true;
    /**
     * Paging metadata from the latest followed-list response. It is null until one arrives and is
     * used to size the request for the last page.
     */
    Meta peopleFollowedMetaData;


    /*
        Suggested Peeps components
     */
    int filteredProfilesCount = 0;
    String keyword = "";
    /**
     * Empty means not yet resolved: initializeSugestedPeoplePanel fills it from the device's last
     * known position before the first suggestion request.
     */
    String location = "";
    /**
     * 1-based page of suggestions to ask for next; it advances only in the success callback.
     */
    int suggestedPeoplePageNumber = 1;
    int suggestedPeopleResultCountCap = 6;
    /**
     * Cleared when the accumulated suggestion count reaches the server total.
     */
    boolean suggestedPeopleHasMorePages = true;
    /**
     * Holds every suggested page received, followed or not. It stays null until the first
     * response, which supplies the list itself.
     */
    List<Profile> suggestedPeopleAdapter;
    Meta suggestedPeopleMetaData;
    /**
     * Layout inflated in onCreateView; the handler uses it to hide the whole suggested section.
     */
    View root;

    /**
     * Fills the Following/Suggested panels on the UI thread depending on the message code.
     */
    Handler handler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that constructs the fragment,
        // and the views are touched from there.
        @UiThread
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // getContext returns null once the fragment is detached, so late network responses are
            // dropped here instead of touching views.
            if (FollowingPeopleChildFragment.this.getContext() != null) {

                LayoutInflater inflater = (LayoutInflater) FollowingPeopleChildFragment.this.getContext().getSystemService
                        (FollowingPeopleChildFragment.this.getContext().LAYOUT_INFLATER_SERVICE);
                switch (msg.what) {


                    case FOLLOW_PANEL:
                        setPeopleFollowPanel(inflater, follow, following);
                        break;


                    // The success callback stores suggestedPeopleMetaData before posting this
                    // code, so it is set by the time this case reads it. Example: with a page size
                    // of 6 and every profile on page 1 already followed, filteredProfilesCount
                    // stays 0, so page 2 is requested at once.
                    case SUGGESTED_PANEL:
                        setSuggestedPeoplePanel(inflater, follow, following);


                        // Request more while fewer than 8 unfollowed profiles are shown, there are results and pages remain
                        if ((filteredProfilesCount < 8) && suggestedPeopleHasMorePages && (suggestedPeopleMetaData.getTotal() != 0)) {

                            // This can chain several requests from one message: each response
                            // sends SUGGESTED_PANEL again until enough unfollowed profiles are
                            // counted or no pages remain. The counter is recounted on each rebuild of the panel.
                            requestNextPageOfSuggestedPeopleFollowed();
                        }
                        //No suggestions at all, so there is no need to show the panel
                        else if ((suggestedPeopleMetaData.getTotal() == 0)) {

                            root.findViewById(R.id.suggested).setVisibility(View.GONE);
                        }
                        break;
                    // Posted after the final followed page loads or from inside the panel builder;
                    // it acts only if the flag is still false when the message runs.
                    case FOLLOW_PANEL_LAST:
                        if (!peopleFollowedHasMorePages) {
                            peopleFollowedSeeMore.setVisibility(View.GONE);
                        }
                        break;
                    case SUGGESTED_PANEL_LAST:
                        if (!suggestedPeopleHasMorePages) {
                            suggestedPeopleseeMore.setVisibility(View.GONE);
                        }
                        break;


                }
            }

        }

        // Rebuilds the suggested panel from the whole accumulated list each time, not only from
        // the newest page, so this method never adds earlier rows twice. Only profiles whose
        // follow flag is exactly false are shown and counted; a true or null flag leaves the
        // profile out. The count feeds the auto-fetch check in handleMessage.
        private void setSuggestedPeoplePanel(LayoutInflater inflater, int follow, int following) {
            linearLayoutSuggestedPeople.removeAllViews();
            filteredProfilesCount = 0;

            for (int loopIndex = 0; loopIndex < suggestedPeopleAdapter.size(); loopIndex++) {

                Profile profile = suggestedPeopleAdapter.get(loopIndex);


                if (Boolean.FALSE.equals(profile.isFollowed())) {
                    filteredProfilesCount++;

                    View rootView = getProfileView(inflater, follow, following, profile);

                    linearLayoutSuggestedPeople.addView(rootView);


                    // Queues one SUGGESTED_PANEL_LAST message per shown row while the next page
                    // number is within the page count; each message hides "see more" only if no
                    // pages remain when it runs.
                    if ((suggestedPeopleMetaData != null) && (suggestedPeoplePageNumber <= suggestedPeopleMetaData.getPages()))
                        this.sendEmptyMessage(SUGGESTED_PANEL_LAST);
                }
            }

            // This builder only shows the button; hiding it happens through SUGGESTED_PANEL_LAST.
            if (suggestedPeopleHasMorePages)
                suggestedPeopleseeMore.setVisibility(View.VISIBLE);
        }

        // Clears the followed panel and re-adds one row per entry of the accumulated list, so the
        // panel mirrors peopleFollowedAdapterResults. Each ProfileFollow is passed on as a
        // Profile.
        public void setPeopleFollowPanel(LayoutInflater inflater, int follow, int following) {
            linearLayoutFollowedPeople.removeAllViews();
            for (int loopIndex = 0; loopIndex < peopleFollowedAdapterResults.size(); loopIndex++) {


                Profile profile = peopleFollowedAdapterResults.get(loopIndex);

                View rootView = getProfileView(inflater, follow, following, profile);

                linearLayoutFollowedPeople.addView(rootView);
                // Same per-row queuing as in the suggested builder, keyed on the next followed
                // page against the page count.
                if ((peopleFollowedMetaData != null) && (peopleFollowedNextPage <= peopleFollowedMetaData.getPages())) {
                    this.sendEmptyMessage(FOLLOW_PANEL_LAST);
                }
            }

            if (peopleFollowedHasMorePages) {

                peopleFollowedSeeMore.setVisibility(View.VISIBLE);
            }
        }

        @NonNull
        public View getProfileView(final LayoutInflater inflater, int follow, int following, final Profile profile) {
            // With a null parent, the row root's layout attributes are not applied, and the
            // panel's defaults take effect when addView runs.
            View rootView = inflater.inflate(R.layout.list_item_user_profile, null, false);
            // The row click listener below reads the profile back from this tag.
            rootView.setTag(profile);

            FontChanger.changeTypeface(getContext(), rootView, "Roboto-Regular.ttf");
            // A fresh Holder is made for each row and kept only by the listeners below; no row is
            // recycled.
            final Holder viewHolder = new Holder();
            viewHolder.userTitle = (TextView) rootView.findViewById(R.id.user_profile_title);
            viewHolder.userTitle.setSelected(true);
            viewHolder.userSubtitle = (TextView) rootView.findViewById(R.id.user_profile_subtitle);
            viewHolder.icon = (ImageView) rootView.findViewById(R.id.user_profile_image);
            viewHolder.root = (LinearLayout) rootView.findViewById(R.id.root_list_user_item_profile);
            viewHolder.followLayout = (LinearLayout) rootView.findViewById(R.id.follow_layout);
            viewHolder.msgLayout = (LinearLayout) rootView.findViewById(R.id.message_layout);
            viewHolder.followImageSwitcher = (ImageSwitcher) rootView.findViewById(R.id.follow);
            // The switcher asks this factory for its two child ImageViews, each 30dp square and
            // converted to pixels for the display density. Example: at density 2.0, 30dp becomes
            // 60 px.
            viewHolder.followImageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                public View makeView() {
                    ImageView myView = new ImageView(inflater.getContext());
                    myView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()),
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()));

                    myView.setLayoutParams(params);
                    return myView;
                }
            });

            viewHolder.followText = (TextView) rootView.findViewById(R.id.followtext);


            // These animations fade the old icon out and the new one in whenever setImageResource
            // swaps the image on a toggle.
            Animation fadeOut = AnimationUtils.loadAnimation(inflater.getContext(), android.R.anim.fade_out);
            fadeOut.setInterpolator(inflater.getContext(), android.R.anim.accelerate_interpolator);

            Animation fadeIn = AnimationUtils.loadAnimation(inflater.getContext(), android.R.anim.fade_in);
            fadeIn.setInterpolator(inflater.getContext(), android.R.anim.accelerate_interpolator);

            viewHolder.followImageSwitcher.setOutAnimation(fadeOut);
            viewHolder.followImageSwitcher.setInAnimation(fadeIn);


            //set Title
            viewHolder.userTitle.setText(FormattingUtils.getSingleLineName(profile));

            //Show counts if  its for my profile
            if (Profile.isMyProfileId(profile.getId(), getContext())) {
                viewHolder.userSubtitle.setText(FormattingUtils.getSingleProfileCounts(profile));
                viewHolder.userSubtitle.setVisibility(View.VISIBLE);
            } else {
                viewHolder.userSubtitle.setVisibility(View.GONE);
            }

            Picasso.with(inflater.getContext()).load(profile.getAvatarUrl()).placeholder(R.drawable.ic_no_photo).into(viewHolder.icon);

            //show the follow toggle for other profiles with a known follow state
            if ((profile.isFollowed() != null) && !Profile.isMyProfileId(profile.getId(), context)) {
                // isFollowed returns a Boolean, so the null check above must come before the
                // unboxing in these ternaries.
                viewHolder.followImageSwitcher.setVisibility(View.VISIBLE);
                viewHolder.followText.setVisibility(View.VISIBLE);
                viewHolder.followImageSwitcher.setImageResource((profile.isFollowed()) ? following : follow);
                viewHolder.followText.setText((profile.isFollowed()) ? R.string.following : R.string.follow);
                viewHolder.followText.setTextColor(ContextCompat.getColor(getContext(), ((profile.isFollowed()) ? R.color.pumpkin : R.color.gray_2)));

            } else {
                viewHolder.followImageSwitcher.setVisibility(View.INVISIBLE);
                viewHolder.followText.setVisibility(View.INVISIBLE);

            }
            // The row has not been laid out yet, so getHeight returns 0 and the translation
            // distance is 0. The animation acts as a 10 ms timer, and its end listener hides the
            // row.
            final TranslateAnimation collapseAnim = new TranslateAnimation(0, 0, 0, -viewHolder.root.getHeight());
            collapseAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE also removes the row's space in the panel, so a toggle either way takes
                    // the row out of view until the panel is rebuilt.
                    viewHolder.root.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            collapseAnim.setDuration(10);
            collapseAnim.setInterpolator(new AccelerateInterpolator(0.5f));
            viewHolder.followLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For a profile with an unknown follow state, the toggle images are invisible
                    // but the layout still takes clicks, so this return ignores those clicks.
                    if (profile.isFollowed() == null) {
                        return;
                    }
                    // The request goes out based on the old state. The model flag is flipped right
                    // after, without waiting for a response, and both callbacks of the request
                    // reload the followed list from page 1.
                    if (profile.isFollowed()) {
                        unFollowProfile(profile.getId(), profile);
                    } else {
                        followProfile(profile.getId(), profile);
                    }

                    profile.setFollowed(!profile.isFollowed());//update profile in the model


                    viewHolder.followImageSwitcher.setImageResource((profile.isFollowed()) ? following : follow);
                    viewHolder.followText.setText((profile.isFollowed()) ? R.string.following : R.string.follow);
                    viewHolder.followText.setTextColor(ContextCompat.getColor(getContext(), ((profile.isFollowed()) ? R.color.pumpkin : R.color.gray_2)));

                    // Posting delays the collapse until the message queue runs again, after the
                    // new icon and text are set.
                    viewHolder.followLayout.post(new Runnable() {
                        @Override
                        public void run() {


                            viewHolder.root.startAnimation(collapseAnim);
                        }
                    });

                }
            });
            viewHolder.msgLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SendMessageActivity.launch(inflater.getContext(), profile, false, null);
                }
            });

            // The profile is read back from the clicked view's tag; it is the same object the
            // listeners above captured.
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Any other VIEW_MODE value does nothing, and so does a host activity that is
                    // not MainActivity.
                    switch (VIEW_MODE) {
                        case PEOPLE_VIEWMODE:
                            if (getActivity() instanceof MainActivity) {
                                MainActivity activity = (MainActivity) getActivity();

                                activity.swapInOtherProfile(true, ((Profile) v.getTag()).getId());
                            }
                            break;

                        case PROFILE_VIEWMODE:
                            if (getActivity() instanceof MainActivity) {
                                MainActivity activity = (MainActivity) getActivity();

                                activity.swapInPeopleFragment();

                            }
                            break;

                    }


                }
            });


            return rootView;
        }
    };


    /**
     * Layout Components for the panels
     */

    LinearLayout linearLayoutFollowedPeople;
    /**
     * "See more" buttons below each panel. The panel builders show them; the _LAST codes, or a
     * click with no pages left, hide them.
     */
    LinearLayout peopleFollowedSeeMore;

    LinearLayout linearLayoutSuggestedPeople;
    LinearLayout suggestedPeopleseeMore;


    // View holder for a profile row

    public class Holder {
        TextView userTitle;
        TextView userSubtitle;
        ImageView icon;
        LinearLayout root;
        LinearLayout followLayout;
        LinearLayout msgLayout;
        ImageSwitcher followImageSwitcher;
        TextView followText;
    }

    /**
     * this varible determines to show suggested people or not
     */
    private boolean showSuggestedPanel = false;

    /**
     * The system recreates fragments through a public no-argument constructor. The bus manager is
     * built here so it exists before any lifecycle call.
     */
    public FollowingPeopleChildFragment() {
        super();
        this.busRegistrationManager = new BusRegistrationManager(IxdadorApplication.getBus(), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The arguments are read without a null check, so the fragment must be given an arguments
        // Bundle.
        int viewMode = args.getInt(VIEW_MODE_KEY, PEOPLE_VIEWMODE);
        showSuggestedPanel = args.getBoolean(VIEW_SUGGESTED_PEOPLE_KEY, false);
        this.VIEW_MODE = viewMode;


        // Each creation of the fragment starts from empty lists, page 1 and an unresolved
        // location.
        resetBase();


    }

    /**
     * Clears the followed list in place if it exists, so the handler's next FOLLOW_PANEL rebuild
     * draws an empty panel. It restores page 1, "more pages" and no metadata, and also sets
     * initialSyncStatus to false.
     */
    private void resetFollowingList() {
        if (peopleFollowedAdapterResults == null) {
            peopleFollowedAdapterResults = new ArrayList<>();
        } else {
            peopleFollowedAdapterResults.clear();
        }
        peopleFollowedNextPage = 1;
        pageCount = 0;
        initialSyncStatus = false;
        peopleFollowedHasMorePages = true;
        peopleFollowedMetaData = null;


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_people_landing_following, null);
        linearLayoutFollowedPeople = (LinearLayout) root.findViewById(R.id.people_followed);
        peopleFollowedSeeMore = (LinearLayout) root.findViewById(R.id.see_more);


        linearLayoutSuggestedPeople = (LinearLayout) root.findViewById(R.id.follow_suggested_people);
        suggestedPeopleseeMore = (LinearLayout) root.findViewById(R.id.see_more_suggested);


        // Runs before the suggested panel is set up. It sizes the followed panel to its content
        // and shows the followed header only together with the suggested panel.
        initializePeopleFollowLayout(root);
        suggestedPeopleseeMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PeopleEvents.PEOPLE_SUGGESTED_TO_FOLLOW_VIEW_MORE_BUTTON event = new PeopleEvents.PEOPLE_SUGGESTED_TO_FOLLOW_VIEW_MORE_BUTTON(FollowingPeopleChildFragment.class.getSimpleName());
                // Records how many suggestions are already loaded, as a string, with "0" for a
                // null or empty list, before the next page is requested.
                event.addEventValue(CustomEventTrackerCallback.key_profile_count, (((suggestedPeopleAdapter != null) && (suggestedPeopleAdapter.size() != 0)) ? "" + suggestedPeopleAdapter.size() : "0"));
                event.publishEvent();
                // Unlike the followed button, this click sends the request without checking
                // suggestedPeopleHasMorePages.
                requestNextPageOfSuggestedPeopleFollowed();
            }
        });
        peopleFollowedSeeMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                // When no followed pages remain, the click hides the button instead of sending a
                // request.
                if (peopleFollowedHasMorePages) {
                    requestNextPageOfPeopleFollowed();
                    PeopleEvents.PEOPLE_FOLLOWING_VIEW_MORE_BUTTON event = new PeopleEvents.PEOPLE_FOLLOWING_VIEW_MORE_BUTTON(FollowingPeopleChildFragment.class.getSimpleName());
                    event.addEventValue(CustomEventTrackerCallback.key_profile_count, (((peopleFollowedAdapterResults != null) && (peopleFollowedAdapterResults.size() != 0)) ? "" + peopleFollowedAdapterResults.size() : "0"));
                    event.publishEvent();
                } else {
                    v.setVisibility(View.GONE);
                }

            }
        });


        if (initialSyncStatus)
            resetBase();

        // The suggested request chain starts only when the arguments enabled it; otherwise the
        // whole suggested section is hidden.
        if (showSuggestedPanel)
            initializeSugestedPeoplePanel(root);
        else {
            root.findViewById(R.id.suggested).setVisibility(View.GONE);
        }


        requestNextPageOfPeopleFollowed();


        // The flag is false only before the first onCreateView. Later view creations find it true,
        // call resetBase and start from page 1 again. resetFollowingList clears the flag,
        // so after this toggle it is true again.
        initialSyncStatus = !initialSyncStatus;
        FontChanger.changeTypeface(getContext(), root, "Roboto-Regular.ttf");

        return root;
    }

    /**
     * Shows a non-blocking spinner, resolves the location once, then requests the first suggested
     * page. The location comes from the last known fix of the best enabled fine-accuracy provider,
     * reverse-geocoded to one address whose second address line is used. Any exception along the
     * way, such as a null provider or fix or a geocoder error, leaves location null, and a null or
     * empty result falls back to a fixed place name.
     */
    private void initializeSugestedPeoplePanel(View root) {

        IxdadorApplication.getBus().post(new ToggleSpinnerEvent(true, IxdadorCallback.ToggleProgress.NON_BLOCKING));

        if (location.isEmpty()) {
            try {
                LocationManager locManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                String provider = locManager.getBestProvider(criteria, true);
                Location location = locManager.getLastKnownLocation(provider);
                Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
                List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (list.size() > 0) {
                    Address add = list.get(0);
                    this.location = add.getAddressLine(1);

                }

            } catch (Exception e) {
                this.location = null;
            }
            // default when no address could be found
            if ((this.location == null) || this.location.isEmpty())
                this.location = "Cambridge, MA";
        }
        keyword = "";

        requestNextPageOfSuggestedPeopleFollowed();
    }

    /**
     * Requests the next page of suggested profiles for the current location.
     * 1) success adds the page to the suggested list and refreshes the panel.
     * 2) failure prints the error and turns off the spinner.
     */

    public void requestNextPageOfSuggestedPeopleFollowed() {
        // The page number advances only on success, so a second call made before the first
        // response asks for the same page.
        IxdadorServiceManager.secureServiceInstance.getSuggestedProfileList(location, suggestedPeoplePageNumber,
                suggestedPeopleResultCountCap, new com.ixdador.android.net.service.Callback<ProfileFollowList>() {
                    @Override
                    public void preExecute() {

                    }

                    @Override
                    public void success(ProfileFollowList profileFollowList, Response response) {
                        PeopleEvents.PEOPLE_SUGGESTED_TO_FOLLOW_VIEW event = new PeopleEvents.PEOPLE_SUGGESTED_TO_FOLLOW_VIEW(FollowingPeopleChildFragment.class.getSimpleName());
                        event.addEventValue(CustomEventTrackerCallback.key_page_number, "" + suggestedPeoplePageNumber);
                        // Moves past the page just received; the event above has already recorded
                        // its number.
                        suggestedPeoplePageNumber++;

                        if (suggestedPeopleAdapter == null) {
                            // The first response's list is kept, and later pages are appended to
                            // it.
                            suggestedPeopleAdapter = profileFollowList.getProfileList();

                        } else {

                            suggestedPeopleAdapter.addAll(profileFollowList.getProfileList());
                        }
                        event.addEventValue(CustomEventTrackerCallback.key_profile_count, "" + profileFollowList.getProfiles().size());
                        // More pages remain while the accumulated count differs from the server
                        // total. Example: with a total of 14, pages of 6 and 6 give 12, so the
                        // flag stays true; a third page of 2 makes 14 and clears it.
                        suggestedPeopleHasMorePages = suggestedPeopleAdapter.size() != profileFollowList.getMeta().getTotal();
                        suggestedPeopleMetaData = profileFollowList.getMeta();
                        // The handler rebuilds the panel and may request the next page on its own.
                        handler.sendEmptyMessage(SUGGESTED_PANEL);

                        // The spinner shown when the panel loads is turned off on a successful
                        // response and on failure.
                        IxdadorApplication.getBus().post(new ToggleSpinnerEvent(false, IxdadorCallback.ToggleProgress.NON_BLOCKING));
                        event.publishEvent();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.printStackTrace();
                        IxdadorApplication.getBus().post(new ToggleSpinnerEvent(false, IxdadorCallback.ToggleProgress.NON_BLOCKING));
                    }
                });
    }

    /**
     * Removes any minimum height from the followed panel and replaces its layout params with full
     * width and wrap-content height.
     */
    public void initializePeopleFollowLayout(View root) {
        root.findViewById(R.id.header_people_follow).setVisibility((showSuggestedPanel) ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.header_people_follow_seprator).setVisibility((showSuggestedPanel) ? View.VISIBLE : View.GONE);

        LinearLayout followPanel = (LinearLayout) root.findViewById(R.id.follow_people_minimum_size);
        followPanel.setMinimumHeight(0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        followPanel.setLayoutParams(params);

    }

    /**
     * Clears the data and paging state of both panels. suggestedPeopleAdapter is cleared and then
     * dropped, so the next response starts a new list, and the emptied location makes the next
     * suggested setup resolve it again.
     */
    public void resetBase() {

        resetFollowingList();
        if (suggestedPeopleAdapter != null)
            suggestedPeopleAdapter.clear();
        suggestedPeopleAdapter = null;
        /*
        Varibles for count of suggested people and current keyword and location being used
         */

        filteredProfilesCount = 0;
        keyword = "";
        location = "";
        suggestedPeoplePageNumber = 1;
        suggestedPeopleMetaData = null;
        suggestedPeopleHasMorePages = true;
    }

    public void loadListOfFollowedProfiles(String profileID, final int pageNumber, int pageSize) {

        // For the last page known from earlier metadata, the size asked for is the remainder.
        // Example: total 14, 12 loaded and 3 pages, so the request for page 3 asks for 2. With no
        // metadata yet, the full cap is used.
        IxdadorServiceManager.getListOfProfilesFollowed(profileID, pageNumber, ((peopleFollowedMetaData != null) && (pageNumber == peopleFollowedMetaData.getPages())) ? (peopleFollowedMetaData.getTotal() - peopleFollowedAdapterResults.size()) : pageSize, new com.ixdador.android.net.service.Callback<ProfileFollowList>() {
                    @Override
                    public void preExecute() {


                    }

                    @Override
                    public void success(ProfileFollowList profileList, Response response) {

                        List<ProfileFollow> pageProfiles = profileList.getProfiles();
                        PeopleEvents.PEOPLE_FOLLOWING_VIEW event = new PeopleEvents.PEOPLE_FOLLOWING_VIEW(FollowingPeopleChildFragment.class.getSimpleName());
                        event.addEventValue(CustomEventTrackerCallback.key_page_number, "" + pageNumber);
                        // The metadata is stored before the checks below, so even a response that
                        // adds nothing updates it.
                        peopleFollowedMetaData = profileList.getMeta();
                        // A response that arrives after the list is marked complete adds no rows
                        // and posts no rebuild.
                        if (peopleFollowedHasMorePages) {
                            if (pageProfiles.size() != 0) {


                                Log.i(this.getClass().toString(), peopleFollowedMetaData.getPages() + ":total Pages");
                                Log.i(this.getClass().toString(), pageNumber + ":page number in this request");
                                peopleFollowedAdapterResults.addAll(pageProfiles);
                                // The list is complete when the accumulated count equals the
                                // total, for example 6 + 6 + 2 = 14 of 14.
                                peopleFollowedHasMorePages = (peopleFollowedAdapterResults.size() != profileList.getMeta().getTotal());


                                event.addEventValue(CustomEventTrackerCallback.key_profile_count, "" + pageProfiles.size());

                            }

                            // The rebuild is posted even for an empty page, so the panel is
                            // redrawn from the current list.
                            handler.sendEmptyMessage(FOLLOW_PANEL);

                        }


                        if (peopleFollowedHasMorePages == false) {
                            handler.sendEmptyMessage(FOLLOW_PANEL_LAST);
                        }


                        IxdadorApplication.getBus().post(new ToggleSpinnerEvent(false, IxdadorCallback.ToggleProgress.NON_BLOCKING));

                        event.publishEvent();

                    }


                    @Override
                    public void failure(RetrofitError error) {
                        // With the flag false, the next "see more" click hides the button
                        // instead of requesting again.
                        peopleFollowedHasMorePages = false;
                        handler.sendEmptyMessage(FOLLOW_PANEL);
                        IxdadorApplication.getBus().post(new ToggleSpinnerEvent(false, IxdadorCallback.ToggleProgress.NON_BLOCKING));


                    }
                }
        );

    }

    /**
     * Shows the spinner, then needs the logged-in profile id. It uses the stored profile, or
     * fetches one, saves it with updateDB and continues from that callback. The page number is
     * post-incremented at the call, so it moves on before any response arrives. If fetching the
     * profile fails, only the spinner is hidden and the page number stays as it was.
     */
    public void requestNextPageOfPeopleFollowed() {
        IxdadorApplication.getBus().post(new ToggleSpinnerEvent(true, IxdadorCallback.ToggleProgress.NON_BLOCKING));



        loggedInProfile = Profile.myProfile(getContext());
        if (loggedInProfile == null) {
            IxdadorServiceManager.getProfile(new IxdadorCallback<Profile.ApiWrapper>() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public void onSuccess(Profile.ApiWrapper apiWrapper, Response response) {
                    loggedInProfile = apiWrapper.getProfiles();
                    loggedInProfile.updateDB(FollowingPeopleChildFragment.this.getContext(), true, false);
                    loadListOfFollowedProfiles(loggedInProfile.getId(), peopleFollowedNextPage++, peopleFollowedResultCountCap);
                }

                @Override
                public void onFailure(RetrofitError error) {
                    IxdadorApplication.getBus().post(new ToggleSpinnerEvent(false, IxdadorCallback.ToggleProgress.NON_BLOCKING));
                }
            });

        } else
            loadListOfFollowedProfiles(loggedInProfile.getId(), peopleFollowedNextPage++, peopleFollowedResultCountCap);


    }


    /**
     * Both outcomes clear the followed list and reload it from page 1, so the panel matches the
     * server's state whether or not the follow request succeeded.
     */
    public void followProfile(final String profileToFollowID, final Profile otherProfile) {
        IxdadorServiceManager.followProfile(profileToFollowID, new com.ixdador.android.net.service.Callback() {
            @Override
            public void preExecute() {

            }

            @Override
            public void success(Object o, Response response) {

                resetFollowingList();
                requestNextPageOfPeopleFollowed();

            }

            @Override
            public void failure(RetrofitError error) {
                resetFollowingList();
                requestNextPageOfPeopleFollowed();
            }
        });
    }

    /**
     * Same flow as followProfile, but with the unfollow request: success or failure resets the
     * followed list and reloads its first page.
     */
    public void unFollowProfile(final String profileToFollowID, final Profile otherProfile) {
        IxdadorServiceManager.unfollowProfile(profileToFollowID, new com.ixdador.android.net.service.Callback() {
            @Override
            public void preExecute() {

            }

            @Override
            public void success(Object o, Response response) {

                resetFollowingList();
                requestNextPageOfPeopleFollowed();

            }

            @Override
            public void failure(RetrofitError error) {
                resetFollowingList();
                requestNextPageOfPeopleFollowed();
            }
        });
    }

}
