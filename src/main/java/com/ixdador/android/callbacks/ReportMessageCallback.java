package com.ixdador.android.callbacks;

import android.app.Activity;
import android.widget.Toast;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.net.service.Callback;

import java.lang.ref.WeakReference;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Tells the user, with a toast, whether reporting a message thread went through. Mirrors
 * BlockUserCallback.
 */
public class ReportMessageCallback implements Callback<Object> {

    WeakReference<Activity> activityWeakReference;

    public ReportMessageCallback(Activity activity) {
        this.activityWeakReference = new WeakReference<>(activity);
    }

    @Override
    public void preExecute() {
        // Nothing to prepare: the report runs with the non-blocking toolbar spinner.
    }

    @Override
    public void success(Object responseObject, Response response) {
        showToast(R.string.report_confirmation);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        showToast(R.string.network_error_other);
    }

    /**
     * The activity is held weakly so a pending request does not keep it alive. Once it is gone,
     * there is nothing to show the toast on.
     */
    private void showToast(final int messageResId) {
        final Activity activity = activityWeakReference.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, activity.getString(messageResId), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
