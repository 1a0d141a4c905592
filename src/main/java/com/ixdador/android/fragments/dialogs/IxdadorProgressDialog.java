package com.ixdador.android.fragments.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.ixdador.Ixdador1.R;

/**
 * The blocking progress dialog ProgressDialogManager shows while a blocking request runs. It
 * cannot be cancelled by the user; the manager dismisses it when the work is done.
 */
public class IxdadorProgressDialog extends DialogFragment {

    public IxdadorProgressDialog() {
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
