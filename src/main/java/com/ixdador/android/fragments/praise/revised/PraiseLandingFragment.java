/*
 * Runs a praise form over a ViewFlipper, one screen per step, and saves the result. The steps are
 * the affiliation type, then the person's name, company and location, then a star rating with an
 * optional comment. Every screen's listeners write into one shared PraiseV2 and re-check that
 * screen's rule through partialStepValidated, which turns the Next button on or off. When the
 * flipper reaches index 3, the praise is either handed to PraiseSharedPrefFragment (no profile) or
 * saved locally and synced (known profile). Either way the screen is replaced by another fragment.
 */
package com.ixdador.android.fragments.praise.revised;

import android.app.Service;
import android.content.ContentResolver;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatRatingBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.AffiliationType;
import com.ixdador.android.data.models.generated.PraiseV2;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.events.FabVisibilityEvent;
import com.ixdador.android.fragments.BaseFragment;
import com.ixdador.android.fragments.praiseandreview.praise.GoBackFragment;
import com.ixdador.android.logging.Log;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.utils.ApplicationUtils;
import com.ixdador.android.utils.StringUtils;

public class PraiseLandingFragment extends BaseFragment {

    /**
     * Shared by the click handler and every validation listener, so it must be assigned in
     * onCreateView before any listener can fire.
     */
    Button next;
    RadioGroup affiliateType;
    /**
     * Sets no arguments, yet onCreateView calls getArguments().getSerializable, so callers must
     * attach a Bundle before the fragment is shown.
     */
    public static PraiseLandingFragment newInstance()
    {
     PraiseLandingFragment plf = new PraiseLandingFragment();
        return plf;
    }
    /**
     * Null means the free-form flow where the user types the person's details; non-null means the
     * praise targets a known profile.
     */
    Profile profile = null;

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return busRegistrationManager;
    }

    /**
     * The single praise being built; the listeners on all three screens and submitPraise read and
     * write this same object.
     */
    private PraiseV2 incomingPraise = null;
    /**
     * Built in a field initializer, so getPlannedBus() is called while the fragment is still being
     * constructed.
     */
    private final BusRegistrationManager busRegistrationManager = new BusRegistrationManager(getPlannedBus(), this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view  = inflater.inflate(R.layout.fragment_praiserevised_landing, container, false);
        FontChanger.changeTypeface(getContext(), view, "Roboto-Light.ttf");
        profile = (Profile) getArguments().getSerializable("profile_key");
        // A profile with a null or empty id is treated the same as no profile, which sends the
        // flow down the free-form path.
        if(profile!=null && (profile.getId()==null || profile.getId().isEmpty()))
            profile = null;
        initializePraiseLoadMode(view, profile);

        final ViewFlipper flipper = (ViewFlipper) view.findViewById(R.id.praise_view_flipper);
        final ScrollView praiseScroll = (ScrollView) view.findViewById(R.id.praise_scroll_container);

        flipper.setDisplayedChild(0);
        next = (Button) view.findViewById(R.id.next_view);
        final TextView currentView = (TextView) view.findViewById(R.id.currentviewnumber);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before flipping so it does not stay over the next screen.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                flipper.showNext();
                // With a known profile the name/company/location screen is skipped
                  if(profile!=null && flipper.indexOfChild(flipper.getCurrentView())==1){
                      flipper.showNext();
                  }
                // Indices 0 to 2 are form screens and only update the "n of total" label. Index 3
                // is reached only after the rating screen and triggers submission instead.
                if (flipper.indexOfChild(flipper.getCurrentView()) < 3) {
                    // The total drops by one when a profile is known, to match the skipped screen.
                    currentView.setText(getString(R.string.praise_flipping_view_count, flipper.indexOfChild(flipper.getCurrentView()) + 1, profile==null?flipper.getChildCount():flipper.getChildCount()-1));
                } else if (flipper.indexOfChild(flipper.getCurrentView()) == 3) {
                    view.findViewById(R.id.footer_praise).setVisibility(View.GONE);
                    //  Submit Praise
                    submitPraise(incomingPraise);
                }
                praiseScroll.scrollTo(0, 0);
                // Next is disabled after every advance, so each new screen must pass its own check
                // before the user can move on.
                enableDisableNextButton(false);
            }
        });

        currentView.setText(getString(R.string.praise_flipping_view_count, flipper.indexOfChild(flipper.getCurrentView()) + 1, profile==null?flipper.getChildCount():flipper.getChildCount()-1));
        enableDisableNextButton(false);
        setHasOptionsMenu(false);
        return view;
    }

    /**
     * Tints the existing background with MULTIPLY rather than swapping it, so the button's shape
     * stays and only its colour changes, orange when enabled and gray when disabled.
     */
    public void enableDisableNextButton(boolean enable){
       next.setEnabled(enable);
       if(enable)
       {
           next.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.faces_orange), PorterDuff.Mode.MULTIPLY);
       }
        else
       {
           next.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.gray_4), PorterDuff.Mode.MULTIPLY);
       }
    }

    /**
     * Creates a fresh PraiseV2 stamped with the signed-in user's id and profile. It then builds
     * the screens in flipper order, so every listener sees this new object.
     */
    private void initializePraiseLoadMode(View view, Profile user) {
        incomingPraise = new PraiseV2();

        Profile myProfile = Profile.myProfile(getContext());
        incomingPraise.setThisUserprofile(myProfile.getId());
        incomingPraise.setFullProfile(myProfile);

        view.findViewById(R.id.praise_fragment_container).setVisibility(View.VISIBLE);

        initializeFlipperScreenAffiliateType(view);
        initializeFlipperScreenAffliateInfo(view, user);
        initializeFlipperScreenRating(view);

    }


    private void initializeFlipperScreenRating(View view) {
        TextView questionRating = (TextView) view.findViewById(R.id.praise_question_praise);
        FontChanger.changeTypeface(getContext(), questionRating, "Roboto-Light.ttf");

        AppCompatRatingBar ratingBar = (AppCompatRatingBar) view.findViewById(R.id.affiliate_praise);
        // With max 5 and the rating starting at 0, Next stays disabled on this screen until the
        // user picks at least one star.
        ratingBar.setMax(5);
        ratingBar.setRating(0);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // Stores getProgress(), the bar's integer progress, rather than the float rating
                // passed to the callback.
                incomingPraise.setRating(ratingBar.getProgress());
                enableDisableNextButton(partialStepValidated(PraiseValidationStep.THIRD));
            }
        });

        LinearLayout rating_indicator = (LinearLayout) view.findViewById(R.id.rating_bar_indicator);
        // Adds one numeric label per step from 1 up to the max, advancing by the step size
        // truncated to int. With weight 0.2 each, five labels split the row evenly beneath the
        // stars.
        for (int indicator = 1; indicator <= ratingBar.getMax(); indicator = (int) (indicator + ratingBar.getStepSize())) {
            TextView indicatorTV = new TextView(getContext());
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.2f);
            indicatorTV.setLayoutParams(layoutParam);
            indicatorTV.setGravity(Gravity.CENTER);
            indicatorTV.setText("" + indicator);
            FontChanger.changeTypeface(getContext(), indicatorTV, "Roboto-Medium.ttf");
            rating_indicator.addView(indicatorTV);
        }
        TextView questionComments = (TextView) view.findViewById(R.id.praise_question_comments);
        FontChanger.changeTypeface(getContext(), questionComments, "Roboto-Light.ttf");
        final EditText affiliateComments = (EditText) view.findViewById(R.id.affiliate_comments);
        affiliateComments.setText("");
        FontChanger.changeTypeface(getContext(), affiliateComments, "Roboto-Light.ttf");
        affiliateComments.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The whole text is copied on every keystroke; the comment is not part of the
                // THIRD check, so it may stay empty.
                incomingPraise.setComment(affiliateComments.getText().toString());

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void initializeFlipperScreenAffliateInfo(View view, Profile user) {
        FontChanger.changeTypeface(getContext(), view, "Roboto-Light.ttf");

        final EditText affiliateCompany = (EditText) view.findViewById(R.id.affiliate_company);
        final EditText affiliateLocation = (EditText)view.findViewById(R.id.affiliate_location);

        TextView questionnamePerson = (TextView) view.findViewById(R.id.praise_question_name_person);
        StringUtils.setSpansForMandatoryField(questionnamePerson, getResources().getString(R.string.review_name_prompt_v2));

        TextView questionNamecompany = (TextView)view.findViewById(R.id.praise_question_name_company);
        StringUtils.setSpansForMandatoryField(questionNamecompany, getResources().getString(R.string.praise_company_prompt_v2));

        TextView questionNameLocation = (TextView)view.findViewById(R.id.praise_question_location);
        StringUtils.setSpansForMandatoryField(questionNameLocation, getResources().getString(R.string.praise_location_prompt_v2));

        final EditText affiliateName = (EditText) view.findViewById(R.id.affiliate_name);
        // With a profile, the fields are filled in and copied into the praise directly, and no
        // watchers are attached. Later edits to these fields are therefore never stored, though
        // the flow skips this screen anyway.
        if (user != null) {
            String name = user.getFirstName()+" "+user.getLastName();
            // The company text is the name() of the employment status enum, or empty when none is
            // set.
            String employerName = (user.getEmploymentStatus() == null)?"":user.getEmploymentStatus().name();
            // The location joins city and state with a comma, giving for example "Austin,TX".
            // State is dropped when it is null, and when the city is null the result is empty even
            // if a state exists.
            String locationText = (user.getCity() == null)?"":user.getCity()+(user.getState() == null?"":","+user.getState());
            affiliateName.setText(name);
            affiliateCompany.setText(employerName);
            affiliateLocation.setText(locationText);
            incomingPraise.setFull_name(name);
            incomingPraise.setCompany_name(employerName);
            incomingPraise.setLocation(locationText);
            incomingPraise.setFormType("profile");
        } else {
            affiliateName.setText("");
            affiliateCompany.setText("");
            affiliateLocation.setText("");
        // Each of the three watchers copies its field into the praise and re-runs the SECOND
        // check, so Next enables only once name, company and location are all non-empty.
        affiliateName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                incomingPraise.setFull_name(affiliateName.getText().toString());
                enableDisableNextButton(partialStepValidated(PraiseValidationStep.SECOND));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        affiliateCompany.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }


            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                incomingPraise.setCompany_name(affiliateCompany.getText().toString());
                enableDisableNextButton(partialStepValidated(PraiseValidationStep.SECOND));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

            affiliateLocation.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }


                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    incomingPraise.setLocation(affiliateLocation.getText().toString());
                    enableDisableNextButton(partialStepValidated(PraiseValidationStep.SECOND));
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

    }

    private void initializeFlipperScreenAffiliateType(View view) {

        TextView knowPerson = (TextView) view.findViewById(R.id.praise_question_know_person);
        StringUtils.setSpansForMandatoryField(knowPerson, getResources().getString(R.string.praise_association_prompt_v2));

        affiliateType = (RadioGroup) view.findViewById(R.id.affiliate_type);
        // Clears any children declared in the layout so the group holds only the buttons built
        // from the resource array below.
        affiliateType.removeAllViews();

        // Each selection maps the chosen button's label back to an AffiliationType, so the array's
        // strings must match what getAffiliate accepts.
        affiliateType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton button = (RadioButton) group.findViewById(checkedId);
                incomingPraise.affiliationType = AffiliationType.getAffiliate(button.getText().toString());
                enableDisableNextButton(partialStepValidated(PraiseValidationStep.FIRST));
            }
        });
        String[] aTypeValues = getResources().getStringArray(R.array.affiliate_values);
        for (int aindex = 0; aindex < aTypeValues.length; aindex++) {
            AppCompatRadioButton rb = (AppCompatRadioButton) getActivity().getLayoutInflater().inflate(R.layout.fragment_praise_landing_praise_radiobutton, affiliateType, false);
            rb.setChecked(false);
            rb.setClickable(true);
            // The button id is its array index, from 0 to length minus 1; the checked-change
            // listener finds the button by this id.
            rb.setId(aindex);
            rb.setText(aTypeValues[aindex]);

            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_checked}, // unchecked
                    new int[]{android.R.attr.state_checked}  // checked
            };

            // Unchecked buttons are tinted dark gray and the checked one orange, matching the
            // enabled Next button.
            int[] colors = new int[]{
                    Color.DKGRAY,
                    ContextCompat.getColor(getContext(), R.color.faces_orange)
            };
            ColorStateList colorStateList = new ColorStateList(states, colors);
            rb.setSupportButtonTintList(colorStateList);

            FontChanger.changeTypeface(getContext(), rb, "Roboto-Light.ttf");
            affiliateType.addView(rb);

        }

    }

    /**
     * Without a profile, the praise is passed to PraiseSharedPrefFragment with auto-submit on, and
     * that fragment completes the submission. With a profile, it is saved here and a sync is
     * requested.
     */
    private void submitPraise(final PraiseV2 incomingPraise) {
        if (profile == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("praise", incomingPraise);
            PraiseSharedPrefFragment fragment = PraiseSharedPrefFragment.newInstance();
            fragment.setAutoSubmit(true);
            fragment.setArguments(bundle);
            FragmentTransaction xaction = getFragmentManager().beginTransaction();
            ApplicationUtils.setFragmentTransition(xaction);
            xaction.replace(R.id.four, fragment);
            // commitAllowingStateLoss lets the swap go ahead even after the activity has saved its
            // state, at the cost that the change may be lost on restore.
            xaction.commitAllowingStateLoss();

        } else {
            incomingPraise.setProfileId(profile.getId());
            // Relies on affiliationType being set, which the FIRST check requires before Next can
            // leave the first screen.
            incomingPraise.setAffiliationTypeValue(incomingPraise.affiliationType.getStringValue());
            PraiseV2 confirmedSave = (PraiseV2) incomingPraise.updateDB(getContext(), false, true);
            // A null return from updateDB is treated as a failed save and leads to the failure
            // variant of GoBackFragment with no praise attached.
            if (confirmedSave != null) {
                Log.i("Praise saved in temp", "you rock praise saved");
                requestPraiseV2Sync();
                swapInSucessFragment(false, true, confirmedSave);
            } else
                swapInSucessFragment(false, false, null);


        }


    }

    /**
     * Replaces the same R.id.four container used by submitPraise, so whichever result fragment is
     * shown takes this form's place.
     */
    private void swapInSucessFragment(boolean isNonImplementedFeature, boolean success, PraiseV2 confirmedPraise) {

        GoBackFragment fragment = GoBackFragment.newInstance(isNonImplementedFeature, success, confirmedPraise);
        FragmentTransaction xaction = getFragmentManager().beginTransaction();
        ApplicationUtils.setFragmentTransition(xaction);
        xaction.replace(R.id.four, fragment);
        xaction.commitAllowingStateLoss();
    }

    public enum EmployeeStatus {
        CURRENT(R.id.radio_current_employee),
        FORMER(R.id.radio_former_employee),
        NON_EMPLOYEE(R.id.radio_not_employee);

        int value;

        EmployeeStatus(int value) {
            this.value = value;
        }

        /**
         * Only the current and former radio ids are tested; any other int, including an unknown
         * id, maps to NON_EMPLOYEE.
         */
        public static EmployeeStatus enumFromInt(int status) {
            return status == CURRENT.value ? CURRENT :
                    status == FORMER.value ? FORMER :
                            NON_EMPLOYEE;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The floating action button is hidden while this form is on screen and shown again in
        // onStop.
        FabVisibilityEvent fabEvent = new FabVisibilityEvent();
        fabEvent.setShowFab(false);
        IxdadorApplication.getBus().post(fabEvent);
    }

    @Override
    public void onStop() {
        super.onStop();
        FabVisibilityEvent fabEvent = new FabVisibilityEvent();
        fabEvent.setShowFab(true);
        IxdadorApplication.getBus().post(fabEvent);
    }

    /**
     * Checks only the fields of the given screen. Strings count as filled when non-null and
     * non-empty, so whitespace alone passes, and a rating counts only when above zero.
     */
    public boolean partialStepValidated(PraiseValidationStep step){

        boolean validated = true;

        switch (step){
            case FIRST:
                if (incomingPraise.affiliationType == null) {
                    validated = false;
                }
                break;
            case SECOND:
                if (incomingPraise.getFull_name()==null || incomingPraise.getFull_name().isEmpty()
                        || incomingPraise.getCompany_name()==null || incomingPraise.getCompany_name().isEmpty() || incomingPraise.getLocation()==null||incomingPraise.getLocation().isEmpty()
                ) {
                    validated = false;
                }
                break;
            case THIRD:
                if (incomingPraise.getRating()<=0) {
                    validated = false;
                }
                break;
            default:
                validated = false;
                break;
        }
        return validated;
    }

    private enum PraiseValidationStep{
        FIRST,
        SECOND,
        THIRD
    }


    public void requestPraiseV2Sync() {

        String authority = getString(R.string.content_authority);
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        // A custom extra passed along to whichever sync adapter handles this authority; this class
        // does not read it.
        extras.putLong("_sync_target_", 65L);
        // MANUAL and EXPEDITED ask the system to run the sync now instead of waiting for its usual
        // schedule, for the account returned by AccountUtils.
        ContentResolver.requestSync(AccountUtils.getAccount(getActivity()), authority, extras);


    }






}
