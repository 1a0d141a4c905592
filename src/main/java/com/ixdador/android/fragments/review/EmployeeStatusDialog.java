/*
 * Asks the user to pick an employment status for one named location from a spinner, with an
 * optional job title field that is hidden whenever the "never" status is selected. The location
 * name arrives through the argument bundle built by newInstance and is read back in onCreate, then
 * formatted into the prompt when modifyBuilder builds the custom view. The hosting activity must
 * implement EmployeeStatusSelectedListener, because onAttach casts it and onDetach clears it.
 * Confirming reports the status, then the job title only if one was typed, and then dismisses.
 * Cancelling also sends a back press to the activity.
 */
package com.ixdador.android.fragments.review;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.data.models.generated.enums.EmployeeStatus;
import com.ixdador.android.fragments.dialogs.SupportConfirmationFragment;
import com.ixdador.android.ui.FontChanger;

public class EmployeeStatusDialog extends SupportConfirmationFragment {
    //-------------------------------------------------------------------------
    // Constants
    //-------------------------------------------------------------------------

    public static final String ARG_LOCATION_NAME = "location_name";

    //-------------------------------------------------------------------------
    // Member variables
    //-------------------------------------------------------------------------

    private EmployeeStatusSelectedListener listener;

    /**
     * Created in modifyBuilder and shared by the spinner listener and the positive-button
     * callback, so it stays null until the builder has run.
     */
    private EditText jobTitleText;

    /**
     * Filled in onCreate from the arguments and stays null when no arguments were supplied.
     */
    private String locationName;

    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------

    public EmployeeStatusDialog() {
        super(R.string.next_button, 0);
    }

    //-------------------------------------------------------------------------
    // Factory Methods
    //-------------------------------------------------------------------------

    public static EmployeeStatusDialog newInstance(String locationName) {
        // The name goes into the arguments rather than a field, so the framework restores it when
        // it recreates the fragment.
        Bundle args = new Bundle();
        args.putString(ARG_LOCATION_NAME, locationName);
        return SupportConfirmationFragment.initInstance(new EmployeeStatusDialog(), 0, null, null, args);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (null != args) {
            locationName = args.getString(ARG_LOCATION_NAME);
        }
    }

    //-------------------------------------------------------------------------
    // DialogFragment Methods
    //-------------------------------------------------------------------------

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling, for example with the back key, also runs the activity's back handling, so
        // leaving the dialog without choosing also leaves the screen behind it.
        getActivity().onBackPressed();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Outside touches no longer cancel, so the dialog closes only through the positive button
        // or a cancel, which onCancel turns into a back press.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    //-------------------------------------------------------------------------
    // SupportConfirmationFragment Overrides
    //-------------------------------------------------------------------------

    @Override
    protected MaterialDialog.Builder modifyBuilder(MaterialDialog.Builder builder){
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated without a parent because the view is handed to the builder as its custom
        // content.
        final View rootView = inflater.inflate(R.layout.fragment_employee_status, null);

        FontChanger.changeTypeface(getActivity(), rootView, "Roboto-Regular.ttf");
        FontChanger.changeTypeface(getActivity(), rootView.findViewById(R.id.header), "Roboto-Medium.ttf");
        ((TextView)rootView.findViewById(R.id.prompt)).setText(String.format(getResources().getString(R.string.review_association_prompt), locationName));

        final Spinner statusSpinner = (Spinner) rootView.findViewById(R.id.status_spinner);
        jobTitleText = (EditText) rootView.findViewById(R.id.job_title_text);
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.employee_statuses, R.layout.dialog_spinner_item);
        adapter.setDropDownViewResource(R.layout.dialog_spinner_dropdown_item);
        statusSpinner.setAdapter(adapter);

        // Resolved once and compared with the selected spinner text, so this string must match an
        // entry of employee_statuses exactly for the hide logic to trigger.
        final String nonEmployee = getString(R.string.employee_status_never);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected( AdapterView<?> adapterView, View view, int position, long id) {
                CharSequence status = adapter.getItem(position);
                // Choosing the "never" entry hides the title field and also empties it, so a title
                // typed earlier is not reported when the user confirms.
                if (nonEmployee.equals(status)) {
                    jobTitleText.setVisibility(View.GONE);
                    jobTitleText.setText("");
                } else {
                    jobTitleText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        builder.customView(rootView, false);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                CharSequence status = statusSpinner.getSelectedItem().toString();
                // The status is always reported before any job title, and it is converted from the
                // spinner text through fromStringValue.
                listener.employeeStatusSelected(EmployeeStatus.fromStringValue(status.toString()));

                CharSequence jobTitle = jobTitleText.getText().toString();
                // A blank title is skipped, so jobTitleEntered fires only when text was typed.
                // Because the field is cleared for the "never" status, that status never sends a
                // title.
                if (!TextUtils.isEmpty(jobTitle.toString())) {
                    listener.jobTitleEntered(jobTitle.toString());
                }

                dismiss();
            }
        });

        // The customised builder is passed on so the superclass can apply its own settings last.
        return super.modifyBuilder(builder);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement the listener
        // interface.
        this.listener = (EmployeeStatusSelectedListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment no longer holds a reference to the activity.
        this.listener = null;
    }

    //-------------------------------------------------------------------------
    // Inner Classes
    //-------------------------------------------------------------------------

    public interface EmployeeStatusSelectedListener {
        /**
         * The hosting activity implements this. On confirm, employeeStatusSelected is called once,
         * followed by jobTitleEntered only for a non-empty title.
         */
        void employeeStatusSelected(EmployeeStatus status);
        void jobTitleEntered(String jobTitle);
    }
}
