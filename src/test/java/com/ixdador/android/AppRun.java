package com.ixdador.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SyncResult;
import android.app.Activity;
import android.app.Instrumentation;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.accounts.Authenticator;
import com.ixdador.android.activities.IxdadorSplashActivity;
import com.ixdador.android.activities.IxdadorUriActivity;
import com.ixdador.android.activities.LocationProfileActivity;
import com.ixdador.android.activities.LoginCreateActivity;
import com.ixdador.android.activities.MainActivity;
import com.ixdador.android.sync.SyncAdapter;
import com.ixdador.server.StandInServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.urbanairship.UAirship;
import com.urbanairship.analytics.CustomEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileLock;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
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

    /** The server's port is the one R.string.api_end_point names: one test on this machine holds it at a time. */
    private FileLock port;

    @Before
    public void startServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        int apiPort = Uri.parse(app.getString(R.string.api_end_point)).getPort();
        port = new RandomAccessFile(new File(System.getProperty("java.io.tmpdir"), "ixdador-api-port-" + apiPort + ".lock"), "rw").getChannel().lock();
        server = StandInServer.start(apiPort,
                app.getString(R.string.oauth_app_id), app.getString(R.string.oauth_app_secret));
    }

    @After
    public void stopServer() throws Exception {
        try {
            if (server != null) {
                server.stop();
            }
        } finally {
            port.channel().close();
        }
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
        mainScreen = main;
        return main.get();
    }

    /** The main screen that startSignedIn opened, to turn it (recreate). */
    protected ActivityController<MainActivity> mainScreen;

    /** startSignedIn, then the first sync Android runs for a new account that syncs automatically (it stores the user's profile and id). */
    protected MainActivity startSignedInAndSynced() throws Exception {
        MainActivity main = startSignedIn();
        android.content.ContentResolver.requestSync(AccountUtils.getAccount(main), main.getString(R.string.content_authority), new Bundle());
        runRequestedSync();
        idle(0);
        return main;
    }

    /** The seeded person who signs in on the server's page; null: the server's default. */
    protected String signInAs;

    /** What Android does for AccountManager.addAccount: the authenticator's sign-in screen, driven to the end. */
    protected LoginCreateActivity signIn(boolean optIn) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Bundle result = new Authenticator(app).addAccount(null, app.getString(R.string.auth_default_account_type),
                app.getString(R.string.auth_default_token_type), null, new Bundle());
        Intent loginIntent = result.getParcelable(AccountManager.KEY_INTENT);
        ActivityController<LoginCreateActivity> login = Robolectric.buildActivity(LoginCreateActivity.class, loginIntent).setup();
        WebView web = login.get().findViewById(R.id.oauthWebView);
        String signInPage = shadowOf(web).getLastLoadedUrl() + (signInAs == null ? "" : "&login=" + signInAs);
        HttpURLConnection page = (HttpURLConnection) new URL(signInPage).openConnection();
        page.setInstanceFollowRedirects(false);
        String redirect = page.getHeaderField("Location");
        if (page.getHeaderField("Set-Cookie") != null) { // kept, as the web view keeps the cookies its pages set
            CookieManager.getInstance().setCookie(signInPage, page.getHeaderField("Set-Cookie"));
        }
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
        if (login.get().isFinishing()) {
            login.pause().stop().destroy();
        }
        return login.get();
    }

    /** What Android's sync manager does with a requested sync: runs the app's sync adapter with the last requested extras. */
    protected void runRequestedSync() {
        Context app = RuntimeEnvironment.getApplication();
        Account account = AccountUtils.getAccount(app);
        String authority = app.getString(R.string.content_authority);
        Bundle extras = ShadowContentResolver.getStatus(account, authority).syncExtras;
        new SyncAdapter(app).onPerformSync(account, extras == null ? new Bundle() : extras, authority,
                app.getContentResolver().acquireContentProviderClient(authority), new SyncResult());
    }

    /** Asks the server directly, as the signed-in user: method, path (with query) and an optional JSON body. */
    protected JsonElement api(String method, String path, String jsonBody) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HttpURLConnection call = (HttpURLConnection) new URL(app.getString(R.string.api_end_point) + path).openConnection();
        call.setRequestMethod(method);
        call.setRequestProperty("Authorization", AccountManager.get(app).peekAuthToken(AccountUtils.getAccount(app),
                app.getString(R.string.auth_default_token_type)));
        if (jsonBody != null) {
            call.setDoOutput(true);
            call.setRequestProperty("Content-Type", "application/json");
            call.getOutputStream().write(jsonBody.getBytes("UTF-8"));
        }
        InputStream body = call.getResponseCode() < 400 ? call.getInputStream() : call.getErrorStream();
        JsonElement json = body == null ? null : new JsonParser().parse(new InputStreamReader(body, "UTF-8"));
        call.disconnect();
        return json;
    }

    protected static Intent next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        return intent;
    }

    /**
     * A company link opened on the device while the main screen shows: the app's link entry hands
     * it to the main screen, which opens the location's profile; Android then runs the location
     * sync the profile asked for.
     */
    protected ActivityController<LocationProfileActivity> openCompanyProfile(MainActivity main, String locationId) throws Exception {
        Robolectric.buildActivity(IxdadorUriActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("ixdador://companies/" + locationId))).setup();
        idle(0);
        Intent opened;
        do {
            opened = next(main);
        } while (!LocationProfileActivity.class.getName().equals(opened.getComponent().getClassName()));
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the launcher the link also went to
        }
        ActivityController<LocationProfileActivity> profile = Robolectric.buildActivity(LocationProfileActivity.class, opened).setup();
        runRequestedSync();
        waitFor(() -> ((TextView) profile.get().findViewById(R.id.company_profile_name)).getText().length() > 0);
        return profile;
    }

    /** What Android does when an activity starts the next one: it pauses, the new one comes up over it, and it stops. */
    protected static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
        ActivityController<T> started = Robolectric.buildActivity(type, next(from)).setup();
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(from);
        return started;
    }

    /** What Android does when the top activity has finished: it pauses, the one under it comes back, and it goes away. */
    protected static void backTo(ActivityController<?> top, Activity below) {
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        top.pause();
        android.callActivityOnRestart(below);
        android.callActivityOnStart(below);
        android.callActivityOnResume(below);
        top.stop().destroy();
        idle(0);
    }

    /** Where the device is, as its location service and geocoder know: a last fix there, and the city and state around it. */
    protected static void placeDevice(double latitude, double longitude, String city, String state) {
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
        android.location.Address place = new android.location.Address(java.util.Locale.US);
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        place.setLocality(city);
        place.setAdminArea(state);
        place.setAddressLine(1, city + ", " + state);
        DeviceGeocoder.know(place);
    }

    /** The texts of a view and all views below it, each followed by "|". */
    protected static String dump(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(dump(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** What a browser gets for the page: its body, or the error's. */
    protected static String fetch(String url, String authorization) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        if (authorization != null) page.setRequestProperty("Authorization", authorization);
        Scanner body = new Scanner(page.getResponseCode() < 400 ? page.getInputStream() : page.getErrorStream(), "UTF-8").useDelimiter("\\A");
        return body.hasNext() ? body.next() : "";
    }

    /** The names of the events the app has given the push service. */
    protected static Set<String> pushEvents() {
        Set<String> names = new HashSet<>();
        for (CustomEvent event : UAirship.shared().getAnalytics().getEvents()) names.add(event.getEventName());
        return names;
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
