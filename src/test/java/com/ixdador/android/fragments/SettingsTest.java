/*
 * Drives the Settings screen under Robolectric against a local test server. Each test signs in
 * with startSignedIn, runs the sync it asks for, opens settings from the navigation bar and taps
 * preference rows by key. The tests cover log-out in two steps and the wipe that follows, the
 * pages and dialogs the screen opens, the notifications switch, the paged blocked-users list with
 * unblocking, and web pages that carry the session cookie and user agent. Inherited helpers such
 * as next, idle, waitFor, fetch, api and server give the started intents, run pending work and
 * make HTTP calls; the private helpers here find a settings row, press a dialog button and count
 * list rows.
 */
package com.ixdador.android.fragments;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.Preference;
import android.provider.Browser;
import android.support.customtabs.CustomTabsService;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.AppRun;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.activities.BlockedUsersActivity;
import com.ixdador.android.activities.ChangeLoginActivity;
import com.ixdador.android.activities.MainActivity;
import com.ixdador.android.activities.ProfileSettingsActivity;
import com.ixdador.android.activities.WebActivity;
import com.ixdador.android.data.models.BlockedUser;
import com.ixdador.android.sharedpref.DataCache;
import com.ixdador.android.utils.CookieSharedPreferences;
import com.ixdador.android.utils.Preferences;
import com.ixdador.server.StandInServer;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The Settings screen (J45) and what it leads to: log out (J4), blocked users (J46), web pages (J47). */
public class SettingsTest extends AppRun {

    @Test
    public void logOutAsksFirstThenWipesAccountDatabaseAndPreferencesAndStartsOver() throws Exception {
        // Syncing first gives the account stored data; a cookie and a cached request are then
        // added to check that they survive a cancel and go away on confirm.
        MainActivity main = startSignedIn();
        runRequestedSync();
        SettingsFragment settings = openSettings(main);
        String site = "https://" + main.getResources().getStringArray(R.array.domains)[0] + "/";
        CookieSharedPreferences.saveCookie(main.getResources().getStringArray(R.array.domains)[0], "session=1", main);
        DataCache.replaceAddRequest(DataCache.DATA_TYPES.CONVERSATION_LIST, "cached", null);
        // The first tap is answered with the negative button: after idling, the account,
        // databases, cookie and cached request all remain and no user_logout push event is sent.
        tap(settings, R.string.settings_logout);
        answer(main, "logout_confirmation", DialogAction.NEGATIVE);
        idle(1000);
        assertNotNull(AccountUtils.getAccount(main));
        assertTrue(main.databaseList().length > 0);
        assertEquals("session=1", CookieSharedPreferences.readCookie(site, main));
        assertNotNull(DataCache.getLastRequest(DataCache.DATA_TYPES.CONVERSATION_LIST));
        assertFalse(pushEvents().contains("user_logout"));

        tap(settings, R.string.settings_logout);
        // Confirming runs the wipe in the background, so waitFor polls until the account,
        // databases, the analytics opt-in preference, cookies and cached request are gone and
        // user_logout has been sent.
        answer(main, "logout_confirmation", DialogAction.POSITIVE);
        String optIn = main.getString(R.string.settings_analytics_opt_in_key);
        waitFor(() -> AccountUtils.getAccount(main) == null && main.databaseList().length == 0 && !Preferences.getShared().contains(optIn));
        waitFor(() -> CookieSharedPreferences.readCookie(site, main).isEmpty() && DataCache.getLastRequest(DataCache.DATA_TYPES.CONVERSATION_LIST) == null
                && pushEvents().contains("user_logout"));
        // The restart targets MainActivity with CLEAR_TASK, so the old task is dropped.
        Intent start = next(main);
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The new start asks for an account again.
        AccountManager accounts = AccountManager.get(main);
        while (shadowOf(accounts).getNextAddAccountOptions() != null) ;
        // The empty loop above drains pending add-account requests, so the one found after this
        // start comes from the new MainActivity.
        Robolectric.buildActivity(MainActivity.class, start).setup();
        assertNotNull(shadowOf(accounts).getNextAddAccountOptions());
    }

    @Test
    public void settingsOpenProfileEditingAboutPagesAndNoticesSwitchNotificationsAndShowTheVersion() throws Exception {
        MainActivity main = startSignedIn();
        runRequestedSync();
        SettingsFragment settings = openSettings(main);
        // The version row's title is built from the package's versionName.
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertEquals("Version " + version, settings.findPreference(main.getString(R.string.settings_version)).getTitle());
        tap(settings, R.string.settings_edit_profile);
        assertEquals(ProfileSettingsActivity.class.getName(), next(main).getComponent().getClassName());

        // Each pair is a row title and its URL; the browser intent is implicit (no component), and
        // the fetched page's title must match the row's title.
        int[][] pages = {{R.string.settings_about_ixdador, R.string.url_about_ixdador},
                {R.string.settings_about_privacy, R.string.url_about_privacy}, {R.string.settings_about_tos, R.string.url_about_tos}};
        for (int[] page : pages) {
            tap(settings, page[0]);
            Intent browser = next(main);
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertNull(browser.getComponent());
            assertEquals(main.getString(page[1]), browser.getDataString());
            assertTrue(fetch(browser.getDataString(), null).contains("<title>" + main.getString(page[0])));
        }

        tap(settings, R.string.settings_about_open_source);
        // The open source notices open in a dialog fragment tagged _open_sources_; its first list
        // row is polled until its heading has loaded.
        ListView notices = ((MaterialDialog) ((DialogFragment) main.getFragmentManager().findFragmentByTag("_open_sources_")).getDialog()).getListView();
        waitFor(() -> "Open source software".contentEquals(
                ((TextView) notices.getAdapter().getView(0, null, notices).findViewById(android.R.id.title)).getText()));

        // Push starts enabled. The first tap turns off both push and user notifications and stores
        // false under the switch's key, and the second tap turns both back on.
        PushManager push = UAirship.shared().getPushManager();
        assertTrue(push.isPushEnabled());
        tap(settings, R.string.settings_notifications_key);
        assertFalse(push.isPushEnabled() || push.isUserNotificationsEnabled());
        assertFalse(Preferences.getShared().getBoolean(main.getString(R.string.settings_notifications_key), true));
        tap(settings, R.string.settings_notifications_key);
        assertTrue(push.isPushEnabled() && push.isUserNotificationsEnabled());
    }

    @Test
    public void blockedUsersComeTenAPageAndCanBeUnblockedOrOpened() throws Exception {
        // Eleven more people on the server, so a second page exists.
        JsonObject seed = JsonParser.parseReader(new FileReader("stubs/com/ixdador/server/seed.json")).getAsJsonObject();
        // Adds profiles x1 to x11 to the seed read from the stubs folder.
        for (int i = 1; i <= 11; i++) {
            seed.getAsJsonArray("profiles").add(JsonParser.parseString("{\"id\": \"x" + i + "\", \"created_at\": \"2016-03-01T10:00:00.000Z\", "
                    + "\"first_name\": \"Pat\", \"last_name\": \"Number" + i + "\", \"job_search_status\": \"NEITHER\", \"display_onboarding\": false}"));
        }
        // The edited seed goes to a temp file, and the server is restarted on the same port, so
        // the endpoint the app already uses still reaches it.
        File seedFile = File.createTempFile("seed", ".json");
        Files.write(seedFile.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        int port = server.port();
        server.stop();
        Context app = RuntimeEnvironment.getApplication();
        server = StandInServer.start(port, app.getString(R.string.oauth_app_id), app.getString(R.string.oauth_app_secret), seedFile.getPath());

        MainActivity main = startSignedIn();
        runRequestedSync();
        tap(openSettings(main), R.string.settings_edit_profile);
        ProfileSettingsActivity profileSettings = Robolectric.buildActivity(ProfileSettingsActivity.class, next(main)).setup().get();
        profileSettings.findViewById(R.id.blocked_users_button).performClick();
        BlockedUsersActivity none = Robolectric.buildActivity(BlockedUsersActivity.class, next(profileSettings)).setup().get();
        // With nothing blocked yet, the screen shows its empty message.
        waitFor(() -> main.getString(R.string.no_blocked_users).contentEquals(((TextView) none.findViewById(R.id.blocked_users_empty)).getText()));

        for (int i = 1; i <= 11; i++) {
            // Blocks all eleven through the API directly, then opens the screen again.
            api("PUT", "/v1/profile/blocked/x" + i, null);
        }
        profileSettings.findViewById(R.id.blocked_users_button).performClick();
        BlockedUsersActivity blocked = Robolectric.buildActivity(BlockedUsersActivity.class, next(profileSettings)).setup().get();
        ListView list = blocked.findViewById(R.id.blocked_users_list_view);
        // The first page fills ten rows; scrolling two screen heights asks for the next page,
        // which brings the count to eleven.
        waitFor(() -> rows(list) >= 10);
        list.scrollListBy(list.getHeight() * 2);
        waitFor(() -> rows(list) == 11);

        BlockedUser first = (BlockedUser) list.getItemAtPosition(0);
        // Unblocking the top row removes it from the list and on the server, which no longer lists
        // that profile id.
        list.getAdapter().getView(0, null, list).findViewById(R.id.unblock_button).performClick();
        waitFor(() -> rows(list) == 10 && list.getItemAtPosition(0) != first);
        assertFalse(api("GET", "/v1/profile/blocked?page=1&page_size=20", null).toString().contains("\"" + first.getLinks().getProfileId() + "\""));

        // Two rows unblocked back to back, before either reply: each reply takes away its own row.
        BlockedUser a = (BlockedUser) list.getItemAtPosition(0), b = (BlockedUser) list.getItemAtPosition(1);
        // Both rows are built before either click, so each click carries its own user.
        View rowA = list.getAdapter().getView(0, null, list), rowB = list.getAdapter().getView(1, null, list);
        int shown = list.getCount();
        rowA.findViewById(R.id.unblock_button).performClick();
        rowB.findViewById(R.id.unblock_button).performClick();
        waitFor(() -> list.getCount() == shown - 2); // the list has been told of both removals
        // Eleven rows, less the first unblock and these two, leave 8, and neither of the two names
        // remains.
        assertEquals(8, rows(list));
        for (int i = 0; i < 8; i++) {
            String name = ((BlockedUser) list.getItemAtPosition(i)).getBlockeeName();
            assertFalse(name, name.equals(a.getBlockeeName()) || name.equals(b.getBlockeeName()));
        }
        // The server confirms that both are unblocked.
        String stillBlocked = api("GET", "/v1/profile/blocked?page=1&page_size=20", null).toString();
        assertFalse(stillBlocked.contains("\"" + a.getLinks().getProfileId() + "\"") || stillBlocked.contains("\"" + b.getLinks().getProfileId() + "\""));

        BlockedUser next = (BlockedUser) list.getItemAtPosition(0);
        // Tapping the photo starts MainActivity with the profile id and OTHER_PROFILE as extras,
        // and that activity shows a fragment whose tag starts with OTHER_PROFILE.
        list.getAdapter().getView(0, null, list).findViewById(R.id.blocked_user_photo).performClick();
        Intent profile = next(blocked);
        assertEquals(next.getLinks().getProfileId(), profile.getStringExtra("ID_KEY"));
        assertEquals("OTHER_PROFILE", profile.getStringExtra("NAVIGATION_KEY"));
        MainActivity other = Robolectric.buildActivity(MainActivity.class, profile).setup().get();
        assertTrue(other.getSupportFragmentManager().findFragmentById(R.id.main_content).getTag().startsWith("OTHER_PROFILE"));
        // The profile asks the sync for that person, as from People; their name then shows.
        runRequestedSync();
        // The name comes from the sync, so waitFor polls for it.
        waitFor(() -> next.getBlockeeName().contentEquals(((TextView) other.findViewById(R.id.profile_name_text)).getText()));
    }

    @Test
    public void webPagesCarryTheAppsCookieAndUserAgentInAppOrInACustomTabAndChangeLoginIsSignedIn() throws Exception {
        MainActivity main = startSignedIn();
        runRequestedSync();
        // Opens the community screen's second tab and then its see-more link, idling so each
        // click's work is done.
        main.findViewById(R.id.nav_community_button).performClick();
        idle(500);
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        idle(500);
        main.findViewById(R.id.see_more).performClick();
        idle(0);
        Intent inApp = next(main);
        assertEquals(WebActivity.class.getName(), inApp.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, inApp).setup().get();
        assertEquals("Groups", ((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());
        WebView page = web.findViewById(R.id.web_view);
        // The in-app web view loads the groups page of the server endpoint and sends the
        // CookieManager session cookie and the app's user agent as extra headers.
        assertEquals(main.getString(R.string.server_end_point) + "/groups", shadowOf(page).getLastLoadedUrl());
        String session = CookieManager.getInstance().getCookie(main.getString(R.string.server_end_point)); // set by the sign-in page
        assertTrue(session.startsWith("ixdador_session="));
        assertEquals(session, shadowOf(page).getLastAdditionalHttpHeaders().get("Cookie"));
        assertEquals("IxdadorMobileApp", shadowOf(page).getLastAdditionalHttpHeaders().get("User-Agent"));

        // With a browser that offers custom tabs, the page opens there with the same headers.
        ComponentName tabs = new ComponentName("com.android.chrome", "com.android.chrome.TabsService");
        // Registering a service that answers the custom-tabs connection action makes the app open
        // a custom tab; the intent then targets that package and carries the cookie in
        // Browser.EXTRA_HEADERS.
        shadowOf(main.getPackageManager()).addServiceIfNotPresent(tabs);
        shadowOf(main.getPackageManager()).addIntentFilterForService(tabs, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
        main.findViewById(R.id.see_more).performClick();
        idle(0);
        Intent tab = next(main);
        assertEquals("com.android.chrome", tab.getPackage());
        assertEquals(main.getString(R.string.server_end_point) + "/groups", tab.getDataString());
        assertEquals(session, tab.getBundleExtra(Browser.EXTRA_HEADERS).getString("Cookie"));

        tap(openSettings(main), R.string.settings_change_login);
        // waitFor polls until the tap has started an activity, which next then takes.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ChangeLoginActivity changeLogin = Robolectric.buildActivity(ChangeLoginActivity.class, next(main)).setup().get();
        WebView loginPage = changeLogin.findViewById(R.id.web_view);
        Map<String, String> headers = shadowOf(loginPage).getLastAdditionalHttpHeaders();
        // The login page gets the bearer token in the Authorization header; the user agent is set
        // on the web view's settings, not as a header.
        assertEquals(main.getString(R.string.api_end_point) + "/settings/login", shadowOf(loginPage).getLastLoadedUrl());
        assertEquals(AccountUtils.peekAuthToken(main), headers.get("Authorization"));
        assertEquals("IxdadorMobileApp", loginPage.getSettings().getUserAgentString());
        assertNotNull(((Toolbar) changeLogin.findViewById(R.id.action_bar)).getNavigationIcon());
        // Fetching the page with the token shows a signed-in user, and without the token the
        // server asks for one.
        assertTrue(fetch(shadowOf(loginPage).getLastLoadedUrl(), headers.get("Authorization")).contains("Signed in as danar"));
        assertTrue(fetch(shadowOf(loginPage).getLastLoadedUrl(), null).contains("A valid bearer token is required"));
    }

    /**
     * Taps the navigation settings button and returns the fragment now in main_content; idle(0)
     * lets the fragment transaction run first.
     */
    private static SettingsFragment openSettings(MainActivity main) {
        main.findViewById(R.id.nav_settings_button).performClick();
        idle(0);
        return (SettingsFragment) main.getFragmentManager().findFragmentById(R.id.main_content);
    }

    /** Taps the row of the preference the string keys (and titles). */
    private static void tap(SettingsFragment settings, int key) {
        // Compares each visible row's preference key with the resolved string and clicks the first
        // match, then idles so its handlers run; if nothing matches, the test fails.
        ListView rows = settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < rows.getCount(); i++) {
            if (settings.getString(key).equals(((Preference) rows.getItemAtPosition(i)).getKey())) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
                idle(0);
                return;
            }
        }
        fail("no row " + settings.getString(key));
    }

    private static void answer(Activity activity, String tag, DialogAction button) {
        // Finds the dialog fragment by tag, presses the given button on its MaterialDialog and
        // idles so the choice is handled; if no fragment has that tag, this throws a
        // NullPointerException.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        ((MaterialDialog) dialog.getDialog()).getActionButton(button).performClick();
        idle(0);
    }

    private static int rows(ListView list) {
        // Counts only BlockedUser items, so any other item the adapter holds is left out; this is
        // why the tests also compare getCount on its own.
        int n = 0;
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof BlockedUser) n++;
        }
        return n;
    }
}
