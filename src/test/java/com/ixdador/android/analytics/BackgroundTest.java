/*
 * Covers work that runs behind the screens: analytics hits, location updates that follow the
 * activity lifecycle, and install referrers turned into push tag groups. The analytics checks read
 * the app's tracker through reflection, and sent matches any recorded hit field by field. Push
 * events and the server's reportable events are polled separately. The location test drives the
 * splash activity through the background and back while watching the platform's update listeners.
 * The referrer test broadcasts INSTALL_REFERRER intents and polls the push manager's tag groups,
 * which add values across broadcasts.
 */
package com.ixdador.android.analytics;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.google.android.gms.analytics.Tracker;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.AppRun;
import com.ixdador.android.activities.IxdadorSplashActivity;
import com.ixdador.android.activities.MainActivity;
import com.ixdador.android.activities.SearchActivity;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.location.IxdadorLocationManager;
import com.ixdador.android.location.LocationPreferences;
import com.urbanairship.UAirship;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What runs behind the screens: analytics (J49), location and the install referrer (J50). */
public class BackgroundTest extends AppRun {

    @Test
    public void analyticsTrackScreensButtonsTextAndTimingsAndPublishCustomAndReportableEvents() throws Exception {
        MainActivity main = startSignedInAndSynced();
        Tracker tracker = tracker();
        main.findViewById(R.id.nav_settings_button).performClick();
        idle(500);
        // Hit keys are Measurement Protocol parameters: &t hit type, &ec category, &ea action, &el
        // label, &cd screen name.
        assertTrue(sent(tracker, "&t", "event", "&ec", "ui_action", "&ea", "button_press", "&el", "show_settings"));
        assertTrue(sent(tracker, "&t", "screenview", "&cd", "Settings"));

        main.findViewById(R.id.nav_messages_button).performClick();
        idle(500);
        // Leaving Settings sends a timing hit (&utc category, &utv variable) for how long it was
        // visible.
        assertTrue(sent(tracker, "&t", "timing", "&utc", "Settings", "&utv", "visible_time"));
        waitFor(() -> sent(tracker, "&ec", "service_action", "&ea", "success", "&el", "/v1/profile/threads"));
        waitFor(() -> pushEvents().contains("message_threads_view"));
        // The same screen view is also posted to the server, where the reportable-events endpoint
        // lists it by its event name.
        waitFor(() -> api("GET", "/v1/reportable-events", null).toString().contains("\"IxdadorMobileAppMessageThreadsListViewed\""));

        main.findViewById(R.id.nav_search_button).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next(main)).setup().get();
        EditText keywords = search.findViewById(R.id.search_entry_keywords);
        // Focus comes before typing so that the field reports both an enter event and a change
        // event.
        keywords.requestFocus();
        keywords.setText("cook");
        waitFor(() -> sent(tracker, "&ea", "text_field_enter", "&el", "term") && sent(tracker, "&ea", "text_field_change", "&el", "term"));
    }

    @Test
    public void optingOutAtSignInKeepsEveryHitFromTheTracker() throws Exception {
        IxdadorSplashActivity splash = launchSplash();
        splash.findViewById(R.id.get_started_button).performClick();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next(splash)).setup();
        // signIn(false) declines analytics; the sign-in screen must be finishing when it returns.
        assertTrue(signIn(false).isFinishing());
        main.pause().resume();
        main.get().findViewById(R.id.nav_settings_button).performClick();
        main.get().findViewById(R.id.nav_messages_button).performClick();
        // Push events still arrive, so opting out leaves them alone; only the tracker must have
        // sent nothing.
        waitFor(() -> pushEvents().contains("message_threads_view"));
        assertEquals(Collections.emptyList(), tracker().getSentHits());
    }

    @Test
    public void locationUpdatesStopInTheBackgroundAndResumeInFrontAndFixesAreKept() throws Exception {
        ActivityController<IxdadorSplashActivity> launcher = Robolectric.buildActivity(IxdadorSplashActivity.class).setup();
        // The 2500 ms idle runs past the splash's two-second wait.
        idle(2500);
        IxdadorLocationManager locations = IxdadorApplication.getLocationManager();
        LocationManager platform = launcher.get().getSystemService(LocationManager.class);
        // No Play services on this host: the platform provider serves the fixes.
        assertTrue(locations.isStarted() && !locations.hasNullProvider());
        // At least one listener must be registered with the platform LocationManager while the app
        // is in front.
        assertFalse(shadowOf(platform).getLocationUpdateListeners().isEmpty());

        launcher.pause().stop();
        idle(1500);
        // 1500 ms after the stop, no listener may remain registered.
        assertTrue(shadowOf(platform).getLocationUpdateListeners().isEmpty());
        launcher.start().resume();
        idle(0);
        assertFalse(shadowOf(platform).getLocationUpdateListeners().isEmpty());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.799);
        fix.setLongitude(-89.644);
        fix.setTime(System.currentTimeMillis());
        // The simulated reading must reach both the live current location and the cached copy in
        // LocationPreferences.
        shadowOf(platform).simulateLocation(fix);
        idle(0);
        assertEquals(39.799, locations.getCurrentLocation().getLatitude(), 1e-6);
        assertEquals(39.799, new LocationPreferences(launcher.get()).getCachedLocation().getLatitude(), 1e-6);
    }

    @Test
    public void installReferrerBecomesCampaignTagsAndAMalformedOneKeepsWhatItCouldRead() throws Exception {
        IxdadorSplashActivity splash = launchSplash();
        Intent install = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(splash.getPackageName());
        // The utm pairs become tags of the same name and odin becomes user_key; utm_term is
        // absent, so it gets NOT_FOUND.
        splash.sendBroadcast(install.putExtra("referrer", "utm_source=store&utm_medium=cpc&utm_campaign=spring&odin=u42"));
        Map<String, Set<String>> tags = UAirship.shared().getPushManager().getTagGroups();
        waitFor(() -> tags.containsKey("utm_term"));
        assertEquals(set("store"), tags.get("utm_source"));
        assertEquals(set("cpc"), tags.get("utm_medium"));
        assertEquals(set("spring"), tags.get("utm_campaign"));
        assertEquals(set("u42"), tags.get("user_key"));
        assertEquals(set("NOT_FOUND"), tags.get("utm_term"));

        // Tags add up across broadcasts: utm_source now holds store and mail, the missing medium
        // adds NOT_FOUND, and the raw string is kept under referrer_key.
        splash.sendBroadcast(install.putExtra("referrer", "utm_source=mail&broken"));
        waitFor(() -> tags.get("utm_source").contains("mail"));
        assertEquals(set("store", "mail"), tags.get("utm_source"));
        assertEquals(set("cpc", "NOT_FOUND"), tags.get("utm_medium"));
        assertTrue(tags.get("referrer_key").contains("utm_source=mail&broken"));

        // A key without a value no longer ends the parse: the pair after it is read.
        splash.sendBroadcast(install.putExtra("referrer", "broken&utm_medium=email"));
        // After a key with no value, the next pair is still read, so utm_medium gains email.
        waitFor(() -> tags.get("utm_medium").contains("email"));
    }

    private static Set<String> set(String... tags) {
        return new HashSet<>(Arrays.asList(tags));
    }

    /** The app's tracker (Analytics keeps it to itself). */
    private static Tracker tracker() throws Exception {
        // The tracker is read from the private gaiTracker field of the Analytics singleton.
        Field tracker = Analytics.class.getDeclaredField("gaiTracker");
        tracker.setAccessible(true);
        return (Tracker) tracker.get(Analytics.getInstance());
    }

    /** Whether the tracker sent a hit with all these field values (name, value, ...). */
    private static boolean sent(Tracker tracker, String... fields) {
        for (Map<String, String> hit : tracker.getSentHits()) {
            boolean all = true;
            // fields holds name/value pairs, stepped by 2; for ("&t","event","&ec","ui_action") a
            // hit must map "&t" to "event" and "&ec" to "ui_action". The value is compared against
            // the hit's entry, so a missing field gives false rather than an exception.
            for (int i = 0; i < fields.length; i += 2) {
                all &= fields[i + 1].equals(hit.get(fields[i]));
            }
            if (all) return true;
        }
        return false;
    }
}
