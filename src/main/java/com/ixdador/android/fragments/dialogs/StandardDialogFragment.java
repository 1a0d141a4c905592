package com.ixdador.android.fragments.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.DrawableRes;

import com.ixdador.Ixdador1.R;

/**
 * MaterialDialog confirmation fragment with localized <b>Ok</b> and <b>Maybe later</b> buttons. User
 * response will be posted to event bus as {@link com.ixdador.android.events
 * .DialogConfirmedEvent} event and can be distinguished
 * by using unique tag value.
 */
public class StandardDialogFragment extends SupportConfirmationFragment {

    public StandardDialogFragment() {
        super(R.string.ok_button, R.string.maybe_later_button);
    }

    /**
     * Chooses the negative button. Passing no_button gives a dialog with only Ok.
     */
    @SuppressLint("ValidFragment")
    public StandardDialogFragment(int negativeButtonId) {
        super(R.string.ok_button, negativeButtonId);
    }

    /**
     * Creates instance of confirmation dialog with specified icon, title and message strings.
     */
    public static StandardDialogFragment newInstance(@DrawableRes int iconResId, String title, String
            message) {
        return initInstance(new StandardDialogFragment(), iconResId, title, message, null);
    }

    /**
     * Creates instance of confirmation dialog with single button.
     */
    public static StandardDialogFragment newSingleButtonInstance(String title, String
            message) {
        // no_button as the negative makes the delegate show only Ok; the arguments keep it for a
        // recreated dialog. Icon 0 means no icon.
        Bundle args = new Bundle();
        args.putInt(MaterialDialogDelegate.ARG_NEGATIVE, R.string.no_button);
        return initInstance(new StandardDialogFragment(R.string.no_button), 0, title, message, args);
    }
}
