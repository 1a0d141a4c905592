/*
 * Shared base for edit requests: success and failure both hide the progress dialog, and failure
 * posts a toast chosen from the status in the parsed error body. Subclasses call super.onSuccess
 * before posting their edited event.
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

public class EditContentIxdadorCallback<T> extends IxdadorCallback<T> {

    /**
     * Unlike the delete base, which keys on 403, edit refusals are recognised by status 422 in the
     * error body.
     */
    private static final int STATUS_CODE_CONTENT_NOT_WRITABLE_ERROR = 422;

    /**
     * Protected constructors forward to the base, so instances come from subclasses or this
     * package.
     */
    protected EditContentIxdadorCallback(ToggleProgress toggleProgress, OnSuccessToggleType onSuccessToggleType) {
        super(toggleProgress, onSuccessToggleType);
    }

    protected EditContentIxdadorCallback(ToggleProgress toggleProgress) {
        super(toggleProgress);
    }

    protected EditContentIxdadorCallback(OnSuccessToggleType onSuccessToggleType) {
        super(onSuccessToggleType);
    }

    protected EditContentIxdadorCallback() {
        super();
    }

    @Override
    public void onPreExecute() {    }

    @Override
    public void onSuccess(T editedObject, Response raw) {
        ProgressDialogManager.hideProgressDialog();

    }

    @Override
    public void onFailure(RetrofitError error) {
        ProgressDialogManager.hideProgressDialog();

        RestBody body = (RestBody)error.getBodyAs(RestBody.class);
        // A missing body yields 500 and the generic toast; a body with status 422 shows
        // network_error_cannot_edit, and 403 goes to network_error_other.
        int statusCode = body != null ? body.status : 500;

        switch(statusCode) {
            case STATUS_CODE_CONTENT_NOT_WRITABLE_ERROR:
                IxdadorApplication.getBus().post(new IxdadorToastEvent(R.string.network_error_cannot_edit, null));
                break;
            default:
                IxdadorApplication.getBus().post(new IxdadorToastEvent(R.string.network_error_other, null));
                break;
        }
    }
}
