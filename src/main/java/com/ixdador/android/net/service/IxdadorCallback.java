/*
 * Wraps a Retrofit callback so that a progress indicator appears as soon as the callback is built
 * and is hidden when the response arrives. The constructor decides which indicator to use and when
 * to hide it. It then calls preExecute, which shows either a blocking dialog or a toolbar spinner
 * through ProgressDialogManager, and then calls the subclass's onPreExecute. On success the
 * indicator is hidden before or after onSuccess, as the success toggle type says. On failure it is
 * hidden before onFailure whenever that type is not NONE.
 */
package com.ixdador.android.net.service;

import com.ixdador.android.ui.ProgressDialogManager;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class IxdadorCallback<T> implements Callback<T> {

    private ToggleProgress toggleProgress;
    private OnSuccessToggleType onSuccessToggleType;

    public enum ToggleProgress {
        BLOCKING, NON_BLOCKING, OFF;
    }

    public enum OnSuccessToggleType {
        NONE, PRE_SUCCESS, POST_SUCCESS;
    }

    public IxdadorCallback() {
        this(ToggleProgress.OFF, OnSuccessToggleType.NONE);
    }

    public IxdadorCallback(ToggleProgress toggleProgress) {
        this(toggleProgress, OnSuccessToggleType.NONE);
    }

    public IxdadorCallback(OnSuccessToggleType onSuccessToggleType) {
        this(ToggleProgress.OFF, onSuccessToggleType);
    }

    /**
     * Any indicator other than OFF that is paired with toggle type NONE is promoted to
     * PRE_SUCCESS, so a shown indicator always gets hidden. For example, (BLOCKING, NONE) becomes
     * (BLOCKING, PRE_SUCCESS). A null argument leaves its field null.
     */
    public IxdadorCallback(ToggleProgress toggleProgress, OnSuccessToggleType onSuccessToggleType) {
        if (toggleProgress != null) {
            this.toggleProgress = toggleProgress;
        }
        if (onSuccessToggleType != null) {
            this.onSuccessToggleType = onSuccessToggleType;
        }
        if (this.toggleProgress != ToggleProgress.OFF && this.onSuccessToggleType == OnSuccessToggleType.NONE) {
            this.onSuccessToggleType = OnSuccessToggleType.PRE_SUCCESS;
        }
        // This runs inside the constructor, so onPreExecute executes before any field initializers
        // of the subclass have run.
        preExecute();
    }

    @Override
    public void preExecute() {
        if (toggleProgress != null) {
            switch (toggleProgress) {
                case BLOCKING:
                    ProgressDialogManager.showProgressDialog();
                    break;
                case NON_BLOCKING:
                    ProgressDialogManager.showToolBarSpinner();
                    break;
                default:
                    // Nothing
            }
        }
        onPreExecute();
    }

    @Override
    public void success(T t, Response response) {
        if (onSuccessToggleType == OnSuccessToggleType.PRE_SUCCESS) {
            hideProgressBasedOnType(toggleProgress);
        }
        onSuccess(t, response);
        if (onSuccessToggleType == OnSuccessToggleType.POST_SUCCESS) {
            hideProgressBasedOnType(toggleProgress);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        //TODO: Should we show failures the same way as success? Ex: if you toggle pre-success, but your failure code fails inside this onFailure(), what is seen to the user?
        if (onSuccessToggleType != OnSuccessToggleType.NONE) {
            hideProgressBasedOnType(toggleProgress);
        }
        onFailure(error);
    }

    /**
     * Every type other than BLOCKING, including OFF, hides the toolbar spinner.
     */
    private void hideProgressBasedOnType(ToggleProgress toggleProgress) {
        if (toggleProgress == ToggleProgress.BLOCKING) {
            ProgressDialogManager.hideProgressDialog();
        } else {
            ProgressDialogManager.hideToolBarSpinner();
        }
    }

    public abstract void onSuccess(T t, Response response);

    public abstract void onFailure(RetrofitError error);

    public abstract void onPreExecute();
}
