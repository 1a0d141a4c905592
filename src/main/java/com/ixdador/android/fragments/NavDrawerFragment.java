/*
 * Navigation drawer built from a themed layout: each row sends a Destination to the hosting
 * activity, which must implement NavigationListener, and posts a FAB menu event. Attaching
 * registers the drawer with that activity. On resume the signed-in user's own profile is loaded
 * once and shown in the header with name, avatar and, for one's own profile, review and
 * conversation counts. The Destination enum also carries each screen's title resource and makes
 * random tags for fragment instances.
 */
package com.ixdador.android.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.analytics.AnalyticsObserver;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.fragments.fab.FabMenuEvent;
import com.ixdador.android.fragments.fab.FabMenuType;
import com.ixdador.android.logging.Log;
import com.ixdador.android.ui.FontChanger;
import com.pkmmte.view.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.Random;

public class NavDrawerFragment extends Fragment {

    public final static String NAV_KEY = "NAVIGATION_KEY";

    private View messagesButton;
    private View jobsButton;
    private View companiesButton;
    private View peopleButton;
    private View communityButton;
    private View searchButton;
    private View helpButton;
    private View shareProfile;
    private View inviteFriends;
    private View settingsButton;
    private View profileHeader;
    private View conversationsButton;
    private NavigationListener navigationListener;
    /**
     * Cached once loaded; onResume reloads only while this is null.
     */
    private Profile profile;
    private TextView userNameText;
    private TextView messagesCount;
    private TextView reviewsText;
    private TextView convosText;
    private TextView pointsText;
    private CircularImageView userProfileImage;
    private LinearLayout count_summary;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        // Registers with the host as soon as it is attached; a host that is not a
        // NavigationListener gets a ClassCastException naming it.
        super.onAttach(activity);

        try {
            navigationListener = (NavigationListener) activity;
            navigationListener.onNavAttached(this);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NavigationListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads only when nothing is cached and an account exists, so a signed-out user leaves the
        // header empty.
        if (profile == null && AccountUtils.getAccount(getActivity()) != null) {
            loadProfileData(Profile.myProfile(getActivity()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through a themed wrapper so the drawer's views take NavDrawerTheme whatever the
        // activity's theme is.
        View v = LayoutInflater.from(
                new ContextThemeWrapper(inflater.getContext(), R.style.NavDrawerTheme)).
                inflate(R.layout.fragment_nav_drawer, container, false);

        messagesButton = v.findViewById(R.id.nav_messages_button);
        // Each row gets its destination and an analytics label; the profile header further down
        // has none.
        messagesButton.setOnClickListener(new NavClickListener(Destination.MESSAGES, "show_messages"));

        jobsButton = v.findViewById(R.id.nav_jobs_button);
        jobsButton.setOnClickListener(new NavClickListener(Destination.JOBS, "show_jobs"));

        companiesButton = v.findViewById(R.id.nav_companies_button);
        companiesButton.setOnClickListener(new NavClickListener(Destination.COMPANIES, "show_companies"));

        peopleButton = v.findViewById(R.id.nav_people_button);
        peopleButton.setOnClickListener(new NavClickListener(Destination.PEOPLE, "show_people"));

        communityButton = v.findViewById(R.id.nav_community_button);
        communityButton.setOnClickListener(new NavClickListener(Destination.COMMUNITY, "show_community"));

        searchButton = v.findViewById(R.id.nav_search_button);
        searchButton.setOnClickListener(new NavClickListener(Destination.SEARCH, "show_search"));

        helpButton = v.findViewById(R.id.nav_help_button);
        helpButton.setOnClickListener(new NavClickListener(Destination.HELP, "show_help"));

        shareProfile = v.findViewById(R.id.nav_share_profile);
        shareProfile.setOnClickListener(new NavClickListener(Destination.SHARE_PROFILE, "show_share_profile"));
        TextView iconShareProfile = (TextView) shareProfile.findViewById(R.id.fa_file);
        // The share row's icon is text drawn with an icon font.
        FontChanger.changeTypeface(getActivity(), iconShareProfile, "FontAwesome.ttf");

        inviteFriends = v.findViewById(R.id.nav_invite_friends);
        inviteFriends.setOnClickListener(new NavClickListener(Destination.INVITE_FIRENDS, "show_invite_friends"));

        settingsButton = v.findViewById(R.id.nav_settings_button);
        settingsButton.setOnClickListener(new NavClickListener(Destination.SETTINGS, "show_settings"));

        profileHeader = v.findViewById(R.id.nav_header_layout);
        profileHeader.setOnClickListener(new NavClickListener(Destination.MY_PROFILE));

        userNameText = (TextView) v.findViewById(R.id.profile_name_text);
        messagesCount = (TextView) v.findViewById(R.id.nav_messages_count);
        userProfileImage = (CircularImageView) v.findViewById(R.id.nav_profile_image);

        reviewsText = (TextView) v.findViewById(R.id.nav_reviews_text);
        convosText = (TextView) v.findViewById(R.id.nav_convos_text);
        count_summary = (LinearLayout) v.findViewById(R.id.count_summary);

        return v;
    }

    public void setMessagesCountText(int numMessages) {
        if (messagesCount != null) {
            // Zero or negative counts hide the badge as INVISIBLE, so it keeps its layout space.
            if (numMessages <= 0) {
                messagesCount.setVisibility(View.INVISIBLE);
            } else {
                messagesCount.setVisibility(View.VISIBLE);

                // Show 9+ as the largest number of messages, even if it's really more than 9.
                messagesCount.setText(numMessages >= 10 ? "9+" : Integer.toString(numMessages));
            }
        }
    }

    /**
     * Must run after onCreateView because it writes to the header views; a null profile is ignored
     * and the cached one kept. For one's own profile with 3 reviews the text becomes 3 followed by
     * the reviews string; for other profiles the counts and their row are GONE.
     */
    public void loadProfileData(Profile profile) {
        if (profile != null) {
            this.profile = profile;
            userNameText.setText(profile.getFirstName() + " " + profile.getLastName());
            if (Profile.isMyProfileId(profile.getId(), getActivity())) {
                reviewsText.setText(profile.getReviewsCount() + " " + getString(R.string.reviews));
                convosText.setText(profile.getConversationsCount() + " " + getString(R.string.convos));
                reviewsText.setVisibility(View.VISIBLE);
                convosText.setVisibility(View.VISIBLE);
                count_summary.setVisibility(View.VISIBLE);
            } else {
                reviewsText.setVisibility(View.GONE);
                convosText.setVisibility(View.GONE);
                count_summary.setVisibility(View.GONE);
            }

            try {
                Picasso.with(getActivity()).load(profile.getAvatarUrl())
                        .placeholder(R.drawable.ic_no_photo)
                        .fit()
                        .centerCrop()
                        .into(userProfileImage);
            }
            catch(NullPointerException npe) {
                Log.e(getClass().getSimpleName(), "NPE Intercepted. Please Fix.", npe);
            }
        }
    }

    /**
     * Each destination carries a title string resource, or null where none applies; CONVERSATIONS
     * reuses the community title.
     */
    public enum Destination {
        JOBS(R.string.jobs),
        COMPANIES(R.string.companies),
        COMMUNITY(R.string.community),
        GROUP(R.string.group),
        CONVERSATIONS(R.string.community),
        SEARCH(R.string.search),
        SHARE_PROFILE(R.string.share_profile_menu_item),
        INVITE_FIRENDS(R.string.invite_friends),
        HELP(R.string.help_and_feedback),
        SETTINGS(R.string.settings),
        SIGN_OUT(R.string.sign_out),
        PRAISE_LIST(R.string.praises),

        MESSAGES(R.string.messages),
        PEOPLE(R.string.people),
        PRAISE(R.string.praises),
        ACTION_MENU(null),
        MY_PROFILE(null),
        WEB(R.string.web),
        OTHER_PROFILE(null);

        /**
         * Swaps COMMUNITY and CONVERSATIONS and returns null for every other destination.
         */
        public static Destination opposite(Destination current) {
            Destination destination = null;
            switch (current) {
                case COMMUNITY:
                    destination = CONVERSATIONS;
                    break;
                case CONVERSATIONS:
                    destination = COMMUNITY;
            }

            return destination;
        }

        public Integer titleId;

        Destination(Integer titleId) {
            this.titleId = titleId;
        }

        /**
         * Appends a random six-digit number from 100000 to 999999, such as JOBS-482913, so tags
         * differ between instances but can repeat by chance.
         */
        public String getTagID() {
            int n = 100000 + new Random().nextInt(900000);
            return this.toString() + "-" + n;
        }

    }

    /**
     * Ties a drawer row to its destination; the label goes to the analytics superclass.
     */
    private class NavClickListener extends AnalyticsObserver.ButtonClickListener  {
        Destination destination;

        private NavClickListener(Destination destination, String label) {
            super(label);
            this.destination = destination;
        }

        /**
         * Unlabelled variant, used by the profile header.
         */
        private NavClickListener(Destination destination) {
            this.destination = destination;
        }

        @Override
        public void onClicked(View v) {
            // Passes no profile to scroll to, then switches the FAB menu to its OTHER type.
            navigationListener.onNavSelected(destination, null);
            IxdadorApplication.getBus().post(new FabMenuEvent(FabMenuType.OTHER));
        }
    }

    /**
     * Implemented by the hosting activity; this drawer and CommunityLandingFragment both cast the
     * activity to it.
     */
    public interface NavigationListener {
        void onNavAttached(NavDrawerFragment navDrawerFragment);

        void onNavSelected(Destination destination, String scrollToProfileId);

        int getNumberOfFragmentInstances(String tag);

        void setCurrentAppLocation(Destination destination);
    }
}
