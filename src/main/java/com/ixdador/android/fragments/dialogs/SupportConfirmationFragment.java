/*
 * Support-library DialogFragment that forwards its lifecycle to a MaterialDialogDelegate built in
 * the constructor, whose abstract callbacks are answered by this fragment. Subclasses pass button
 * string ids and use initInstance to store the icon, title and message in arguments. onCreate
 * feeds those to the delegate and picks a theme, onCreateDialog returns the delegate's dialog, and
 * onDismiss posts the answer with the fragment's tag and getResult.
 */
package com.ixdador.android.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.bus.EventBus;

public abstract class SupportConfirmationFragment extends DialogFragment {
    /**
     * Created in the constructor, so a fragment recreated through a subclass's no-argument
     * constructor gets a new delegate and its content back from the arguments.
     */
    private MaterialDialogDelegate delegate;

    protected SupportConfirmationFragment(@StringRes int positiveMsgId, @StringRes int negativeMsgId) {
        this.delegate = new MaterialDialogDelegate(positiveMsgId, negativeMsgId) {
            @Override
            protected int getTheme() {
                return SupportConfirmationFragment.this.getTheme();
            }

            @Override
            protected Activity getActivity() {
                return SupportConfirmationFragment.this.getActivity();
            }

            @Override
            protected void dismiss() {
                SupportConfirmationFragment.this.dismiss();
            }

            @Override
            protected MaterialDialog.Builder modifyBuilder(MaterialDialog.Builder builder) {
                return SupportConfirmationFragment.this.modifyBuilder(builder);
            }
        };
    }

    /**
     * Creates instance of confirmation dialog with specified icon, title and message strings.
     */
    protected static <T extends SupportConfirmationFragment> T initInstance(T fragment, @DrawableRes int iconResId,
                                                                           String title, String message,
                                                                           Bundle args) {
        // A caller may pass a Bundle that already holds extra keys such as ARG_NEGATIVE; the icon,
        // title and message are added to it.
        if (args == null) {
            args = new Bundle();
        }
        args.putInt(MaterialDialogDelegate.ARG_ICON, iconResId);
        args.putString(MaterialDialogDelegate.ARG_TITLE, title);
        args.putString(MaterialDialogDelegate.ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    public static EventBus getEventBus() {
        return MaterialDialogDelegate.getEventBus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Use the activity's alert dialog theme for the material dialog
        super.onCreate(savedInstanceState);
        // The delegate reads the arguments here, before any dialog is built, so getArguments must
        // be non-null, which initInstance ensures.
        delegate.onCreate(getArguments(), savedInstanceState);
        int[] attrs = new int[]{android.R.attr.alertDialogTheme};
        TypedArray typedArray = getActivity().obtainStyledAttributes(attrs);
        // Falls back to Ixdador_AlertDialogTheme when the activity theme lacks the attribute.
        int themeId = typedArray.getResourceId(0, R.style.Ixdador_AlertDialogTheme);
        typedArray.recycle();
        // setStyle must come before onCreateDialog; getTheme then returns this id, and the
        // delegate wraps its context with it.
        setStyle(DialogFragment.STYLE_NORMAL, themeId);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = delegate.onCreateDialog(savedInstanceState);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The delegate posts after the base dismissal, using this fragment's tag to identify the
        // dialog.
        delegate.onDismiss(dialog, getTag(), getResult());
    }

    @Override
    public void onStart() {
        // The answer is cleared before super.onStart shows the dialog, so no button can be pressed
        // before the reset.
        delegate.onStart();
        super.onStart();
    }

    protected MaterialDialog.Builder modifyBuilder(MaterialDialog.Builder builder) {
        return builder;
    }

    /**
     * Extra payload passed into DialogConfirmedEvent; subclasses override it, and the default is
     * null.
     */
    protected Object getResult() {
        return null;
    }

    /**
     * Null until onCreateDialog has run.
     */
    public MaterialDialog getMaterialDialog() {
        return delegate.dialog;
    }
}
