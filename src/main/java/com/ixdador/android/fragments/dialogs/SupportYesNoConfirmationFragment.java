package com.ixdador.android.fragments.dialogs;

import android.support.annotation.DrawableRes;

import com.ixdador.Ixdador1.R;

/**
 * MaterialDialog confirmation fragment with localized <b>Yes</b> and <b>No</b> buttons. User
 * response will be posted to event bus as {@link com.ixdador.android.events
 * .DialogConfirmedEvent} event and can be distinguished
 * by using unique tag value.
 */
public class SupportYesNoConfirmationFragment extends SupportConfirmationFragment {

    /**
     * Public no-argument constructor for recreation. Buttons are fixed to Yes and No.
     */
    public SupportYesNoConfirmationFragment() {
        super(R.string.yes, R.string.no);
    }

    /**
     * Creates instance of confirmation dialog with specified icon, title and message strings.
     */
    public static SupportYesNoConfirmationFragment newInstance(@DrawableRes int iconResId, String title, String
            message) {
        // Yes posts true. No, back or an outside touch posts false.
        return initInstance(new SupportYesNoConfirmationFragment(), iconResId, title, message, null);
    }
}
