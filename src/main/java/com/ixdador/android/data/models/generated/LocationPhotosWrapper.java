/*
 * Holds a list of LocationPhoto objects read from the "photos" field. httpGet asks the secure
 * service for photos tied to a review, passing this object's id and photoIds. photoIds is
 * transient, so it never comes from or goes into JSON and must be set by the caller before
 * fetching. Post, put and delete throw NotYetImplementedException.
 */
package com.ixdador.android.data.models.generated;

import com.google.gson.annotations.Expose;
import com.ixdador.android.data.models.NetAccess;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.PathIdList;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.utils.NotYetImplementedUtilities;

import java.util.ArrayList;
import java.util.List;

public class LocationPhotosWrapper extends NetObject
        implements NetAccess<LocationPhotosWrapper, Void> {

    /**
     * The caller sets this before httpGet; it is passed to the service unchanged.
     */
    public transient PathIdList photoIds;
    @Expose
    private ArrayList<LocationPhoto> photos;

    public List<LocationPhoto> getPhotos() {
        // Returns the backing list itself, which is null until a response has filled it.
        return photos;
    }

    @Override
    public void httpGet(Callback<LocationPhotosWrapper> callback) {
       IxdadorServiceManager.secureServiceInstance.getLocationPhotosForReview(
                getId(), photoIds, callback);
    }

    @Override
    public void httpPost(Callback<Void> callback) {
        throw new NotYetImplementedUtilities.NotYetImplementedException("httpPost");
    }

    @Override
    public void httpPut(Callback<Void> callback) {
        throw new NotYetImplementedUtilities.NotYetImplementedException("httpPut");
    }

    @Override
    public void httpDelete(Callback<Object> callback) {
        throw new NotYetImplementedUtilities.NotYetImplementedException("httpDelete");
    }

}
