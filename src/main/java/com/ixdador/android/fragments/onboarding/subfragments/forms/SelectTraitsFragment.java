/*
 * Profile-creation step that loads the list of traits from the data service, pre-checks the traits
 * already on the profile, and lets the user pick up to a prompted five. newInstance serializes the
 * profile into the arguments, and onCreate rebuilds a ProfileChangeManager from them. onAttach
 * posts a wizard UI event for the title, a NEXT button and page 1. Each onStart requests the
 * traits, and the reply goes through displayTraits on the UI thread, which builds the adapter.
 * handleSave writes the adapter's selected titles into the managed profile, but only once that
 * adapter exists.
 */
package com.ixdador.android.fragments.onboarding.subfragments.forms;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.adapters.IxdadorFlowLayoutAdapter;
import com.ixdador.android.adapters.SelectableItemsLayoutAdapter;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.analytics.AnalyticsTimeTracker;
import com.ixdador.android.data.models.changemanagers.ProfileChangeManager;
import com.ixdador.android.data.models.collections.TraitsList;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.fragments.onboarding.ProfileOnboardingWizardFragment;
import com.ixdador.android.fragments.onboarding.events.OnboardingWizardUiChangedEvent;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.dataservice.gson.POJOUtils;
import com.ixdador.android.net.service.IxdadorCallback;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.ui.ProgressDialogManager;
import com.ixdador.android.views.PageableFlowLayout;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 */
public class SelectTraitsFragment extends BaseOnboardingForm {

    private TextView promptText;
    private PageableFlowLayout selectableTraitsLayout;
    private SelectableItemsLayoutAdapter selectableItemsLayoutAdapter;
    private ArrayList<String> selectableTraits;
    private LinkedHashSet<String> selectedTraits;
    private Activity parentActivity;
    private Profile profile;

    /**
     * Built when the instance is constructed, so the bus is available in onAttach, which runs
     * before onCreate.
     */
    private BusRegistrationManager busRegistrationManager = new BusRegistrationManager(getPlannedBus(), this);


    public static SelectTraitsFragment newInstance(Profile profile, Context context) {
        SelectTraitsFragment fragment = new SelectTraitsFragment();
        Bundle args = new Bundle();
        // The profile goes in as a serialized string so that it fits in the Bundle and survives
        // recreation.
        args.putString("profile", POJOUtils.toSerializable(profile));
        fragment.setArguments(args);
        // The context is set on the field directly, not stored in the arguments.
        fragment.context = context;
        return fragment;
    }

    public SelectTraitsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // profile stays null if there were no arguments; displayTraits reads
            // profile.getTraits().
            profileManager = new ProfileChangeManager(POJOUtils.fromSerializable(getArguments().getString("profile"), Profile.class));
            profile = getProfileManager().getCurrentProfile();
        }
        selectableTraits = new ArrayList<>();
        selectedTraits = new LinkedHashSet<>();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept so that the traits callback can post its UI work to the main thread, and nulled
        // again in onDetach.
        parentActivity = activity;

        String title = activity.getString(R.string.onboarding_title_create_profile);
        // Posted on the bus from this fragment's manager so the wizard can set its title, its NEXT
        // positive button and page 1.
        getBusRegistrationManager().getBus().post(new OnboardingWizardUiChangedEvent.OnboardingWizardUiChangedEventBuilder
                (title).setPositiveButtonTitle(OnboardingWizardUiChangedEvent.ButtonName.NEXT).setPage(1).event());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A traits reply that arrives after the screen was left is then dropped by displayTraits.
        parentActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_select_traits, container, false);

        // Both views are cached here because displayTraits fills them later, when the request
        // returns.
        selectableTraitsLayout = (PageableFlowLayout) rootView.findViewById(R.id.traits_flow_layout);
        promptText = (TextView) rootView.findViewById(R.id.prompt);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Screen timing starts here and stops in onStop under the same name.
        AnalyticsTimeTracker.getInstance().startTrackingScreen("Trait Tag Selection");

        // Requested on every start with a blocking progress indicator that both outcomes hide.
        IxdadorServiceManager.getListOfTraits(new IxdadorCallback<TraitsList>(IxdadorCallback.ToggleProgress.BLOCKING,
                IxdadorCallback.OnSuccessToggleType.POST_SUCCESS) {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(TraitsList traitsList, Response response) {
                // The list is handed over first; the dialog is hidden afterwards.
                displayTraits(traitsList.getTraits());
                ProgressDialogManager.hideProgressDialog();
            }

            @Override
            public void onFailure(RetrofitError retrofitError) {
                // On failure no adapter is built, so handleSave returns false.
                ProgressDialogManager.hideProgressDialog();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();

        AnalyticsTimeTracker.getInstance().stopTrackingScreen("Trait Tag Selection");
    }

    private void setRemainingTraitsPrompt(){

        // With 3 selected this gives 2, the plural prompt for 2. At 5 or more the count is not
        // above zero, so the fixed maximum-reached string is shown instead.
        int numRemainingTraits = 5 - selectedTraits.size();
        String labelText = "";
        if (numRemainingTraits > 0) {
            labelText = getResources().getQuantityString(R.plurals.select_traits_prompt, numRemainingTraits, numRemainingTraits);
        } else {
            labelText = getResources().getString(R.string.max_number_traits_selected);
        }

        promptText.setText(labelText);
    }

    private void displayTraits(final List<String> traits) {

        // If onAttach has not run, or onDetach has, the result is dropped.
        if (parentActivity != null) {
            // The callback may run off the main thread, so all view work is posted to the UI
            // thread.
            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing before adding means a repeat onStart replaces the list instead of
                    // appending to it.
                    selectableTraits.clear();
                    selectableTraits.addAll(traits);
                    List<String> profileTraits = profile.getTraits();
                    if (profileTraits != null && !profileTraits.isEmpty()) {
                        // The profile's traits are added to the selection set; because it is a
                        // set, a second load does not duplicate them.
                        selectedTraits.addAll(profileTraits);
                    }

                    setRemainingTraitsPrompt();
                    // A fresh adapter is built on each load and replaces the previous one on the
                    // layout.
                    selectableItemsLayoutAdapter = new SelectableItemsLayoutAdapter(context, selectableTraits, selectedTraits);
                    selectableItemsLayoutAdapter.setSelectionChangedListener(new IxdadorFlowLayoutAdapter.SelectionChangedListener() {
                        @Override
                        public void selectionChanged(View selectedItem) {
                            // Only a check, not an uncheck, is logged; the prompt is refreshed
                            // either way.
                            if (((Checkable) selectedItem).isChecked()) {
                                Analytics.getInstance().logButtonPress("select_trait_characteristic");
                            }
                            setRemainingTraitsPrompt();
                        }
                    });
                    selectableTraitsLayout.setAdapter(selectableItemsLayoutAdapter);

                    FontChanger.changeTypeface(context, promptText, "Roboto-Regular.ttf");
                }
            });
        }
    }

    @Override
    public boolean handleSave(ProfileOnboardingWizardFragment fragment) {
        Analytics.getInstance().logButtonPress("save");

        // Stays false if the traits never loaded.
        boolean retVal = false;
        if(selectableItemsLayoutAdapter != null){
            // The set's pick order is kept when it is copied into the list stored on the profile.
            LinkedHashSet<String> traitsSet = selectableItemsLayoutAdapter.getSelectedTitles();
            ((Profile) profileManager.getCurrent()).setTraits(new ArrayList<>(traitsSet));
            retVal = true;
        }

        return retVal;
    }

    @Override
    public boolean handleSkip(ProfileOnboardingWizardFragment fragment) {
        Analytics.getInstance().logButtonPress("skip");
        // Apart from the analytics event, the base class decides the skip.
        return super.handleSkip(fragment);
    }

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return busRegistrationManager;
    }
}
