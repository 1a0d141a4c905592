/*
 * Confirmation dialog for abandoning a review. It shows a custom layout with OK and Cancel
 * buttons: OK calls the host activity's cancelReview and then closes, while Cancel only closes.
 * The host activity is taken as the ReviewCancellationListener on attach and released on detach.
 */
package com.ixdador.android.fragments.review;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.data.models.generated.LocationOrganization;
import com.ixdador.android.fragments.dialogs.SupportConfirmationFragment;
import com.ixdador.android.ui.FontChanger;

public class CancelConfirmationDialog extends SupportConfirmationFragment {

    private ReviewCancellationListener listener;

    public static CancelConfirmationDialog newInstance(LocationOrganization orgAdapter) {
        Bundle args = new Bundle();
        return initInstance(new CancelConfirmationDialog(), 0, null, null, args);
    }

    public CancelConfirmationDialog() {
        super(R.string.ok_button, R.string.cancel_button);
    }

    @Override
    protected MaterialDialog.Builder modifyBuilder(MaterialDialog.Builder builder) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dialog_cancel_review, null);
        FontChanger.changeTypeface(getActivity(), rootView, "Roboto-Medium.ttf");
        // Must follow the call above, which sets Roboto-Medium on the whole tree; swapping the two
        // would leave the subtitle in Medium.
        FontChanger.changeTypeface(getActivity(), rootView.findViewById(R.id.sub_title), "Roboto-Regular.ttf");

        builder.customView(rootView, false);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // The listener is non-null only between onAttach and onDetach.
                listener.cancelReview();
                dismiss();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                dismiss();
            }
        });

        return super.modifyBuilder(builder);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ReviewCancellationListener, or this cast throws
        // ClassCastException on attach.
        listener = (ReviewCancellationListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }
}
