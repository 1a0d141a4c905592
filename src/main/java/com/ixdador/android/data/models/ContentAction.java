/*
 * Actions on content, each with an optional localized display name; -1 marks actions without one.
 */
package com.ixdador.android.data.models;

import android.content.Context;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;

public enum ContentAction {
    FETCH(-1),
    CREATE(-1),
    EDIT(R.string.content_action_edit),
    DELETE(R.string.content_action_delete),
    ANONYMIZE(R.string.content_action_anonymize),
    REPORT(R.string.content_action_report),
    BLOCK(R.string.content_action_block),
    REPORT_MESSAGE(R.string.report_message),
    SAVE(-1);

    private final int uiNameResId;

    ContentAction(int uiNameResId) {
        this.uiNameResId = uiNameResId;
    }

    public String getUiName(Context context) {
        // Negative ids return null, so FETCH, CREATE and SAVE have no name.
        return uiNameResId < 0? null : context.getResources().getString(uiNameResId);
    }

    @Override
    public String toString() {
        // Uses the application context, so it also yields null for the unnamed actions.
        return getUiName(IxdadorApplication.getAppContext());
    }
}
