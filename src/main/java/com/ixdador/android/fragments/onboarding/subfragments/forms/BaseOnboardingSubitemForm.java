/*
 * Shared base for onboarding forms that edit one profile entry: start and end month and year, an
 * optional state and an optional "currently here" box. initViews wires the spinners once the
 * layout is inflated. onStart then either fills them from a serialized entry in the arguments via
 * fillData or resets them via flushData, and takes the profile from the parent fragment. On save,
 * the selections are read back into a ProfileItem, added to the current profile and announced with
 * a ProfileChangedEvent, which onProfileChangedEvent turns into a new profile manager. Skill
 * selection and sync requests are kept here for subclasses to use.
 */
package com.ixdador.android.fragments.onboarding.subfragments.forms;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.adapters.CustomSpinnerAdapter;
import com.ixdador.android.adapters.IxdadorFlowLayoutAdapter;
import com.ixdador.android.adapters.SelectedItemsLayoutAdapter;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.analytics.AnalyticsSpinner;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.application.IxdadorConstants;
import com.ixdador.android.data.models.changemanagers.ProfileChangeManager;
import com.ixdador.android.data.models.generated.ProfileItem;
import com.ixdador.android.data.models.generated.constraint.Constraint;
import com.ixdador.android.data.models.generated.enums.State;
import com.ixdador.android.data.utils.EnumUtils;
import com.ixdador.android.events.ProfileChangedEvent;
import com.ixdador.android.fragments.onboarding.DataSwappable;
import com.ixdador.android.fragments.onboarding.OnboardingFragmentItem;
import com.ixdador.android.fragments.onboarding.OnboardingFragmentItemSummarizable;
import com.ixdador.android.fragments.onboarding.ProfileOnboardingWizardFragment;
import com.ixdador.android.net.dataservice.gson.POJOUtils;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.utils.DateUtils;
import com.ixdador.android.views.PageableFlowLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public abstract class BaseOnboardingSubitemForm extends BaseOnboardingForm implements OnboardingFragmentItemSummarizable, DataSwappable {

    /**
     * Argument keys read in onStart: the serialized item, the ExperienceType name that picks its
     * class, and an optional temporary id set on the item.
     */
    public static final String FORM_PREFILLED_DATA = "FORM_PREFILLED";

    public static final String FORM_PREFILLED_TYPE = "FORM_PREFILLED_TYPE";

    public static final String FORM_TEMPORARY_ID = "FORM_TEMP_ID";

    protected AnalyticsSpinner toYearDropdown, fromYearDropdown, toMonthDropDown,
            fromMonthDropDown, stateSpinner;

    protected CheckBox currentlyHereCheckBox;

    protected CustomSpinnerAdapter toSpinnerArrayAdapter, fromSpinnerArrayAdapter,
            toMonthArrayAdapter, fromMonthArrayAdapter, statesArrayAdapter;

    protected Button skillsButton;

    protected PageableFlowLayout selectedSkills;

    protected TextView toDateText;

    /**
     * Skill titles currently shown; replaced by fillSelectedSkills, refreshed when a chip is
     * removed, and handed as a copy to the skills picker.
     */
    protected Collection<String> selectedSkillStrings;

    /**
     * Item last passed to fillData; flushData sets it back to null.
     */
    protected ProfileItem cachedProfileItem;

    /**
     * base initViews() -- calls the fuller version with default init parameters
     * @param rootView
     */
    protected void initViews(View rootView) {
        // Default InitParameters has every pair null, so only the month and year spinners are set
        // up.
        initViews(rootView, new InitParameters());
    }

    /**
     * fuller initViews() -- sets up the optional parts based on the passed init parameters
     * @param rootView
     * @param params
     */
    protected void initViews(View rootView, InitParameters params) {
        formLayout = (ViewGroup) rootView.findViewById(R.id.formContentLayout);
        fragmentLayout = (ViewGroup) rootView.findViewById(R.id.innerFormFragmentLayout);
        // A new view opens on the form, so save and skip act on it from the first press.
        switchToForm();
        toYearDropdown = (AnalyticsSpinner) rootView.findViewById(R.id.toYearDropdown);
        fromYearDropdown = (AnalyticsSpinner) rootView.findViewById(R.id.fromYearDropdown);
        toMonthDropDown = (AnalyticsSpinner) rootView.findViewById(R.id.toMonthDropdown);
        fromMonthDropDown = (AnalyticsSpinner) rootView.findViewById(R.id.fromMonthDropdown);

        // When given, focus on the text field drives the icon's selected state, so the icon is
        // highlighted while the field has focus.
        if(params.selectionEffectedIconPair != null) {
            final InitParameters finalParams = params;
            params.selectionEffectedIconPair.first.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    finalParams.selectionEffectedIconPair.second.setSelected(hasFocus);
                }
            });
        }

        if(params.stateSpinnerPair != null) {
            // State labels come sorted by EnumUtils' alphabetical comparator;
            // completeProfileItemExtraction later turns the chosen label back into a State by
            // name.
            List<String> states = EnumUtils.getAllStrings(this.getActivity(), State.class, new EnumUtils.AlphabeticalComparator<State>());
            statesArrayAdapter = new CustomSpinnerAdapter(this.getActivity(),
                    android.R.layout.simple_spinner_item, states);
            stateSpinner = params.stateSpinnerPair.second;
            stateSpinner.setAdapter(statesArrayAdapter);
            stateSpinner.setAnalyticsButtonLabel("select_state");
        }

        if(params.currentlyWorkHerePair != null) {
            currentlyHereCheckBox = params.currentlyWorkHerePair.first;
            toDateText = params.currentlyWorkHerePair.second;
            if (currentlyHereCheckBox != null) {
                currentlyHereCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking hides the end-date spinners and shows "To present", unchecking
                        // shows them again, and the switch press is logged as 1 or 0.
                        Long checked = 0L;
                        if (isChecked) {
                            setToPresentMode();
                            checked = 1L;
                        } else {
                            setToEndDateMode();
                        }
                        Analytics.getInstance().logSwitchPress("is_current", checked);
                    }
                });
            }
        }

        // Years run from the constraint's minimum to its maximum inclusive and are then reversed
        // so the newest comes first, e.g. minimum 2000 and maximum 2002 give "2002", "2001",
        // "2000".
        Constraint.IntegerConstraint displayYearConstraint = IxdadorConstants.getDisplayYearConstraint();
        ArrayList<String> years = new ArrayList<String>(displayYearConstraint.getConstrainedMaximum() - displayYearConstraint.getConstrainedMinimum());
        for (int i = displayYearConstraint.getConstrainedMinimum(); i <= displayYearConstraint.getConstrainedMaximum(); i++) {
            years.add(Integer.toString(i));
        }
        Collections.reverse(years);
        toSpinnerArrayAdapter = new CustomSpinnerAdapter(this.getActivity(),
                android.R.layout.simple_spinner_item, years);
        toSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        toYearDropdown.setAdapter(toSpinnerArrayAdapter);

        // new array adapter since they're different spinners. It's ok to pass the same
        // list as argument because it's not modified
        fromSpinnerArrayAdapter = new CustomSpinnerAdapter(this.getActivity(),
                android.R.layout.simple_spinner_item, years);

        fromYearDropdown.setAdapter(fromSpinnerArrayAdapter);

        // One month list backs both month adapters; a month's position in it is the number that
        // gets stored, so its order has to match the month numbers used by fillData and
        // completeProfileItemExtraction.
        String[] months = getResources().getStringArray(R.array.months);
        ArrayList<String> monthsArrayList = new ArrayList<String>();
        monthsArrayList.addAll(Arrays.asList(months));

        toMonthArrayAdapter = new CustomSpinnerAdapter(this.getActivity(), android.R.layout.simple_spinner_item,
                monthsArrayList);
        toMonthDropDown.setAdapter(toMonthArrayAdapter);

        fromMonthArrayAdapter = new CustomSpinnerAdapter(this.getActivity(), android.R.layout.simple_spinner_item,
                monthsArrayList);
        fromMonthDropDown.setAdapter(fromMonthArrayAdapter);
        // set up the analytics spinners
        toMonthDropDown.setAnalyticsButtonLabel("select_to_month");
        toYearDropdown.setAnalyticsButtonLabel("select_to_year");
        fromMonthDropDown.setAnalyticsButtonLabel("select_from_month");
        fromYearDropdown.setAnalyticsButtonLabel("select_from_year");

        FontChanger.changeTypeface(getActivity(), formLayout, "Roboto-Regular.ttf");
    }

    // event callbacks

    @Subscribe
    public void onProfileChangedEvent(ProfileChangedEvent event) {
        // Rebuilds the manager from the event's profile, so later saves add items to the profile
        // carried by the latest event.
        profileManager = new ProfileChangeManager(event.getProfile());
    }

    // general helper functions

    private void setToPresentMode(){
        // Only visibility and the label change; the end selections stay in place, and
        // completeProfileItemExtraction ignores them while the box is checked.
        toYearDropdown.setVisibility(View.GONE);
        toMonthDropDown.setVisibility(View.GONE);
        toDateText.setText("To present");
    }

    private void setToEndDateMode(){
        toYearDropdown.setVisibility(View.VISIBLE);
        toMonthDropDown.setVisibility(View.VISIBLE);
        toDateText.setText("To");
    }

    // interface functions

    @Override
    public void fillData(ProfileItem experience) {
        cachedProfileItem = experience;

        if (experience.getEndMonth() != null) {
            // Months are selected by using their number directly as the spinner position, the same
            // way completeProfileItemExtraction stores them.
            toMonthDropDown.setSelection(experience.getEndMonth());
        }

        if (experience.getStartMonth() != null) {
            fromMonthDropDown.setSelection(experience.getStartMonth());
        }

        if (experience.getEndYear() != null) {
            // Years are found by their text; the start year is also looked up in the to-adapter,
            // which yields the right position because both year adapters share one list.
            toYearDropdown.setSelection(toSpinnerArrayAdapter.getPosition(Integer.toString(experience.getEndYear())));
        }

        if (experience.getStartYear() != null) {
            fromYearDropdown.setSelection(toSpinnerArrayAdapter.getPosition(Integer.toString(experience.getStartYear())));
        }

        if (experience.getStateLine() != null) {
            stateSpinner.setSelection(statesArrayAdapter.getPosition(experience.getStateLine().getStringValue()));
        }

        // A null isIsCurrent counts as not current; when the checked state changes, the box's
        // listener switches the end-date mode to match and logs the press.
        currentlyHereCheckBox.setChecked(experience.isIsCurrent() != null && experience.isIsCurrent());
    }

    @Override
    public void flushData() {
        // Every spinner goes back to position 0, which completeProfileItemExtraction reads as no
        // value, and unchecking the box brings back the end-date spinners.
        cachedProfileItem = null;
        toYearDropdown.setSelection(0);
        fromMonthDropDown.setSelection(0);
        fromYearDropdown.setSelection(0);
        toMonthDropDown.setSelection(0);
        stateSpinner.setSelection(0);
        currentlyHereCheckBox.setChecked(false);
    }

    // interface operative functions

    protected ProfileItem completeProfileItemExtraction(ProfileItem experience) {
        // A null item is returned as is; otherwise the caller's item is filled in place and
        // returned.
        if (experience != null) {
            boolean current = currentlyHereCheckBox.isChecked();
            experience.setIsCurrent(current);
            // Position 0 means no value and gives null, and a checked box nulls both end fields
            // whatever is selected; any other month position is stored as the month number, so
            // position 4 stores 4.
            experience.setEndMonth( (current || (toMonthDropDown.getSelectedItemPosition() == 0)) ? null : toMonthDropDown.getSelectedItemPosition());
            // Years store the parsed text at the selected position, e.g. position 2 in "2002",
            // "2001", "2000" stores 2001.
            experience.setEndYear( (current || (toYearDropdown.getSelectedItemPosition() == 0))  ? null : Integer.parseInt(toSpinnerArrayAdapter.getItem(toYearDropdown.getSelectedItemPosition())) );

            experience.setStartMonth((fromMonthDropDown.getSelectedItemPosition() == 0) ? null : fromMonthDropDown.getSelectedItemPosition());
            experience.setStartYear((fromYearDropdown.getSelectedItemPosition() == 0) ? null : Integer.parseInt(fromSpinnerArrayAdapter.getItem(fromYearDropdown.getSelectedItemPosition())));

            // The label at the chosen position is converted by name with State.valueOf, which
            // throws IllegalArgumentException for text that is not a constant name.
            experience.setState(stateSpinner.getSelectedItemPosition() == 0 ? null : State.valueOf(statesArrayAdapter.getItem(stateSpinner.getSelectedItemPosition())));
        }
        return experience;
    }

    private void skillsButtonClicked(View v) {
        // With no sub-fragment showing, a new SelectSkillsFragment is created for this form;
        // otherwise the current sub-fragment, cast to SelectSkillsFragment, gets a copy of the
        // current selection before it is shown again.
        if(getCurrentSubFragment() == null) {
            ArrayList<String> selectableSkills = new ArrayList<String>();
            LinkedHashSet<String> selectedSkills = new LinkedHashSet<String>();
            selectableSkills.add("handling money");
            selectableSkills.add("customer service");
            selectableSkills.add("maintaining cleanliness");
            selectableSkills.add("marketing");
            selectableSkills.add("arithmetic");
            selectableSkills.add("management");
            selectableSkills.add("cashier software");
            selectableSkills.add("cat napping");
            selectableSkills.add("eating");
            selectableSkills.add("thinking");
            selectableSkills.add("organized");
            selectableSkills.add("perceptive");
            selectableSkills.add("energetic");
            selectableSkills.add("ambitious");
            selectableSkills.add("introspective");
            selectableSkills.add("self-reliant");
            selectableSkills.add("perpendicular");
            selectableSkills.add("nice");
            selectableSkills.add("aphoristic");
            selectableSkills.add("coy");
            selectableSkills.add("boisterous");
            selectedSkills.add("customer service");
            Fragment skillsFragment = SelectSkillsFragment.newInstance(this);
            switchToFragment(skillsFragment, true);
        } else {
            SelectSkillsFragment fragment = (SelectSkillsFragment) getCurrentSubFragment();
            fragment.updateSelectedItems(new LinkedHashSet<String>(selectedSkillStrings));
            switchToFragment(fragment, true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Prefill happens only when both the serialized item and its type are non-empty; arguments
        // without them reset the form, and no arguments at all leave the views as they are.
        Bundle arguments = getArguments();
        if (arguments != null) {
            String data = arguments.getString(FORM_PREFILLED_DATA);
            String type = arguments.getString(FORM_PREFILLED_TYPE);
            String tempId = arguments.getString(FORM_TEMPORARY_ID);
            if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(type)) {
                // need to unserialize
                ProfileItem.ExperienceType experienceType = ProfileItem.ExperienceType.valueOf(type);
                // The type name picks the concrete ProfileItem class to deserialize into; an
                // unknown name makes valueOf throw IllegalArgumentException.
                Class clazz = experienceType.getClazz();
                ProfileItem feededProfileItem = (ProfileItem) POJOUtils.fromSerializable(data, clazz);
                // The temporary id is applied only when non-empty, so otherwise the deserialized
                // item's own id stays.
                if(!TextUtils.isEmpty(tempId)) {
                    feededProfileItem.setTempId(tempId);
                }
                fillData(feededProfileItem);
            }
            else {
                flushData();
            }
        }
        // The parent fragment must implement OnboardingFragmentItemSupportProvider or this cast
        // fails; the profile is re-read on every start, replacing the manager each time.
        setProfile(((OnboardingFragmentItem.OnboardingFragmentItemSupportProvider) getParentFragment()).getProfile());
    }

    @Override
    public boolean handleSave(ProfileOnboardingWizardFragment wizard) {
        Analytics.getInstance().logButtonPress("save");
        boolean ret = false;
        // While the form shows, the item is stored and the base result returned; while a
        // sub-screen such as the skills picker shows, the press only returns to the form and
        // yields false.
        if(isShowingForm()) {
            ProfileItem completeExtraction = extractProfileItem();
            // The item is flagged dirty before it is added, and the updated profile is then posted
            // on the application bus so subscribers receive it.
            completeExtraction.setIsDirty(true, false);
            profileManager.getCurrent().addOrUpdateProfileItem(completeExtraction);
            IxdadorApplication.getBus().post(new ProfileChangedEvent(profileManager.getCurrent()));
            ret = super.handleSave(wizard);
        }
        else {
            switchToForm();
        }
        return ret;
    }

    @Override
    public boolean handleSkip(ProfileOnboardingWizardFragment wizard) {
        Analytics.getInstance().logButtonPress("cancel");
        // Only the cancel press is logged here; the result is the base class's, which is true.
        return super.handleSkip(wizard);
    }

    public void fillSelectedSkills(Collection<String> skills) {
        // The chips are built from an ordered copy without duplicates, while selectedSkillStrings
        // keeps the collection passed in until a chip is removed.
        selectedSkillStrings = skills;
        SelectedItemsLayoutAdapter adapter = new SelectedItemsLayoutAdapter(context, new LinkedHashSet<String>(skills));
        adapter.setSelectionChangedListener(new IxdadorFlowLayoutAdapter.SelectionChangedListener() {
            @Override
            public void selectionChanged(View selectedChildView) {
                // Selecting a chip removes it from the layout, and selectedSkillStrings is then
                // taken from the adapter's selected titles.
                selectedSkills.removeView(selectedChildView);
                selectedSkills.updateLayout();
                selectedSkillStrings = adapter.getSelectedTitles();
            }
        });
        // The adapter is attached only if the skills layout exists; selectedSkillStrings is
        // updated either way.
        if(selectedSkills != null) {
            selectedSkills.setAdapter(adapter);
        }
    }

    /**
     * Looks up two views under parent and pairs them; the casts are unchecked, so a view of the
     * wrong type fails only where the pair element is used.
     */
    final protected <F, S> Pair<F, S> findPair(View parent, int ida, int idb) {
        return new Pair<F, S>((F) parent.findViewById(ida), (S) parent.findViewById(idb));
    }

    protected void requestSync(final ProfileItem.ExperienceType experienceType, String clientGUID, long dbItemId) {
        // With no account, no sync is requested.
        Account account = AccountUtils.getAccount(context);
        if (account != null) {
            String authority = context.getString(R.string.content_authority);
            Bundle extras = new Bundle();
            // The request is marked manual and expedited so it runs promptly; the item is
            // identified by clientGUID when that is non-empty, otherwise by the database id.
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            extras.putLong("_sync_target_", 32L);
            extras.putString("_sync_type_", experienceType.name());

            if(!TextUtils.isEmpty(clientGUID)) {
                extras.putString("_sync_id_", clientGUID);
            }
            else {
                extras.putLong("_db_sync_id_", dbItemId);
            }
            ContentResolver.requestSync(account, authority, extras);
        }
    }

    protected void requestSync(ProfileItem.ExperienceType experienceType, String clientGUID) {
        // Passes -1 as the database id, which is used only if clientGUID is empty.
        requestSync(experienceType, clientGUID, -1);
    }

    protected void requestSync(ProfileItem.ExperienceType experienceType, long dbItemId) {
        // A null clientGUID always sends the database id instead.
        requestSync(experienceType, null, dbItemId);
    }


    /**
     * Carries a form reference to whatever handles the event.
     */
    public static class ProfileRequestEvent {
        private BaseOnboardingSubitemForm form;

        public ProfileRequestEvent(BaseOnboardingSubitemForm form) {
            this.form = form;
        }

        public BaseOnboardingSubitemForm getForm() {
            return form;
        }
    }

    public List<SimpleItem> getSummaryItems(List<? extends ProfileItem> exs){
        List<SimpleItem> items;
        // Without summary items the result is empty. Otherwise exs is sorted in place, items whose
        // stored copy is marked for deletion are left out, and items with no stored copy are kept.
        if(!hasSummaryItems()) {
            items = new ArrayList<SimpleItem>();
        }
        else {
            items = new ArrayList<SimpleItem>();
            Collections.sort(exs);
            for(int e = 0; exs.size() > e; ++e){
                ProfileItem ent = exs.get(e);
                ProfileItem dbVersion = (ProfileItem) ent.readFromDB(context);
                if(dbVersion == null || !dbVersion.getIsMarkedForDeletion()) {
                    String formattedTime = DateUtils.formatExperienceTimeString(ent);
                    // The id is the index in the sorted list counted before skipping, so if the
                    // second item is skipped the third still gets "2".
                    items.add(new SimpleItem(ent.getTitleLine(), ent.getOrganizationTitleLine(), formattedTime, ent.getExperienceTypeEnum(), Integer.toString(e)));
                }
            }
        }
        return items;
    }

    /**
     * Optional parts for initViews: each non-null pair supplies the views for one feature, and a
     * null pair leaves that feature's fields unset.
     */
    protected static class InitParameters {
        protected Pair<CheckBox, TextView> currentlyWorkHerePair;
        protected boolean hasSkillsSubScreen;
        protected Pair<EditText, ImageView> selectionEffectedIconPair;
        protected Pair<EditText, AnalyticsSpinner> stateSpinnerPair;
    }
}
