/*
 * Carries the Profile of the praisee; the setter lets a holder swap that profile after the event
 * is built.
 */
package com.ixdador.android.events;

import com.ixdador.android.data.models.generated.Profile;

public class ProfilePraiseEvent {

    private Profile praisee;

    public ProfilePraiseEvent(Profile praisee){
        this.praisee = praisee;
    }

    public Profile getPraisee() {
        return praisee;
    }

    public void setPraisee(Profile praisee) {
        this.praisee = praisee;
    }
}
