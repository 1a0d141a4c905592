/*
 * Base loader that fetches one network object on the loader's background thread. It hands a
 * prototype carrying the request parameters to its httpGet and blocks until the callback reports
 * data or an error. The outcome is cached in result and error; onStartLoading redelivers a cached
 * outcome and forces a new load only when content changed or nothing is cached. For collection
 * results, the prototype's pagination meta is copied onto the result before delivery.
 */
package com.ixdador.android.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixdador.android.data.models.NetAccess;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.review.NetCollection;
import com.ixdador.android.ui.ProgressDialogManager;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class AbstractNetResourceLoader<T extends NetObject & NetAccess<T, ?>> extends
        AsyncTaskLoader<T> {

    /**
     * Reused for every load, so each reload repeats the same request with the same parameters.
     */
    protected final T prototype;
    protected T result;
    /**
     * Volatile because it is written on the background thread in loadInBackground and read on the
     * main thread in onStartLoading and getError.
     */
    protected volatile RetrofitError error;
    /**
     * Read and written only through the synchronized accessors below, so both threads see one
     * value.
     */
    private boolean requestPending;

    protected AbstractNetResourceLoader(Context context, T prototype) {
        super(context);
        this.prototype = prototype;
    }

    /**
     * Blocks the caller; the callback puts data or an error into one-element arrays and wakes the
     * waiting thread. The loop exits only once a non-null data object or a non-null error has been
     * stored.
     */
    protected static <T extends NetObject & NetAccess<T, ?>> T waitForResult(final T prototype, final RetrofitError[] error) {
        class Callback implements com.ixdador.android.net.service.Callback<T> {

            final Object[] result;

            Callback(Object[] result) {
                this.result = result;
            }

            @Override
            public void preExecute() {

            }

            @Override
            public void success(T data, Response response) {
                notifyReady(data, null);
            }

            @Override
            public void failure(RetrofitError error) {
                notifyReady(null, error);
            }

            /**
             * Synchronized on the callback instance, the same monitor the waiting block holds, so
             * the writes are visible to the waiter when notifyAll wakes it.
             */
            synchronized void notifyReady(T t, RetrofitError e) {
                ProgressDialogManager.hideToolBarSpinner();
                result[0] = t;
                error[0] = e;
                notifyAll();
            }

        }
        final Object[] result = new Object[1];
        Callback callback = new Callback(result);
        ProgressDialogManager.showToolBarSpinner();
        ((NetAccess) prototype).httpGet(callback);

        // If httpGet calls back before this block is entered, the loop condition already sees the
        // stored value and never waits, so no notification is lost.
        synchronized (callback) {
            while (result[0] == null && error[0] == null) {
                try {
                    callback.wait();
                } catch (InterruptedException ex) {
                }
            }
        }

        return (T) result[0];
    }

    @Override
    public T loadInBackground() {
        T result;
        // The finally block resets this flag even when the request throws.
        setRequestPending(true);
        RetrofitError[] error = new RetrofitError[1];

        try {

            result = waitForResult(prototype, error);
            // Only collection results carry pagination; the cast in syncForwardPagination assumes
            // the prototype is a NetCollection as well.
            if (result instanceof NetCollection) {
                syncForwardPagination(prototype, result);
            }
            // The error is cached here and the result in deliverResult, so a failure leaves error
            // set and result null.
            this.error = error[0];

            return result;
        } finally {
            setRequestPending(false);
        }
    }

    /**
     * Transfers the pagination requested from the prototype to the result.
     *
     * @param result the returned value from the server.
     */
    protected void syncForwardPagination(T prototype, T result) {
        ((NetCollection)result).getMetaTag().sync(((NetCollection)prototype).getMetaTag());
    }

    /**
     * After a reset the value is dropped and the cache cleared; otherwise it is cached, but passed
     * on only when started, so a stopped loader keeps it for onStartLoading to redeliver.
     */
    @Override
    public void deliverResult(T newResult) {
        if (isReset()) {
            // A result came in while the loader is reset. We don't need it.
            cancelRequest();
            return;
        }

        result = newResult;

        if (isStarted()) {
            super.deliverResult(newResult);
        }
    }

    @Override
    protected void onStartLoading() {
        // Redelivers whenever an outcome is cached, even when only the error is set, so the client
        // receives a null result and can read getError.
        if (result != null || error != null) {
            deliverResult(result);
        }

        // On first start both fields are null, so a load is forced; after a failed load error is
        // set, so no new request is made unless content changed.
        if (takeContentChanged() || (result == null && error == null)) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(T result) {
        cancelRequest();
    }

    @Override
    protected void onReset() {
        // The base reset runs first, then the load is stopped and the cache cleared, so the next
        // start sees nothing cached and reloads.
        super.onReset();

        //Ensure the loader is stopped
        onStopLoading();

        cancelRequest();
    }

    /**
     * Clearing both fields is what makes onStartLoading force a fresh load later.
     */
    private void cancelRequest() {
        if (isRequestPending()) {
            setRequestPending(false);
        }
        result = null;
        error = null;
    }

    private synchronized boolean isRequestPending() {
        return requestPending;
    }

    private synchronized void setRequestPending(boolean pending) {
        requestPending = pending;
    }

    public T getResult() {
        return result;
    }

    public RetrofitError getError() {
        return error;
    }

}
