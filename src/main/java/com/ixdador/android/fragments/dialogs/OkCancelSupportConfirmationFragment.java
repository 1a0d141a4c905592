/*
 * Support-library confirmation dialog with the Ok and Cancel strings as its buttons; the answer
 * reaches the event bus through SupportConfirmationFragment.
 */
package com.ixdador.android.fragments.dialogs;

import android.support.annotation.DrawableRes;

import com.ixdador.Ixdador1.R;

public class OkCancelSupportConfirmationFragment  extends SupportConfirmationFragment {
    public OkCancelSupportConfirmationFragment() {
        super(R.string.ok_button, R.string.cancel_button);
    }


    /**
     * Creates instance of confirmation dialog with specified icon, title and message strings.
     */
    public static OkCancelSupportConfirmationFragment newInstance(@DrawableRes int iconResId, String title, String
            message) {
        // Null args makes initInstance create a fresh Bundle, so no ARG_NEGATIVE is stored and the
        // constructor's Cancel button stays in use.
        return initInstance(new OkCancelSupportConfirmationFragment(), iconResId, title, message, null);
    }
}
