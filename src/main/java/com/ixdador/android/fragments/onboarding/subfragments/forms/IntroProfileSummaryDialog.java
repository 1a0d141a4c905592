/*
 * Confirmation dialog that shows the user's chosen job priority in a custom view, with a single
 * "got it" button. newInstance stores the priority's name in the arguments, and onCreate turns it
 * back into the enum. modifyBuilder fills two text views from the priority's string ids and
 * forwards the button press to the target fragment.
 */
package com.ixdador.android.fragments.onboarding.subfragments.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.fragments.dialogs.SupportConfirmationFragment;
import com.ixdador.android.ui.FontChanger;

public class IntroProfileSummaryDialog extends SupportConfirmationFragment {
    public static final String ARG_JOB_PRIORITY = "job_priority";

    private UploadPhotoFragment.Priority jobPriority;

    public interface DialogConfirmationListener {
        public void onConfirmation();
    }

    public IntroProfileSummaryDialog() {
        super(R.string.got_it_button, 0);
    }

    public static IntroProfileSummaryDialog newInstance(UploadPhotoFragment.Priority priority) {
        Bundle args = new Bundle();
        // The priority travels as its toString text and is read back with valueOf, so both must
        // give the same name.
        args.putString(ARG_JOB_PRIORITY, priority.toString());
        return initInstance(new IntroProfileSummaryDialog(), 0, null, null, args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, jobPriority stays null.
            jobPriority = UploadPhotoFragment.Priority.valueOf(getArguments().getString(ARG_JOB_PRIORITY));
        }
    }

    @Override
    protected MaterialDialog.Builder modifyBuilder(MaterialDialog.Builder builder) {
        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_intro_profile_summary, null);
        FontChanger.changeTypeface(getActivity(), customView, "Roboto-Regular.ttf");
        TextView priorityPrefix = (TextView) customView.findViewById(R.id.priority_prefix);
        priorityPrefix.setText(getString(jobPriority.getSentenceId()));
        TextView priority = (TextView) customView.findViewById(R.id.work_priority);
        priority.setText(getString(jobPriority.getTitleId()));
        builder.customView(customView, false);
        // The positive button calls the target fragment, which must implement
        // DialogConfirmationListener, and then closes the dialog.
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                ((DialogConfirmationListener) getTargetFragment()).onConfirmation();
                dismiss();
            }

        });
        return super.modifyBuilder(builder);
    }
}
