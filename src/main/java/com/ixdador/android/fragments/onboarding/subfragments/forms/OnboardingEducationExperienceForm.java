/*
 * Shows an onboarding form for one education entry (school, city, field of study and degree level)
 * and manages the educations already on the current profile. initViews passes view pairs to the
 * base form for shared setup. fillData, flushData and extractProfileItem load the widgets from an
 * Education, clear them, or read them back into an Education. The summary methods read the current
 * profile's education list and use each summary item's id as an index into it. onStart posts the
 * wizard's title and button layout on the bus and starts screen timing, which onStop ends.
 */
package com.ixdador.android.fragments.onboarding.subfragments.forms;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.adapters.CustomSpinnerAdapter;
import com.ixdador.android.analytics.AnalyticsEditText;
import com.ixdador.android.analytics.AnalyticsTimeTracker;
import com.ixdador.android.data.models.generated.Education;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.data.models.generated.ProfileItem;
import com.ixdador.android.data.models.generated.enums.DegreeLevel;
import com.ixdador.android.events.ProfileChangedEvent;
import com.ixdador.android.fragments.onboarding.OnboardingFragmentItemSummarizable;
import com.ixdador.android.fragments.onboarding.ProfileOnboardingWizardFragment;
import com.ixdador.android.fragments.onboarding.events.OnboardingWizardUiChangedEvent;

import java.util.ArrayList;
import java.util.List;

public class OnboardingEducationExperienceForm extends BaseOnboardingSubitemForm{



    /**
     * Holds the degree strings built in initViews in DegreeLevel order; fillData and
     * extractProfileItem convert between these strings and spinner positions through it.
     */
    private CustomSpinnerAdapter degreeAdapter;
    /**
     * Built with the instance from getPlannedBus; every post here goes through it except the
     * ProfileChangedEvent in removeSummaryItem.
     */
    private BusRegistrationManager busRegistrationManager = new BusRegistrationManager(getPlannedBus(),this);



    /**
     * The profile and context are set directly on the new instance, so the argument Bundle carries
     * no values.
     */
    public static OnboardingEducationExperienceForm newInstance(Profile profile, Context context){
        Bundle args = new Bundle();
        OnboardingEducationExperienceForm fragment = new OnboardingEducationExperienceForm();
        fragment.setProfile(profile);
        fragment.context = context;
        fragment.setArguments(args);

        return fragment;
    }


    private Spinner degreeSpinner;



    private AnalyticsEditText fieldEditText;
    private AnalyticsEditText schoolNameText;
    private AnalyticsEditText cityText;








    @Override
    protected void initViews(View view) {

        // Each pair links two views for the base form: city text with the state dropdown, school
        // text with the icon image, and the currently-here checkbox with the to-date text.
        InitParameters parameters = new InitParameters();
        parameters.stateSpinnerPair = findPair(view,R.id.cityEditText,R.id.stateDropDown);
        parameters.selectionEffectedIconPair = findPair(view, R.id.schoolEditText, R.id.iconImage);
        parameters.currentlyWorkHerePair = findPair(view, R.id.currentlyHereCheckbox, R.id.toDateText);

        super.initViews(view, parameters);





        fieldEditText = (AnalyticsEditText)view.findViewById(R.id.fieldEditText);
        fieldEditText.setAnalyticsTag("field_of_study");

        schoolNameText =(AnalyticsEditText) view.findViewById(R.id.schoolEditText);
        schoolNameText.setAnalyticsTag("school");

        cityText = (AnalyticsEditText)view.findViewById(R.id.cityEditText);
        cityText.setAnalyticsTag("city");


        degreeSpinner = (Spinner) view.findViewById(R.id.degreeSpinner);


        // Position i holds the string of DegreeLevel.values()[i], so flushData's position 0 is the
        // first constant.
        ArrayList<String> degrees = new ArrayList<String>();

        for(DegreeLevel degreeLevel : DegreeLevel.values()){
            degrees.add(degreeLevel.getStringValue());
        }


        degreeAdapter = new CustomSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item,degrees);
        degreeSpinner.setAdapter(degreeAdapter);



    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding_education_experience_form, container, false);

        initViews(view);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }




    @Override
    public void onStart() {
        /// show up back & Save
        super.onStart();
        // Sets the wizard chrome for this form: education title, Cancel and Save side by side in
        // reversed order, grey box style, and no paging indicator.
        getBusRegistrationManager().getBus().post(new OnboardingWizardUiChangedEvent.OnboardingWizardUiChangedEventBuilder(
                getString(R.string.onboarding_wizard_title_education)).
                setNegativeButtonTitle(OnboardingWizardUiChangedEvent.ButtonName.CANCEL).setPositiveButtonTitle(OnboardingWizardUiChangedEvent.ButtonName.SAVE).
                setOrientation(OnboardingWizardUiChangedEvent.ButtonOrientation.SideBySideReversed).
                setStyle(OnboardingWizardUiChangedEvent.ButtonStyle.GreyBox).setShouldShowPagingIndicator(false).event());
        // onStop passes the same label to stopTrackingScreen, so the two strings must change
        // together.
        AnalyticsTimeTracker.getInstance().startTrackingScreen("Add Education Experience");

    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTimeTracker.getInstance().stopTrackingScreen("Add Education Experience");

    }


    @Override
    public boolean hasSummaryItems() {
        // Short-circuits to false on a null manager, profile or list, or on an empty list; the
        // count and index lookups below rely on this.
        return profileManager !=null &&
                profileManager.getCurrentProfile()!=null &&
                profileManager.getCurrentProfile().getEducations()!=null &&
                profileManager.getCurrentProfile().getEducations().size()>0;
    }

    @Override
    public int countOfSummaryItems() {
        // Example: three educations give 3, while a null or empty list gives 0 without touching
        // the list.
        return hasSummaryItems()? profileManager.getCurrentProfile().getEducations().size():0;
    }

    @Override
    public List<OnboardingFragmentItemSummarizable.SimpleItem> getSummaryItems() {

        // get profile
        Profile profile =(Profile) profileManager.getCurrent();

        return super.getSummaryItems(profile.getEducations());


    }

    @Override
    public boolean removeSummaryItem(OnboardingFragmentItemSummarizable.SimpleItem item) {
        // get profile event
        getBusRegistrationManager().getBus().post(new ProfileRequestEvent(this));
        Profile currentProfile = profileManager.getCurrentProfile();
        Education education;

        // remove from profile object
        if (hasSummaryItems()){
            // The id is parsed as an index, so "1" removes the second education, and a non-numeric
            // id throws NumberFormatException.
            education = (Education) currentProfile.getEducations().remove(Integer.parseInt(item.getId()));
            // Only an entry that readFromDB finds is marked for deletion and queued for sync under
            // EDUCATION; an unstored one is just dropped from the list.
            if (education.readFromDB(context)!=null){
                education.markForDeletionDB(context);
                requestSync(ProfileItem.ExperienceType.EDUCATION, education.getId(), education.getDBKey());
            }
        }


        // then go back and tell the rest of the app to update
        getPlannedBus().post(new ProfileChangedEvent(currentProfile));
        // The change event is posted even when nothing was removed, and the result is the
        // manager's own change flag.
        return profileManager.hasProfileChanged();
    }

    @Override
    public boolean prepareToEditSummaryItem(OnboardingFragmentItemSummarizable.SimpleItem item) {
        return false;
    }

    @Override
    public ProfileItem getSummaryItem(OnboardingFragmentItemSummarizable.SimpleItem item) {
        // get profile
        Profile currentProfile =(Profile) profileManager.getCurrentProfile();
        Education education = null;

        if (hasSummaryItems()){
            // Same index rule as removal, but the entry stays in the list; null is returned when
            // there are no educations.
            education = (Education) currentProfile.getEducations().get(Integer.parseInt(item.getId()));
        }

        return education;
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
        Education education =  (Education)profileItem;

        this.schoolNameText.setText(education.getSchoolName());
        this.cityText.setText(education.getSchoolCity());
        this.fieldEditText.setText(education.getProgramName());

        // A null degree leaves the spinner where it was; otherwise it moves to the adapter
        // position of the degree's string.
        if (education.getDegreeLevel() != null)
            this.degreeSpinner.setSelection(degreeAdapter.getPosition(education.getDegreeLevel().getStringValue()));

    }

    @Override
    public void flushData() {
        // mange the nondata agregating components then go on
        super.flushData();
        // The base class resets its shared views first, then these fields are emptied and the
        // spinner goes to its first entry.
        this.schoolNameText.setText("");
        this.cityText.setText("");
        this.fieldEditText.setText("");
        this.degreeSpinner.setSelection(0);
    }

    @Override
    public boolean validateFields() {
        // Always true, so this form adds no field checks before saving.
        return true;
    }

    @Override
    public ProfileItem extractProfileItem() {
        ProfileItem currentProfileItem;

        // A cached item is edited in place, otherwise a new Education is filled; a null getText is
        // stored as null, an empty field as an empty string.
        if (cachedProfileItem==null)
            currentProfileItem = new Education();
        else
            currentProfileItem = (Education) cachedProfileItem;

        ((Education)currentProfileItem).setSchoolName(schoolNameText.getText() == null?null:schoolNameText.getText().toString());
        ((Education)currentProfileItem).setProgramName(fieldEditText.getText() == null?null:fieldEditText.getText().toString());
        ((Education)currentProfileItem).setSchoolCity(cityText.getText() == null?null:cityText.getText().toString());

        // The selected position indexes the adapter; every entry other than the blank one maps
        // back through DegreeLevel.fromStringValue.
        String degree = degreeAdapter.getItem(degreeSpinner.getSelectedItemPosition());

        // the blank spinner entry means no degree level
        if ("  -  ".equals(degree)){
            ((Education)currentProfileItem).setDegreeLevel(null);
        } else
            ((Education)currentProfileItem).setDegreeLevel(DegreeLevel.fromStringValue(degree));


        // The base class completes the shared fields, and its returned item is what this method
        // returns.
        currentProfileItem = super.completeProfileItemExtraction(currentProfileItem);

        return currentProfileItem;
    }




    @Override
    public boolean handleSave(ProfileOnboardingWizardFragment profileOnboardingWizardFragment) {
        return super.handleSave(profileOnboardingWizardFragment);

    }
}
