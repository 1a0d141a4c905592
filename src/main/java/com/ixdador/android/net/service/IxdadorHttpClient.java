/*
 * Builds the OkHttp client that Retrofit uses, with fixed timeouts, an authenticator for 401
 * responses and an interceptor that reports each call to Analytics. The static addAuthHeader
 * methods attach the account's token to outgoing requests. ReAuthenticator clears the cached token
 * on a 401 and retries once with a fresh token plus an indicator header. It gives up on any
 * request that already carries that header, so each request is retried at most once.
 */
package com.ixdador.android.net.service;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.application.IxdadorApplication;
import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.http.AuthenticatorAdapter;

import java.io.IOException;
import java.net.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.client.OkClient;

public class IxdadorHttpClient extends OkClient {

    private static final String AUTH_HEADER = "Authorization";
    private static final String AUTH_INDICATOR_HEADER = "X-Auth-Indicator";

    public IxdadorHttpClient() {
        super(configureHttpClient());
    }

    /**
     * Compares the cached token with the one just fetched. If they differ, the token was renewed
     * for this request, so the indicator header is added, and a later 401 for this request is not
     * retried.
     */
    public static void addAuthHeader(final RequestInterceptor.RequestFacade request) {
        final Context context = IxdadorApplication.getAppContext();
        final String curToken = AccountUtils.peekAuthToken(context);
        final String freshToken = ReAuthenticator.refreshAndGetToken(context);
        if (!TextUtils.isEmpty(freshToken)) {
            request.addHeader(AUTH_HEADER, freshToken);
            if (!freshToken.equals(curToken)) {
                request.addHeader(AUTH_INDICATOR_HEADER, Boolean.toString(true));
            }
        }
    }

    /**
     * Fills a plain header map instead of a request facade. Unlike the other overload, it never
     * adds the indicator header.
     */
    public static void addAuthHeader(final Map<String, String> headers) {
        final Context context = IxdadorApplication.getAppContext();
        final String freshToken = ReAuthenticator.refreshAndGetToken(context);
        if (!TextUtils.isEmpty(freshToken)) {
            headers.put(AUTH_HEADER, freshToken);
        }
    }

    private static OkHttpClient configureHttpClient() {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setAuthenticator(new ReAuthenticator());
        // Allows 15 seconds to connect and 60 seconds to read.
        okHttpClient.setConnectTimeout(15000, TimeUnit.MILLISECONDS);
        okHttpClient.setReadTimeout(60000, TimeUnit.MILLISECONDS);
        okHttpClient.interceptors().add(new IxdadorInterceptor());
        return okHttpClient;
    }

    private static class ReAuthenticator implements Authenticator {
        final Context context = IxdadorApplication.getAppContext();

        /**
         * Returns null when no account exists, and callers then add no header.
         */
        static String refreshAndGetToken(Context c) {
            return AccountUtils.getAccount(c) != null ? AccountUtils.getAuthToken(c) : null;
        }

        @Override
        public Request authenticate(Proxy proxy, Response response) throws IOException {
            // The cached token is cleared before the indicator check, so it is cleared even when
            // the request is not retried.
            AccountUtils.clearAuthToken(context);
            Request request = response.request();

            // The indicator marks a request that was already sent with a fresh token. Returning
            // null makes OkHttp deliver the 401 to the caller instead of retrying, which stops a
            // retry loop.
            List<String> retries = request.headers(AUTH_INDICATOR_HEADER);
            if (retries.size() > 0) {
                return null; //gives up
            }
            String token = refreshAndGetToken(context);
            if (!TextUtils.isEmpty(token)) {
                return request.newBuilder()
                        .header(AUTH_HEADER, token)
                        .header(AUTH_INDICATOR_HEADER, Boolean.toString(true))
                        .build();
            }
            return null;
        }

        @Override
        public Request authenticateProxy(Proxy proxy, Response response) throws IOException {
            return AuthenticatorAdapter.INSTANCE.authenticateProxy(proxy, response);
        }
    }


    private static class IxdadorInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {

            Request request = chain.request();
            Analytics.getInstance().
                    logAPIRequest(Uri.parse(request.urlString()), request.method().toLowerCase());
            Response response = chain.proceed(request);
            // Any status outside 200–299, including a 401 the authenticator gave up on, is logged
            // as a failure.
            if (response.isSuccessful()) {
                Analytics.getInstance().
                        logAPIResponseSuccess(Uri.parse(response.request().urlString()));
            } else {
                Analytics.getInstance().
                        logAPIResponseFailure(Uri.parse(response.request().urlString()));
            }
            return response;
        }
    }

}
