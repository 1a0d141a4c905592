/*
 * Shows a fixed list of skills in a pageable flow layout and keeps a prompt updated with how many
 * of five picks are left. While the fragment is resumed, it takes over the wizard's save and
 * cancel buttons, provided the parent fragment's parent is a ProfileOnboardingWizardFragment. Save
 * passes the selected set to the parent subitem form. Both buttons then pop the parent's child
 * back stack and switch the parent back to its form. onPause hands the buttons back to the wizard.
 */
package com.ixdador.android.fragments.onboarding.subfragments.forms;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.adapters.IxdadorFlowLayoutAdapter;
import com.ixdador.android.adapters.SelectableItemsLayoutAdapter;
import com.ixdador.android.fragments.onboarding.ProfileOnboardingWizardFragment;
import com.ixdador.android.fragments.onboarding.subfragments.BaseOnboardingFragment;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.views.PageableFlowLayout;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Suppresses the lint check for fragments with non-default constructors. If the system recreates
 * this fragment through the no-arg constructor, parent is null and getBusRegistrationManager falls
 * back to the parent fragment.
 */
@SuppressLint("ValidFragment")
public class SelectSkillsFragment extends BaseOnboardingForm {

    private ArrayList<String> selectableSkills;
    /**
     * The set handed to the adapter: the prompt counts its size and save passes it to the parent
     * form. LinkedHashSet keeps pick order and ignores duplicate titles.
     */
    private LinkedHashSet<String> selectedSkills;
    private TextView promptText;
    /**
     * Null when the no-arg constructor was used.
     */
    private final BaseOnboardingSubitemForm parent;

    public SelectSkillsFragment(BaseOnboardingSubitemForm parent) {
        this.parent = parent;
    }

    public SelectSkillsFragment() {
        this.parent = null;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment SelectSkillsFragment.
     */
    public static SelectSkillsFragment newInstance(BaseOnboardingSubitemForm parent){
        // The arguments bundle stays empty, so the parent reference lives only in the field.
        SelectSkillsFragment fragment = new SelectSkillsFragment(parent);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both collections are created here, so onCreateView, which lifecycle order places after
        // onCreate, can fill and read them.
        selectableSkills = new ArrayList<>();
        selectedSkills = new LinkedHashSet<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_select_skills, container, false);

        PageableFlowLayout selectableSkillsLayout = (PageableFlowLayout) rootView.findViewById(R.id.skills_flow_layout);

        promptText = (TextView) rootView.findViewById(R.id.prompt);
        // Runs before the adapter exists, so the first prompt reflects whatever selectedSkills
        // already holds, for example a set given earlier through updateSelectedItems.
        setRemainingTraitsPrompt();

        // Hardcoded placeholder skills
        selectableSkills.clear();
        // The clear above stops a recreated view from appending a second copy of the list.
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

        // A new adapter is built on each view creation from the current list and selection set.
        SelectableItemsLayoutAdapter selectableItemsLayoutAdapter = new SelectableItemsLayoutAdapter(context, selectableSkills, selectedSkills);
        // Every selection change, whether a check or an uncheck, recomputes the prompt.
        selectableItemsLayoutAdapter.setSelectionChangedListener(new IxdadorFlowLayoutAdapter.SelectionChangedListener() {
            @Override
            public void selectionChanged(View selectedItem) {
                setRemainingTraitsPrompt();
            }
        });
        selectableSkillsLayout.setAdapter(selectableItemsLayoutAdapter);

        FontChanger.changeTypeface(context, promptText, "Roboto-Regular.ttf");

        return rootView;
    }

    private void setRemainingTraitsPrompt(){

        // With 2 skills selected this gives 3, which picks the plural form for 3 and formats it
        // with 3 and two fixed text arguments.
        int numRemainingSkills = 5 - selectedSkills.size();
        promptText.setText(getResources().getQuantityString(R.plurals.select_skills_prompt, numRemainingSkills,
                numRemainingSkills, "Sales Recruiter", "Example Employer Inc."));
    }

    /**
     * Replaces the set reference rather than copying it; the next onCreateView passes this set to
     * its adapter and the prompt counts it.
     */
    public void updateSelectedItems(LinkedHashSet<String> selectedItems){
        selectedSkills = selectedItems;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so that the wizard buttons are taken over only while this screen is
        // in front.
        hijackParentButtons();
    }

    @Override
    public void onPause() {
        super.onPause();
        restoreParentButtons();
    }

    private void hijackParentButtons(){
        // The grandparent is checked against the wizard type; otherwise the buttons are left
        // alone.
        Fragment grandparentFragment = getParentFragment().getParentFragment();
        if(grandparentFragment != null && grandparentFragment instanceof ProfileOnboardingWizardFragment){
            ProfileOnboardingWizardFragment fragment = ((ProfileOnboardingWizardFragment)getParentFragment().getParentFragment());
            fragment.setSaveButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseOnboardingSubitemForm)getParentFragment()).fillSelectedSkills(selectedSkills);
                    // Called after the parent form has received the selection, so that the form
                    // shown next already holds it.
                    returnToParentFragment();
                }
            });

            fragment.setCancelButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnToParentFragment();
                }
            });
        }
    }

    private void returnToParentFragment(){
        // Pops this sub-form off the parent's child back stack, then tells the parent to show its
        // own form.
        getParentFragment().getChildFragmentManager().popBackStack();
        ((BaseOnboardingFragment) getParentFragment()).switchToForm();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void restoreParentButtons(){
        // Puts back the wizard's own save and cancel handlers replaced in onResume.
        ProfileOnboardingWizardFragment fragment = ((ProfileOnboardingWizardFragment)getParentFragment().getParentFragment());
        fragment.revertSaveButtonClickListener();
        fragment.revertCancelButtonClickListener();
    }


    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        // Uses the constructor's parent if there is one, otherwise the parent fragment cast to the
        // subitem form.
        BaseOnboardingSubitemForm form = parent != null ? parent : (BaseOnboardingSubitemForm) getParentFragment();
        return form.getBusRegistrationManager();
    }
}
