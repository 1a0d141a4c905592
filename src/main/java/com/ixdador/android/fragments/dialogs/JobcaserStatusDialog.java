/*
 * Lets the user pick one of three job search statuses with radio buttons and returns the checked
 * status as the dismissal result. The status is stored in the arguments as its string value and
 * parsed back in onCreate to preselect a button. modifyBuilder binds the buttons into an array
 * indexed by enum ordinal, keeps only one checked by hand, and logs an analytics event for each
 * selection. getResult scans the same array when ConfirmationFragment's onDismiss asks for it.
 */
package com.ixdador.android.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.data.models.generated.enums.JobSearchStatus;

public class JobcaserStatusDialog extends ConfirmationFragment {

  private static final String STATUS_KEY = "STATUS";

  /**
   * Indexed by JobSearchStatus ordinal; the three constants used in modifyBuilder must have
   * ordinals below 3.
   */
  private RadioButton[] radioButtons = new RadioButton[3];
  JobSearchStatus jobSearchStatus;

  public JobcaserStatusDialog() {
    super(R.string.next_button, R.string.cancel_button);
  }

  public static JobcaserStatusDialog newInstance(String title, JobSearchStatus jobSearchStatus) {
    Bundle bundle = new Bundle();
    bundle.putString(STATUS_KEY, jobSearchStatus.getStringValue());
    JobcaserStatusDialog fragment = initInstance(new JobcaserStatusDialog(), 0, title, null, bundle);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null) {
      // fromStringValue reverses getStringValue; without arguments the status stays null and no
      // button is preselected.
      jobSearchStatus = JobSearchStatus.fromStringValue(getArguments().getString(STATUS_KEY));
    }
    setStyle(SupportConfirmationFragment.STYLE_NORMAL, R.style.Ixdador_AlertDialogTheme_Affiliation);
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // Taps outside the dialog do not close it.
    dialog.setCanceledOnTouchOutside(false);
    return dialog;
  }

  @Override
  protected MaterialDialog.Builder modifyBuilder(MaterialDialog.Builder builder) {
    final View view = getActivity().getLayoutInflater().inflate(R.layout.jobseeker_status_dialog, null);

    radioButtons[JobSearchStatus.LOOKING.ordinal()] = (RadioButton)view.findViewById(R.id.looking_button);
    radioButtons[JobSearchStatus.LISTENING.ordinal()] = (RadioButton)view.findViewById(R.id.listening_button);
    radioButtons[JobSearchStatus.NEITHER.ordinal()] = (RadioButton)view.findViewById(R.id.neither_button);

    CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking the other buttons calls this listener again with isChecked false, which does
        // nothing; setChecked(true) on an already checked button fires no further change.
        if (isChecked) {
          for (int i = 0; i < radioButtons.length; i++) {
            if (radioButtons[i] != buttonView) {
              radioButtons[i].setChecked(false);
            } else {
              logSelectionAnalytics(i);
              radioButtons[i].setChecked(true);
            }
          }
        }
      }
    };

    for (final RadioButton radioButton : radioButtons) {
      radioButton.setOnCheckedChangeListener(checkListener);
      ((LinearLayout)radioButton.getParent()).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          radioButton.performClick();
        }
      });
    }
    if (jobSearchStatus != null) {
      // The listeners are already attached here, so the preselection also logs its analytics
      // event.
      radioButtons[jobSearchStatus.ordinal()].setChecked(true);
    }


    // The builder is returned directly; the superclass hook would return it unchanged anyway.
    builder.title(R.string.set_jobseeker_status)
      .customView(view, false)
      .negativeText(R.string.cancel_button)
      .positiveText(R.string.ok_button);

    return builder;
  }

  private void logSelectionAnalytics(int index) {
    // Maps an array index back to its constant through values(), mirroring the ordinal indexing
    // used above.
    switch (JobSearchStatus.values()[index]) {
      case LISTENING:
        Analytics.getInstance().logButtonPress("select_listening");
        break;
      case LOOKING:
        Analytics.getInstance().logButtonPress("select_looking");
        break;
      case NEITHER:
        Analytics.getInstance().logButtonPress("select_neither");
        break;
    }
  }

  @Override
  protected Object getResult() {
    // Returns the first checked status in ordinal order, or null when none is checked.
    for (int i = 0; i < radioButtons.length; i++) {
      if (radioButtons[i].isChecked()) {
        return JobSearchStatus.values()[i];
      }
    }
    return null;
  }
}
