package com.ixdador.android.net.dataservice;

import com.ixdador.android.data.models.generated.Profile;

/**
 * The no-argument form marks the logged-in user's profile and carries none. The other form carries
 * someone else's profile.
 */
public class IxdadorProfileLoadedEvent {
    private final boolean isLoggedInUsers;
    private final Profile profile;

    IxdadorProfileLoadedEvent() {
        isLoggedInUsers = true;
        profile = null;
    }

    IxdadorProfileLoadedEvent(Profile otherUserProfile) {
        isLoggedInUsers = false;
        profile = otherUserProfile;
    }

    /**
     * @return True if this is the current logged in users
     */
    public boolean isLoggedInUsers() {return isLoggedInUsers;}

    /**
     * @return returns null when {@link #isLoggedInUsers()} is true, else
     * return the profile requested that belongs to someone else.
     */
    public Profile getProfile() {return profile;}
}
