package com.ixdador.android.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.utils.UrnUtils;
import com.ixdador.android.data.utils.uri.Urn;
import com.ixdador.android.logging.Log;
import com.ixdador.android.net.utils.StringUtils;

/**
 * Convenience methods for working with Ixdador authentication.
 */
public class AccountUtils {
    static final String TAG = "AccountUtils";

    /**
     * Keys for per-account values stored as AccountManager user data. The expiry key holds seconds
     * since the epoch as a decimal string.
     */
    public static final String KEY_ACS_REFRESH_TOKEN = "_key_acs_refresh_token_";
    public static final String KEY_ACS_TOKEN_EXPIRES_ON = "_key_acs_token_expires_on_";
    public final static String KEY_ACS_USER_NAME = "_key_acs_user_name_";
    public static final String KEY_ACS_USER_ID = "_key_acs_user_id_";

    /**
     * Returns an account's "acct" URN built from the user id.
     * @param context Calling context
     * @return Urn
     */
    public static Urn getAccountUrn(Context context) {
        // Returns null when there is no cached token, when the user id is empty, or when building
        // the URN throws. Callers must handle null.
        try {
            // We create the urn based on the user id.
            if (isAuthenticated(context)) {
                final String userId = getUserId(context);
                // If user is logged in then user id should be set.
                if (!StringUtils.isEmpty(userId)) {
                    return UrnUtils.create("acct", userId);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error generating Account/Device URN.", e);
        }
        return null;
    }

    /**
     * Returns an account's "adpair" URN built from the user id and the device id.
     * @param context Calling context
     * @return Urn
     */
    public static Urn getAccountDeviceUrn(Context context) {
        try {
            // We create the urn based on the user id and the device id.
            if (isAuthenticated(context)) {
                final String userId = getUserId(context);
                // If user is logged in then user id should be set.
                if (!StringUtils.isEmpty(userId)) {
                    // The "adpair" URN pairs the user id with this device's identifier, so it
                    // differs per device for the same user.
                    return UrnUtils.create("adpair", userId, IxdadorApplication.getDeviceIdentifier());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error generating Account/Device URN.", e);
        }
        return null;
    }

    /**
     * This only checks that a cached token exists. It ignores expiry and never contacts the
     * authenticator or the network.
     */
    public static boolean isAuthenticated(Context context) {
        return !TextUtils.isEmpty(peekAuthToken(context));
    }

    /**
     * Returns the cached value for the auth-token for the user-account. If a cached value is not
     * available, this method returns null and this method will not cause the authenticator to
     * re-authenticate the user.
     *
     * Normally, you should call {@link #getAuthToken(android.content.Context)}.
     * This method should only be called in special circumstances.
     * @param context application context
     * @return authToken
     */
    public static String peekAuthToken(Context context) {
        return peekAuthToken(context, getAccount(context));
    }


    /**
     * A null account yields null without querying AccountManager.
     */
    protected static String peekAuthToken(Context context, Account account) {
        String authToken = null;
        if (account != null) {
            final AccountManager accountManager = AccountManager.get(context);
            authToken = accountManager.peekAuthToken(
                    account,
                    context.getString(R.string.auth_default_token_type));
        }
        return authToken;
    }

    /**
     * Clear the currently set auth-token.
     * @param context application context
     */
    public static void clearAuthToken(Context context) {
        // Invalidating removes the token from AccountManager's cache. Afterwards isAuthenticated
        // returns false until a new token is stored.
        final String curToken = peekAuthToken(context);
        final AccountManager accountManager = AccountManager.get(context);
        accountManager.invalidateAuthToken(
                context.getString(R.string.auth_default_account_type),
                curToken);
    }

    public static void clearAuthToken(Context context, Account account) {
        final String curToken = peekAuthToken(context, account);
        final AccountManager accountManager = AccountManager.get(context);
        accountManager.invalidateAuthToken(
                context.getString(R.string.auth_default_account_type),
                curToken);
    }

    /**
     * Returns null only when no account can be resolved. Otherwise the value is read from the
     * stored user data.
     */
    public static String getRefreshToken(Context context, Account account) {
        final Account myAccount = account == null?getAccount(context):account;
        if (myAccount == null) {
            return null;
        } else {
            return AccountManager.get(context).getUserData(myAccount, AccountUtils.KEY_ACS_REFRESH_TOKEN);
        }
    }

    public static void clearRefreshToken(Context context, Account account) {
        final Account myAccount = account == null?getAccount(context):account;
        if (myAccount != null) {
            final AccountManager am = AccountManager.get(context);
            // Setting the user data to null deletes the stored refresh token. The authenticator's
            // beginLogin then skips the refresh request.
            am.setUserData(myAccount, AccountUtils.KEY_ACS_REFRESH_TOKEN, null);
        }
    }

    /**
     * Returns the user account that was created by the application or null if none is set.
     * @param context calling context
     * @return account
     */
    public static Account getAccount(Context context) {
        // Only the first account of the app's type is used, so the app assumes a single account.
        // Returns null when there is none, or when AccountManager throws; the throwable is
        // reported to Crashlytics instead of crashing.
        Account account = null;
        final AccountManager accountManager = AccountManager.get(context);
        //NOTE: Wrapping this in a try-catch to avoid a crash on getAccounts
        if(accountManager != null) {
            try {
                final Account[] accounts = accountManager.getAccountsByType(
                        context.getString(R.string.auth_default_account_type));
                if (accounts != null && accounts.length > 0) {
                    account = accounts[0];
                }
            } catch (Throwable t) {
                //We don't want to cause a crash if this happens.
                Crashlytics.logException(t);
            }
        }
        return account;
    }

    /**
     * Returns the cached auth token.
     * Throws an exception if an account is not associated with the user.
     * If a previously cached auth token has expired, this method retrieves a new token for the
     * user. Note that this method will wait until a new auth token is returned from the Android
     * Account Manager or returns null.
     * @param context application context
     */
    public static String getAuthToken(Context context) {
        // Throws IllegalStateException when no account exists. Otherwise it blocks until the
        // authenticator answers, and returns null on any failure.
        Account account = getAccount(context);
        if (account == null) {
            throw new IllegalStateException("Account cannot be null");
        }
        String authToken = null;
        String curToken = peekAuthToken(context, account);

        // Both a missing token and an expired one go to the authenticator.
        // EXTRA_REFRESH_TOKEN=true asks it to try the stored refresh token before falling back to
        // the login screen.
        if (TextUtils.isEmpty(curToken) || isAuthTokenExpired(context)) {
            final AccountManager accountManager = AccountManager.get(context);
            final Bundle options = new Bundle();
            options.putBoolean(Authenticator.EXTRA_REFRESH_TOKEN, true);
            // notifyAuthFailure=true means that if the authenticator answers with a login intent,
            // AccountManager posts a notification. The result then has no KEY_AUTHTOKEN and this
            // method returns null.
            final AccountManagerFuture<Bundle> f = accountManager.getAuthToken(
                    account,
                    context.getString(R.string.auth_default_token_type),
                    options,
                    true,
                    null,
                    null);

            if (f != null) {
                try {
                    final Bundle result = f.getResult();
                    authToken = result.getString(AccountManager.KEY_AUTHTOKEN);
                } catch (Exception e) {
                    Log.e(TAG, " getAuthToken failed", e);
                }
            }
        } else {
            authToken = curToken;
        }
        return authToken;
    }

    /**
     * Returns the auth token as obtained from the supplied account.
     * @param context application context
     * @param account account to associate with the auth token.
     * @param options options
     * @param notifyAuthFailure true to notify the user if authentication fails.
     * @param callback callback to invoke when the request completes, null for no callback
     * @param handler Handler identifying the callback thread, null for the main thread
     * @return the auth-token, or null if a callback is given or the token could not be obtained.
     */
    public static String getAuthToken(Context context, Account account,
                                      Bundle options, boolean notifyAuthFailure,
                                      AccountManagerCallback<Bundle> callback,
                                      Handler handler) {
        // With a callback, the result goes to the callback on the handler's thread and this
        // returns null. With no callback, it blocks on getResult.
        if (account != null) {
            final AccountManager accountManager = AccountManager.get(context);
            final AccountManagerFuture<Bundle> f = accountManager.getAuthToken(
                    account,
                    context.getString(R.string.auth_default_token_type),
                    options,
                    notifyAuthFailure,
                    callback,
                    handler);

            if (callback == null) {
                try {
                    final Bundle result = f.getResult();
                    return result.getString(AccountManager.KEY_AUTHTOKEN);
                } catch (Exception e) {
                    Log.e(TAG, "Can't get auth-token for existing account", e);
                }
            }
        }
        return null;
    }

    /**
     * Add a new account based on the information passed into the bundle.
     * @param activity context from which to initiate the account-add screen
     * @param options options for the account manager
     * @param callback callback to invoke when the request completes, null for no callback
     * @param handler Handler identifying the callback thread, null for the main thread
     * @return auth-token
     */
    public static String addAccount(Activity activity,
                                    Bundle options,
                                    AccountManagerCallback<Bundle> callback,
                                    Handler handler) {
        String authToken = null;
        final AccountManager accountManager = AccountManager.get(activity);

        // An empty feature list is passed. Because an Activity is supplied, AccountManager starts
        // any login intent the authenticator returns.
        final AccountManagerFuture<Bundle> f = accountManager.addAccount(
                activity.getString(R.string.auth_default_account_type),
                activity.getString(R.string.auth_default_token_type),
                new String[0],
                options,
                activity,
                callback,
                handler);

        if (callback == null) {
            try {
                final Bundle result = f.getResult();
                authToken = result.getString(AccountManager.KEY_AUTHTOKEN);
            } catch (Exception e) {
                Log.e(TAG, "Can't get auth-token for new account", e);
            }
        }
        return authToken;
    }

    /**
     * Re-establish a user's account authentication by asking the user to log-in again. This should
     * only be called by dialogs/activities that are sufficiently tied to a login screen workflow.
     * @param activity parent calling activity
     * @param options options for the auth manager
     * @param callback callback to invoke when the request completes, null for no callback
     * @param handler Handler identifying the callback thread, null for the main thread
     */
    public static String reEstablishAccount(Activity activity, Bundle options,
                                            AccountManagerCallback<Bundle> callback,
                                            Handler handler) {
        final Account account = AccountUtils.getAccount(activity);
        String authToken = null;

        if (account != null) {
            clearAuthToken(activity, account);
            // A missing options bundle is created here. A bundle supplied by the caller is
            // modified in place.
            if (options == null) {
                options = new Bundle();
            }
            // The cached token was just cleared, so refreshing is disabled. This sends the
            // authenticator straight to the login screen.
            options.putBoolean(Authenticator.EXTRA_REFRESH_TOKEN, false);

            authToken = getAuthToken(
                    activity,
                    account,
                    options,
                    callback == null, // notify failure when no callback handles the login intent
                    callback,
                    handler);

        } else {
            // With no account at all, the flow falls back to creating a new one.
            authToken = addAccount(activity, options, callback, handler);
        }
        return authToken;
    }


    /**
     * Returns false when there is no account, and also when no expiry is stored. A missing token
     * counts as expired. An expiry of 0, or one at or before now, counts as expired. Example:
     * stored "1700000000" with currentTimeMillis 1700000000500 gives currentTs 1700000000, so the
     * token is expired. A non-numeric stored value makes parseLong throw NumberFormatException.
     */
    public static boolean isAuthTokenExpired(Context context) {
        boolean isExpired = false;
        Account account = getAccount(context);
        if (account != null) {
            final String curAuthToken = peekAuthToken(context, account);
            if (TextUtils.isEmpty(curAuthToken)) {
                isExpired = true;
            } else {
                AccountManager am = AccountManager.get(context);
                String expiry = am.getUserData(account, KEY_ACS_TOKEN_EXPIRES_ON);
                if(!TextUtils.isEmpty(expiry))
                {
                    long currentTs  =  System.currentTimeMillis() / 1000; // secs
                    long expiredOn = Long.parseLong(expiry);
                    isExpired = ((expiredOn == 0) || (expiredOn <= currentTs));
                }
            }
        }
        return isExpired;
    }

    /**
     * A null string or a zero expiry leaves the stored value unchanged, so callers can update only
     * some fields. A null account falls back to the current account, and the method throws if
     * there is none.
     */
    public static void saveAccountData(Context context,
                                       Account account,
                                       String authToken,
                                       String refreshToken,
                                       long tokenExpiresOn,
                                       String userName,
                                       String userId) {
        account = (account == null)?getAccount(context):account;
        if(account == null) {
            throw new IllegalStateException("Account must not be null");
        }
        AccountManager am = AccountManager.get(context);
        if(authToken != null) {
            am.setAuthToken(account, context.getString(R.string.auth_default_token_type), authToken);
        }
        if(refreshToken != null) {
            am.setUserData(account, KEY_ACS_REFRESH_TOKEN, refreshToken);
        }
        // Zero means "not supplied", so this method cannot store an expiry of 0.
        if(tokenExpiresOn != 0) {
            am.setUserData(account, KEY_ACS_TOKEN_EXPIRES_ON, Long.toString(tokenExpiresOn));
        }

        if(userName != null) {
            am.setUserData(account, KEY_ACS_USER_NAME, userName);
        }
        if(userId != null) {
            am.setUserData(account, KEY_ACS_USER_ID, userId);
        }
    }


    /**
     * A null data value clears the key for that account.
     */
    public static void saveAccountData(Context context, Account account, String key, String data) {
        account = (account == null)?getAccount(context):account;
        if(account == null) {
            throw new IllegalStateException("Account must not be null");
        }
        AccountManager am = AccountManager.get(context);
        am.setUserData(account, key, data);
    }

    /**
     * Remove the account. This function blocks and should not be run on the UI thread.
     * @param context application context
     * @return Boolean true if success, false otherwise
     */
    public static boolean removeAccount(Context context, Account account, AccountManagerCallback<Boolean> callback) {
        // Blocks until AccountManager finishes unless a callback is given. With a callback it
        // always returns false, and it also returns false when removal fails or throws.
        account = (account == null)?getAccount(context):account;
        final AccountManager am = AccountManager.get(context);
        final AccountManagerFuture<Boolean> f = am.removeAccount(account, callback, null);
        if (callback == null) {
            try {
                final Boolean result = f.getResult();
                return result.booleanValue();
            } catch (Exception e) {
                //fall through
            }
        }
        return false;
    }

    /**
     * Throws IllegalStateException through getUserData when no account exists.
     */
    public static String getUserId(Context context) {
        return getUserData(context, AccountUtils.KEY_ACS_USER_ID);
    }

    /**
     * Checks to see if the supplied user-id belongs to the user.
     * @param context calling context
     * @param userId user id to match
     * @return true if the provided user-id matches the user. Note that this method is not guaranteed
     * to return any definite result if an account is not associated with the user.
     */
    public static boolean isMine(Context context, String userId) {
        // False when either id is null or empty, so two missing ids never match.
        final String myUserId = getUserId(context);
        return !TextUtils.isEmpty(myUserId) && !TextUtils.isEmpty(userId) && userId.equals(myUserId);
    }

    public static void setUserId(Context context, Account account, String id) {
        account = (account == null)?getAccount(context):account;
        AccountManager am = AccountManager.get(context);
        am.setUserData(account, KEY_ACS_USER_ID, id);
    }

    public static String getUserName(Context context) {
        return getUserData(context, AccountUtils.KEY_ACS_USER_NAME);
    }

    public static void setUserName(Context context, Account account, String name) {
        account = (account == null)?getAccount(context):account;
        AccountManager am = AccountManager.get(context);
        am.setUserData(account, KEY_ACS_USER_NAME, name);
    }

    /**
     * Every user-data read requires an existing account and throws IllegalStateException
     * otherwise.
     */
    private static String getUserData(Context context, String key) {
        final Account account = getAccount(context);
        if(account == null) {
            throw new IllegalStateException("Account must not be null");
        }
        final AccountManager am = AccountManager.get(context);
        return am.getUserData(account, key);
    }

}
