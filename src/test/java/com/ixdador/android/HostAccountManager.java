/*
 * Answers AccountManager.getAuthToken at once from the app's own Authenticator, not from
 * Robolectric's token table, and returns a future that is already finished. One Authenticator is
 * created on first use on the main looper and kept in an atomic reference that every later call
 * reads. Each token request runs under the shadow's monitor. A callback is never run inline: it is
 * posted to a looper, so it runs only when that looper is processed.
 */
package com.ixdador.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ixdador.android.accounts.Authenticator;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Android's account service for AccountManager.getAuthToken (robolectric.properties names this
 * shadow). Robolectric answers it from its own token table; a device asks the authenticator the
 * manifest declares for the account type (AuthenticatorService, bound once on the main thread) and,
 * when the answer is a sign-in intent and the caller asked for notifyAuthFailure, shows its
 * "sign-in error" notification that opens that intent. Calls are taken one at a time.
 */
@Implements(AccountManager.class)
public class HostAccountManager extends ShadowAccountManager {
    /**
     * Null until the first getAuthToken call; authenticator() fills it and every later call reuses
     * the same instance.
     */
    private final AtomicReference<Authenticator> authenticator = new AtomicReference<>();

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            boolean notifyAuthFailure, final AccountManagerCallback<Bundle> callback, Handler handler) {
        // The application context, not the caller's, owns the notification and the PendingIntent,
        // so they work whatever context asked.
        final Context app = RuntimeEnvironment.getApplication();
        final Bundle result;
        // Binding failures, a bind slower than ten seconds and authenticator errors all become an
        // unchecked IllegalStateException thrown from getAuthToken itself, so no future is
        // returned.
        try {
            Authenticator authenticator = authenticator();
            // Locking on the shadow means concurrent threads never run the authenticator's
            // getAuthToken at once; only its returned bundle is used, since no response object is
            // passed.
            synchronized (this) {
                result = authenticator.getAuthToken(null, account, authTokenType, options);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // A bundle without KEY_INTENT gives null, which skips the notice, as does
        // notifyAuthFailure being false.
        Intent signIn = result.getParcelable(AccountManager.KEY_INTENT);
        if (signIn != null && notifyAuthFailure) {
            NotificationManager nm = app.getSystemService(NotificationManager.class);
            // The channel must exist before notify on API 26 and later; creating the same id again
            // leaves one channel.
            nm.createNotificationChannel(new NotificationChannel("account", "Accounts", NotificationManager.IMPORTANCE_DEFAULT));
            // Tag is the account name with id 0, so a repeated failure for one account replaces
            // its notice rather than adding a second; FLAG_UPDATE_CURRENT keeps the
            // PendingIntent's extras at the newest sign-in intent.
            nm.notify(account.name, 0, new Notification.Builder(app, "account")
                    .setSmallIcon(android.R.drawable.stat_sys_warning)
                    .setContentTitle("Sign-in error for " + account.name)
                    .setContentIntent(PendingIntent.getActivity(app, 0, signIn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                    .build());
        }
        // The result is fixed before the future exists, so it is always done and never
        // cancellable, and both getResult forms return that bundle without blocking, ignoring the
        // timeout.
        final AccountManagerFuture<Bundle> future = new AccountManagerFuture<Bundle>() {
            public boolean cancel(boolean mayInterruptIfRunning) { return false; }
            public boolean isCancelled() { return false; }
            public boolean isDone() { return true; }
            public Bundle getResult() { return result; }
            public Bundle getResult(long timeout, TimeUnit unit) { return result; }
        };
        if (callback != null) {
            // With a null handler the callback goes to the main looper; either way it runs only
            // after this method has returned.
            new Handler(handler != null ? handler.getLooper() : Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    callback.run(future);
                }
            });
        }
        return future;
    }

    /**
     * Builds the Authenticator on the main thread: inline when already there, otherwise posted to
     * the main looper while this thread waits up to ten seconds, which needs that looper processed
     * meanwhile or get throws TimeoutException.
     */
    private Authenticator authenticator() throws Exception {
        if (authenticator.get() == null) {
            FutureTask<Authenticator> bind = new FutureTask<>(() -> new Authenticator(RuntimeEnvironment.getApplication()));
            if (Looper.myLooper() == Looper.getMainLooper()) {
                bind.run();
            } else {
                new Handler(Looper.getMainLooper()).post(bind);
            }
            // If two threads both bound, compareAndSet keeps the first stored instance, so every
            // caller then gets that same one.
            authenticator.compareAndSet(null, bind.get(10, TimeUnit.SECONDS));
        }
        return authenticator.get();
    }
}
