/*
 * Collects a salary threshold, meaning an amount plus an hourly or annual type, for a profile, and
 * lets the host activity, which must implement ThresholdListener, decide whether to accept it.
 * newInstance stores the profile as a string, and optionally an initial threshold and a flag to
 * show the error at launch; onCreate restores these values. modifyBuilder fills the form and turns
 * off auto-dismiss, so the dialog stays open until the listener accepts a threshold or the user
 * cancels. onAttach and onDetach tie the listener to the activity's lifetime.
 */
package com.ixdador.android.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.data.models.SalaryThreshold;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.net.dataservice.gson.POJOUtils;
import com.ixdador.android.ui.FontChanger;

public class MatchThresholdFragment extends SupportConfirmationFragment {

  public static final String ARG_PROFILE = "person_name";
  public static final String ARG_TYPE = "arg_type";
  public static final String ARG_AMOUNT = "arg_amount";
  public static final String ARG_SHOW_ERROR = "show_error";

  private TextView thresholdHeader;
  private RadioGroup thresholdTypeButtons;
  private EditText thresholdAmountText;

  private SalaryThreshold initialThreshold;
  private Profile profile;
  private ThresholdListener listener;

  /**
   * Set from ARG_SHOW_ERROR in onCreate and read once when the form is built.
   */
  private boolean showErrorOnLaunch = false;

  public MatchThresholdFragment() {
    super(R.string.next_button, R.string.cancel_button);
  }

  public static MatchThresholdFragment newInstance(Profile person) {
    // No initial threshold is stored, and the error starts hidden.
    return newInstance(person, false);
  }


  public static MatchThresholdFragment newInstance(Profile person, boolean showError) {
    Bundle bundle = new Bundle();
    // The profile is stored as the string POJOUtils.toSerializable produces and is parsed back
    // with fromSerializable in onCreate.
    bundle.putString(MatchThresholdFragment.ARG_PROFILE, POJOUtils.toSerializable(person));
    bundle.putBoolean(ARG_SHOW_ERROR, showError);
    MatchThresholdFragment fragment = initInstance(new MatchThresholdFragment(), 0, null, null, bundle);
    return fragment;
  }

  public static MatchThresholdFragment newInstance(Profile person, SalaryThreshold salaryThreshold) {
    return newInstance(person, salaryThreshold, false);
  }

  public static MatchThresholdFragment newInstance(Profile person, SalaryThreshold salaryThreshold, boolean showError) {
    MatchThresholdFragment fragment;
    // A null threshold falls back to the overload that writes no ARG_TYPE, so onCreate leaves
    // initialThreshold null.
    if (salaryThreshold == null) {
      fragment = newInstance(person, showError);
    } else {
      Bundle bundle = new Bundle();
      bundle.putString(MatchThresholdFragment.ARG_PROFILE, POJOUtils.toSerializable(person));
      bundle.putInt(MatchThresholdFragment.ARG_TYPE, salaryThreshold.getType().ordinal());
      bundle.putInt(MatchThresholdFragment.ARG_AMOUNT, salaryThreshold.getAmount());
      bundle.putBoolean(ARG_SHOW_ERROR, showError);
      fragment = initInstance(new MatchThresholdFragment(), 0, null, null, bundle);
    }
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    if (args != null) {
      profile = POJOUtils.fromSerializable(args.getString(ARG_PROFILE), Profile.class);
      if (args.containsKey(ARG_TYPE)) {
        // Only ARG_TYPE is checked because ARG_AMOUNT is always written with it; note the
        // constructor takes the amount first, then the type.
        initialThreshold = new SalaryThreshold(args.getInt(ARG_AMOUNT), SalaryThreshold.Type.values()[args.getInt(ARG_TYPE)]);
      }
      showErrorOnLaunch = args.getBoolean(ARG_SHOW_ERROR, false);
    }
  }

  @Override
  protected MaterialDialog.Builder modifyBuilder(MaterialDialog.Builder builder) {
    LayoutInflater inflater = LayoutInflater.from(getActivity());
    View contentView = inflater.inflate(R.layout.fragment_match_threshold, null);

    FontChanger.changeTypeface(getActivity(), contentView, "Roboto-Regular.ttf");
    FontChanger.changeTypeface(getActivity(), contentView.findViewById(R.id.header), "Roboto-Medium.ttf");

    thresholdTypeButtons = (RadioGroup)contentView.findViewById(R.id.threshold_type_buttons);
    thresholdAmountText = (EditText)contentView.findViewById(R.id.threshold_amount_text);
    thresholdHeader = (TextView)contentView.findViewById(R.id.match_threshold_header);
    // The prompt is formatted with the profile's first name and status string; this needs the
    // profile restored in onCreate.
    thresholdHeader.setText(
      getString(R.string.threshold_prompt, profile.getFirstName(), profile.getJobSearchStatus().getStringValue()));

    builder.customView(contentView, false);
    // With auto-dismiss off, the buttons do not close the dialog themselves; each path calls
    // dismiss explicitly, so rejected input leaves the dialog open.
    builder.autoDismiss(false);

    builder.callback(new MaterialDialog.ButtonCallback() {
      @Override
      public void onPositive(MaterialDialog dialog) {

        String thresholdAmountString = thresholdAmountText.getText().toString();
        // Empty text, non-numeric text or a value past the int range such as 99999999999 shows the
        // error; a negative value like -5 still parses and goes to the listener.
        if (!TextUtils.isEmpty(thresholdAmountString)) {
          try {
            int thresholdAmount = Integer.parseInt(thresholdAmountString);
            // Any checked id other than per_hour_button, including no selection, counts as ANNUAL.
            SalaryThreshold.Type type = thresholdTypeButtons.getCheckedRadioButtonId() == R.id.per_hour_button ?
              SalaryThreshold.Type.HOURLY : SalaryThreshold.Type.ANNUAL;
            SalaryThreshold threshold = new SalaryThreshold(thresholdAmount, type);
            // A false return keeps the dialog open, and this code shows no error in that case.
            boolean validThreshold = listener.thresholdSelected(threshold);
            if (validThreshold) {
              dismiss();
            }
          } catch (NumberFormatException e) {
            throwInvalidThresholdError();
          }
        } else {
          throwInvalidThresholdError();
        }
      }

      @Override
      public void onNegative(MaterialDialog dialog) {
        // The listener is null after onDetach; cancel is then skipped, but the dialog still
        // closes.
        if (listener != null) {
          listener.cancelThreshold();
        }
        dismiss();
      }
    });

    if (initialThreshold != null) {
      if (initialThreshold.getType() == SalaryThreshold.Type.ANNUAL) {
        // Only ANNUAL is clicked here; for HOURLY the layout's own checked state is left as it is.
        contentView.findViewById(R.id.per_year_button).performClick();
      }
      thresholdAmountText.setText(Integer.toString(initialThreshold.getAmount()));
    }
    // The error is shown at launch only when the flag is set; later it is shown by
    // throwInvalidThresholdError.
    contentView.findViewById(R.id.threshold_too_low_error).setVisibility(
      showErrorOnLaunch ? View.VISIBLE : View.GONE
    );

    return super.modifyBuilder(builder);
  }

  private void throwInvalidThresholdError() {
    // Looks the error view up through the live dialog because contentView is local to
    // modifyBuilder.
    getDialog().findViewById(R.id.threshold_too_low_error).setVisibility(View.VISIBLE);
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // Taps outside the dialog do not close it, so only the buttons end it.
    dialog.setCanceledOnTouchOutside(false);
    return dialog;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The cast throws ClassCastException if the host activity does not implement
    // ThresholdListener.
    listener = (ThresholdListener) activity;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
  }

  // **********************************
  //
  //              ThresholdListener
  //
  // **********************************

  public interface ThresholdListener {
    public void cancelThreshold();

    /**
     * Return true to accept the threshold and close the dialog; false keeps it open.
     */
    public boolean thresholdSelected(SalaryThreshold threshold);
  }
}
