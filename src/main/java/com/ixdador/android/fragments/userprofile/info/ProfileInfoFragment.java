/*
 * Shows the info tab of a profile: traits, an experience timeline and a praise section, plus
 * follow lists and edit shortcuts when the profile is the viewer's own. The parent ProfileFragment
 * gets this fragment through attachInfoFragment and later passes a Profile to loadProfileData,
 * which fills traits and timeline, may request a praise sync and starts a PraisersLoader.
 * onLoadFinished passes the praisers to getPraisesForUser, which picks a blank state, the
 * add-praise button or a list; for a list it refetches the profile, may insert a placeholder
 * praise keyed by uberKey, then fillPraiseList resolves each praiser's Profile through
 * ProfileLoaderManager. Otto bus events drive the praise dialogs, the linking panel and
 * re-rendering once praiser profiles load, all sharing the profile, praiseList and myPraise
 * fields.
 */
package com.ixdador.android.fragments.userprofile.info;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.activities.EditProfileActivity;
import com.ixdador.android.activities.SelectTraitsActivity;
import com.ixdador.android.adapters.DisplayOnlyFlowLayoutAdapter;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.analytics.AnalyticsObserver;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.AffiliationType;
import com.ixdador.android.data.models.ProfileLoaderManager;
import com.ixdador.android.data.models.collections.PraiseList;
import com.ixdador.android.data.models.generated.Praise;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.events.DialogConfirmedEvent;
import com.ixdador.android.events.ProfileClickedEvent;
import com.ixdador.android.events.ProfilePraiseEvent;
import com.ixdador.android.events.UberLinkFinishedEvent;
import com.ixdador.android.events.UberWebLinkEvent;
import com.ixdador.android.fragments.NavDrawerFragment;
import com.ixdador.android.fragments.StickyTabsFragment;
import com.ixdador.android.fragments.companies.FollowingCompanyFragment;
import com.ixdador.android.fragments.groups.MyGroupsChildFragment;
import com.ixdador.android.fragments.onboarding.ProfileOnboardingWizardFragment;
import com.ixdador.android.fragments.people.FollowingPeopleChildFragment;
import com.ixdador.android.fragments.praise.PraiseCommentDialog;
import com.ixdador.android.fragments.userprofile.ProfileFragment;
import com.ixdador.android.loaders.PraisersLoader;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.utils.StringUtils;
import com.ixdador.android.views.ExperienceTimeline;
import com.ixdador.android.views.PageableFlowLayout;
import com.ixdador.android.views.ProfilePraiseContainer;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements PraiseClickListener so the praise container reports taps on a praiser, and
 * LoaderCallbacks so PraisersLoader results come back under LOADER_ID.
 */
public class ProfileInfoFragment extends StickyTabsFragment implements ProfilePraiseContainer.PraiseClickListener, LoaderManager.LoaderCallbacks<PraiseList.Praisers> {
    public static final String PRAISE_ID_KEY = "praise_id";
    public static final String uberKey = "UBER";
    /**
     * One id is shared by loadProfileData and requestPraiseSync; initLoader with an id that
     * already exists reuses that loader, and onLoadFinished destroys it so a later initLoader
     * starts a fresh load.
     */
    private static final int LOADER_ID = 1;

    /**
     * Both tags are compared against DialogConfirmedEvent.tag to tell which step of the praise
     * flow, affiliation or comment, was confirmed.
     */
    private static final String TAG_AFFILIATION_DIALOG = "fragment_praise_assocation";
    private static final String TAG_COMMENT_DIALOG = "fragment_praise_comment";

    /**
     * Built at construction from getPlannedBus() and this; it is returned to the superclass
     * through getBusRegistrationManager and also used to post ProfilePraiseEvent.
     */
    private final BusRegistrationManager busRegistrationManager = new BusRegistrationManager(getPlannedBus(), this);
    private PageableFlowLayout pageableFlowLayout;
    private ExperienceTimeline experienceTimeline;
    private ProfilePraiseContainer profilePraiseContainer;
    private TextView joinTheCommunityText;
    private LinearLayout yourBlankTraits;
    private TextView otherBlankTraits;
    private LinearLayout yourBlankPraises;
    int SHRED_PREF_UBER = R.string.uber_action_key;
    private Profile profile;
    /**
     * praiseList and myPraise are written by getPraisesForUser and read by fillPraiseList;
     * myPraise is the viewer's own praise when the loader found one at the head of the list.
     */
    private PraiseList.Praisers praiseList;
    private Praise myPraise;
    /**
     * Read from the arguments in onCreate and checked throughout to split CURRENT_USER from
     * OTHER_USER behaviour.
     */
    private ProfileFragment.ViewMode viewMode;
    LinearLayout askUberPraisePanel;
    Button yes;


    @Deprecated
    public static ProfileInfoFragment newInstance(ProfileFragment.ViewMode mode) {
        ProfileInfoFragment f = new ProfileInfoFragment();
        Bundle b = new Bundle();
        new ProfileFragment.Parameters.Builder()
            .setViewMode(mode)
            .parameters()
            .putInBundle(b);
        f.setArguments(b);
        return f;
    }

    /**
     * onCreate reads these parameters back with ProfileFragment.Parameters.getFromBundle.
     */
    public static ProfileInfoFragment newInstance(ProfileFragment.Parameters parameters) {
        ProfileInfoFragment f = new ProfileInfoFragment();
        Bundle b = new Bundle();
        parameters.putInBundle(b);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // viewMode and blockSticky are set before super.onCreate is called; blockSticky for
        // OTHER_USER also makes getHeaderSize use the extra-space header dimension.
        Bundle b = getArguments();
        if (b != null) {
            ProfileFragment.Parameters parameters = ProfileFragment.Parameters.getFromBundle(b);
            this.viewMode = parameters.getViewMode();
            if (viewMode == ProfileFragment.ViewMode.OTHER_USER) {
                blockSticky = true;
            }
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Cleared on each view creation so praise data from an earlier view is not rendered into
        // the new one before the loader delivers again.
        praiseList = null;
        this.myPraise = null;

        View v = inflater.inflate(R.layout.fragment_profile_info, container, false);
        pageableFlowLayout = (PageableFlowLayout) v.findViewById(R.id.profile_info_traits);
        experienceTimeline = (ExperienceTimeline) v.findViewById(R.id.profile_info_timeline);
        profilePraiseContainer = (ProfilePraiseContainer) v.findViewById(R.id.profile_info_praise_container);
        yourBlankTraits = (LinearLayout) v.findViewById(R.id.profile_info_your_blank_traits);
        yourBlankPraises = (LinearLayout) v.findViewById(R.id.profile_info_your_blank_praises);
        joinTheCommunityText = (TextView) v.findViewById(R.id.profile_info_join_community_text);
        askUberPraisePanel=(LinearLayout)v.findViewById(R.id.ask_to_uber);
        // Hidden by default; loadProfileData shows it only for the viewer's own profile when
        // isUber_driver is false.
        askUberPraisePanel.setVisibility(View.GONE);
        yes=(Button)askUberPraisePanel.findViewById(R.id.uber_yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link URL is two string resources joined; it is posted with a single-space
                // second argument, and the end of linking arrives back as UberLinkFinishedEvent.
                String urlInSequence = getString(R.string.server_end_point_uber_linking) + getString(R.string.uber_linking);
                IxdadorApplication.getBus().post(new UberWebLinkEvent(urlInSequence, " "));

            }
        });



        otherBlankTraits = (TextView) v.findViewById(R.id.profile_info_other_blank_traits);

        profilePraiseContainer.setPraiseClickListener(this);
        // The parent is cast to ProfileFragment; when there is a parent, attachInfoFragment
        // registers this fragment with it.
        ProfileFragment fragment = (ProfileFragment) getParentFragment();
        View praisesBar = v.findViewById(R.id.profile_info_praise_list);
        praisesBar.setOnClickListener(new AnalyticsObserver.ButtonClickListener("show_praises") {
            @Override
            public void onClicked(View v) {
                // Taps before loadProfileData has set profile do nothing; otherwise the cached
                // praisers get the owner id set, or an empty list is made with that id, so the
                // event always carries the owner.
                if (profile != null) {
                    PraiseList.Praisers praiseList = profile.getPraisers();
                    if (praiseList != null) {
                        praiseList.setOwnerId(profile.getId());
                    } else {
                        praiseList = new PraiseList.Praisers(new ArrayList<Praise>(), profile.getId());
                    }
                    getPlannedBus().post(new ProfileClickedEvent(praiseList));
                }
            }
        });

        if (fragment != null) {
            fragment.attachInfoFragment(this);
        }

        // Only the viewer's own profile gets the follow lists and edit bars from initCurrentUser.
        if (viewMode == ProfileFragment.ViewMode.CURRENT_USER) {
            initCurrentUser(v);
        } else {
            askUberPraisePanel.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        this.praiseList = null;
        this.myPraise = null;
        super.onDestroyView();
    }

    /**
     * Stores the profile first because loader and network callbacks read the field later. For
     * OTHER_USER, requestPraiseSync already inits the loader, and the initLoader below with the
     * same id reuses it. With a praise count of 0 or null no loader runs: getPraisesForUser is
     * called with nulls, so CURRENT_USER gets the invite blank state and OTHER_USER gets the add
     * button and the first-praise text.
     */
    public void loadProfileData(Profile profile) {
        this.profile = profile;
        loadTraitsList(profile);
        fillExperienceTimeline(profile);

        if (viewMode == ProfileFragment.ViewMode.OTHER_USER) {
            requestPraiseSync(profile.getId());
        }


        if (profile.getPraisesCount() != null && profile.getPraisesCount() != 0) {
            //there are praises, call loader to get them
            Bundle args = new Bundle();
            args.putString(PRAISE_ID_KEY, profile.getId());
            getLoaderManager().initLoader(LOADER_ID, args, this);
        } else {
            getPraisesForUser(profile, null, null);

        }


        // The linking panel appears only when the viewer owns this profile and isUber_driver is
        // false.
        if (profile.isMyProfile(getContext()) && !profile.isUber_driver()) {
            askUberPraisePanel.setVisibility(View.VISIBLE);
        } else {
            askUberPraisePanel.setVisibility(View.GONE);
        }


    }

    private void fillExperienceTimeline(Profile profile) {
        // A count above zero fills the merged timeline; otherwise the empty state depends on the
        // mode, and the OTHER_USER one links to COMMUNITY through the activity, which must
        // implement NavigationListener.
        int experiencesCount = profile.getProfileItemCount();
        if (experiencesCount > 0) {
            experienceTimeline.fillFromExperiences(profile.getMergedExperienceTimeline());
        } else {
            if (viewMode == ProfileFragment.ViewMode.CURRENT_USER) {
                experienceTimeline.displayNoExperiencesCurrent();
            } else if (viewMode == ProfileFragment.ViewMode.OTHER_USER) {
                experienceTimeline.displayNoExperiencesOther(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((NavDrawerFragment.NavigationListener) getActivity()).onNavSelected(NavDrawerFragment.Destination.COMMUNITY, null);
                    }
                });
            }
        }
    }

    private void loadTraitsList(Profile profile) {
        // A null or empty list hides the flow layout and shows the blank view for the current
        // mode; a non-empty list hides both blank views so a reload after traits are added clears
        // the blank state.
        List<String> traits = profile.getTraits();
        if (traits == null || traits.isEmpty()) {
            pageableFlowLayout.setVisibility(View.GONE);
            switch (viewMode) {
                case CURRENT_USER:
                    yourBlankTraits.setVisibility(View.VISIBLE);
                    break;
                case OTHER_USER:
                    otherBlankTraits.setVisibility(View.VISIBLE);
                    break;
            }

        } else {
            yourBlankTraits.setVisibility(View.GONE);
            otherBlankTraits.setVisibility(View.GONE);
            pageableFlowLayout.setVisibility(View.VISIBLE);
            // Uses the context field inherited from the superclass, and a new adapter is set on
            // each load.
            DisplayOnlyFlowLayoutAdapter adapter = new DisplayOnlyFlowLayoutAdapter(context, traits);
            pageableFlowLayout.setAdapter(adapter);
        }
    }

    /**
     * Trigger sync of all praises for the specified profile id and
     * initialize the praisers loader for the current profile.
     *
     * @param id id of the profile to request praisers for
     */
    public void requestPraiseSync(String id) {
        String authority = getString(R.string.content_authority);

        Bundle settingsBundle = new Bundle();
        // MANUAL and EXPEDITED make ContentResolver run this sync at once, ahead of queued syncs
        // and regardless of the sync settings; the two underscore extras are passed on to the sync
        // adapter as they are.
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        settingsBundle.putLong("_sync_target_", 64L);
        // The id extra is added only for a non-null id.
        if (id != null) {
            settingsBundle.putString("_sync_id_", id);
        }
        ContentResolver.requestSync(AccountUtils.getAccount(getActivity()), authority, settingsBundle);

        Bundle initBundle = new Bundle();
        // The loader argument comes from the profile field rather than from the id parameter, so
        // profile must already be set; onDialogConfirmedEvent calls this with the praised
        // profile's id.
        initBundle.putString(PRAISE_ID_KEY, profile.getId());
        getLoaderManager().initLoader(LOADER_ID, initBundle, this);

    }

    @Override
    public Loader<PraiseList.Praisers> onCreateLoader(int id, Bundle args) {
        // Always asks for the first page of 10 praisers; the value under PRAISE_ID_KEY is a
        // profile id.
        int page = 1;
        int numberToGet = 10;
        String praiseId = args.getString(PRAISE_ID_KEY);
        return new PraisersLoader(getActivity(), praiseId, page, numberToGet);
    }

    @Override
    public void onLoadFinished(Loader<PraiseList.Praisers> loader, PraiseList.Praisers data) {
        // Praises are read from the loader's own getResult, while data is what gets passed on.
        // Only index 0 is checked for the viewer's praise: with [mine, B] myPraise is mine, with
        // [B, mine] it is null.
        PraiseList.Praisers result = ((PraisersLoader) loader).getResult();
        List<Praise> praises = null;
        if (result != null) {
            praises = result.getPraises();
        }

        if (praises != null && !praises.isEmpty()) {
            Praise myPraise = praises.get(0);
            String myId = AccountUtils.getUserId(getActivity());
            if (!myPraise.getProfileId().equals(myId)) {
                myPraise = null;
            }
            getPraisesForUser(profile, data, myPraise);
        } else {
            getPraisesForUser(profile, null, null);

        }

        // Destroying the loader after each delivery means the next initLoader with LOADER_ID
        // builds a new PraisersLoader instead of redelivering this result.
        getLoaderManager().destroyLoader(loader.getId());

    }

    @Override
    public void onLoaderReset(Loader<PraiseList.Praisers> loader) {
    }

    private void insertAddPraiseButton() {
        // The button click asks for a praise only when a profile with a non-empty id is loaded;
        // the request goes out as a ProfilePraiseEvent on the bus.
        profilePraiseContainer.insertAddPraiseButton(new AnalyticsObserver.ButtonClickListener("add_praise") {
            @Override
            public void onClicked(View v) {
                if (profile != null && !TextUtils.isEmpty(profile.getId())) {
                    requestPraiseAssociation(profile);
                }
            }
        });
    }

    private void requestPraiseAssociation(Profile profile) {
        busRegistrationManager.getBus().post(new ProfilePraiseEvent(profile));
    }

    @Subscribe
    public void onDialogConfirmedEvent(DialogConfirmedEvent event) {
        if (event == null || event.tag == null) {
            return;
        }
        switch (event.tag) {
            case TAG_AFFILIATION_DIALOG:
                if (event.isPositive) {
                    AffiliationType affiliationType = (AffiliationType) event.getResult();
                    String who = StringUtils.getWho(getActivity(), profile.getId(), profile.getDisplayName(),
                                                    profile.getFirstName(), profile.getLastName());
                    PraiseCommentDialog dialog = PraiseCommentDialog.newInstance(
                                                    getString(R.string.praise_comment_prompt, who), profile.getId(),
                                                    affiliationType);
                    dialog.show(getActivity().getFragmentManager(), TAG_COMMENT_DIALOG);
                    Analytics.getInstance().logButtonPress("praise_prompt_next");
                } else {
                    Analytics.getInstance().logButtonPress("praise_prompt_cancel");
                }
                break;
            case TAG_COMMENT_DIALOG:
                if (event.isPositive) {
                    Praise praise = (Praise) event.getResult();
                    // The praise is marked dirty and written to the local database before
                    // requestPraiseSync runs for the praised profile, which also re-inits the
                    // praisers loader.
                    praise.setIsDirty(true, false);
                    praise.updateDB(getActivity(), true, false);

                    requestPraiseSync(praise.getProfileId());
                    Analytics.getInstance().logButtonPress("praise_prompt_confirm");
                } else {
                    Analytics.getInstance().logButtonPress("praise_prompt_cancel");
                }
                break;
        }
    }

    private void initiateYourBlankPraises() {
        // Own profile with no praises: the container is hidden and the invite text is shown
        // instead.
        yourBlankPraises.setVisibility(View.VISIBLE);
        profilePraiseContainer.setVisibility(View.GONE);
        joinTheCommunityText.setClickable(true);
        // LinkMovementMethod is what lets the ClickableSpan receive taps inside the TextView.
        joinTheCommunityText.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString spanString = new SpannableString(getString(R.string.empty_praises_invite));
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                inviteFriendsToPraise();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint textPaint) {
                // Draws the span in the pumpkin colour without the default link underline.
                textPaint.setColor(context.getResources().getColor(R.color.pumpkin));
                textPaint.setUnderlineText(false);

            }
        };
        // The span covers the whole string, so a tap anywhere on the text opens the invite
        // chooser.
        spanString.setSpan(clickSpan, 0, spanString.length(), 0);
        joinTheCommunityText.setText(spanString);
    }

    private void inviteFriendsToPraise() {
        // Plain-text ACTION_SEND through a chooser; the invite format string takes the profile
        // URL, first name and last name in that order.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareSubject = getResources().getString(R.string.invite_praises_subject);
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                               String.format(getResources().getString(R.string.invite_praises_text), profile.getIxdadorUrl(), profile.getFirstName(), profile.getLastName()));
        startActivityForResult(Intent.createChooser(sharingIntent, "Invite friends to praise prompt"), 12692);
    }

    /**
     * Chooses what the praise section shows. OTHER_USER without myPraise gets the add button; if
     * the count is 0 it also gets the first-praise text and stops. CURRENT_USER with a count of 0
     * gets the invite blank state and stops; otherwise that blank is hidden. The list is stored
     * and rendered only when praises is non-null, so a call with nulls (for example OTHER_USER
     * with 5 praises) shows just the add button.
     */
    private void getPraisesForUser(final Profile profile, final PraiseList.Praisers praises, Praise myPraise) {
        boolean hasPraises = profile.getPraisesCount() != null && profile.getPraisesCount() > 0;

        if (viewMode == ProfileFragment.ViewMode.OTHER_USER && myPraise == null) {
            insertAddPraiseButton();
            if (hasPraises == false) {
                profilePraiseContainer.addBeTheFirstText(profile.getFirstName());
                return;
            }

        }

        if (viewMode == ProfileFragment.ViewMode.CURRENT_USER) {
            if (hasPraises == false) {
                initiateYourBlankPraises();
                return;
            } else {
                yourBlankPraises.setVisibility(View.GONE);
            }
        }

        if (praises != null) {
            this.praiseList = praises;
            this.myPraise = myPraise;
            // fetch the profile again for its Uber rating
            IxdadorServiceManager.getProfileById(profile.getId(), new Callback<Profile>() {
                @Override
                public void preExecute() {

                }

                @Override
                public void success(Profile incomingProfile, Response response) {


                    // With a rating present, a placeholder praise whose comment and profile id are
                    // both uberKey is inserted. Reversing, appending and reversing again puts it
                    // at index 0: [A, B] becomes [B, A], then [B, A, U], then [U, A, B].
                    if (incomingProfile.getUber_rating() != null) {

                        Log.d("uber", incomingProfile.getUber_rating());
                        Praise uberPraise = new Praise();
                        uberPraise.setComment(uberKey);
                        uberPraise.setFullProfile(incomingProfile);
                        uberPraise.setProfileId(uberKey);
                        Collections.reverse(praises.getPraises());
                        praises.getPraises().add(uberPraise);
                        Collections.reverse(praises.getPraises());
                    }
                    // Rendering is posted to the main looper so the view changes run on the UI
                    // thread whichever thread delivers the callback.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            fillPraiseList(true);
                        }
                    });


                }

                @Override
                public void failure(RetrofitError error) {


                    // On a failed fetch the rating of the profile already held is used instead,
                    // and here the placeholder is appended at the end of the list.
                    if (profile.getUber_rating() != null) {
                        Log.d("uber", profile.getUber_rating());
                        Praise uberPraise = new Praise();
                        uberPraise.setComment(uberKey);
                        uberPraise.setFullProfile(profile);
                        uberPraise.setProfileId(uberKey);
                        praises.getPraises().add(uberPraise);
                    }

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            fillPraiseList(true);
                        }
                    });


                }
            });

        }
    }

    /**
     * Does nothing once detached. Without a praise list the container is filled with nulls.
     * Otherwise each praise other than the uberKey placeholder gets its Profile from
     * ProfileLoaderManager, or a stub Profile holding only the id, while the placeholder keeps the
     * profile attached to it. startLoading true starts fetching the missing profiles; the
     * LoadedEvent handler then calls back with false so the refresh does not start another round.
     */
    private void fillPraiseList(boolean startLoading) {
        if (getActivity() == null) {
            return;
        }
        if (praiseList == null) {
            if (profilePraiseContainer != null) {
                profilePraiseContainer.fillWithPraises(null, null);
            }
            return;
        }

        ProfileLoaderManager profileLoaderManager = ProfileLoaderManager.get(getActivity());
        List<Praise> praises = new ArrayList<>();
        for (Praise praise : praiseList.getPraises()) {
            if (!praise.getProfileId().equals(uberKey)) {
                Profile p = profileLoaderManager.requestProfile(praise.getProfileId(), startLoading);
                if (p == null) {
                    p = new Profile();
                    p.setId(praise.getProfileId());
                }
                praise.setFullProfile(p);
            }

            praises.add(praise);
        }


        if (startLoading) {
            profileLoaderManager.startLoading();
        }

        // The viewer has already praised this profile, so the add button is removed.
        if (myPraise != null) {
            profilePraiseContainer.removeAddPraiseButton();
        }

        // A clone carrying the resolved list is stored on the profile; the praises bar click reads
        // it through getPraisers.
        final PraiseList.Praisers copy = (PraiseList.Praisers) praiseList.clone();
        copy.setPraises(praises);
        profilePraiseContainer.fillWithPraises(praises, myPraise);
        profile.setPraisers(copy);
    }

    @Override
    public void onPraiseClicked(Profile praise) {
        // Opens the profile of the praiser whose entry was tapped.
        getPlannedBus().post(new ProfileClickedEvent(praise.getId()));
    }


    /**
     * Shows the three follow containers and adds their child fragments in a single transaction,
     * then shows the edit icons and wires the experience and summary bars.
     */
    private void initCurrentUser(View v) {
        View experienceBarEditIcon = v.findViewById(R.id.profile_info_experience_edit);
        View summaryBarEditIcon = v.findViewById(R.id.profile_info_summary_edit);
        View experienceBar = v.findViewById(R.id.profile_info_experience_bar);
        View summaryBar = v.findViewById(R.id.profile_info_summary_bar);

        v.findViewById(R.id.profile_info_people_i_follow_list_container).setVisibility(View.VISIBLE);
        v.findViewById(R.id.profile_info_group_i_follow_list_container).setVisibility(View.VISIBLE);
        v.findViewById(R.id.profile_info_company_i_follow_container).setVisibility(View.VISIBLE);

        FrameLayout peopleFollowed = (FrameLayout) v.findViewById(R.id.profile_info_people_i_follow_list);
        FrameLayout groupsFollowed = (FrameLayout) v.findViewById(R.id.profile_info_group_i_follow_list);
        FrameLayout companyFollowed = (FrameLayout) v.findViewById(R.id.profile_info_company_i_follow);

        FragmentTransaction frag = getChildFragmentManager().beginTransaction();
        FollowingPeopleChildFragment peopleFollowedFragment = new FollowingPeopleChildFragment();
        // Writes VIEW_MODE_KEY into this fragment's own arguments Bundle and hands that same
        // Bundle to the people child fragment.
        getArguments().putInt(FollowingPeopleChildFragment.VIEW_MODE_KEY, 2);
        peopleFollowedFragment.setArguments(getArguments());
        frag.add(peopleFollowed.getId(), peopleFollowedFragment);

        MyGroupsChildFragment followedGroupFragment = new MyGroupsChildFragment();
        frag.add(groupsFollowed.getId(), followedGroupFragment);


        FollowingCompanyFragment followedCompanyFragment = new FollowingCompanyFragment();
        frag.add(companyFollowed.getId(), followedCompanyFragment);

        // Commits only when the people container holds no fragment yet, so views recreated while
        // the child manager already holds the restored fragments do not get them added twice;
        // commitAllowingStateLoss lets the commit go through even after state was saved.
        if (getChildFragmentManager().findFragmentById(peopleFollowed.getId()) == null) {
            frag.commitAllowingStateLoss();
        }

        experienceBarEditIcon.setVisibility(View.VISIBLE);
        summaryBarEditIcon.setVisibility(View.VISIBLE);
        experienceBar.setOnClickListener(new AnalyticsObserver.ButtonClickListener("add_experience") {
            @Override
            public void onClicked(View v) {
                // Opens EditProfileActivity at the LISTING subfragment, passed as the enum name.
                Intent editActivity = new Intent(getActivity(), EditProfileActivity.class);
                editActivity.putExtra("<private>specificsubfragment",
                                      ProfileOnboardingWizardFragment.Subfragment.LISTING.name());
                getActivity().startActivity(editActivity);
            }
        });
        summaryBar.setOnClickListener(new AnalyticsObserver.ButtonClickListener("add_trait") {
            @Override
            public void onClicked(View v) {
                getActivity().startActivity(new Intent(getActivity(), SelectTraitsActivity.class));
            }
        });
    }

    @Override
    public int getScrollViewId() {
        return R.id.profile_info_scrollview;
    }

    @Override
    protected int getHeaderSize() {
        Resources res = getResources();
        if (blockSticky) {
            return res.getDimensionPixelOffset(R.dimen.profile_header_height_extra_space);
        }
        return res.getDimensionPixelSize(R.dimen.profile_header_height);
    }

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return busRegistrationManager;
    }

    @Subscribe
    public void onUberLinkFinishedEvent(UberLinkFinishedEvent uberLinkedEvent) {

        com.ixdador.android.logging.Log.i(this.toString(), uberLinkedEvent.getUrl());
        getPraisesForUser(profile, null, null);
        askUberPraisePanel.setVisibility(View.GONE);


    }
    @Subscribe
    public void onProfilesLoadedEvent(ProfileLoaderManager.LoadedEvent loadedEvent) {
        fillPraiseList(false);
    }
}
