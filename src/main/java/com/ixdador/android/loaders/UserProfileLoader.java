/*
 * Loads Profile records using one shared static prototype: all of them by default, or only rows
 * matching id = ? with the given profile id; getProfiles returns the loaded list.
 */
package com.ixdador.android.loaders;

import android.content.Context;

import com.ixdador.android.data.models.generated.Profile;

import java.util.List;

public class UserProfileLoader extends AbstractResourceLoader<Profile> {

    private static final String SELECTION = "id = ?";
    private static final Profile PROTOTYPE = new Profile();

    public UserProfileLoader(Context context) {
        super(context, PROTOTYPE);
    }

    public UserProfileLoader(Context context, String profileId) {
        super(context, PROTOTYPE, null, SELECTION, new String[] { profileId }, null);
    }

    public List<Profile> getProfiles() {
        return getResources();
    }

}
