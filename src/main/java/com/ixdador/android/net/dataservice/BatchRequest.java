/*
 * Runs one request per item and gathers the results into a map keyed by item. doInBackground
 * registers each item as NEW, then passes it to the RequestFactory with a callback that moves it
 * to PROCESSING, then to DONE or FAILED. After each success or failure the task checks whether any
 * item is still NEW or PROCESSING. If none is, the listener's success receives a map of the DONE
 * items.
 */
package com.ixdador.android.net.dataservice;

import android.os.AsyncTask;

import com.ixdador.android.Triple;
import com.ixdador.android.logging.Log;
import com.ixdador.android.net.service.Callback;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class BatchRequest<P, O> extends AsyncTask<Void,Void,Void> {

    public enum Status {NEW,PROCESSING,FAILED,DONE}

    /**
     * Implementations start the request for param and report through responseHandler, whose
     * preExecute, success and failure drive the item's status.
     */
    public interface RequestFactory<O, P> {
        public void fetch(P param, Callback<O> responseHandler);
    }

    private Callback<HashMap<P, O>> callbackListener;
    private final RequestFactory<O, P> apiCallFactory;
    private final List<P> items;

    // per item: result or error, status, and its callback
    private final Map<P,Triple<Object,Status,Callback<O>>> results;
    public BatchRequest(final RequestFactory<O, P> apiCallFactory, List<P> items) {
        this.apiCallFactory=apiCallFactory;
        this.items=items;
        // Each map call locks the map itself, and allSuccessOrError and getHashMap take the same
        // lock while iterating.
        this.results=Collections.synchronizedMap(new HashMap<P,Triple<Object,Status,Callback<O>>>(items.size()));
    }

    /**
     * Returns this for chaining; if the listener is still null when items finish, their
     * completions go unreported.
     */
    public BatchRequest<P, O> setCallbackListener(final Callback<HashMap<P, O>> listener) {
        this.callbackListener = listener;
        return this;
    }



    @Override
    protected Void doInBackground(Void... progress) {
        for (final P item:items) {
            final Callback<O> cb = new Callback<O>() {
                @Override
                public void preExecute() {
                    markRunning(item);
                }

                @Override
                public void success(O o, Response response) {
                    markSuccess(item, o);
                }

                @Override
                public void failure(RetrofitError retrofitError) {

                    markError(item, retrofitError);
                }
            };
            // The entry is stored before fetch, so a callback fired from inside fetch finds it; a
            // duplicate item replaces the earlier entry under the same key.
            results.put(item, new Triple<Object, Status, Callback<O>>(null, Status.NEW, cb));

            apiCallFactory.fetch(item, cb);
        }
        // The task returns no result; completion is reported only through callbackListener.
        return null;
    }


    private void markError(final P item, RetrofitError retrofitError) {
        Triple<Object, Status, Callback<O>> current = results.get(item);
        // Keeps the item's callback; the listener's failure runs once per failed item. When this
        // was the last item outstanding, success then carries the items that did succeed.
        results.put(item, new Triple<Object, Status, Callback<O>>(retrofitError, Status.FAILED, current.third));
        Log.e("BATCHERROR", String.valueOf(retrofitError));
        if (callbackListener != null)
            callbackListener.failure(retrofitError);
        if(allSuccessOrError() && null != callbackListener) {
            callbackListener.success(getHashMap(), null);
        }
    }

    private void markRunning(final P item) {
        Triple<Object, Status, Callback<O>> current = results.get(item);
        results.put(item, new Triple<Object, Status, Callback<O>>(null, Status.PROCESSING, current.third));
    }

    private void markSuccess(final P item, final O o) {
        Triple<Object, Status, Callback<O>> triple = results.get(item);
        // The listener's success carries only DONE items.
        results.put(item, new Triple<Object, Status, Callback<O>>(o, Status.DONE, null));
        // The whole batch is rechecked after each success, so the listener hears success once no
        // item remains NEW or PROCESSING.
        if(allSuccessOrError() && null != callbackListener) {
            callbackListener.success(getHashMap(), null);
        }
    }

    /**
     * True when no entry is NEW or PROCESSING: DONE, FAILED, PROCESSING gives false, and an empty
     * map gives true.
     */
    private boolean allSuccessOrError() {
        boolean allSoe=true;
        synchronized (results) {
            for(P item: results.keySet()) {
                switch(results.get(item).second) {
                    case NEW:
                    case PROCESSING:
                        allSoe=false;
                        break;
                    default:
                        break;

                }
            }
        }
        return allSoe;

    }

    public HashMap<P, O> getHashMap() {
        // Copies only DONE entries, casting their stored results back to O; with item a DONE and
        // item b FAILED, the map holds just a.
        HashMap<P, O> out = new HashMap<P, O>(results.size());
        synchronized (results) {
            for (P item : results.keySet()) {
                if (results.get(item).second == Status.DONE) {
                    out.put(item, (O) results.get(item).first);
                }
            }
        }
        return out;
    }


}
