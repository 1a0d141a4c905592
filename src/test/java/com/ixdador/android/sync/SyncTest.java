/*
 * Robolectric tests of the on-device cache and the two-way sync against the test server. The first
 * test pauses the server, starts a new main screen from the splash, checks that the profile and a
 * company still show, deletes a position and renames the member while offline, and checks that
 * both edits reach the server after it resumes and a full sync runs. The second queues praise of
 * both kinds and checks that a sync with a profile target leaves it queued while full syncs send
 * both and clear their dirty flags. The third sends messages as two members, one of them signed in
 * through OAuth, and checks the inbox and sent threads stored after a full sync. sync runs the
 * requested sync and idles; syncNow first asks Android for a sync with an empty bundle.
 */
package com.ixdador.android.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.AppRun;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.activities.EditProfileActivity;
import com.ixdador.android.activities.IxdadorUriActivity;
import com.ixdador.android.activities.LocationProfileActivity;
import com.ixdador.android.activities.MainActivity;
import com.ixdador.android.activities.ProfileSettingsActivity;
import com.ixdador.android.data.models.AffiliationType;
import com.ixdador.android.data.models.MessageThread;
import com.ixdador.android.data.models.generated.Praise;
import com.ixdador.android.data.models.generated.PraiseV2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J48 the offline cache and the two-way sync. */
@Config(qualifiers = "h900dp")
public class SyncTest extends AppRun {

    /**
     * The qualifier gives a 900dp-high screen, so a ListView lays out more rows as children;
     * getChildAt only reaches rows that are on screen.
     */
    @Test
    public void withTheServerDownMyProfileAndACompanyShowFromTheDeviceAndMyChangesReachTheServerWhenItIsBack() throws Exception {
        MainActivity main = startSignedIn();
        sync();
        // The company is opened once while the server still answers; the offline open at 202 is
        // then expected to show the same name.
        assertEquals("Maple Market", companyName(openCompanyLink(main, "l1")));
        server.pause();

        // A new MainActivity from the splash's next intent, so the offline checks run on a fresh
        // screen and not on the one opened online.
        MainActivity offline = Robolectric.buildActivity(MainActivity.class, next(launchSplash())).setup().get();
        sync();
        waitFor(() -> "Dana Rivera".equals(text(offline.findViewById(R.id.profile_name_text))));
        assertTrue(text(offline.findViewById(R.id.profile_info_timeline)).contains("Maple Market"));
        assertEquals("Maple Market", companyName(openCompanyLink(offline, "l1")));

        offline.findViewById(R.id.profile_info_experience_bar).performClick();
        ActivityController<EditProfileActivity> wizard = startNext(offline, EditProfileActivity.class);
        ListView list = wizard.get().findViewById(android.R.id.list);
        // Deletes the third row of the edit list; after the sync the row in that place is the one
        // titled "Education".
        list.getChildAt(2).findViewById(R.id.delete_button).performClick();
        sync();
        assertEquals("Education", text(list.getChildAt(2).findViewById(R.id.titleTextView)));
        // Cancel leaves the deletion standing: after the resume the server reports no positions.
        wizard.get().findViewById(R.id.cancelButton).performClick();
        backTo(wizard, offline);
        offline.findViewById(R.id.profile_image).performClick();
        ActivityController<ProfileSettingsActivity> settings = startNext(offline, ProfileSettingsActivity.class);
        // Waits until the screen has filled in the stored first name, so "Danielle" is not
        // replaced by that value when it arrives.
        waitFor(() -> ((EditText) settings.get().findViewById(R.id.edit_first_name).findViewById(android.R.id.title)).length() > 0);
        ((EditText) settings.get().findViewById(R.id.edit_first_name).findViewById(android.R.id.title)).setText("Danielle");
        // The navigation item closes the settings screen; the sync after it runs once the screen
        // is finishing.
        settings.get().getMenuNavigationItem().performClick();
        waitFor(settings.get()::isFinishing);
        sync();
        backTo(settings, offline);
        waitFor(() -> "Danielle Rivera".equals(text(offline.findViewById(R.id.profile_name_text))));

        server.resume();
        // A full sync, the same as Android's own, is what sends the offline edits once the server
        // is back.
        syncNow();
        JsonObject onServer = myProfile();
        assertEquals("Danielle", onServer.get("first_name").getAsString());
        assertEquals(0, onServer.getAsJsonArray("positions").size());
    }

    @Test
    public void oneSyncSendsQueuedPraiseOfBothKindsAndLeavesNoneToSendAgain() throws Exception {
        startSignedIn();
        sync();
        Context app = RuntimeEnvironment.getApplication();
        PraiseV2 earlier = new PraiseV2();
        earlier.setProfileId("p4");
        earlier.setRating(5);
        earlier.setComment("Best latte in Peoria.");
        earlier.setAffiliationTypeValue("CUSTOMER_OF");
        earlier.updateDB(app, false, true);
        // A profile-only sync, as the profile screens ask for, leaves it queued.
        Bundle profileOnly = new Bundle();
        // The target value is the one the profile screens use in their own sync requests.
        profileOnly.putLong("_sync_target_", 1L);
        ContentResolver.requestSync(AccountUtils.getAccount(app), app.getString(R.string.content_authority), profileOnly);
        sync();
        // Index 0 is the one PraiseV2 row queued above; still dirty means the profile-only sync
        // did not send it.
        assertTrue(new PraiseV2().readAllFromDB(app).get(0).isDirty());
        syncNow();

        Praise praise = new Praise();
        praise.setProfileId("p2");
        praise.setId("p2");
        praise.affiliationType = AffiliationType.WORK_WITH;
        praise.setComment("Keeps the grill spotless.");
        // Marked dirty so that the next full sync sends it as well.
        praise.setIsDirty(true, false);
        praise.updateDB(app, true, false);
        syncNow();

        assertEquals("Keeps the grill spotless.", serverPraiseOf("p2").get("comment").getAsString());
        assertEquals("Best latte in Peoria.", serverPraiseOf("p4").get("comment").getAsString());
        List<Praise> sent = new Praise().readAllFromDB(app);
        List<PraiseV2> sentV2 = new PraiseV2().readAllFromDB(app);
        // Both flags false after the full syncs, so neither praise is sent again.
        assertFalse(sent.get(0).isDirty());
        assertFalse(sentV2.get(0).isDirty());
    }

    @Test
    public void aFullSyncKeepsTheLegacyInboxAndSentHeadsOnTheDevice() throws Exception {
        startSignedIn();
        sync();
        // Sam's message is sent under his own bearer token, so it reaches this device's inbox.
        String fromSam = as(signIn("p2"), "PUT", "/v1/profile/threads/messages",
                "{\"recipient_id\": \"p1\", \"subject\": \"Saturday\", \"body\": \"Can you cover my Saturday shift?\"}")
                .getAsJsonObject().getAsJsonObject("data").getAsJsonObject("links").get("thread_id").getAsString();
        String toLee = api("PUT", "/v1/profile/threads/messages", "{\"recipient_id\": \"p3\", \"subject\": \"Pallets\", \"body\": \"Thanks for the fast load.\"}")
                .getAsJsonObject().getAsJsonObject("data").getAsJsonObject("links").get("thread_id").getAsString();
        syncNow();
        // List.toString of one id gives "[" + id + "]", so each head must hold exactly that one
        // thread and no other.
        assertEquals("[" + fromSam + "]", threads(MessageThread.Type.INBOX).toString());
        assertEquals("[" + toLee + "]", threads(MessageThread.Type.SENT).toString());
    }

    private void sync() {
        runRequestedSync();
        // idle(0) runs the UI work that the sync left posted.
        idle(0);
    }

    /** Android's own sync of the account (automatic once the connection is back, or "Sync now" in its settings): every kind of data. */
    private void syncNow() {
        Context app = RuntimeEnvironment.getApplication();
        // An empty bundle carries no _sync_target_, so the whole account is synced.
        ContentResolver.requestSync(AccountUtils.getAccount(app), app.getString(R.string.content_authority), new Bundle());
        sync();
    }

    private JsonObject myProfile() throws Exception {
        return api("GET", "/v1/profile", null).getAsJsonObject().getAsJsonObject("profiles");
    }

    private JsonObject serverPraiseOf(String praisee) throws Exception {
        return api("GET", "/v1/profile/praised/" + praisee, null).getAsJsonObject().getAsJsonObject("praisees");
    }

    private static List<String> threads(MessageThread.Type head) {
        List<String> ids = new ArrayList<>();
        // The type's selection picks which stored threads are read; the ids keep the order of the
        // rows read.
        List<MessageThread> rows = new MessageThread().readAllFromDB(RuntimeEnvironment.getApplication(), head.selection, null, null);
        for (MessageThread thread : rows) {
            ids.add(thread.getId());
        }
        return ids;
    }

    /** A company link opened on the device, through the app's link handling to the company's screen. */
    private LocationProfileActivity openCompanyLink(MainActivity main, String locationId) throws Exception {
        // The link is opened through the URI activity as a VIEW intent, the way a tapped link
        // reaches the app.
        Robolectric.buildActivity(IxdadorUriActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("ixdador://companies/" + locationId))).setup();
        idle(0);
        Intent started = next(main);
        while (!LocationProfileActivity.class.getName().equals(started.getComponent().getClassName())) started = next(main);
        LocationProfileActivity company = Robolectric.buildActivity(LocationProfileActivity.class, started).setup().get();
        sync();
        return company;
    }

    private static String companyName(LocationProfileActivity company) throws Exception {
        // Waits for a non-empty name, so an empty label that is still loading is never returned.
        waitFor(() -> text(company.findViewById(R.id.company_profile_name)).length() > 0);
        return text(company.findViewById(R.id.company_profile_name));
    }

    /** Another member signs in on the server from their own device: their bearer token. */
    private String signIn(String login) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String base = app.getString(R.string.api_end_point), client = "client_id=" + app.getString(R.string.oauth_app_id);
        HttpURLConnection page = (HttpURLConnection) new URL(base + "/oauth/authorize?response_type=code&" + client + "&login=" + login).openConnection();
        // Without this the connection follows the redirect, and the Location header with the code
        // is lost.
        page.setInstanceFollowRedirects(false);
        String code = Uri.parse(page.getHeaderField("Location")).getQueryParameter("code");
        HttpURLConnection token = (HttpURLConnection) new URL(base + "/oauth/token").openConnection();
        // Writing a body turns the default GET into a POST for the token exchange.
        token.setDoOutput(true);
        token.getOutputStream().write(("grant_type=authorization_code&code=" + code + "&" + client
                + "&client_secret=" + app.getString(R.string.oauth_app_secret)).getBytes("UTF-8"));
        // Reads access_token from the JSON that the token endpoint returns.
        return new JsonParser().parse(new InputStreamReader(token.getInputStream(), "UTF-8")).getAsJsonObject().get("access_token").getAsString();
    }

    private JsonElement as(String token, String method, String path, String json) throws Exception {
        HttpURLConnection call = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.api_end_point) + path).openConnection();
        call.setRequestMethod(method);
        call.setRequestProperty("Authorization", "Bearer " + token);
        call.setRequestProperty("Content-Type", "application/json");
        call.setDoOutput(true);
        // A body is always written, so json must not be null here.
        call.getOutputStream().write(json.getBytes("UTF-8"));
        return new JsonParser().parse(new InputStreamReader(call.getInputStream(), "UTF-8"));
    }

    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        // Each child's text is followed by "|", invisible views included; a group holding "Dana"
        // and "Rivera" gives "Dana|Rivera|", and a lone TextView gives its text alone.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i))).append('|');
        return sb.toString();
    }
}
