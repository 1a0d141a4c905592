/*
 * Network operations on a model; get yields the request type, post and put the response type.
 */
package com.ixdador.android.data.models;

import com.ixdador.android.net.service.Callback;

public interface NetAccess<Req extends NetObject, Res> {
    void httpGet(Callback<Req> callback);

    void httpPost(Callback<Res> callback);

    void httpPut(Callback<Res> callback);

    void httpDelete(Callback<Object> callback);
}
