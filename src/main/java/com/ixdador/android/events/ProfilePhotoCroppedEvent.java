/*
 * Carries one Intent, stored as given and returned unchanged by its getter.
 */
package com.ixdador.android.events;

import android.content.Intent;

public class ProfilePhotoCroppedEvent {

    private Intent intent;

    public ProfilePhotoCroppedEvent(Intent i) {
        this.intent = i;
    }


    public Intent getIntent() {
        return intent;
    }
}
