/*
 * Logs the user out after a confirmation dialog. confirmLogout shows a yes/no dialog tagged
 * LOGOUT_TAG, and the positive answer comes back on the event bus to
 * subscribeOnDialogConfirmationEvent, which publishes a logout event and starts a background
 * thread to remove the account and wipe local data. The host must call onStart and onStop so this
 * object is on the bus only between them, and onDestroy to detach the accounts listener added in
 * the constructor. The static listenForAccountDeletion flag links the two sides: the worker sets
 * it just before removing the account, and the listener consumes it to send the user home once no
 * account remains.
 */
package com.ixdador.android.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.webkit.CookieManager;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.db.DataSource;
import com.ixdador.android.eventtracking.ApplicationEvents;
import com.ixdador.android.eventtracking.CustomEventTrackerCallback;
import com.ixdador.android.events.DialogConfirmedEvent;
import com.ixdador.android.fragments.dialogs.SupportYesNoConfirmationFragment;
import com.ixdador.android.fragments.dialogs.YesNoConfirmationFragment;
import com.ixdador.android.logging.Log;
import com.ixdador.android.sharedpref.DataCache;
import com.ixdador.android.utils.CookieSharedPreferences;
import com.ixdador.android.utils.DroidUtils;
import com.ixdador.android.utils.Preferences;
import com.squareup.otto.Subscribe;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A simple wrapper class that provides the ability to logout the current user from the app.
 * Note that the logout confirmation is delivered through the event bus.
 */
public class AccountRemoval {
    private final Activity context;
    private static final String LOGOUT_TAG = "logout_confirmation";
    /**
     * Static because AccountRemover is a static nested class with no reference to this instance;
     * it is the only channel from the worker thread to the listener.
     */
    private static final AtomicBoolean listenForAccountDeletion = new AtomicBoolean(false);
    /**
     * Set by onDestroy so that an accounts update arriving after the activity is gone does not
     * start the home activity from it.
     */
    private boolean destroyed;

    public AccountRemoval(Activity context) {
        this.context = context;
        final AccountManager am = AccountManager.get(context);
        // A null handler delivers callbacks on the main thread, and false skips the immediate call
        // with the current accounts, so the listener fires only on real changes.
        am.addOnAccountsUpdatedListener(accountsListener, null, false);
    }

    public void onStart() {
        registerForEventBus();
        // Clears any leftover flag so that an unrelated accounts change cannot trigger navigation.
        listenForAccountDeletion.set(false);
    }

    public void onStop() {
        unregisterForEventBus();
        listenForAccountDeletion.set(false);
    }

    public void onDestroy() {
        this.destroyed = true;
        final AccountManager am = AccountManager.get(context);
        // Must mirror the constructor's registration; otherwise AccountManager keeps the listener
        // and, through it, this activity.
        am.removeOnAccountsUpdatedListener(accountsListener);
    }

    /** Confirm that the user wants to logout. */
    public void confirmLogout(FragmentManager fragmentManager) {
        //code flow continues in the event...
        YesNoConfirmationFragment.newInstance(0,
                context.getString(R.string.settings_logout),
                context.getString(R.string.settings_logout_confirmation_msg))
                .show(fragmentManager, LOGOUT_TAG);
    }

    /** Confirm that the user wants to logout. */
    public void confirmLogout(android.support.v4.app.FragmentManager fragmentManager) {
        //code flow continues in the event...
        SupportYesNoConfirmationFragment.newInstance(0,
                context.getString(R.string.settings_logout),
                context.getString(R.string.settings_logout_confirmation_msg))
                .show(fragmentManager, LOGOUT_TAG);
    }

    @Subscribe
    public void subscribeOnDialogConfirmationEvent(DialogConfirmedEvent event) {
        // The bus hands every DialogConfirmedEvent to every registered subscriber, so both the
        // answer and the tag are checked to act only on the logout dialog.
        if (event.isPositive) {
            if (LOGOUT_TAG.equals(event.tag)) {
                // Published while the account and its profile still exist: the reportable copy is
                // sent with the user's token.
                ApplicationEvents.APP_LOGOUT logout = new ApplicationEvents.APP_LOGOUT(context.getClass().getSimpleName());
                logout.addEventValue(CustomEventTrackerCallback.key_profile_key, Profile.myProfile(context).getId());
                logout.publishEvent();
                // A separate thread is needed because AccountUtils.removeAccount blocks on the
                // AccountManager future.
                final Thread t = new Thread(new AccountRemover(context));
                t.start();
            }
        }
    }

    private void registerForEventBus() {
        IxdadorApplication.getBus().register(this);
    }

    private void unregisterForEventBus() {
        IxdadorApplication.getBus().unregister(this);
    }

    private final OnAccountsUpdateListener accountsListener = new OnAccountsUpdateListener() {
        @Override
        public void onAccountsUpdated(Account[] accounts) {
            if (!destroyed) {
                // getAndSet(false) acts at most once per armed removal, even if several updates
                // arrive.
                if (listenForAccountDeletion.getAndSet(false)) {
                    // Re-queries rather than reading the accounts array; navigation happens only
                    // when no account of the app's type is left.
                    Account account = AccountUtils.getAccount(context);
                    if(account == null) {
                        DroidUtils.startHomeActivity(context, true);
                    }
                }
            }
        }
    };

    /**
     * Performs the blocking removal and the local cleanup off the UI thread; it keeps only the
     * application context so the thread does not hold the activity.
     */
    private static class AccountRemover implements Runnable {
        private final Context context;

        AccountRemover(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            final Account account = AccountUtils.getAccount(context);
            if (account != null) {
                // Armed before removal so the accounts-updated callback triggered by the removal
                // finds it set.
                listenForAccountDeletion.set(true);

                //Disable sync to prevent any sync operations from wreaking
                // havoc or causing errors from this point on.
                ContentResolver.setSyncAutomatically(account,
                        context.getString(R.string.content_authority), false);

                Profile.myProfile(context); //ignore any returned value
                boolean isRemoved = AccountUtils.removeAccount(context, account, null);
                // Local cleanup happens only after AccountManager confirms the removal. If removal
                // fails, the database, preferences, cookies and data cache are kept.
                if(isRemoved) {
                    if (!DataSource.get(context).deleteDB()) {
                        Log.w("SettingsFragment", "Could not delete the local sqlite db.");
                    }
                    Preferences.getShared().edit().clear().apply();
                    CookieSharedPreferences.cleanStore(context);
                    DataCache.clearSharedPrefCache();
                    Analytics.getInstance().refreshAnalyticsTrackingOptOut();
                    // removeAllCookies with a callback exists only from API 21; older releases use
                    // the deprecated removeAllCookie.
                    if (Build.VERSION.SDK_INT
                            >= Build.VERSION_CODES.LOLLIPOP) {
                        CookieManager.getInstance().removeAllCookies(null);
                    } else {
                        CookieManager.getInstance().removeAllCookie();
                    }
                } else {
                    Log.w("AccountRemoval", "Could not remove the user account.");
                }
            }

        }
    }
}
