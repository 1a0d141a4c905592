/*
 * A click event built on BaseClickEvent with the clicked View, adding the profile id to unblock
 * and its position.
 */
package com.ixdador.android.events;

import android.view.View;

public class UnblockClickEvent extends BaseClickEvent{

    String profileId;
    int position;
    public UnblockClickEvent(View v, int position, String profileId) {
        super(v);
        this.position = position;
        this.profileId = profileId;
    }

    public String getProfileId() {
        return profileId;
    }

    public int getPosition() {
        return position;
    }
}
