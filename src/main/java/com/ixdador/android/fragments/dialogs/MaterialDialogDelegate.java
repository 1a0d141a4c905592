/*
 * Builds a MaterialDialog from an icon, title and message kept in fragment arguments plus positive
 * and negative button string ids, records which button closed it, and on dismissal posts a
 * DialogConfirmedEvent to the application bus. The host fragment supplies the activity, theme,
 * dismissal and any final builder changes through the abstract methods. Calls must come in
 * lifecycle order: onCreate fills the fields that onCreateDialog reads, onStart clears the answer
 * before each showing, and onDismiss reports it. A dialog closed without a button reads as a
 * negative answer.
 */
package com.ixdador.android.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.util.DialogUtils;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.bus.EventBus;
import com.ixdador.android.events.DialogConfirmedEvent;

public abstract class MaterialDialogDelegate {

    static final String ARG_ICON = "_arg_icon_";
    static final String ARG_TITLE = "_arg_title_";
    static final String ARG_MESSAGE = "_arg_message_";
    static final String ARG_NEGATIVE = "_arg_negative_";
    private final int positiveMsgId;
    private int negativeMsgId;
    private String title;
    private String message;
    private int iconResId;
    /**
     * Null means no button has been pressed since the last onStart; true is the positive button,
     * false the negative one.
     */
    private Boolean answer;
    /**
     * Assigned by onCreateDialog and returned by SupportConfirmationFragment.getMaterialDialog, so
     * it is null until the first dialog is built.
     */
    protected MaterialDialog dialog;

    protected MaterialDialogDelegate(@StringRes int positiveMsgId, @StringRes int negativeMsgId) {
        this.positiveMsgId = positiveMsgId;
        this.negativeMsgId = negativeMsgId;
    }

    static EventBus getEventBus() {
        return IxdadorApplication.getBus();
    }

    /**
     * A missing icon reads as 0, which means no icon. A missing or empty title or message is
     * skipped when building. A negative button kept in the arguments replaces the constructor's,
     * so a fragment recreated through its no-argument constructor keeps its buttons.
     */
    void onCreate(Bundle args, Bundle savedInstanceState) {
        negativeMsgId = args.getInt(ARG_NEGATIVE, negativeMsgId);
        iconResId = args.getInt(ARG_ICON);
        title = args.getString(ARG_TITLE);
        message = args.getString(ARG_MESSAGE);
    }

    Dialog onCreateDialog(Bundle savedInstanceState) {
        // A non-zero theme wraps the activity so the builder takes its colours and window
        // background from that theme; 0 uses the activity's own theme.
        int themeId = getTheme();
        final Context context;
        if (themeId != 0) {
            context = new ContextThemeWrapper(getActivity(), themeId);
        } else {
            context = getActivity();
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        if (iconResId != 0) {
            builder.iconRes(iconResId);
        }
        if (!TextUtils.isEmpty(title)) {
            builder.title(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.content(message);
        }

        // Two buttons need a real negative id; otherwise a real positive id gives an Ok-only
        // dialog, and if neither is set no buttons or callback are added. For example,
        // StandardDialogFragment.newSingleButtonInstance stores no_button as the negative, so the
        // second branch runs.
        if (negativeMsgId != 0 && negativeMsgId != R.string.no_button) {
            builder
                .positiveText(positiveMsgId)
                .negativeText(negativeMsgId)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The answer is set before dismiss so the event posted on dismissal
                        // carries it.
                        answer = true;
                        dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        answer = false;
                        dismiss();
                    }
                })
                .cancelable(true);
        } else if (positiveMsgId != 0 && positiveMsgId != R.string.no_button) {
            // Single button dialog: dismiss it ourselves on "Ok"
            builder
                .positiveText(positiveMsgId)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        answer = true;
                        dismiss();
                    }

                })
                .cancelable(true);
        }
        // Resolved from the themed context. On Lollipop and later, when the theme defines a window
        // background, the content colour is made transparent and the window draws that drawable
        // instead.
        Drawable winBG = DialogUtils.resolveDrawable(context, android.R.attr.windowBackground);
        if (winBG != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.backgroundColor(Color.TRANSPARENT);
        }
        // modifyBuilder runs after every setting above, so a host can replace any of them before
        // build.
        dialog = modifyBuilder(builder).build();
        if (winBG != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            dialog.getWindow().setBackgroundDrawable(winBG); // Theme's window background behind transparent content
        return dialog;
    }

    /**
     * The tag tells listeners which dialog answered; result is an extra payload supplied by the
     * host and passed through unchanged.
     */
    void onDismiss(DialogInterface dialog, String tag, Object result) {
        if (answer == null) {
            answer = false;
        }
        getEventBus().post(new DialogConfirmedEvent(tag, answer, result));
    }

    void onStart() {
        // Clearing here keeps an answer from an earlier showing from being reported again.
        answer = null;
    }

    protected abstract MaterialDialog.Builder modifyBuilder(MaterialDialog.Builder builder);

    protected abstract Activity getActivity();

    protected abstract int getTheme();

    protected abstract void dismiss();

}
