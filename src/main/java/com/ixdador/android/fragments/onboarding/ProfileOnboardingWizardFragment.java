/*
 * Runs a profile editing wizard that swaps pages inside a child fragment frame and keeps a
 * ProfileChangeManager working copy of the profile that pages read, change, save or revert. The
 * Subfragment enum maps each page to its fragment class and sorts pages into three kinds: hidden
 * pages shown before the listing, the listing itself, and forms reached from the listing. Pages
 * post OnboardingWizardUiChangedEvent on the shared internal bus to set the title, step dots and
 * buttons. Saving from the listing first writes every experience item to the database and requests
 * a sync. When ProfileItemSyncedEvent has confirmed every item key, the profile is written and
 * synced, and the following ProfileSyncedEvent finishes the activity.
 */
package com.ixdador.android.fragments.onboarding;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.activities.EditProfileActivity;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.application.IxdadorConstants;
import com.ixdador.android.bus.EventBus;
import com.ixdador.android.bus.NoThrowBus;
import com.ixdador.android.bus.SafeBus;
import com.ixdador.android.data.models.changemanagers.ProfileChangeManager;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.data.models.generated.ProfileItem;
import com.ixdador.android.events.FragmentStartedEvent;
import com.ixdador.android.events.ProfileChangedEvent;
import com.ixdador.android.events.ProfileItemSyncedEvent;
import com.ixdador.android.events.ProfilePhotoCroppedEvent;
import com.ixdador.android.eventtracking.CustomEventTrackerCallback;
import com.ixdador.android.eventtracking.ProfileEvents;
import com.ixdador.android.fragments.BaseFragment;
import com.ixdador.android.fragments.onboarding.events.OnboardingItemTappedEvent;
import com.ixdador.android.fragments.onboarding.events.OnboardingProfilePhotoSelectedEvent;
import com.ixdador.android.fragments.onboarding.events.OnboardingSubfragmentUpdateEvent;
import com.ixdador.android.fragments.onboarding.events.OnboardingWizardUiChangedEvent;
import com.ixdador.android.fragments.onboarding.subfragments.BaseOnboardingFragment;
import com.ixdador.android.fragments.onboarding.subfragments.OnboardingSectionListFragment;
import com.ixdador.android.fragments.onboarding.subfragments.forms.BaseOnboardingForm;
import com.ixdador.android.fragments.onboarding.subfragments.forms.BaseOnboardingSubitemForm;
import com.ixdador.android.fragments.onboarding.subfragments.forms.OnboardingEducationExperienceForm;
import com.ixdador.android.fragments.onboarding.subfragments.forms.OnboardingVolunteeringExperienceForm;
import com.ixdador.android.fragments.onboarding.subfragments.forms.OnboardingWorkExperienceForm;
import com.ixdador.android.fragments.onboarding.subfragments.forms.SelectTraitsFragment;
import com.ixdador.android.fragments.onboarding.subfragments.forms.UploadPhotoFragment;
import com.ixdador.android.logging.Log;
import com.ixdador.android.net.dataservice.gson.POJOUtils;
import com.ixdador.android.ui.ProgressDialogManager;
import com.ixdador.android.ui.ReversibleLinearLayout;
import com.ixdador.android.utils.ApplicationUtils;
import com.ixdador.android.utils.DroidUtils;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

public final class ProfileOnboardingWizardFragment extends BaseFragment implements OnboardingFragmentItem.OnboardingFragmentItemSupportProvider {
    /**
     * Argument key for the Subfragment that newInstance stores as the first page to open; onCreate
     * reads it back.
     */
    public static final String KEY_SUBFRAGMENT = "<private>specificsubfragment";
    /**
     * Argument key for the serialized profile string that onCreate turns back into a Profile.
     */
    private static final String KEY_PROFILE = "profile";
    /**
     * The number of dots to be displayed. This value is static and doesnt depend
     * on whether or not the user has added an item in any of the listing categories
     * (work, edu, volunteer).
     */
    private static final int PAGING_DOT_COUNT = 3;
    /**
     * Static, so the same bus is shared by every instance; each instance registers on it in
     * onAttach and unregisters in onDetach, and onResume posts deferred photo results on it.
     */
    public static EventBus internalBus = SafeBus.wrap(new NoThrowBus("ProfileOnboardingWizardFragment-Bus"));
    /**
     * Set only in commitChanges just before the profile sync is requested; onSyncedEvent finishes
     * the activity only while it is true, so sync events that arrive before a save are ignored.
     */
    private boolean destroyOnSyncEvent = false;
    private OnFragmentInteractionListener mListener;
    private TextView titleTextView;
    private CirclePageIndicator stepBar;
    private ReversibleLinearLayout buttonLayoutContainer;
    private TextView saveButton;
    private TextView cancelButton;
    /**
     * The default button listeners are kept in fields so that revertSaveButtonClickListener and
     * revertCancelButtonClickListener can restore them after a page installs its own.
     */
    private View.OnClickListener defaultSaveClickListener = new View.OnClickListener() {
        public void onClick(View v){
            onSaveClick(v);
        }
    };

    private View.OnClickListener defaultCancelClickListener = new View.OnClickListener() {
        public void onClick(View v){
            onSkipClicked(v);
        }
    };
    /**
     * The intended subfragment to be shown when this fragment is created.
     */
    private Subfragment specifiedSubfragment;
    /**
     * Items for the forms shown in the listing, built in onCreate; fragmentAttached hands them to
     * the listing page and weOwnTheFragment checks their instances.
     */
    private List<OnboardingFragmentItem> fragments;
    /**
     * Working copy of the profile. It is replaced by onProfileChangedEvent and by a save on a
     * hidden page, and revertProfile rolls it back when a page is skipped.
     */
    private ProfileChangeManager profileManager;
    private boolean profilePicSelected = false;
    /**
     * The base of the wizard. The {@link OnboardingSectionListFragment} is loaded
     * in this fragment and presented by this fragment.
     */
    private Fragment baseFragment;
    /**
     * The page now in the frame. fragmentAttached updates it, and after recreation it is read back
     * from the child fragment manager; skip and save choose their branch from its type.
     */
    private Fragment currentFragment;
    /**
     * The application bus manager is handed out through getBusRegistrationManager, while the
     * internal bus manager is driven directly by onAttach and onDetach.
     */
    private BusRegistrationManager applicationBusRegistrationManager;
    private BusRegistrationManager internalBusRegistrationManager;
    /**
     * Hidden pages shown so far. onSaveClick uses membership in this list to choose the
     * advance-to-next-page branch, and weOwnTheFragment counts these pages as owned.
     */
    private List<BaseOnboardingFragment> preListingFragments;
    /**
     * A UI event that arrived before the view existed; only the latest one is kept, and
     * onCreateView replays it once the views are bound.
     */
    private OnboardingWizardUiChangedEvent cachedEvent;
    /**
     * One OnboardingFragmentItem per Subfragment, created on first request, so a page reopened
     * later reuses the same item.
     */
    private Map<Subfragment, OnboardingFragmentItem> onboardingFragmentItemsCache;
    /**
     * Activity result data, held together with the two flags below until onResume can post it on
     * the internal bus.
     */
    private Intent activityResultData;
    private boolean notifyProfilePhotoSelected;
    private boolean notifyProfilePhotoCropped;
    private Toolbar wizardToolBar;
    /**
     * Profile captured when save is pressed on the listing; commitAllProfileItems persists its
     * experience items and the analytics event counts them.
     */
    private Profile cachedProfile;
    /**
     * Database key mapped to the item written but not yet confirmed by a sync event. It is null
     * when no listing save is pending, and it empties as ProfileItemSyncedEvent reports keys.
     */
    private HashMap<Long, ProfileItem> itemsBeingSynced;

    {
        // The instance initializer runs before the constructor body, so both registration managers
        // already exist by the time onAttach registers.
        applicationBusRegistrationManager = new BusRegistrationManager(getPlannedBus(), this);
        internalBusRegistrationManager = new BusRegistrationManager(internalBus, this);
        preListingFragments = new LinkedList<>();
        // Initial capacity is values().length - 1, which is 5 for the six pages.
        onboardingFragmentItemsCache = new LinkedHashMap<>(Subfragment.values().length - 1);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param profile A clone of the profile to exist.
     * @return A new instance of fragment ProfileOnboardingWizardFragment.
     */
    public static ProfileOnboardingWizardFragment newInstance(Profile profile) {
        // Without an explicit page, the wizard opens on the listing.
        return newInstance(profile, Subfragment.LISTING);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param profile           A clone of the profile to exist.
     * @param specificFragment  A particular form page to be shown.
     * @return A new instance of fragment ProfileOnboardingWizardFragment.
     */
    public static ProfileOnboardingWizardFragment newInstance(Profile profile, Subfragment specificFragment) {
        ProfileOnboardingWizardFragment fragment = new ProfileOnboardingWizardFragment();
        Bundle args = new Bundle();
        // The profile is stored in pre-serialized form rather than as a Parcelable.
        args.putString(KEY_PROFILE, POJOUtils.toSerializable(profile));
        // The enum is Serializable, so it goes through the bundle directly; a null value here
        // makes onCreateView open the listing.
        args.putSerializable(KEY_SUBFRAGMENT, specificFragment);
        fragment.setArguments(args);
        return fragment;
    }

    public ProfileOnboardingWizardFragment() {
        //Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created with the public constructor and no arguments fails here; use
        // newInstance.
        if (getArguments() == null) {
            throw new RuntimeException("Invalid parameters specified to fragment.");
        }
        // The manager keeps the deserialized profile as its baseline, which is what
        // hasProfileChanged and revertProfile compare against and restore.
        profileManager = new ProfileChangeManager(POJOUtils.fromSerializable(getArguments().getString(KEY_PROFILE), Profile.class));
        // This fallback applies only when the argument key is missing; both newInstance overloads
        // always store it.
        specifiedSubfragment = Subfragment.UPLOAD_IMAGE;
        if (getArguments().containsKey(KEY_SUBFRAGMENT)){
            specifiedSubfragment = (Subfragment) getArguments().getSerializable(KEY_SUBFRAGMENT);
        }
        // Filling the cache here means the listed forms already have their items before any page
        // is shown.
        fragments = Subfragment.getListingSubfragmentItems(onboardingFragmentItemsCache, this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        boolean transitionToListing = false;
        View view = inflater.inflate(R.layout.fragment_profile_onboarding_wizard, container, false);
        buttonLayoutContainer = (ReversibleLinearLayout) view.findViewById(R.id.buttonBarLayout);
        titleTextView = (TextView) view.findViewById(R.id.wizardTitleTextView);
        wizardToolBar = (Toolbar) view.findViewById(R.id.wizardToolbar);
        stepBar = (CirclePageIndicator) view.findViewById(R.id.wizardRatingBar);
        // The step dots need a ViewPager, so a placeholder pager is used whose adapter always
        // reports PAGING_DOT_COUNT pages and owns no views. The highlighted dot is moved only
        // through setCurrentItem in wizardStepUpdatedEvent.
        stepBar.setViewPager(new ViewPager(getContext()){
            @Override
            public PagerAdapter getAdapter() {
                return new PagerAdapter() {

                    @Override
                    public int getCount() {
                        return PAGING_DOT_COUNT;
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        return false;
                    }
                };
            }
        }, 0);
        // Consuming every touch stops the user from changing the highlighted dot by tapping it.
        stepBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        saveButton = (TextView) view.findViewById(R.id.saveButton);
        cancelButton = (TextView) view.findViewById(R.id.cancelButton);

        saveButton.setOnClickListener(defaultSaveClickListener);
        cancelButton.setOnClickListener(defaultCancelClickListener);

        // The child fragment manager restores its own back stack after recreation, so pages are
        // added only on first creation. After recreation baseFragment and currentFragment are
        // taken from the restored page.
        if (savedInstanceState == null) {
            // A null or LISTING request opens the listing first, and only then is the listing
            // built with the extra true argument. Any other request builds the listing for later
            // return and shows the requested page; newInstance(profile, UPLOAD_IMAGE), for
            // example, opens the photo page.
            if (specifiedSubfragment == null || specifiedSubfragment.isListing())
                transitionToListing = true;
            if (currentFragment == null && transitionToListing) {
                currentFragment = baseFragment = OnboardingSectionListFragment.newInstance(profileManager.getCurrentProfile(), true);
            } else if (baseFragment == null) {
                baseFragment = OnboardingSectionListFragment.newInstance(profileManager.getCurrentProfile());
            }
            if (transitionToListing) {
                FragmentTransaction xaction = getChildFragmentManager().beginTransaction();
                ApplicationUtils.setFragmentTransition(xaction);
                xaction.replace(R.id.wizardStepFragmentFrame, currentFragment);
                xaction.addToBackStack(currentFragment.toString());
                xaction.commit();
            } else {
                // Going through the item overload records a hidden page in preListingFragments, so
                // the first save on it advances to the next hidden page.
                transitionToFragment(specifiedSubfragment.generateOnboardingFragmentItem(onboardingFragmentItemsCache, this));
            }
        } else {
            // After recreation the frame already holds the restored page, and it becomes
            // currentFragment.
            currentFragment = getChildFragmentManager().findFragmentById(R.id.wizardStepFragmentFrame);
            baseFragment = currentFragment instanceof OnboardingSectionListFragment ? currentFragment
                    : OnboardingSectionListFragment.newInstance(profileManager.getCurrentProfile());
            // preListingFragments is not saved across recreation. Re-adding a restored hidden page
            // keeps onSaveClick on the branch that advances to the next page.
            if (currentFragment instanceof BaseOnboardingFragment) {
                Subfragment restored = Subfragment.getByFragment((BaseOnboardingFragment) currentFragment);
                if (restored != null && restored.isHiddenFromListing()) {
                    preListingFragments.add((BaseOnboardingFragment) currentFragment);
                }
            }
        }
        // The cached event is applied only now, because wizardStepUpdatedEvent needs the views
        // bound above.
        if (cachedEvent != null) {
            wizardStepUpdatedEvent(cachedEvent);
            cachedEvent = null;
        }
        return view;
    }

    /**
     * Before onCreateView has bound the buttons, these setters do nothing and the listener is
     * dropped.
     */
    public void setSaveButtonClickListener(View.OnClickListener listener){
        if(saveButton != null) {
            saveButton.setOnClickListener(listener);
        }
    }

    public void setCancelButtonClickListener(View.OnClickListener listener){
        if(cancelButton != null) {
            cancelButton.setOnClickListener(listener);
        }

    }

    /**
     * Restores the listener that routes to onSaveClick.
     */
    public void revertSaveButtonClickListener(){
        setSaveButtonClickListener(defaultSaveClickListener);
    }

    /**
     * Restores the listener that routes to onSkipClicked.
     */
    public void revertCancelButtonClickListener(){
        setCancelButtonClickListener(defaultCancelClickListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The input mode is set in both onStart and onResume, and onPause and onStop reset it, so
        // it applies only while the wizard is in front.
        DroidUtils.swapOutSoftInputMode(this, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onResume() {
        super.onResume();
        DroidUtils.swapOutSoftInputMode(this, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Each flag is cleared before its event is posted, and the data is dropped after both
        // checks, so each activity result reaches the pages once, after the fragment is resumed.
        if (notifyProfilePhotoSelected) {
            notifyProfilePhotoSelected = false;
            internalBus.post(new OnboardingProfilePhotoSelectedEvent(activityResultData));
        }
        if (notifyProfilePhotoCropped) {
            notifyProfilePhotoCropped = false;
            internalBus.post(new ProfilePhotoCroppedEvent(activityResultData));
        }
        activityResultData = null;

    }

    @Override
    public void onPause() {
        DroidUtils.resetSoftInputMode(this, true);
        super.onPause();
    }

    @Override
    public void onStop() {
        DroidUtils.resetSoftInputMode(this, true);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        // Registering before super.onAttach means internal bus events posted while attaching
        // already reach this instance.
        internalBusRegistrationManager.registerForEventBus();
        super.onAttach(activity);
        try {
            // The host activity has to implement OnFragmentInteractionListener; otherwise
            // attaching fails with a ClassCastException that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        internalBusRegistrationManager.unregisterForEventBus();
        super.onDetach();
        mListener = null;
    }

    /**
     * Default behavior is:
     *
     * <ul>
     *     <li>If within a subfragment, perform the {@link com.ixdador.android.fragments.onboarding.subfragments.forms.BaseOnboardingForm#handleSkip(ProfileOnboardingWizardFragment)}
     *     method.</li>
     *     <li>If within another non-form subfragment, return to the list of subfragments.</li>
     *     <li>If within the subfragment list, exit the activity.</li>
     * </ul>
     *
     * And the most important part (as most programmers think of things in reverse):
     *
     * <b>Discard changes.</b>
     *
     * @param sender
     */
    public void onSkipClicked(View sender) {
        // The skip button press is logged only on the listing page.
        if (currentFragment instanceof OnboardingSectionListFragment){
            Analytics.getInstance().logButtonPress( "skip");
        }
        if (currentFragment instanceof BaseOnboardingForm) {
            BaseOnboardingForm cfrag = (BaseOnboardingForm) currentFragment;
            // The form decides through handleSkip whether the wizard should discard its changes
            // and return to the listing; if it returns false, nothing changes here.
            if (cfrag.handleSkip(this)) {
                revertProfile();
                lastFragment();
            }
        } else if (currentFragment instanceof OnboardingSectionListFragment){
            // Skipping on the listing closes the host activity and saves nothing.
            getActivity().finish();
        } else {
            revertProfile();
            lastFragment();
        }
    }


    protected void revertProfile() {
        profileManager.revertProfile();
    }

    protected void toListingFragment(){
        transitionToFragment(baseFragment);
    }

    /**
     * The next page is the next enum constant in declaration order; for example, UPLOAD_IMAGE (0)
     * is followed by SELECT_TRAITS (1) and SELECT_TRAITS by LISTING (2). currentFragment has to be
     * a page whose class maps to a Subfragment, because a null lookup here throws.
     */
    private Subfragment getNextFragment(){
        int ord = Subfragment.getByFragment((BaseOnboardingFragment) currentFragment).ordinal();
        return Subfragment.values()[ord+1];
    }

    private Subfragment getLastFragment(){
        // The same lookup as getNextFragment, one step back in declaration order.
        int ord = Subfragment.getByFragment((BaseOnboardingFragment) currentFragment).ordinal();
        return Subfragment.values()[ord-1];
    }

    /**
     * Throws out changes and returns to the listing fragment.
     */
    protected void lastFragment(){
        revertProfile();
        toListingFragment();
    }

    /**
     * Moves to the next subfragment if it is hidden from the listing,
     * otherwise returns to the listing fragment.
     */
    protected void nextFragment(){
        // After UPLOAD_IMAGE, SELECT_TRAITS is hidden and gets shown. After SELECT_TRAITS comes
        // LISTING, which is not hidden, so the wizard returns to the listing; enum order therefore
        // sets the sequence of the hidden pages.
        Subfragment frag = getNextFragment();
        if (frag.isHiddenFromListing()){
            transitionToFragment(frag.generateOnboardingFragmentItem(onboardingFragmentItemsCache, this));
        } else {
            toListingFragment();
        }
    }

    public void onSaveClick(View sender) {
        Profile tempForEventLog = null;
        // Branches are checked in this order. First, a change already made to the wizard's own
        // copy is only broadcast, without navigating. Next, a hidden page saves and advances. Then
        // any other form saves and returns to the listing, and finally the listing persists
        // everything.
        if (profileManager.hasProfileChanged()) {
            tempForEventLog = profileManager.getCurrentProfile();
            // onProfileChangedEvent, when it receives this event, rebuilds profileManager from the
            // new profile and resets its change baseline.
            IxdadorApplication.getBus().post(new ProfileChangedEvent(profileManager.getCurrentProfile()));
        } else if (preListingFragments.contains(currentFragment)) {
            BaseOnboardingForm cfrag = (BaseOnboardingForm) currentFragment;
            // handleSave returning false keeps the user on the page, for example when the form
            // refuses to save.
            if (cfrag.handleSave(this)) {
                if (cfrag.getProfileManager() != null && cfrag.getProfileManager().hasProfileChanged()) {
                    ProfileChangeManager fragPCManager = ((BaseOnboardingForm) currentFragment).getProfileManager();
                    tempForEventLog = fragPCManager.getCurrentProfile();
                    // The next page is built from this wizard's profile right away, before the bus
                    // delivers the change below.
                    profileManager = new ProfileChangeManager(fragPCManager.getCurrentProfile());
                    IxdadorApplication.getBus().post(new ProfileChangedEvent(fragPCManager.getCurrentProfile()));
                }
                // The wizard advances even when the form reported no change.
                nextFragment();
            }
        } else if (currentFragment instanceof BaseOnboardingForm) {
            BaseOnboardingForm cfrag = (BaseOnboardingForm) currentFragment;
            if (cfrag.handleSave(this)) {
                if (cfrag.getProfileManager() != null && cfrag.getProfileManager().hasProfileChanged()) {
                    ProfileChangeManager fragPCManager = ((BaseOnboardingSubitemForm) currentFragment).getProfileManager();
                    IxdadorApplication.getBus().post(new ProfileChangedEvent(fragPCManager.getCurrentProfile()));
                    // Besides the profile change, the listing is told that a form it launched has
                    // updated.
                    IxdadorApplication.getBus().post(new OnboardingSubfragmentUpdateEvent(this));
                    tempForEventLog = fragPCManager.getCurrentProfile();
                }
                // The form branch always returns to the listing after a successful handleSave.
                transitionToFragment(baseFragment);
            }
        }else if (currentFragment instanceof OnboardingSectionListFragment){
            Analytics.getInstance().logButtonPress("save");
            // commitAllProfileItems reads cachedProfile, so it is set before that call.
            cachedProfile = profileManager.generateManagerWithCurrentProfile().getCurrent();
            tempForEventLog = cachedProfile;

            // The save is finished asynchronously through onProfileItemSynced and commitChanges.
            commitAllProfileItems();
        }
        // The save is logged only when something was saved and the clicked view shows the
        // COMPLETED label. Null lists count as zero, so 2 positions, no educations list and 1
        // volunteer experience give work "2", education "0", volunteer "1".
        if(tempForEventLog != null && (sender instanceof TextView && ((TextView)sender).getText().equals(getContext().getString(OnboardingWizardUiChangedEvent.ButtonName.COMPLETED.getStringResourceId())))) {
            ProfileEvents.PROFILE_EDIT_SAVED event = new ProfileEvents.PROFILE_EDIT_SAVED(getClass().getName());
            int educationCount = tempForEventLog.getEducations() == null? 0 : tempForEventLog.getEducations().size();
            int volunteerCount = tempForEventLog.getVolunteerExperiences() == null? 0 : tempForEventLog.getVolunteerExperiences().size();
            int workExperienceCount = tempForEventLog.getPositions() == null? 0 : tempForEventLog.getPositions().size();
            event.addEventValue(CustomEventTrackerCallback.key_work_experience_count, "" + workExperienceCount);
            event.addEventValue(CustomEventTrackerCallback.key_key_education_count, "" + educationCount);
            event.addEventValue(CustomEventTrackerCallback.key_volunteer_count, "" + volunteerCount);
            event.publishEvent();
        }
    }

    @Subscribe
    public void onProfileChangedEvent(ProfileChangedEvent event) {
        // Any broadcast profile becomes the new baseline, so later reverts go back to it rather
        // than to the profile in the arguments.
        profileManager = new ProfileChangeManager(event.getProfile());
    }

    /**
     * Use this function to set the profile when the standard Profile object is
     * set by the activity or by the fragment.
     *
     * @param event A ProfileRequestEvent object.
     */
    @Subscribe
    public void onProfileRequest(BaseOnboardingSubitemForm.ProfileRequestEvent event) {
        // Forms ask for the profile through this event instead of keeping their own reference to
        // the wizard.
        event.getForm().setProfile(profileManager.getCurrent());
    }

    /**
     * This is the main part e.g the synchronization part of the activity
     */
   private void commitChanges() {
        // Update the existing profile (by db key) in the database
       if(((Profile)profileManager.getCurrent()).updateNoRecursive(getContext(), true, true, true) != null) {
           // This runs only when the profile row update returned a result; without an account
           // nothing is synced and the activity stays open.
           Account account = AccountUtils.getAccount(context);
           if (account != null) {
               String authority = context.getString(R.string.content_authority);
               //Trigger an expedited sync
               Bundle b = new Bundle();
               b.putBoolean("force", true);
               b.putBoolean("expedited", true);
               b.putLong("_sync_target_", 1L);
               b.putBoolean("_sync_show_prog", true);
               // The flag is set before the sync is requested, so even a quick ProfileSyncedEvent
               // finishes the activity.
               destroyOnSyncEvent = true;
               ContentResolver.requestSync(account, authority, b);
           }
       }

    }

    @Subscribe
    public void onSyncedEvent(EditProfileActivity.ProfileSyncedEvent event) {
        // Any ProfileSyncedEvent that arrives after commitChanges has requested a sync closes the
        // host activity.
        if(destroyOnSyncEvent)
            DroidUtils.finishActivity(this);
    }

    @Subscribe
    public void onProfileItemSynced(ProfileItemSyncedEvent event){
        if (event.getError() != null){
            // On an error only the dialog is hidden; the pending set stays as it was, so this
            // event does not commit the profile.
            ProgressDialogManager.hideProgressDialog();
        } else if (itemsBeingSynced != null){
            // Removing from the key set removes the map entries. With pending keys {10, 11, 12},
            // an event for [10, 12] leaves {11} and returns; a later event for [11] empties the
            // map, and the profile is then committed. Keys that are not pending are ignored.
            itemsBeingSynced.keySet().removeAll(event.getItemDbKeys());
            if(!itemsBeingSynced.isEmpty()){
                return;
            }
            // Clearing the map before commitChanges makes later item sync events do nothing until
            // the next save.
            itemsBeingSynced = null;
            commitChanges();
            ProgressDialogManager.hideProgressDialog();
        }
    }

    private void commitAllProfileItems(){
        Account account = AccountUtils.getAccount(context);
        // The map is reset even when nothing is written, so a stale pending set from an earlier
        // save never blocks this one.
        itemsBeingSynced = new HashMap<>();
        // Without an account or a cached profile, nothing is written, no sync is requested and the
        // progress dialog is not shown.
        if (account != null && cachedProfile != null) {
            String authority = context.getString(R.string.content_authority);
            List<ProfileItem> profileItems = cachedProfile.getMergedExperienceTimeline();
            if(profileItems != null && !profileItems.isEmpty()) {
                // The dialog opened here is hidden in onProfileItemSynced, either on an error or
                // once every key is confirmed.
                ProgressDialogManager.showProgressDialog();
                for (ProfileItem profileItem : profileItems) {
                    // Each item is marked dirty and written, and the key returned by updateDB is
                    // copied back. The map is then keyed by the same database keys that
                    // ProfileItemSyncedEvent reports, and items sharing a key collapse into one
                    // entry.
                    profileItem.setIsDirty(true, false);
                    ProfileItem updated = (ProfileItem) profileItem.updateDB(getContext(), true, true, true);
                    profileItem.setDbKey(updated.getDBKey());
                    itemsBeingSynced.put(profileItem.getDBKey(), profileItem);
                }
                //Trigger an expedited sync of the profile items
                Bundle b = new Bundle();
                b.putBoolean("force", true);
                b.putBoolean("expedited", true);
                b.putLong("_sync_target_", 32L);
                ContentResolver.requestSync(account, authority, b);
            } else {
                // With no experience items there is nothing to wait for, so the profile is
                // committed at once.
                commitChanges();
            }
        }
    }

    public boolean isListViewShowing() {
        // Compares by equals, and throws if no page has become current yet.
        return currentFragment.equals(baseFragment);
    }

    /**
     * Returns whether or not the fragment item is hosted and handled by this activity.
     *
     * @param frag A fragment.
     * @return If this activity hosts and handles the fragment.
     */
    public  boolean weOwnTheFragment(Fragment frag) {
        // The listing, the current page and the hidden pages are merged into one array; null
        // entries are skipped in the loop.
        Fragment[] frags = (Fragment[]) ArrayUtils.addAll(new Fragment[]{baseFragment, currentFragment}, preListingFragments.toArray());
        for (Fragment f : frags) {
            if (f != null && f.equals(frag)) {
                return true;
            }
        }
        // Listed form items also count as owned, through the fragment instance each item holds.
        for (OnboardingFragmentItem item : fragments) {
            if (item.getInstance().equals(frag)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Profile getProfile() {
        return profileManager.getCurrentProfile();
    }

    @Override
    public Context getContext() {
        // This returns the host activity, which is null while the fragment is detached.
        return getActivity();
    }

    @Subscribe
    public void fragmentAttached(FragmentStartedEvent event) {
        // Started-fragment events are ignored until the listing page has been built.
        if (baseFragment != null) {
            if (event.getFragment().equals(baseFragment)) {
                // Each time the listing page starts it gets the listing items again, unless it is
                // detached.
                OnboardingSectionListFragment sectionListFrag = (OnboardingSectionListFragment) event.getFragment();
                if (!sectionListFrag.isDetached())
                    sectionListFrag.setListItems(fragments);
            }
            // Only pages this wizard owns become current, so fragments started elsewhere do not
            // change what skip and save act on.
            if (weOwnTheFragment(event.getFragment())) {
                currentFragment = event.getFragment();
            }
        }
    }

    @Subscribe
    public void wizardStepUpdatedEvent(OnboardingWizardUiChangedEvent event) {
        // Before onCreateView the views are null, so the event is stored and replayed later.
        if (titleTextView == null) {
            this.cachedEvent = event;
        } else {
            titleTextView.setText(event.getTitle());

            //Set the button bar up
            boolean largeScreen = getResources().getBoolean(R.bool.stack_buttons);
            // When the resource is false, every layout apart from SideBySide and
            // SideBySideReversed ends up horizontal and reversed: Stack falls back to it and
            // NoChange forces it.
            if (event.getOrientation() != OnboardingWizardUiChangedEvent.ButtonOrientation.NoChange) {
                switch (event.getOrientation()) {
                    case SideBySide:
                        buttonLayoutContainer.setOrientation(LinearLayout.HORIZONTAL);
                        buttonLayoutContainer.setOrderMode(ReversibleLinearLayout.OrderMode.Normal);
                        break;
                    case SideBySideReversed:
                        buttonLayoutContainer.setOrientation(LinearLayout.HORIZONTAL);
                        buttonLayoutContainer.setOrderMode(ReversibleLinearLayout.OrderMode.Reversed);
                        break;
                    case Stack:
                        buttonLayoutContainer.setOrientation(largeScreen? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
                        buttonLayoutContainer.setOrderMode(largeScreen? ReversibleLinearLayout.OrderMode.Normal : ReversibleLinearLayout.OrderMode.Reversed);
                        break;
                }
            } else if (!largeScreen) {
                buttonLayoutContainer.setOrientation(LinearLayout.HORIZONTAL);
                buttonLayoutContainer.setOrderMode(ReversibleLinearLayout.OrderMode.Reversed);
            }

            // set secondary button specialfx's
            OnboardingWizardUiChangedEvent.ButtonStyle style = largeScreen? event.getStyle() : OnboardingWizardUiChangedEvent.ButtonStyle.GreyBox;
            switch (style) {
                case BoldGreyOnWhite:
                    cancelButton.setTextColor(getResources().getColor(R.color.gray_2));
                    cancelButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                    break;
                case GreyBox:
                    cancelButton.setTextColor(getResources().getColor(R.color.gray_1));
                    cancelButton.setBackgroundColor(getResources().getColor(R.color.gray_3));
                    break;
            }

            //if there is a special page throw it up
            if (event.hasPageNumber()) {
                // Only events that carry a page number move the highlighted dot; others leave it
                // where it was.
                stepBar.setCurrentItem(event.getPage());
            }

            //set paging indicator
            boolean showPagingIndicator = event.shouldShowPagingIndicator();
            stepBar.setVisibility(showPagingIndicator ? View.VISIBLE : View.GONE);
            ViewGroup.LayoutParams params = wizardToolBar.getLayoutParams();
            // The toolbar uses the taller wizard dimension when the dots show, and the theme's
            // action bar size when they do not.
            params.height = showPagingIndicator ? getResources().getDimensionPixelSize(R.dimen.profile_onboarding_wizard_toolbar) : DroidUtils.getAttributeSize(getContext(), R.style.AppTheme, R.attr.actionBarSize);
            wizardToolBar.setLayoutParams(params);

            // When hideButtons is true, the button enable states and labels below are left
            // untouched.
            if (event.hideButtons()) {
                buttonLayoutContainer.setVisibility(View.GONE);
            } else {
                buttonLayoutContainer.setVisibility(View.VISIBLE);
                if (event.isNegativeButtonEnabled()) {
                    cancelButton.setVisibility(View.VISIBLE);
                    cancelButton.setText(event.getNegativeButtonTitle().getStringResourceId());
                } else {
                    cancelButton.setVisibility(View.GONE);
                }
                // The positive button keeps the event's label even when disabled, so the user
                // still sees what it will do.
                if (event.isPositiveButtonEnabled()) {
                    saveButton.setEnabled(true);
                    saveButton.setText(event.getPositiveButtonTitle().getStringResourceId());
                } else {
                    saveButton.setEnabled(false);
                    saveButton.setText(event.getPositiveButtonTitle().getStringResourceId());
                }
            }
        }
    }

    @Subscribe
    public void itemTappedEvent(OnboardingItemTappedEvent event) {
        // Only fragment items open a page; other tapped item types are ignored here.
        if (event.getType() == OnboardingItemTappedEvent.ItemType.ITEM_TYPE_FRAGMENT) {
            OnboardingFragmentItem item = (OnboardingFragmentItem) event.getItem();
            Log.d(getTag(), event.getItem().toString());
            // Items without an experience type open their page without an analytics log.
            if (item.getExperienceType() != null){
                String analyticsLabel = null;
                switch (item.getExperienceType()){

                    case WORK:
                        analyticsLabel = "add_work_experience";
                        break;
                    case EDUCATION:
                        analyticsLabel = "add_education_experience";
                        break;
                    case VOLUNTEER:
                        analyticsLabel = "add_volenteer_experience";
                        break;
                }
                Analytics.getInstance().logButtonPress(analyticsLabel);
            }
            // The tap's bundle is merged into the page arguments by transitionToFragment.
            transitionToFragment(item, event.getBundle());
        }
    }

    /**
     * The parameter shadows the baseFragment field. A null fragment is ignored; otherwise the
     * frame is replaced and the step is pushed on the child back stack under the fragment's
     * toString.
     */
    private void transitionToFragment(Fragment baseFragment){
        if (baseFragment != null) {
            FragmentTransaction xaction = getChildFragmentManager().beginTransaction();
            ApplicationUtils.setFragmentTransition(xaction);
            xaction.replace(R.id.wizardStepFragmentFrame, baseFragment);
            xaction.addToBackStack(baseFragment.toString());
            xaction.commit();
        }
    }

    private void transitionToFragment(OnboardingFragmentItem item){
        transitionToFragment(item,null);
    }

    private void transitionToFragment(OnboardingFragmentItem item, Bundle bundle){
        // Hidden pages are recorded here so onSaveClick and weOwnTheFragment recognise them.
        if (Subfragment.fromPrelistingSubfragment(item)) {
            preListingFragments.add((BaseOnboardingFragment) item.getInstance());
        }
        FragmentTransaction xaction = getChildFragmentManager().beginTransaction();
        ApplicationUtils.setFragmentTransition(xaction);
        Fragment fragment = item.getInstance();
        Bundle oldBundle = fragment.getArguments();
        // New values are merged into existing arguments; arguments are set only if the fragment
        // had none.
        if(oldBundle != null && bundle != null){
            oldBundle.putAll(bundle);
        } else if (bundle != null){
            fragment.setArguments(bundle);
        } else if (oldBundle != null) {
            // Clear any prefill left over from an earlier visit
            if (fragment.getArguments().get("FORM_PREFILLED") != null){
                fragment.getArguments().remove("FORM_PREFILLED");
            }
            if (fragment.getArguments().get("FORM_PREFILLED_TYPE") != null){
                fragment.getArguments().remove("FORM_PREFILLED_TYPE");
            }
        }
        xaction.replace(R.id.wizardStepFragmentFrame, fragment);
        // The back stack entry is named after the item rather than the fragment.
        xaction.addToBackStack(item.toString());
        xaction.commit();
    }

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        // The application bus manager is returned here; the internal bus manager is handled by
        // onAttach and onDetach.
        return applicationBusRegistrationManager;
    }

    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        public void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // only handle OK results
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case IxdadorConstants.REQUEST_CHOOSE_PHOTO:
                    // The result arrives before the fragment is resumed, so only the data and a
                    // flag are kept here and onResume posts the event.
                    activityResultData = data;
                    notifyProfilePhotoSelected = true;
                    break;
                case IxdadorConstants.REQUEST_CROP_PHOTO:
                    activityResultData = data;
                    notifyProfilePhotoCropped = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Declaration order matters: getNextFragment and getLastFragment step through ordinals, so
     * UPLOAD_IMAGE and SELECT_TRAITS have to stay before LISTING.
     */
    public enum Subfragment {
        /**
         * The upload image subfragment.
         */
        UPLOAD_IMAGE(UploadPhotoFragment.class),
        SELECT_TRAITS(SelectTraitsFragment.class),
        LISTING(),
        WORK(R.string.onboarding_title_work, R.string.onboarding_subtitle_work, OnboardingWorkExperienceForm.class),
        VOLUNTEERING(R.string.onboarding_title_education, R.string.onboarding_subtitle_education, OnboardingEducationExperienceForm.class),
        EDUCATION(R.string.onboarding_title_volunteering, R.string.onboarding_subtitle_volunteering, OnboardingVolunteeringExperienceForm.class);

        private final int titleId;
        private final int subtitleId;
        private final Class<? extends BaseOnboardingFragment> fragmentClass;

        /**
         * this(null) resolves to the class constructor, so LISTING has no fragment class and EMPTY
         * titles.
         */
        Subfragment() {
            this(null);
        }

        Subfragment(Class<? extends BaseOnboardingFragment> frag) {
            // Pages built with a class only get EMPTY titles, and that is what makes
            // isHiddenFromListing true for them.
            this(R.string.EMPTY, R.string.EMPTY, frag);
        }

        Subfragment(int titleId, int subtitleId, Class<? extends BaseOnboardingFragment> frag) {
            this.titleId = titleId;
            this.subtitleId = subtitleId;
            fragmentClass = frag;
        }

        /**
         * Returns true of this subfragment is intended to be hidden on the subfragment listing.
         *
         * @return true or false
         */
        public boolean isHiddenFromListing() {
            // Only UPLOAD_IMAGE and SELECT_TRAITS are hidden, because they have EMPTY titles and
            // are not LISTING; WORK, VOLUNTEERING and EDUCATION carry real titles and are listed.
            return this.titleId == R.string.EMPTY && !isListing();
        }

        /**
         * Gets the {@link com.ixdador.android.fragments.onboarding.OnboardingFragmentItem} that
         * represents this subfragment to display in the listing.
         *
         * @param ctx The context reference provider used by OnboardingFragmentItem.
         * @return a OnboardingFragmentItem representing this object.
         */
        public OnboardingFragmentItem generateOnboardingFragmentItem(Map<Subfragment, OnboardingFragmentItem> dictionary, OnboardingFragmentItem.OnboardingFragmentItemSupportProvider ctx) {
            // The item is created on first request and then returned from the map, so with the
            // same map every call gives the same item.
            if (!dictionary.containsKey(this)) {
                dictionary.put(this, new OnboardingFragmentItem(ctx, this.titleId, this.subtitleId, this.fragmentClass));
            }
            return dictionary.get(this);
        }

        public boolean isListing() {
            return equals(LISTING);
        }

        /**
         * Returns a list of all the OnboardingFragmentItems that match the subfragments that are intended to be
         * shown in the subfragment listing.
         *
         * @param ctx The context reference provider used by OnboardingFragmentItem.
         * @return a list of OnboardingFragmentItems.
         */
        public static List<OnboardingFragmentItem> getListingSubfragmentItems(Map<Subfragment, OnboardingFragmentItem> dictionary, OnboardingFragmentItem.OnboardingFragmentItemSupportProvider ctx) {
            // The capacity of 5 is an upper bound; only the three titled forms are added.
            List<OnboardingFragmentItem> list = new ArrayList<>(Subfragment.values().length - 1);
            for (Subfragment s : Subfragment.values()) {
                if (!s.isHiddenFromListing() && !s.isListing()) {
                    list.add(s.generateOnboardingFragmentItem(dictionary, ctx));
                }
            }
            return list;
        }

        /**
         * Returns true if the provided OnboardingFragmentItem represents a Subfragment from the
         * listed intended that are hidden from the listing element.
         *
         * @param item A fragment item passed from fragment source.
         * @return true or false depending on it was from a prelisting form.
         */
        public static boolean fromPrelistingSubfragment(OnboardingFragmentItem item) {
            boolean found = false;
            for (Subfragment s : Subfragment.values()) {
                // A page counts as hidden only when its fragment class equals the item's class
                // exactly; items with no class never match.
                if (s.isHiddenFromListing() && s.fragmentClass != null && item.getFragment() != null && s.fragmentClass.equals(item.getFragment())) {
                    found = true;
                    break;
                }
            }
            return found;
        }

        public static Subfragment getByFragment(BaseOnboardingFragment frag){
            // Looks up by the fragment's runtime class, so the listing page and subclasses of a
            // page class give null.
            return getByFragmentClass(frag.getClass());
        }

        public static Subfragment getByFragmentClass(Class<? extends BaseOnboardingFragment> klass){
            if (klass != null) {
                // The first constant whose class matches is returned; LISTING has no class and
                // never matches, and a null class gives null.
                for (Subfragment subfragment : Subfragment.values()){
                    if(subfragment.fragmentClass != null && klass.equals(subfragment.fragmentClass)) {
                        return subfragment;
                    }
                }
            }
            return null;
        }
    }
}
