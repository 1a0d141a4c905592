package com.ixdador.android.fragments.dialogs;

import android.support.annotation.DrawableRes;

import com.ixdador.Ixdador1.R;

/**
 * MaterialDialog confirmation fragment with localized <b>Yes</b> and <b>No</b> buttons. User
 * response will be posted to event bus as {@link DialogConfirmedEvent} event and can be distinguished
 * by using unique tag value.
 */
public class YesNoConfirmationFragment extends ConfirmationFragment {

    /**
     * Public no-argument constructor for recreation. Buttons are fixed to Yes and No.
     */
    public YesNoConfirmationFragment() {
        super(R.string.yes, R.string.no);
    }

    /**
     * Creates instance of confirmation dialog with specified icon, title and message strings.
     */
    public static YesNoConfirmationFragment newInstance(@DrawableRes int iconResId, String title, String
            message) {
        // The icon, title and message are stored as fragment arguments.
        return initInstance(new YesNoConfirmationFragment(), iconResId, title, message, null);
    }


}
