/*
 * Carries a ProfileRetriever callback, so code that receives the event can hand a Profile back to
 * whoever created it by calling sendProfile.
 */
package com.ixdador.android.events;

import com.ixdador.android.data.models.generated.Profile;

public class MessageClickEvent {
    private ProfileRetriever profileRetriever;

    public MessageClickEvent(ProfileRetriever profileRetriever) {
        this.profileRetriever = profileRetriever;
    }

    public ProfileRetriever getProfileRetriever() {
        return profileRetriever;
    }

    public interface ProfileRetriever {
        void sendProfile(Profile profile);
    }
}
