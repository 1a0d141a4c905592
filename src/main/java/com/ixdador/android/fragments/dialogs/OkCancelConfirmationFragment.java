package com.ixdador.android.fragments.dialogs;

import android.support.annotation.DrawableRes;

import com.ixdador.Ixdador1.R;

/**
 * MaterialDialog confirmation fragment with localized <b>Ok</b> and <b>Cancel</b> buttons. User
 * response will be posted to event bus as {@link DialogConfirmedEvent} event and can be distinguished
 * by using unique tag value.
 */
public class OkCancelConfirmationFragment extends ConfirmationFragment {

    /**
     * Public no-argument constructor for recreation by the system. Buttons are fixed to Ok and
     * Cancel.
     */
    public OkCancelConfirmationFragment() {
        super(R.string.ok_button, R.string.cancel_button);
    }

    /**
     * Creates instance of confirmation dialog with specified icon, title and message strings.
     */
    public static OkCancelConfirmationFragment newInstance(@DrawableRes int iconResId, String title, String
            message) {
        // No extra arguments are passed. The icon, title and message go into the fragment
        // arguments.
        return initInstance(new OkCancelConfirmationFragment(), iconResId, title, message, null);
    }


}
