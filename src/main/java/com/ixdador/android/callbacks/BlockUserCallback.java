/*
 * Wraps a UI-supplied Callback for a block-user request: preExecute and failure pass straight
 * through, while success first shows a short confirmation toast on the activity's UI thread and
 * then forwards the result. The activity is held weakly, so once it is gone both the toast and the
 * forwarded success are skipped.
 */
package com.ixdador.android.callbacks;

import android.app.Activity;
import android.widget.Toast;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.net.service.Callback;

import java.lang.ref.WeakReference;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class BlockUserCallback implements Callback<NetObject> {

    /**
     * Weak so that a pending request does not keep the activity alive; it is checked again on each
     * success.
     */
    WeakReference<Activity> activityWeakReference;
    Callback<NetObject> callbackUI;

    public BlockUserCallback(Activity activity, Callback<NetObject> callbackUI) {
        this.activityWeakReference = new WeakReference<>(activity);
        this.callbackUI = callbackUI;
    }

    @Override
    public void preExecute() {
        callbackUI.preExecute();
    }

    @Override
    public void success(final NetObject responseObject, Response response) {
        final Activity activity = activityWeakReference.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, activity.getString(R.string.block_success_message), Toast.LENGTH_SHORT).show();
                }
            });

            callbackUI.success(responseObject, response);
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        callbackUI.failure(retrofitError);
    }
}
