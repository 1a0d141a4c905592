/*
 * Loads one page of the activity feed over the network, with the page and page size set on the
 * prototype. After delivery, parseLinkedObjects copies the loaded linked objects and activities
 * into local storage; before any result exists it does nothing.
 */
package com.ixdador.android.loaders;

import android.content.Context;

import com.ixdador.android.data.models.LinkedObjectsManager;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.collections.ActivityFeed;
import com.ixdador.android.data.models.review.Review;

import java.util.List;

public class ActivityFeedLoader extends AbstractNetResourceLoader<ActivityFeed> {

    public ActivityFeedLoader(Context context, String page, int pageSize) {
        super(context, createPrototype(page, pageSize));
    }

    private static ActivityFeed createPrototype(String page, int pageSize) {

        ActivityFeed feed = new ActivityFeed();
        feed.setPage(page);
        feed.setPageSize(pageSize);
        return feed;
    }
    /**
     * Each linked object goes to LinkedObjectsManager.add, then the activities go to
     * Review.insertAdapters; each step is skipped when the result or that list is null.
     */
    public void parseLinkedObjects(Context context){
        ActivityFeed feed = getResult();
        if(feed != null && feed.getLinkedObjects() != null) {
            List<NetObject.LinkedObject> loadedLinkedObjects = feed.getLinkedObjects();
            for(NetObject.LinkedObject linkedObject : loadedLinkedObjects){
                LinkedObjectsManager.add(context, linkedObject);
            }
        }
        if(feed != null && feed.getActivities() != null){
            Review.insertAdapters(context, feed.getActivities());
        }

    }
}
