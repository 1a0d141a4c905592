package com.ixdador.android.loaders;

import android.content.Context;

import com.ixdador.android.data.models.LinkedObjectsManager;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.collections.ActivityFeed;
import com.ixdador.android.data.models.review.Review;

import java.util.List;

/**
 * Loads one page of the activity feed from the network.
 */
public class ActivityFeedLoader extends AbstractNetResourceLoader<ActivityFeed> {

    public ActivityFeedLoader(Context context, String page, int pageSize) {
        super(context, createPrototype(page, pageSize));
    }

    private static ActivityFeed createPrototype(String page, int pageSize) {

        ActivityFeed profileList = new ActivityFeed();
        profileList.setPage(page);
        profileList.setPageSize(pageSize);
        return profileList;
    }
    /**
     * Stores the linked objects and activities of the last delivered result. Does nothing while
     * there is no result, for example before the first load or after reset.
     */
    public void parseLinkedObjects(Context context){
        ActivityFeed ell = getResult();
        if(ell != null && ell.getLinkedObjects() != null) {
            List<NetObject.LinkedObject> loadedLinkedObjects = ell.getLinkedObjects();
            for(NetObject.LinkedObject linkedObject : loadedLinkedObjects){
                LinkedObjectsManager.add(context, linkedObject);
            }
        }
        if(ell != null && ell.getActivities() != null){
            Review.insertAdapters(context, ell.getActivities());
        }

    }
}
