/*
 * Holds the Intent passed to the constructor and returns it unchanged; there is no other logic.
 */
package com.ixdador.android.events;

import android.content.Intent;

public class CommentPhotoSelected {

    private Intent intent;

    public CommentPhotoSelected(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }


}
