/*
 * Posts an empty ContentReportedEvent on the application bus once a report request succeeds,
 * ignoring the response body, which is typed Object. Pre-execute and failure do nothing, so a
 * failed report produces no event or toast from this class.
 */
package com.ixdador.android.callbacks;

import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.events.ContentReportedEvent;
import com.ixdador.android.net.service.IxdadorCallback;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContentReportedCallback extends IxdadorCallback<Object> {

    /**
     * Constructors forward their arguments unchanged to the matching base constructors.
     */
    public ContentReportedCallback(ToggleProgress toggleProgress, OnSuccessToggleType onSuccessToggleType) {
        super(toggleProgress, onSuccessToggleType);
    }

    public ContentReportedCallback(ToggleProgress toggleProgress) {
        super(toggleProgress);
    }

    public ContentReportedCallback(OnSuccessToggleType onSuccessToggleType) {
        super(onSuccessToggleType);
    }

    public ContentReportedCallback() {
        super();
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onSuccess(Object nothing, Response raw) {
        IxdadorApplication.getBus().post(new ContentReportedEvent());
    }

    @Override
    public void onFailure(RetrofitError error) {
    }
}
