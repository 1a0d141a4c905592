package com.ixdador.android.activities;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.util.DialogUtils;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.accounts.LoginViewHandler;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.analytics.AnalyticsTimeTracker;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.events.DialogConfirmedEvent;
import com.ixdador.android.fragments.dialogs.YesNoConfirmationFragment;
import com.ixdador.android.net.oauth.OAuth2Token;
import com.ixdador.android.utils.Preferences;
import com.squareup.otto.Subscribe;

import java.util.Calendar;

/**
 * Signs the user in and stores one account for the app. The result bundle reaches the
 * AccountManager caller when this activity finishes.
 */
public class LoginCreateActivity extends AccountAuthenticatorActivity {

    public static final String EXTRA_IS_ADDING_NEW_ACCOUNT = "_extra_is_adding_new_account_";

    private LoginViewHandler loginVieWHandler;
    private View loginView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loginVieWHandler = new LoginViewHandler(this, new LoginViewHandler.LoginResultListener() {
            @Override
            public Context getContext() {
                return LoginCreateActivity.this;
            }

            @Override
            public boolean onLoginResult(String email, OAuth2Token token) {
                // Both an email and a token are required. Anything else is handled as a failed
                // login.
                if (!TextUtils.isEmpty(email) && token != null) {
                    // Store the user's account data locally in a single Account, identified by the
                    // default account name and type. If an account with another name exists, it is
                    // replaced by a new one.
                    String accountName = LoginCreateActivity.this.getString(R.string.auth_default_account_user_name);
                    String authToken = token.getAuthorizationHeaderValue();
                    String accountType = LoginCreateActivity.this.getString(R.string.auth_default_account_type);

                    AccountManager am = AccountManager.get(getContext());
                    // The app keeps a single account. An existing one is reused unless its name
                    // differs from the default name.
                    Account account = AccountUtils.getAccount(getContext());
                    // If no AccountManager account exists, lets make a new one.
                    if (account == null) {
                        account = new Account(accountName, accountType);
                        // No password or user data is stored on the account itself. Tokens are
                        // stored by saveAccountData below.
                        am.addAccountExplicitly(account, null, null);
                        // There is an AccountManager account. Lets update it.
                    } else {
                        // The AccountManager Account name is changing. We will add the new
                        // account and delete the old one.
                        if (!account.name.equals(accountName)) {
                            Account oldAccount = account;
                            account = new Account(accountName, accountType);
                            // The new account is added before the old one is removed, so there is
                            // no point with no account.
                            am.addAccountExplicitly(account, null, null);
                            am.removeAccount(oldAccount, null, null);
                        }
                    }
                    // We have a reference to the Account that will be returned.
                    Bundle result = new Bundle();
                    result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                    result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
                    result.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
                    setAccountAuthenticatorResult(result);

                    // Store the account data.
                    Calendar expirationDateTime = token.getCalculatedExpiry();
                    // The expiry is stored in seconds; a token with no expiry is stored as
                    // Long.MAX_VALUE, so it is treated as never expiring.
                    AccountUtils.saveAccountData(getContext(), account, authToken, token.getRefreshToken(),
                            expirationDateTime != null ? expirationDateTime.getTime().getTime() / 1000L : Long.MAX_VALUE, null, null);

                    // Turn on syncing after the account data is stored.
                    ContentResolver.setMasterSyncAutomatically(true);
                    // Marks the account syncable (1) for the content authority. Without this,
                    // automatic sync would not run for it.
                    ContentResolver.setIsSyncable(account, getString(R.string.content_authority), 1);
                    ContentResolver.setSyncAutomatically(account, getString(R.string.content_authority), true);
                    IxdadorApplication.updateUserRegistrationWithServices();
                } else {
                    // A null result makes the authenticator report a cancel to the caller on
                    // finish.
                    setAccountAuthenticatorResult(null);
                    IxdadorApplication.updateUserRegistrationWithServices();
                }
                return true;
            }

            @Override
            public void onLoginFinish(String email, OAuth2Token token) {
                if (!TextUtils.isEmpty(email) && token != null) {
                    // On success the activity stays open for the opt-in dialog and finishes only
                    // after it is answered.
                    showOptInDialog();
                } else {
                    finish();
                }
            }
        });
        loginView = loginVieWHandler.createLoginView(null, false);
        setContentView(loginView);

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() returning the latest intent, not the one that first started the
        // activity.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login_create, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        return id == R.id.action_settings || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first walks back inside the login view, and leaves the activity only when it has
        // nothing to go back to.
        if (loginVieWHandler.canGoBack()) {
            loginVieWHandler.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        loginVieWHandler.destroy();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Dialog confirmations are only received while started. An answer given while stopped does
        // not finish the activity.
        YesNoConfirmationFragment.getEventBus().register(this);
        AnalyticsTimeTracker.getInstance().startTrackingScreen("Authentication");
    }

    @Override
    protected void onStop() {
        super.onStop();
        YesNoConfirmationFragment.getEventBus().unregister(this);
        AnalyticsTimeTracker.getInstance().stopTrackingScreen("Authentication");
    }


    private void handleIntent(Intent intent) {
        Uri data = intent.getData();
        // A data URI is fed to the handler as if the web view had just finished loading it, rather
        // than starting a new login.
        if (data == null) {
            loginVieWHandler.startLogin();
        } else {
            loginVieWHandler.onWebViewPageFinished(null, data.toString());
        }
    }

    private void showOptInDialog() {
        // The login view is hidden, and a splash layout is laid over it so the dialog shows on the
        // splash background.
        loginView.setVisibility(View.GONE);
        ContextThemeWrapper themedContext = new ContextThemeWrapper(this, R.style.ToolbarTheme_SplashTheme);
        // Show the splash background behind the dialog
        Drawable bgDrawable = DialogUtils.resolveDrawable(themedContext, android.R.attr.windowBackground);
        getWindow().setBackgroundDrawable(bgDrawable);
        View newBackground = LayoutInflater.from(this).cloneInContext(themedContext).inflate(R.layout.activity_ixdador_splash, null, false);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(newBackground, lp);
        YesNoConfirmationFragment optInDialog = YesNoConfirmationFragment.newInstance(0, getString(R.string.settings_analytics_opt_out_msg), getString(R.string.settings_analytics_opt_out_more_info));
        optInDialog.show(getFragmentManager(), "_analytics_opt_in_");
    }

    @Subscribe
    public void onOptInDialogConfirmation(DialogConfirmedEvent event) {
        // The stored preference must be written before the refresh so analytics picks up the new
        // choice. Finishing then delivers the account result.
        Preferences.putPreferenceBoolean(R.string.settings_analytics_opt_in_key, event.isPositive);
        Analytics.getInstance().refreshAnalyticsTrackingOptOut();
        finish();
    }
}
