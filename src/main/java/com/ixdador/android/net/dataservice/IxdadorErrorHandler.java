/*
 * Turns Retrofit failures into toast events posted on the application bus, then returns the
 * original error unchanged. Network failures always toast, picking the no-connection text only
 * when the active network is missing or down; HTTP failures toast only for status 500 with a
 * non-empty message.
 */
package com.ixdador.android.net.dataservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.application.IxdadorToastEvent;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Provides a central location for handling network errors.
 */
public class IxdadorErrorHandler implements ErrorHandler {

    @Override
    public Throwable handleError(RetrofitError cause) {

        // This default covers network errors while a connection exists, and HTTP 500.
        @StringRes int errorMessageId = R.string.network_error_other;

        switch (cause.getKind()) {
            case NETWORK:
                if (!isConnected()) {
                    errorMessageId = R.string.network_error_no_connection;
                }

                showToast(errorMessageId);
                break;

            case HTTP:
                Response response = cause.getResponse();

                // Other statuses and other error kinds toast nothing.
                if (response != null &&
                        !TextUtils.isEmpty(cause.getMessage())) {

                    switch (response.getStatus()) {
                        case 500:
                            showToast(R.string.network_error_other);
                            break;
                        default:
                            break;

                    }
                }
                break;

            default:
                break;
        }

        // Returned as is, so the caller's failure path sees the original RetrofitError.
        return cause;
    }

    private void showToast(@StringRes int messageId) {
        IxdadorApplication.getBus().post(new IxdadorToastEvent(messageId, null));
    }

    private boolean isConnected() {
        Context context = IxdadorApplication.getAppContext();
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // A missing active network counts as disconnected.
        return activeNetwork != null
                && activeNetwork.isConnected()
                && activeNetwork.isAvailable();
    }
}
