/*
 * Shows an onboarding form for one work position (company, city and title) and manages the
 * positions on the current profile, with the base form's skills sub-screen turned on. It follows
 * the same cycle as the other experience forms: initViews wires fields and view pairs, fillData
 * and flushData load or clear them, and extractProfileItem builds a Position. handleSkip differs
 * from the others. A skip while the summary is shown opens the form instead of leaving the step,
 * and a skip from the form first posts a profile change.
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
import com.ixdador.android.data.models.generated.Position;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.data.models.generated.ProfileItem;
import com.ixdador.android.events.ProfileChangedEvent;
import com.ixdador.android.fragments.onboarding.OnboardingFragmentItemSummarizable;
import com.ixdador.android.fragments.onboarding.ProfileOnboardingWizardFragment;
import com.ixdador.android.fragments.onboarding.events.OnboardingWizardUiChangedEvent;
import com.ixdador.android.logging.Log;

import java.util.List;

public class OnboardingWorkExperienceForm extends BaseOnboardingSubitemForm{


    /**
     * Created with the instance from getPlannedBus; onStart, the request event and the change
     * event in handleSkip post through it.
     */
    private BusRegistrationManager busRegistrationManager = new BusRegistrationManager(getPlannedBus(),this);

    /**
     * Profile and context are assigned directly; the Bundle carries no values.
     */
    public static OnboardingWorkExperienceForm newInstance(Profile profile, Context context){
        Bundle args = new Bundle();
        OnboardingWorkExperienceForm fragment = new OnboardingWorkExperienceForm();
        fragment.setProfile(profile);
        fragment.context = context;
        fragment.setArguments(args);

        return fragment;
    }



    private AnalyticsEditText positionText;
    private AnalyticsEditText companyName;
    private AnalyticsEditText cityText;



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected void initViews(View view) {

        InitParameters parameters = new InitParameters();
        // Unlike the education and volunteering forms, this one asks the base form for the skills
        // sub-screen.
        parameters.hasSkillsSubScreen = true;
        // Links the company text with the icon image, the checkbox with the to-date text, and the
        // city text with the state dropdown.
        parameters.selectionEffectedIconPair = findPair(view, R.id.companyEditText, R.id.iconImage);
        parameters.currentlyWorkHerePair = findPair(view, R.id.currentlyHereCheckbox, R.id.toDateText);
        parameters.stateSpinnerPair = findPair(view,R.id.cityEditText,R.id.stateDropDown);

        // grab layout views specific to this screen now
        companyName = (AnalyticsEditText)view.findViewById(R.id.companyEditText);
        // Tags are set on this form's fields before the base setup runs on the shared views.
        companyName.setAnalyticsTag("company");
        cityText = (AnalyticsEditText)view.findViewById(R.id.cityEditText);
        cityText.setAnalyticsTag("city");
        positionText =(AnalyticsEditText) view.findViewById(R.id.positionEditText);
        positionText.setAnalyticsTag("position");

        // supercall on shared(SUPER) UI objects
        super.initViews(view, parameters);


    }


    @Override
    public void onStart() {
        /// show up back & Save
        super.onStart();
        // Wizard chrome: work title, Cancel and Save side by side reversed, grey box style, no
        // paging indicator.
        getBusRegistrationManager().getBus().post(new OnboardingWizardUiChangedEvent.OnboardingWizardUiChangedEventBuilder(
                getString(R.string.onboarding_wizard_title_work)).
                setNegativeButtonTitle(OnboardingWizardUiChangedEvent.ButtonName.CANCEL).
                setPositiveButtonTitle(OnboardingWizardUiChangedEvent.ButtonName.SAVE).
                setOrientation(OnboardingWizardUiChangedEvent.ButtonOrientation.SideBySideReversed).
                setStyle(OnboardingWizardUiChangedEvent.ButtonStyle.GreyBox).setShouldShowPagingIndicator(false)
                .event());
        // onStop passes this same label to stopTrackingScreen, so both must change together.
        AnalyticsTimeTracker.getInstance().startTrackingScreen("Add Work Experience");
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTimeTracker.getInstance().stopTrackingScreen("Add Work Experience");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding_work_experience_form, container, false);
        initViews(view);
        return view;
    }

    @Override
    public boolean hasSummaryItems() {


        // False on a null manager, profile or position list, or on an empty list; removal and
        // lookup index the list only after this passes.
        return profileManager !=null &&
                profileManager.getCurrentProfile()!=null &&
                profileManager.getCurrentProfile().getPositions()!=null &&
                profileManager.getCurrentProfile().getPositions().size()>0;
    }

    @Override
    public int countOfSummaryItems() {
        // Example: four positions give 4, otherwise 0.
        return hasSummaryItems()? profileManager.getCurrentProfile().getPositions().size():0;
    }

    @Override
    public boolean removeSummaryItem(OnboardingFragmentItemSummarizable.SimpleItem item) {
        // get profile event
        getBusRegistrationManager().getBus().post(new ProfileRequestEvent(this));
        Profile currentProfile = profileManager.getCurrentProfile();
        Position position;


        // remove from profile object
        if (hasSummaryItems()){
            // The id is parsed as an index, so "2" removes the third position, and a non-numeric
            // id throws NumberFormatException.
            position = (Position) currentProfile.getPositions().remove(Integer.parseInt(item.getId()));
            // Only a position that readFromDB finds is marked for deletion and synced under WORK;
            // an unstored one is just dropped.
            if (position.readFromDB(context)!=null){
                position.markForDeletionDB(context);
                requestSync(ProfileItem.ExperienceType.WORK, position.getId(), position.getDBKey());
            }
        }

        // then go back and tell the rest of the app to update
        getPlannedBus().post(new ProfileChangedEvent(currentProfile));
        // The change event is posted on the planned bus whether or not anything was removed.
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
        Position position = null;

        if (hasSummaryItems()){
            // Reads by index without removing; null when the profile has no positions.
            position = (Position) currentProfile.getPositions().get(Integer.parseInt(item.getId()));
        }

        return position;
    }

    @Override
    public List<OnboardingFragmentItemSummarizable.SimpleItem> getSummaryItems() {


        // get profile
        Profile profile =(Profile) profileManager.getCurrent();

        // The base class builds the summary items from the position list of the profile returned
        // by getCurrent.
        return super.getSummaryItems(profile.getPositions());


    }

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return this.busRegistrationManager;
    }




    @Override
    public boolean handleSkip(ProfileOnboardingWizardFragment profileOnboardingWizardFragment) {

        // From the form, the current profile is posted as changed and the base decides the skip.
        // From the summary, the form is opened and false keeps the pager on this step, so a second
        // skip then leaves from the form.
        if (isShowingForm()){
            // tell everyone data changed
            getBusRegistrationManager().getBus().post(new ProfileChangedEvent(profileManager.getCurrentProfile()));
            return super.handleSkip(profileOnboardingWizardFragment);
        } else {
            // this is where we show the form on subsequent attempt to suumry-skip
            switchToForm();
            // and let the pager ignore our 'failed' attempt.
            return false;
        }

    }


    @Override
    public void fillData(ProfileItem profileItem) {
        // Debug log entry before the fields are filled.
        Log.d("profileI","tem");
        // first let the base class populate fields
        super.fillData(profileItem);

        // then we fill in here
        Position position =  (Position)profileItem;

        // Company, city and title are mapped in the same pairing that extractProfileItem uses to
        // read them back.
        this.companyName.setText(position.getCompanyName());
        this.cityText.setText(position.getCompanyCity());
        this.positionText.setText(position.getTitle());

    }

    @Override
    public void flushData() {
        // mage the nondata agregating components then go on
        super.flushData();
        // Empties the three text fields after the base class resets its shared views.
        this.companyName.setText("");
        this.cityText.setText("");
        this.positionText.setText("");
    }

    @Override
    public boolean validateFields() {
        // Always true; no field check blocks saving.
        return true;
    }

    @Override
    public ProfileItem extractProfileItem() {
        ProfileItem currentProfileItem;

        // A cached item is edited in place, otherwise a new Position is used.
        // constrainWheneverPossible(true) is set before the text is copied, and a null getText
        // stores null.
        if (cachedProfileItem==null)
            currentProfileItem = new Position();
        else
            currentProfileItem = (Position) cachedProfileItem;


        ((Position) currentProfileItem).constrainWheneverPossible(true);

        ((Position)currentProfileItem).setCompanyName(companyName.getText()==null?null:companyName.getText().toString());
        ((Position)currentProfileItem).setTitle(positionText.getText()==null?null:positionText.getText().toString());
        ((Position)currentProfileItem).setCompanyCity(cityText.getText() ==null?null:cityText.getText().toString());

        // The base class completes the shared fields, and its returned item is the result.
        currentProfileItem = super.completeProfileItemExtraction(currentProfileItem);

        return currentProfileItem;
    }
}
