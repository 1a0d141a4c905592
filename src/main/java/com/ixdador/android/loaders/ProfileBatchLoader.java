/*
 * Loads a ProfileList for a batch of profile ids held in a ProfileList.Batch prototype; addIds and
 * removeIds edit that prototype in place and return Batch's own add and remove results.
 */
package com.ixdador.android.loaders;

import android.content.Context;

import com.ixdador.android.data.models.collections.ProfileList;

import java.util.Collection;

public class ProfileBatchLoader extends AbstractNetResourceLoader<ProfileList> {

    public ProfileBatchLoader(Context context) {
        super(context, createPrototype());
    }
    private static ProfileList createPrototype() {
        ProfileList.Batch profileList = new ProfileList.Batch();
        return profileList;
    }

    public boolean addIds(String... profileIds) {
        return ((ProfileList.Batch)prototype).add(profileIds);
    }

    public boolean removeIds(Collection<String> profileIds) {
        return ((ProfileList.Batch)prototype).remove(profileIds);
    }

}
