/*
 * Network loader for one photo, identified by photo id plus the content type and id it belongs to.
 * The result handed on and cached is the fetched object's wrapped value rather than the object
 * itself.
 */
package com.ixdador.android.loaders;

import android.content.Context;

import com.ixdador.android.data.models.generated.LocationPhoto;

public class LocationPhotoLoader
        extends AbstractNetResourceLoader<LocationPhoto> {

    public LocationPhotoLoader(Context context, String photoId, 
                                        String contentType, String contentId) {
        super(context, createPrototype(photoId, contentType, contentId));
    }

    private static LocationPhoto createPrototype(String photoId, String contentType,
                                                 String contentId) {
        LocationPhoto locationPhoto = new LocationPhoto();
        locationPhoto.setId(photoId);
        locationPhoto.setContentType(contentType);
        locationPhoto.setContentId(contentId);
        return locationPhoto;
    }

    /**
     * The base class caches whatever it is given, so getResult afterwards returns the wrapped
     * value; a null result stays null.
     */
    @Override
    public void deliverResult(LocationPhoto result) {
        //Pipeline the wrapped data
        super.deliverResult(result == null ? null : result.wrapped);
    }


}
