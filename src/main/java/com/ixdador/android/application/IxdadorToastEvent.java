/*
 * Carries a toast message either as a string resource id or as literal text; getMessage uses the
 * resource whenever its id is above zero and otherwise returns the stored text.
 */
package com.ixdador.android.application;

import android.content.Context;

public class IxdadorToastEvent {

    private int messageResId;
    private String message;

    public IxdadorToastEvent(int messageResId, String message) {
        this.messageResId = messageResId;
        this.message = message;
    }

    public String getMessage(Context context) {
        return messageResId > 0 ? context.getResources().getString(messageResId) : message;
    }
}
