/*
 * Lets the user pick one of three job-search statuses and, for any status but NEITHER, a salary
 * threshold amount and whether it is hourly or annual. It then returns these choices to the caller
 * as result extras. onCreate fills the views from the stored profile. Checking a status button
 * runs a shared listener that keeps at most one button checked and updates the caption and the
 * visibility of the salary inputs. The toolbar Save button calls validateFields; if that passes,
 * saveResultsAndFinish packs the choices into an Intent and finishes with RESULT_OK.
 */
package com.ixdador.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.data.models.SalaryThreshold;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.data.models.generated.enums.JobSearchStatus;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.utils.DroidUtils;

public class JobcaserStatusActivity extends BaseActivity implements
        IxdadorToolbarHost {

    private Profile myProfile;
    /**
     * Holds the three status buttons at their JobSearchStatus ordinal, so an index into this array
     * doubles as a status ordinal in getSelectedStatus and logSelectionAnalytics.
     */
    private ToggleButton[] radioButtons = new ToggleButton[3];
    private Toolbar toolbar;
    private EditText salaryValueText;
    private TextView captionText;
    private RadioGroup typeRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobcaser_status);
        myProfile = Profile.myProfile(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        salaryValueText = (EditText) findViewById(R.id.threshold_amount_text);
        captionText = (TextView) findViewById(R.id.status_caption_text);
        typeRadioGroup = (RadioGroup) findViewById(R.id.threshold_type_buttons);

        setSupportActionBar(toolbar);
        DroidUtils.setNavigationIcon(this, toolbar, R.drawable.ic_close, 0);
        getTitleView().setText(R.string.profile_settings);
        FontChanger.changeTypeface(this, toolbar, "Roboto-Regular.ttf");
        Button menuNavItem = getMenuNavigationItem();
        menuNavItem.setText(R.string.save);
        menuNavItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().logButtonPress("save");
                // Saving is blocked only when the amount field is visible and empty; with NEITHER
                // selected the field is hidden and the check passes.
                if (validateFields()) {
                    saveResultsAndFinish();
                } else {
                    Toast.makeText(JobcaserStatusActivity.this,
                            "Please enter a salary threshold.",
                            Toast.LENGTH_SHORT).show();
                }
            }

        });

        radioButtons[JobSearchStatus.LOOKING.ordinal()] = (ToggleButton) findViewById(R.id.looking_button);
        radioButtons[JobSearchStatus.LISTENING.ordinal()] = (ToggleButton) findViewById(R.id.listening_button);
        radioButtons[JobSearchStatus.NEITHER.ordinal()] = (ToggleButton) findViewById(R.id.neither_button);

        CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Only checks are handled; the setChecked(false) calls below re-enter this
                // listener with isChecked false and do nothing.
                if (isChecked) {
                    for (int i = 0; i < radioButtons.length; i++) {
                        if (radioButtons[i] != buttonView) {
                            radioButtons[i].setChecked(false);
                        } else {
                            logSelectionAnalytics(i);
                            // The tapped button is already checked, so this call changes nothing
                            // and does not fire the listener again.
                            radioButtons[i].setChecked(true);
                        }
                    }
                    changeCaption(buttonView.getId());
                }

            }

        };
        //prevent things from being un-checked
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch on a checked button, so a tap cannot uncheck
                // it. An unchecked button returns false and toggles on normally, which triggers
                // checkListener.
                return ((ToggleButton) v).isChecked();
            }
        };


        for (ToggleButton radioButton : radioButtons) {
            radioButton.setOnCheckedChangeListener(checkListener);
            radioButton.setOnTouchListener(onTouchListener);
        }

        // The listeners are attached first, so checking the stored status here also sets the
        // caption and the salary input visibility, and logs a selection analytics event, for the
        // restored value.
        if (myProfile.getJobSearchStatus() != null) {
            radioButtons[myProfile.getJobSearchStatus().ordinal()].setChecked(true);
        }

        if (myProfile.getSalaryType() != null) {
            // Any stored type other than HOURLY selects the per-year button.
            typeRadioGroup.check(myProfile.getSalaryType() == SalaryThreshold.Type.HOURLY ? R.id.per_hour_button : R.id.per_year_button);
        }
        if (myProfile.getOfferThreshold() != null) {
            salaryValueText.setText(myProfile.getOfferThreshold().toString());
        }
    }

    private boolean validateFields() {
        // Passes when the amount layout is hidden or the field has text; only a visible, empty
        // field fails.
        return findViewById(R.id.threshold_amount_layout).getVisibility() != View.VISIBLE || !TextUtils.isEmpty(salaryValueText.getText().toString());
    }

    private void changeCaption(int id) {
        boolean showAmount = true;
        String newCaption = "";
        // The NEITHER case falls into default with showAmount false. An unmatched id leaves an
        // empty caption with the amount inputs shown.
        switch (id) {
            case R.id.listening_button:
                newCaption = getString(R.string.listening_caption);
                break;
            case R.id.looking_button:
                newCaption = getString(R.string.looking_caption);
                break;
            case R.id.neither_button:
                newCaption = getString(R.string.neither_caption);
                showAmount = false;
            default:
                break;
        }
        typeRadioGroup.setVisibility(showAmount ? View.VISIBLE : View.GONE);
        findViewById(R.id.threshold_amount_layout).setVisibility(!showAmount ? View.GONE : View.VISIBLE);
        captionText.setText(newCaption);
    }

    private void saveResultsAndFinish() {
        // The index equals the JobSearchStatus ordinal because of how radioButtons is filled.
        int statusIndex = getSelectedStatus();
        String salaryString = salaryValueText.getText().toString();
        int newValue = 0;
        // An empty field, as when the amount layout is hidden for NEITHER, sends 0 as the amount.
        if (!TextUtils.isEmpty(salaryString)) {
            newValue = Integer.parseInt(salaryString);
        }
        // Any checked id other than per-hour, including no button checked, is sent as the ANNUAL
        // ordinal.
        int typeOrdinal = typeRadioGroup.getCheckedRadioButtonId() == R.id.per_hour_button ? SalaryThreshold.Type.HOURLY.ordinal() : SalaryThreshold.Type.ANNUAL.ordinal();
        Intent intent = new Intent();
        intent.putExtra("StatusAmountTag", newValue);
        intent.putExtra("StatusTypeTag", typeOrdinal);
        intent.putExtra("StatusTag", statusIndex);
        setResult(RESULT_OK, intent);
        finish();

    }

    private int getSelectedStatus() {
        int i;
        for (i = 0; i < radioButtons.length; i++) {
            if (radioButtons[i].isChecked()) {
                return i;
            }
        }
        // With no button checked, falls back to index 0, the first-declared JobSearchStatus
        // constant.
        return 0;
    }

    private void logSelectionAnalytics(int index) {
        // Turns the array index back into the enum; this works because radioButtons is indexed by
        // ordinal.
        switch (JobSearchStatus.values()[index]) {
            case NEITHER:
                Analytics.getInstance().logButtonPress("select_neither");
                break;
            case LISTENING:
                Analytics.getInstance().logButtonPress("select_listening");
                break;
            case LOOKING:
                Analytics.getInstance().logButtonPress("select_looking");
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // action_settings is consumed without any action; other items, including Home, go to the
        // base class.
        return id == R.id.action_settings || super.onOptionsItemSelected(item);
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public TextView getTitleView() {
        return (TextView) toolbar.findViewById(R.id.title);
    }

    @Override
    public Button getMenuNavigationItem() {
        return (Button) toolbar.findViewById(R.id.menu_navigation_item);
    }

}
