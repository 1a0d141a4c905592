package com.ixdador.android.net.oauth;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorConstants;
import com.ixdador.android.bus.EventBus;
import com.ixdador.android.net.dataservice.APIInfo;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.net.service.IxdadorApacheClient;
import com.ixdador.android.net.utils.StringUtils;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class OAuth2Handler {
    /**
     * These stay null until init runs. An authorizationUrl built before then contains the text
     * "null".
     */
    private static String OAUTH2_APPID;
    private static String OAUTH2_APPSECRET;
    /**
     * Must be the same value in authorizationUrl and getToken, as the OAuth 2 code exchange
     * requires.
     */
    private static final String OAUTH2_REDIRECT_URI = "ixdador://oauth/callback";

    public static final String OAUTH_ERROR_URI_BASE = "joa2h://requestToken";

    private static final EventBus apiEventBus = IxdadorServiceManager.apiEventBus;

    /**
     * Built when the class loads, so APIInfo.ENDPOINT must be set by then.
     */
    private static final RestAdapter restAdapter = new RestAdapter.Builder().setClient(new IxdadorApacheClient())
            .setEndpoint(APIInfo.ENDPOINT).setLogLevel(IxdadorConstants.Logging.RETROFIT_AUTH_LOG_LEVEL).build();
    private static final OAuth2Interface serviceInstance = restAdapter.create(OAuth2Interface.class);

    /**
     * Initializes the {@link OAuth2Handler}
     *
     * @param context The context to load the application id and application secret from.
     */
    public static void init(Context context) {
        OAUTH2_APPID = context.getString(R.string.oauth_app_id);
        OAUTH2_APPSECRET = context.getString(R.string.oauth_app_secret);
    }

    /**
     * Builds out the {@link String} formatted Authorization URL <br/>
     * using the associated ID for the authorizing user
     *
     * @param channelId unique user id,
     *                  to be appended to the authorization url to return this user identifier
     *                  once the token exchange is complete
     *
     * @return the url for the user to authorize against
     */
    public static String authorizationUrl(String channelId) {
        /* Redirect the user to an address to authorize for my application */
        return APIInfo.ENDPOINT + "/oauth/authorize?client_id=" + OAUTH2_APPID +
                "&redirect_uri=" + StringUtils.urlEncodeStringSafe(OAUTH2_REDIRECT_URI)
                + "&response_type=code&APPLICATION_USER_KEY=" + channelId;
    }

    /**
     * Parses the <b>code</b> from the resulting query string: <b>?code=&lt;CODE&gt;</b>
     *
     * @param url - url to parse code String from
     *
     * @return the code string or null if it is not found in this url
     */
    public static String parseOutAuthorizationToken(String url) {
        // url must not be null. A missing "code" and an empty one both come back as null.
        String token = Uri.parse(url).getQueryParameter("code");
        if(TextUtils.isEmpty(token)) {
            token = null;
        }
        return token;
    }

    /**
     * Exchanges the authorization code for an access token.
     * On success an {@link OAuth2AccessGrantedEvent} is posted before the callback is notified.
     *
     * @param authorizationToken the "code" returned to the redirect uri
     * @param callback notified of the result
     */
    public static void requestToken(String authorizationToken, Callback<OAuth2Token> callback) {
        // No request is sent, but the callback still gets preExecute before failure, matching the
        // order of a real call.
        if(TextUtils.isEmpty(authorizationToken)) {
            callback.preExecute();
            callback.failure(RetrofitError.unexpectedError(OAUTH_ERROR_URI_BASE, new RuntimeException(
                    "No authorization token found, please authorize the user first.")));
        } else {

            // Wraps the caller's callback so the bus event goes out first.
            Callback<OAuth2Token> wrapper = new Callback<OAuth2Token>() {
                @Override
                public void preExecute() {
                    callback.preExecute();
                }

                @Override
                public void success(OAuth2Token oAuthToken, Response response) {
					// Posted before callback.success, so bus subscribers see the token before the
					// caller does.
					apiEventBus.post(new OAuth2AccessGrantedEvent(oAuthToken));
                    callback.success(oAuthToken, response);
                }

                @Override
                public void failure(RetrofitError error) {
                    callback.failure(error);
                }
            };
            // Runs on the calling thread before the asynchronous request is queued.
            wrapper.preExecute();
            // Sends the authorization-code grant. redirect_uri must equal the one used in
            // authorizationUrl.
            serviceInstance.getToken(OAUTH2_APPID, OAUTH2_APPSECRET,
                    authorizationToken, "authorization_code",
                    OAUTH2_REDIRECT_URI, wrapper);
        }
    }

    /**
     * Asynchronously requests a refreshed token
     *
     * @param refreshToken this can come from {@link com.ixdador.android.net.oauth.OAuth2Token#getRefreshToken()}
     */
    public static void refreshToken(String refreshToken, retrofit.Callback<OAuth2Token> callback) {
        // Unlike requestToken, there is no preExecute and no bus event; the result goes straight
        // to the retrofit callback.
        serviceInstance.refreshToken(OAUTH2_APPID, OAUTH2_APPSECRET, refreshToken,
                "refresh_token", callback);
    }
}
