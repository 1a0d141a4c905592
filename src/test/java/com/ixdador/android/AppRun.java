package com.ixdador.android;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.accounts.Authenticator;
import com.ixdador.android.activities.IxdadorSplashActivity;
import com.ixdador.android.activities.LoginCreateActivity;
import com.ixdador.android.activities.MainActivity;
import com.ixdador.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its users do: the launcher inside its Application, against the stand-in server
 * that R.string.api_end_point names. The host's part (the account service starting the
 * authenticator's sign-in screen, the web view following the server's redirect) is done here.
 */
@RunWith(AppRunner.class)
public abstract class AppRun {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        server = StandInServer.start(Uri.parse(app.getString(R.string.api_end_point)).getPort(),
                app.getString(R.string.oauth_app_id), app.getString(R.string.oauth_app_secret));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The launcher: the splash screen, its 2 s wait, and on a first run its "Get started" button. */
    protected IxdadorSplashActivity launchSplash() {
        IxdadorSplashActivity splash = Robolectric.buildActivity(IxdadorSplashActivity.class).setup().get();
        idle(2500);
        return splash;
    }

    /** From the launcher through sign-in on the server's page to the signed-in main screen. */
    protected MainActivity startSignedIn() throws Exception {
        IxdadorSplashActivity splash = launchSplash();
        splash.findViewById(R.id.get_started_button).performClick();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next(splash)).setup();
        LoginCreateActivity login = signIn(true);
        assertTrue(login.isFinishing());
        main.pause().resume();
        idle(0);
        return main.get();
    }

    /** What Android does for AccountManager.addAccount: the authenticator's sign-in screen, driven to the end. */
    protected LoginCreateActivity signIn(boolean optIn) throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Bundle result = new Authenticator(app).addAccount(null, app.getString(R.string.auth_default_account_type),
                app.getString(R.string.auth_default_token_type), null, new Bundle());
        Intent loginIntent = result.getParcelable(AccountManager.KEY_INTENT);
        ActivityController<LoginCreateActivity> login = Robolectric.buildActivity(LoginCreateActivity.class, loginIntent).setup();
        WebView web = login.get().findViewById(R.id.oauthWebView);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        String redirect = page.getHeaderField("Location");
        page.disconnect();
        login.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
        final Activity activity = login.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getFragmentManager().findFragmentByTag("_analytics_opt_in_") != null;
            }
        });
        DialogFragment optInDialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("_analytics_opt_in_");
        ((MaterialDialog) optInDialog.getDialog()).getActionButton(optIn ? DialogAction.POSITIVE : DialogAction.NEGATIVE).performClick();
        idle(0);
        return login.get();
    }

    protected static Intent next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        return intent;
    }

    /** Lets the main thread run what is due, with the clock moved on by the given milliseconds. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Runs the main thread while the app's network threads work, until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
