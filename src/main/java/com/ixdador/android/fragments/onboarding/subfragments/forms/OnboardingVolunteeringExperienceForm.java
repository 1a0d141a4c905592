/*
 * Shows an onboarding form for one volunteer experience (organization, city, role and cause text)
 * and manages the volunteer entries on the current profile. initViews finds this screen's fields
 * and passes view pairs to the base form. fillData and extractProfileItem copy between those
 * fields and a VolunteerExperience, and flushData clears them. Summary items map to the profile's
 * volunteer list by index. A removal marks stored entries for deletion and requests a sync before
 * the profile change is posted.
 */
package com.ixdador.android.fragments.onboarding.subfragments.forms;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.analytics.AnalyticsEditText;
import com.ixdador.android.analytics.AnalyticsTimeTracker;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.data.models.generated.ProfileItem;
import com.ixdador.android.data.models.generated.VolunteerExperience;
import com.ixdador.android.events.ProfileChangedEvent;
import com.ixdador.android.fragments.onboarding.OnboardingFragmentItemSummarizable;
import com.ixdador.android.fragments.onboarding.events.OnboardingWizardUiChangedEvent;

import java.util.List;

public class OnboardingVolunteeringExperienceForm extends BaseOnboardingSubitemForm{


    /**
     * Created with the instance from getPlannedBus; onStart and the request event in
     * removeSummaryItem post through it.
     */
    private BusRegistrationManager busRegistrationManager = new BusRegistrationManager(getPlannedBus(),this);



    /**
     * Profile and context are assigned directly; the Bundle stays empty.
     */
    public static OnboardingVolunteeringExperienceForm newInstance(Profile profile, Context context){
        Bundle args = new Bundle();
        OnboardingVolunteeringExperienceForm fragment = new OnboardingVolunteeringExperienceForm();
        fragment.setProfile(profile);
        fragment.context = context;
        fragment.setArguments(args);

        return fragment;
    }



    private AnalyticsEditText roleText;
    private AnalyticsEditText orgNameText;
    private AnalyticsEditText cityText;
    private AnalyticsEditText causeText;



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onStart() {
        /// show up back & Save
        super.onStart();
        // Wizard chrome: volunteering title, Cancel and Save side by side reversed, grey box
        // style, no paging indicator.
        getBusRegistrationManager().getBus().post(new OnboardingWizardUiChangedEvent.OnboardingWizardUiChangedEventBuilder(
                getString(R.string.onboarding_wizard_title_volunteering)).
                setNegativeButtonTitle(OnboardingWizardUiChangedEvent.ButtonName.CANCEL).
                setPositiveButtonTitle(OnboardingWizardUiChangedEvent.ButtonName.SAVE).
                setOrientation(OnboardingWizardUiChangedEvent.ButtonOrientation.SideBySideReversed).
                setStyle(OnboardingWizardUiChangedEvent.ButtonStyle.GreyBox).
                setShouldShowPagingIndicator(false).
                event());
        // onStop stops tracking under this exact label, so both strings have to change together.
        AnalyticsTimeTracker.getInstance().startTrackingScreen("Add Volenteer Experience");

    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTimeTracker.getInstance().stopTrackingScreen("Add Volenteer Experience");

    }

    @Override
    protected void initViews(View view) {

        // Links the checkbox with the to-date text, the city text with the state dropdown, and the
        // organization text with the icon image for the base form.
        InitParameters parameters = new InitParameters();
        parameters.currentlyWorkHerePair = findPair(view,R.id.currentlyHereCheckbox,R.id.toDateText);
        parameters.stateSpinnerPair = findPair(view,R.id.cityEditText,R.id.stateDropDown);
        parameters.selectionEffectedIconPair = findPair(view, R.id.organizationEditText, R.id.iconImage);



        // This form's own fields are looked up and tagged before the base setup runs on the shared
        // views.
        orgNameText = (AnalyticsEditText)view.findViewById(R.id.organizationEditText);
        orgNameText.setAnalyticsTag("organization");

        cityText = (AnalyticsEditText)view.findViewById(R.id.cityEditText);
        cityText.setAnalyticsTag("city");

        roleText = (AnalyticsEditText)view.findViewById(R.id.roleEditText);
        roleText.setAnalyticsTag("role");

        causeText = (AnalyticsEditText)view.findViewById(R.id.causeEditText);
        causeText.setAnalyticsTag("select_cause");

        // supercall on shared(SUPER) UI objects
        super.initViews(view, parameters);


    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding_volunteer_experience_form, container, false);


        initViews(view);
        return view;
    }

    @Override
    public boolean hasSummaryItems() {
        // False on a null manager, profile or list, or on an empty list; the count and index
        // lookups rely on it.
        return profileManager !=null &&
                profileManager.getCurrentProfile()!=null &&
                profileManager.getCurrentProfile().getVolunteerExperiences()!=null &&
                profileManager.getCurrentProfile().getVolunteerExperiences().size()>0;
    }

    @Override
    public int countOfSummaryItems() {
        // Example: two volunteer entries give 2, and anything that fails the check gives 0.
        return hasSummaryItems()? profileManager.getCurrentProfile().getVolunteerExperiences().size():0;
    }

    @Override
    public List<OnboardingFragmentItemSummarizable.SimpleItem> getSummaryItems() {

        // get profile
        Profile profile =(Profile) profileManager.getCurrent();

        return super.getSummaryItems(profile.getVolunteerExperiences());


    }

    @Override
    public boolean removeSummaryItem(OnboardingFragmentItemSummarizable.SimpleItem item) {
        // get profile event
        getBusRegistrationManager().getBus().post(new ProfileRequestEvent(this));

        // The profile is read after the request event has been posted.
        Profile currentProfile = profileManager.getCurrentProfile();
        VolunteerExperience volunteerExperience;

        // remove from profile object
        if (hasSummaryItems()){
            // The id is used as a list index, so "0" removes the first entry; the removed element
            // is the one checked against the database.
            volunteerExperience = (VolunteerExperience) currentProfile.getVolunteerExperiences().remove(Integer.parseInt(item.getId()));

            // Entries that readFromDB cannot find are only dropped from memory; stored ones are
            // marked for deletion and synced under VOLUNTEER.
            if (volunteerExperience.readFromDB(context)!=null){
                volunteerExperience.markForDeletionDB(context);
                requestSync(ProfileItem.ExperienceType.VOLUNTEER,volunteerExperience.getId(), volunteerExperience.getDBKey());
            }
        }


        // then go back and tell the rest of the app to update
        getPlannedBus().post(new ProfileChangedEvent(currentProfile));
        // The result is the manager's change flag, read after the change event goes out on the
        // planned bus.
        return profileManager.hasProfileChanged();
    }

    @Override
    public boolean prepareToEditSummaryItem(OnboardingFragmentItemSummarizable.SimpleItem item) {
        // Always false.
        return false;
    }

    @Override
    public ProfileItem getSummaryItem(OnboardingFragmentItemSummarizable.SimpleItem item) {
        // get profile
        Profile currentProfile =(Profile) profileManager.getCurrentProfile();
        VolunteerExperience volunteerExperience = null;

        if (hasSummaryItems()){
            // Reads by index without removing; null is returned when there are no entries.
            volunteerExperience = (VolunteerExperience) currentProfile.getVolunteerExperiences().get(Integer.parseInt(item.getId()));
        }



        return volunteerExperience;
    }

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return this.busRegistrationManager;
    }


    @Override
    public void fillData(ProfileItem profileItem) {
        // first let the base class populate fields
        super.fillData(profileItem);

        // then we fill in here
        VolunteerExperience volunteerExperience =  (VolunteerExperience)profileItem;

        // The organization field holds the cause name and the cause field holds the description;
        // extractProfileItem writes them back the same way, so the mapping must change in both
        // places.
        this.orgNameText.setText(volunteerExperience.getCauseName());
        this.cityText.setText(volunteerExperience.getCauseCity());
        this.roleText.setText(volunteerExperience.getRole());
        this.causeText.setText(volunteerExperience.getDescription());
    }

    @Override
    public void flushData() {
        // mage the nondata agregating components then go on
        super.flushData();
        // Empties this form's four fields after the base class resets its shared views.
        this.orgNameText.setText("");
        this.cityText.setText("");
        this.roleText.setText("");
        this.causeText.setText("");
    }

    @Override
    public boolean validateFields() {
        // Always true; no per-field check blocks saving.
        return true;
    }

    @Override
    public ProfileItem extractProfileItem() {
        ProfileItem currentProfileItem;

        // A cached item is updated in place, otherwise a new VolunteerExperience is filled; a null
        // getText stores null, an empty field an empty string.
        if (cachedProfileItem==null)
            currentProfileItem = new VolunteerExperience();
        else
            currentProfileItem = (VolunteerExperience) cachedProfileItem;


        ((VolunteerExperience)currentProfileItem).setCauseName(orgNameText.getText()==null?null:orgNameText.getText().toString());
        ((VolunteerExperience)currentProfileItem).setRole(roleText.getText()==null?null:roleText.getText().toString());
        ((VolunteerExperience)currentProfileItem).setCauseCity(cityText.getText() == null?null:cityText.getText().toString());
        ((VolunteerExperience)currentProfileItem).setDescription(causeText.getText() == null?null:causeText.getText().toString());


        // The base class fills in the shared parts, and its returned item is the result.
        currentProfileItem = super.completeProfileItemExtraction(currentProfileItem);

        return currentProfileItem;
    }
}
