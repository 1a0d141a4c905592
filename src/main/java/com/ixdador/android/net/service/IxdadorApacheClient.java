package com.ixdador.android.net.service;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.client.OkClient;

/**
 * The plain client of the OAuth token calls: the timeouts of IxdadorHttpClient, but no
 * authenticator and no interceptor, since these calls carry no account token. (Apache HttpClient
 * is gone from current Android, so it runs on OkHttp.)
 */
public class IxdadorApacheClient extends OkClient {

    public IxdadorApacheClient() {
        super(createHttpClient());
    }

    private static OkHttpClient createHttpClient() {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(15000, TimeUnit.MILLISECONDS);
        okHttpClient.setReadTimeout(60000, TimeUnit.MILLISECONDS);
        return okHttpClient;
    }
}
