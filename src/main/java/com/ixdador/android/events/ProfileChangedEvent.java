package com.ixdador.android.events;

import com.ixdador.android.data.models.generated.Profile;

/**
 * Event that should be posted whenever the user's profile is changed in such a
 * way that views that display it should update.
 */
public final class ProfileChangedEvent {

    private final Profile profile;
    private String creator;

    /**
     * creator stays null when this constructor is used.
     */
    public ProfileChangedEvent(Profile profile) {
        this.profile = profile;
    }

    public ProfileChangedEvent(Profile profile, String creator) {
        this.profile = profile;
        this.creator = creator;
    }

    public final Profile getProfile() {
        return this.profile;
    }

    /**
     * Includes only the profile and leaves out creator.
     */
    @Override
    public String toString() {
        return "ProfileChangedEvent (" + profile + ")";
    }

    public String getCreator() {
        return creator;
    }
}
