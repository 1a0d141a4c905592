/*
 * Network loader for one page of photos attached to a piece of content, identified by content type
 * and content id.
 */
package com.ixdador.android.loaders;

import android.content.Context;

import com.ixdador.android.data.models.collections.LocationPhotoList;

public class LocationPhotoListLoader
        extends AbstractNetResourceLoader<LocationPhotoList> {

    public LocationPhotoListLoader(Context context, String contentType, String contentId,
                                   int page) {
        super(context, createPrototype(contentType, contentId, page));
    }

    private static LocationPhotoList createPrototype(String contentType, String contentId,
                                                 int page) {
        LocationPhotoList locationPhotoList = new LocationPhotoList();
        locationPhotoList.setContentType(contentType);
        locationPhotoList.setContentId(contentId);
        locationPhotoList.setPage(page);
        return locationPhotoList;
    }


}
