/*
 * A spinner that, when clicked, shows its choices in an AlertDialog built from a separately
 * supplied prompt adapter instead of its own popup. The prompt becomes a custom dialog title in
 * the regular Roboto font. setPrompt builds and caches the dialog, performClick builds it on
 * demand when none is cached, and picking an item sets the selection and drops the dialog so the
 * next click rebuilds it.
 */
package com.ixdador.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListAdapter;
import android.widget.TextView;

public class GroupSpinner extends AppCompatSpinner implements DialogInterface.OnClickListener {

    private AlertDialog mPromptDialog;
    private ListAdapter mPromptAdapter;
    private OnLongClickListener mOnLongClickListener;

    public GroupSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
    }

    public GroupSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GroupSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupSpinner(Context context, int mode) {
        super(context, mode);
    }

    public GroupSpinner(Context context) {
        super(context);
    }

    public void setPromptAdapter(ListAdapter adapter) {
        mPromptAdapter = adapter;
    }

    @Override
    public void setPrompt(CharSequence prompt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        super.setPrompt(prompt);
        TextView title = new TextView(getContext());
        title.setText(prompt);
        FontChanger.changeTypeface(getContext(), title, FontChanger.ROBOTO_REG);
        builder.setCustomTitle(title);

        // The list comes from mPromptAdapter, so setPromptAdapter must be called before the dialog
        // is built; the checked row is the selection at build time.
        builder.setSingleChoiceItems(mPromptAdapter, getSelectedItemPosition(), this);
        mPromptDialog = builder.create();
    }

    public void onClick(DialogInterface dialog, int which) {
        super.setSelection(which);
        mPromptDialog.dismiss();
        // Cleared so the next click rebuilds the dialog with the new selection checked.
        mPromptDialog = null;
    }

    @Override
    public boolean performClick() {
        // A click first goes to the long-click path; only when neither the long-click listener nor
        // a context menu handles it does the dialog open.
        if (!performClickOrLongClick()) {
            if (mPromptDialog == null) {
                setPrompt(getPrompt());
            }
            mPromptDialog.show();
            return true;
        }

        return false;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener l) {
        super.setOnItemClickListener(l);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // Kept here because performClickOrLongClick calls this listener itself.
        mOnLongClickListener = l;
        super.setOnLongClickListener(l);
    }

    private boolean performClickOrLongClick() {
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_LONG_CLICKED);

        boolean handled = false;
        if (mOnLongClickListener != null) {
            handled = mOnLongClickListener.onLongClick(this);
        }
        if (!handled) {
            handled = showContextMenu();
        }
        if (handled) {
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
        return handled;
    }
}
