/*
 * Records how a profile should be loaded. The Profile constructor sets FROM_FULL_PROFILE and
 * leaves userId null, while the String constructor sets FROM_USER_ID and leaves profile null.
 * getLoadMode tells a reader which of the two getters holds a value.
 */
package com.ixdador.android.events;

import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.fragments.userprofile.ProfileFragment;

public class LoadProfileEvent {
    Profile profile;
    String userId;
    ProfileFragment.LoadMode loadMode;

    public LoadProfileEvent(Profile profile) {
        loadMode = ProfileFragment.LoadMode.FROM_FULL_PROFILE;
        this.profile = profile;
    }

    public LoadProfileEvent(String userId) {
        loadMode = ProfileFragment.LoadMode.FROM_USER_ID;
        this.userId = userId;
    }

    public ProfileFragment.LoadMode getLoadMode() {
        return loadMode;
    }

    public Profile getProfile() {
        return profile;
    }

    public String getUserId() {
        return userId;
    }
}
