/*
 * Serves the app's account type to AccountManager. addAccount, and getAuthToken when no valid
 * token can be had, answer with an intent for LoginCreateActivity carrying the
 * AccountAuthenticatorResponse so that activity can deliver the final result. getAuthToken returns
 * the stored token while AccountUtils reports it unexpired. Otherwise, unless the caller set
 * EXTRA_REFRESH_TOKEN to false, it sends the stored refresh token through OAuth2Handler and blocks
 * on a one-shot latch until the shared callback fills tmpToken and counts down, or 20 seconds
 * pass. A fresh token is saved back with its expiry in seconds. The remaining operations return
 * fixed answers or throw.
 */
package com.ixdador.android.accounts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.activities.LoginCreateActivity;
import com.ixdador.android.logging.Log;
import com.ixdador.android.net.oauth.OAuth2Handler;
import com.ixdador.android.net.oauth.OAuth2Token;
import com.ixdador.android.net.service.Callback;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Abstraction over AbstractAccountAuthenticator. This is used by the system so that we can use
 * our own accounts.
 */
public class Authenticator extends AbstractAccountAuthenticator {
    static final String TAG = "Authenticator";
    private final Context context;
    private final String accountType;
    private final String authTokenType;
    private final Handler handler;
    /**
     * One callback serves every refresh; its result reaches getAuthToken only through tmpToken and
     * tokenLatch, so refreshes must not overlap, which refreshLock ensures.
     */
    private Callback<OAuth2Token> oAuthCallback;

    public static final String EXTRA_LAUNCH = "_extra_launch_";
    public static final String EXTRA_REFRESH_TOKEN = "_extra_refresh_token_";
    /**
     * Written by the callback and read by getAuthToken after the latch wait; null means the
     * refresh failed or no refresh token was stored.
     */
    private OAuth2Token tmpToken;
    /**
     * Replaced by a fresh single-count latch before each refresh.
     */
    private CountDownLatch tokenLatch;
    /**
     * Serializes whole refresh sequences so concurrent getAuthToken calls cannot overwrite each
     * other's tmpToken or latch.
     */
    private final Object refreshLock = new Object();

    public Authenticator(Context context) {
        super(context.getApplicationContext());
        this.handler = new Handler();
        this.context = context.getApplicationContext();
        this.accountType = context.getString(R.string.auth_default_account_type);
        this.authTokenType = context.getString(R.string.auth_default_token_type);
        
        this.oAuthCallback = new Callback<OAuth2Token>() {

            @Override
            public void preExecute() {
                
            }
            
            @Override
            public void success(OAuth2Token oAuth2Token, Response response) {
                // Stored before counting down, so the waiting thread sees the token once await
                // returns.
                tmpToken = oAuth2Token;
                tokenLatchCountDown();
            }//end success
            
            @Override
            public void failure(RetrofitError error) {
                Log.w(Authenticator.TAG, "Error refreshing token." + error, error);
                tmpToken = null;
                // Failure also counts down, so the waiting thread is released at once instead of
                // after the full 20 seconds.
                tokenLatchCountDown();
            }//end failure            
        }; //end oAuthCallback
    } // constructor

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
            String authTokenType, String[] requiredFeatures, Bundle options)
            throws NetworkErrorException {

        Log.d(TAG, "addAccount");

        Bundle results = new Bundle();

        // only continue if user not authenticated
        if (!AccountUtils.isAuthenticated(context)) {            
            // Invoke our login project flow
            final Intent intent = new Intent(context, LoginCreateActivity.class);
            intent.putExtras(options);
            //The accountAuthenticatorResponse is sent along with the intent to
            // LoginCreateActivity so that the final login result can be delivered.
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            intent.putExtra("_extra_is_adding_new_account_", true);
            results.putParcelable(AccountManager.KEY_INTENT, intent);
        }
        return results;
    }

    /**
     * Called when AccountManager.getAuthToken is called. Returns the cached auth-token if it is
     * still valid, otherwise tries to refresh it and, failing that, asks to show the login screen.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse accountAuthenticatorResponse,
            Account account, String authTokenType, final Bundle options)
            throws NetworkErrorException {

        Log.d(TAG, "getAuthToken");
        Bundle result;

        // If the caller requested an unexpected token type
        if (!authTokenType.equals(this.authTokenType)) {
            final Bundle errBundle = new Bundle();
            errBundle.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
            result = errBundle;
        } else {
            final Bundle resultBundle = new Bundle();
            final AccountManager am = AccountManager.get(context);

            // Lets check to see if we have an auth-token that isn't
            // expired
            // no request is made here
            boolean isExpired = AccountUtils.isAuthTokenExpired(context);

            if (!isExpired) { // Have token that isn't expired;
                Log.d(TAG, "Cached Token is still valid.");
                // Store the response
                resultBundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                resultBundle.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
                resultBundle.putString(AccountManager.KEY_AUTHTOKEN, am.peekAuthToken(account, authTokenType));// store
                result = resultBundle;
            } else { // Expired or missing token
                // Defaults to true when absent; AccountUtils.getAuthToken sets it true, while
                // reEstablishAccount sets it false to go straight to the login screen.
                final boolean tryRefreshTokenFirst = options.getBoolean(EXTRA_REFRESH_TOKEN, true);

                // Lets ask server to get a new authToken. Do this so long as the caller
                // hasn't suggested otherwise
                if (tryRefreshTokenFirst) {
                    Log.d(TAG, "refresh authToken");

                    // Login! (this may take a while)
                    synchronized (refreshLock) {
                    // Cleared so a token from an earlier refresh is not taken as this one's
                    // result.
                    tmpToken = null;
                    // Created before beginLogin because beginLogin may count down on the spot when
                    // no refresh token exists, and tokenLatchCountDown does nothing on a null
                    // latch.
                    tokenLatchCreate();
                    beginLogin(account);
                    // After 20 seconds or an interrupt, the wait ends and a null tmpToken falls
                    // through to the login intent.
                    tokenLatchWait();
                    endLogin();

                    if (tmpToken != null) {
                        Log.d(TAG, "Got Fresh Token.");
                        final String freshToken = tmpToken.getAuthorizationHeaderValue();

                        // Store the response
                        resultBundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                        resultBundle.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
                        resultBundle.putString(AccountManager.KEY_AUTHTOKEN, freshToken);

                        //now save the new values taken from the server (expiry in seconds)
                        final Calendar calculatedExpiry = tmpToken.getCalculatedExpiry();
                        AccountUtils.saveAccountData(
                                context,
                                account,
                                freshToken,
                                tmpToken.getRefreshToken(),
                                calculatedExpiry != null?calculatedExpiry.getTime().getTime() / 1000L:Long.MAX_VALUE,
                                null,
                                null);
                        result = resultBundle;
                        // Returning from inside the synchronized block releases refreshLock.
                        return result;
                    }
                    }
                }

                // now ask to show the LoginCreateActivity.
                Log.d(TAG, "Ask to show Login screen.");
                // Reached when refresh is disabled, no refresh token exists, or the refresh failed
                // or timed out; the response travels with the intent so LoginCreateActivity can
                // answer the original request.
                final Intent intent = new Intent(context, LoginCreateActivity.class);
                intent.putExtras(options);
                intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
                        accountAuthenticatorResponse);
                resultBundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                resultBundle.putParcelable(AccountManager.KEY_INTENT, intent);
                result = resultBundle;
            }
        }
        return result;
    } // end getAuthToken

    private void beginLogin(Account account) {
        String refreshToken = AccountUtils.getRefreshToken(context, account);
        // With no refresh token, the latch is released at once so tokenLatchWait returns without
        // blocking.
        if (TextUtils.isEmpty(refreshToken)) {
            tmpToken = null;
            tokenLatchCountDown();
        } else {
            OAuth2Handler.refreshToken(refreshToken, oAuthCallback);
        }
    } // end beginLogin

    private void endLogin() {
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse,
            Account account, String authTokenType, Bundle loginOptions)
            throws NetworkErrorException {

        Log.d(TAG, "updateCredentials");
        final Bundle result = new Bundle();
        // Reports that no credentials were updated.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse accountAuthenticatorResponse,
            String accountType) {
        Log.d(TAG, "editProperties");
        throw new UnsupportedOperationException();
    }// end editProperties

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
            Bundle options) throws NetworkErrorException {

        Log.d(TAG, "confirmCredentials");
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        Log.d(TAG, "getAuthTokenLabel");
        return null;
    }// getAuthTokenLabel

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
            String[] features) throws NetworkErrorException {

        Log.d(TAG, "hasFeatures");
        final Bundle result = new Bundle();
        // Reports every requested feature as unsupported.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    /**
     * Synchronized with tokenLatchCountDown so the callback sees either no latch or a fully
     * created one.
     */
    private synchronized void tokenLatchCreate() {
        tokenLatch = new CountDownLatch(1);

    }

    private synchronized void tokenLatchCountDown() {
        if (tokenLatch != null) {
            tokenLatch.countDown();
        }
    }

    private void tokenLatchWait() {
        // An interrupt ends the wait early and is caught, leaving tmpToken as it stands.
        try {
            tokenLatch.await(20000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {}
    }
} // end Authenticator
