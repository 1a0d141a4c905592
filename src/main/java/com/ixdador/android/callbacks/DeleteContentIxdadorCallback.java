/*
 * Shared base for delete requests: success and failure both hide the progress dialog, and failure
 * also picks a toast from the status in the parsed error body. Subclasses such as
 * CommentDeletedCallback call super.onSuccess first and then post their own deleted event.
 */
package com.ixdador.android.callbacks;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.application.IxdadorToastEvent;
import com.ixdador.android.net.dataservice.RestBody;
import com.ixdador.android.net.service.IxdadorCallback;
import com.ixdador.android.ui.ProgressDialogManager;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeleteContentIxdadorCallback<T> extends IxdadorCallback<T> {

    /**
     * Status read from the parsed RestBody, not from the HTTP response line, that selects the
     * cannot-delete toast.
     */
    private static final int STATUS_CODE_CONTENT_NOT_WRITABLE_ERROR = 403;

    public DeleteContentIxdadorCallback(ToggleProgress toggleProgress, OnSuccessToggleType onSuccessToggleType) {
        super(toggleProgress, onSuccessToggleType);
    }

    public DeleteContentIxdadorCallback(ToggleProgress toggleProgress) {
        super(toggleProgress);
    }

    public DeleteContentIxdadorCallback(OnSuccessToggleType onSuccessToggleType) {
        super(onSuccessToggleType);
    }

    public DeleteContentIxdadorCallback() {
        super();
    }

    @Override
    public void onPreExecute() {    }

    @Override
    public void onSuccess(T deletedObject, Response raw) {
        ProgressDialogManager.hideProgressDialog();
    }

    @Override
    public void onFailure(RetrofitError error) {
        ProgressDialogManager.hideProgressDialog();

        RestBody body = (RestBody)error.getBodyAs(RestBody.class);
        // Without a parseable body the status falls back to 500, which reaches the generic toast;
        // for example a body with status 403 shows network_error_cannot_delete, while 404 or no
        // body shows network_error_other.
        int statusCode = body != null ? body.status : 500;

        switch(statusCode) {
            case STATUS_CODE_CONTENT_NOT_WRITABLE_ERROR:
                IxdadorApplication.getBus().post(new IxdadorToastEvent(R.string.network_error_cannot_delete, null));
                break;
            default:
                IxdadorApplication.getBus().post(new IxdadorToastEvent(R.string.network_error_other, null));
                break;
        }
    }
}
