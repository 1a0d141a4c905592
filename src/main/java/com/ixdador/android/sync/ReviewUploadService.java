/*
 * Keeps the service alive while review uploads run. Each start posts a ServiceReadyEvent carrying
 * the service; the receiver calls postNewReview, which records the start id and counts the upload
 * before sending it. Each callback, success or failure, calls finishUpload, and the upload that
 * brings the count to zero stops the service.
 */
package com.ixdador.android.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.callbacks.ReviewPostedCallback;
import com.ixdador.android.data.models.review.MobileReviewAdapter;
import com.ixdador.android.data.models.review.Review;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.utils.FormDataUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Uploads a new review so it outlives the screen that wrote it. Once started, the service posts
 * ServiceReadyEvent on the bus; the receiver hands it the review through postNewReview. The upload
 * runs on the HTTP pool; success posts ReviewPostedEvent, and the service stops once no upload remains.
 */
public class ReviewUploadService extends Service {

    /**
     * The startId of the latest onStartCommand.
     */
    private int latestStartId;
    /**
     * Captured when an upload begins; stopSelf with it stops the service only if no later start
     * has arrived since.
     */
    private int postedStartId;
    /**
     * Uploads sent but not yet answered; changed only while holding the service's lock.
     */
    private int pendingUploads;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        latestStartId = startId;
        IxdadorApplication.getBus().post(new ServiceReadyEvent(this));
        // If the process is killed, the system does not restart the service for this start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Failures are shown as toasts by ReviewPostedCallback.
     */
    public void postNewReview(MobileReviewAdapter reviewAdapter) {
        final String locationId = reviewAdapter.getLocationId();
        // The counter and start id are shared with finishUpload, which locks the same object.
        synchronized (this) {
            postedStartId = latestStartId;
            pendingUploads++;
        }
        IxdadorServiceManager.postNewLocationReview(locationId, FormDataUtils.getMultiPartRequestBody(reviewAdapter),
                new ReviewPostedCallback() {
                    @Override
                    public void onSuccess(Review review, Response raw) {
                        // The base callback runs first, so its own handling happens before the
                        // event goes out.
                        super.onSuccess(review, raw);
                        IxdadorApplication.getBus().post(new ReviewPostedEvent(locationId));
                        finishUpload();
                    }

                    @Override
                    public void onFailure(RetrofitError error) {
                        super.onFailure(error);
                        finishUpload();
                    }
                });
    }

    private synchronized void finishUpload() {
        // With two reviews posted the count goes to 2, then to 1 on the first answer with no stop,
        // then to 0 on the second, which stops the service.
        if (--pendingUploads == 0) {
            stopSelf(postedStartId);
        }
    }

    public static class ServiceReadyEvent {
        private final ReviewUploadService service;

        public ServiceReadyEvent(ReviewUploadService service) {
            this.service = service;
        }

        public ReviewUploadService getService() {
            return service;
        }
    }

    public static class ReviewPostedEvent {
        private final String locationId;

        public ReviewPostedEvent(String locationId) {
            this.locationId = locationId;
        }

        public String getLocationId() {
            return locationId;
        }
    }
}
