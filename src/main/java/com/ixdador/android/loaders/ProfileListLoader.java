/*
 * Builds ProfileList prototypes for two kinds of network load: a keyword and location search at a
 * given page, or a page of the people landing feed.
 */
package com.ixdador.android.loaders;

import android.content.Context;

import com.ixdador.android.data.models.collections.ProfileList;

public class ProfileListLoader extends AbstractNetResourceLoader<ProfileList> {

    public ProfileListLoader(Context context, String keywords, String location, int page) {
        super(context, createPrototype(keywords, location, page));
    }
    private static ProfileList createPrototype(String keywords, String location, int page) {
        ProfileList profileList = new ProfileList();
        profileList.setKeywords(keywords);
        profileList.setLocation(location);
        profileList.setPage(page);
        return profileList;
    }

    public ProfileListLoader(Context context, int page) {
        super(context, createPrototype(page));
    }

    /**
     * Marks the list type PEOPLE_LANDING_FEED instead of setting keywords or location.
     */
    private static ProfileList createPrototype(int page) {
        ProfileList profileList = new ProfileList();
        profileList.setPage(page);
        profileList.setType(ProfileList.Type.PEOPLE_LANDING_FEED);
        return profileList;
    }

}
