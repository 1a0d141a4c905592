/*
 * Declares two form-encoded POSTs to /oauth/token: one trades an authorization code, the other a
 * refresh token, for a new token delivered asynchronously through the callback.
 */
package com.ixdador.android.net.oauth;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

interface OAuth2Interface {
	@FormUrlEncoded
	@POST("/oauth/token")
	void getToken(
			@Field("client_id") String oauthAppID,
			@Field("client_secret") String oAuthAppSecret,
			@Field("code") String authorizationToken,
			@Field("grant_type") String grantType, // should be sent in as "authorization_code"
			@Field("redirect_uri") String redirectUri,
			Callback<OAuth2Token> callback
	);

	/**
	 * Shares getToken's path, differing only by grant_type and by sending no redirect_uri.
	 */
	@FormUrlEncoded
	@POST("/oauth/token")
	void refreshToken(
			@Field("client_id") String oauthAppID,
			@Field("client_secret") String oAuthAppSecret,
			@Field("refresh_token") String refreshToken,
			@Field("grant_type") String grantType, // should be sent in as "refresh_token"
			Callback<OAuth2Token> callback
			);
}
