/*
 * Carries the signed-in user's Profile; with no constructor argument, the profile stays null until
 * setUserProfile is called.
 */
package com.ixdador.android.events;

import com.ixdador.android.data.models.generated.Profile;

public class SignedInProfileLoadedEvent {
    private Profile userProfile;

    public Profile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(Profile userProfile) {
        this.userProfile = userProfile;
    }
}
