/*
 * Drives the app's link entry points in Robolectric and checks where each one lands. Links go to
 * DeepLinkActivity and are fed back into a signed-in MainActivity through onNewIntent. Browsable
 * VIEW intents are resolved by the manifest and passed through IxdadorUriActivity and the splash
 * screen. The site's community link goes to ActionReceiverActivity, and pushes are broadcast to
 * the Airship receiver. Each test signs in and syncs through the inherited AppRun helpers, builds
 * the next activity from each started intent, and waits until its views show seed text. The shadow
 * application's queue of started activities is shared state, so helpers drain it before a link and
 * the next intent read belongs to that link.
 */
package com.ixdador.android.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.AppRun;
import com.ixdador.android.applink.deeplink.DeepLinkActivity;
import com.ixdador.android.broadcast.ActionReceiverActivity;
import com.ixdador.android.fragments.CommunityLandingFragment;
import com.ixdador.android.fragments.companies.BrowseLocationsFragment;
import com.ixdador.android.fragments.jobs.JobsListFragment;
import com.ixdador.android.fragments.people.PeopleFragment;
import com.ixdador.android.fragments.userprofile.ProfileFragment;
import com.ixdador.android.pns.PNSReceiver;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.push.PushMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 deep, app and broadcast links; J9 push notifications. */
public class LinksTest extends AppRun {
    /**
     * Web origin that the deep, redirect and broadcast links below are built on; only the
     * scheme-less paths appended to it differ between tests.
     */
    private static final String SITE = "https://www.jobsite.example";

    @Test
    public void deepLinksOpenSectionsAConversationAReviewAndASearch() throws Exception {
        MainActivity main = startSignedIn();
        runRequestedSync();
        // links and shown are parallel arrays: the link at index i must leave the fragment at
        // index i in main_content, so both keep the same order and length; for example
        // "/app/people" at index 2 expects PeopleFragment.
        String[] links = {"/app/jobs", "/app/companies", "/app/people", "/app/community", "/app/profile"};
        Class<?>[] shown = {JobsListFragment.class, BrowseLocationsFragment.class, PeopleFragment.class,
                CommunityLandingFragment.class, ProfileFragment.class};
        for (int i = 0; i < links.length; i++) {
            // The link reaches the already running MainActivity through onNewIntent, and deepLink
            // supplies the intent that DeepLinkActivity started for it.
            main.onNewIntent(deepLink(SITE + links[i]));
            idle(500);
            assertEquals(shown[i], content(main).getClass());
        }
        // A conversation link leaves the community section underneath and starts the conversation
        // for result on top, with request code 5.
        main.onNewIntent(deepLink(SITE + "/app/conversation/cv2"));
        idle(500);
        assertTrue(content(main) instanceof CommunityLandingFragment);
        IntentForResult conversation = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(5, conversation.requestCode);
        // The conversation screen is built from the exact intent MainActivity started, so whatever
        // extras it carries reach the screen.
        Activity screen = Robolectric.buildActivity(ConversationActivity.class, conversation.intent).setup().get();
        waitFor(() -> shows(screen, "Breaks on a double"));
        // Opened while the server is down, it stays empty; turned once the server is back, it loads the conversation.
        server.pause();
        ActivityController<ConversationActivity> offline = Robolectric.buildActivity(ConversationActivity.class, conversation.intent).setup();
        // A real wall-clock pause followed by idle(0) gives the paused request its chance to run
        // before the screen is checked for being empty.
        Thread.sleep(500);
        idle(0);
        assertFalse(shows(offline.get(), "Breaks on a double"));
        server.resume();
        // recreate rebuilds the activity from the same intent, so it asks for the conversation
        // again now that the server answers.
        offline.recreate();
        waitFor(() -> shows(offline.get(), "Breaks on a double"));
        // The review link first loads the location from the server.
        Intent review = deepLink(SITE + "/app/new_review?organization=Maple%20Market&location=l1");
        // With a location in the link, ReviewCompanyActivity is started directly; the check looks
        // only for the id l1 inside the EXTRA_LOCATION_ORG string, not for its whole value.
        assertEquals(ReviewCompanyActivity.class.getName(), review.getComponent().getClassName());
        assertTrue(review.getStringExtra(ReviewCompanyActivity.EXTRA_LOCATION_ORG).contains("l1"));
        // With only the company's name, the review starts from a search for the company.
        Activity pick = Robolectric.buildActivity(SearchActivity.class, deepLink(SITE + "/app/new_review?organization=Maple%20Market")).setup().get();
        waitFor(() -> shows(pick, "2200 Wabash Ave, Springfield, IL"));
        // search_job, search_company and search_conversation each open SearchActivity with the
        // keyword as the last path segment; each wait needs a matching seed row to appear.
        Activity results = Robolectric.buildActivity(SearchActivity.class, deepLink(SITE + "/app/search_job/cook")).setup().get();
        waitFor(() -> shows(results, "Line cook"));
        Activity companies = Robolectric.buildActivity(SearchActivity.class, deepLink(SITE + "/app/search_company/Kettle")).setup().get();
        waitFor(() -> shows(companies, "35 Adams St, Springfield, IL"));
        Activity talk = Robolectric.buildActivity(SearchActivity.class, deepLink(SITE + "/app/search_conversation/Closing")).setup().get();
        waitFor(() -> shows(talk, "Closing checklist"));

        // A link the app does not know opens nothing.
        startDeepLinkActivity(new Intent(app(), DeepLinkActivity.class).setData(Uri.parse(SITE + "/app/salaries")));
        // The queue was drained before DeepLinkActivity was built, so null here means this link
        // started nothing.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void appLinksOpenAJobSearchAConversationACompanyAndAReview() throws Exception {
        MainActivity main = startSignedIn();
        runRequestedSync();
        // With the app in front, the link comes back to this MainActivity (singleTop, CLEAR_TOP): no second one.
        Intent toMain = linkThroughSplash("ixdador://jobs");
        // CLEAR_TOP together with the manifest's singleTop launch mode means Android hands the
        // link to the existing MainActivity; the test then does that delivery by hand with
        // onNewIntent.
        assertTrue((toMain.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app().getPackageManager().getActivityInfo(toMain.getComponent(), 0).launchMode);
        main.onNewIntent(toMain);
        idle(500);
        assertTrue(content(main) instanceof JobsListFragment);
        // Pausing and stopping main makes the next link come from outside the app, so openAppLink
        // builds a fresh MainActivity from the splash intent.
        background(main);
        // q%5Bkeywords%5D is q[keywords] in percent-encoding; with run=true, MainActivity starts a
        // search over the jobs section.
        MainActivity shown = openAppLink("ixdador://jobs?q%5Bkeywords%5D=cook&run=true");
        assertTrue(content(shown) instanceof JobsListFragment);
        // next(shown) takes the search intent that this MainActivity started on top of the jobs.
        Activity search = Robolectric.buildActivity(SearchActivity.class, next(shown)).setup().get();
        waitFor(() -> shows(search, "Line cook"));

        background(shown);
        shown = openAppLink(SITE + "/redirect/conversation/cv1");
        assertTrue(content(shown) instanceof CommunityLandingFragment);
        Activity conversation = Robolectric.buildActivity(ConversationActivity.class, next(shown)).setup().get();
        waitFor(() -> shows(conversation, "Closing checklist"));

        background(shown);
        // A plain-http host on the redirect subdomain also resolves to IxdadorUriActivity; only
        // the component of LocationProfileActivity is checked, and that screen is not built.
        shown = openAppLink("http://redirect.jobsite.example/companies/l3");
        assertTrue(content(shown) instanceof BrowseLocationsFragment);
        assertEquals(LocationProfileActivity.class.getName(), next(shown).getComponent().getClassName());

        background(shown);
        shown = openAppLink("ixdador://review/r1");
        Activity detail = Robolectric.buildActivity(ReviewDetailActivity.class, next(shown)).setup().get();
        waitFor(() -> shows(detail, "Steady hours and a friendly crew."));

        // A jobs link without a search opens the jobs and nothing over them.
        background(shown);
        shown = openAppLink("ixdador://jobs");
        assertTrue(content(shown) instanceof JobsListFragment);
        // Unlike the run=true link, this MainActivity started nothing on top of the jobs.
        assertNull(shadowOf(shown).getNextStartedActivity());
    }

    @Test
    public void broadcastLinkSearchesConversations() throws Exception {
        startSignedIn();
        runRequestedSync();
        // The fragment part names the conversation search term, and the BROWSABLE category lets
        // the resolver match the intent the way a tap in a browser would.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "/community/conversation#breaks"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(ActionReceiverActivity.class.getName(), resolve(link));
        Activity receiver = Robolectric.buildActivity(ActionReceiverActivity.class, link).setup().get();
        idle(500);
        // The receiver finishes itself once it has handed the link to the search screen.
        assertTrue(receiver.isFinishing());
        Activity search = Robolectric.buildActivity(SearchActivity.class, next(receiver)).setup().get();
        waitFor(() -> shows(search, "Breaks on a double"));

        // Any other page of the site is not for this receiver: it closes and opens nothing.
        Activity other = Robolectric.buildActivity(ActionReceiverActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "/community/groups"))).setup().get();
        assertTrue(other.isFinishing());
        // The receiver's own shadow queue is read, because that is where anything it started would
        // appear.
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void pushShowsABrandedNotificationThatOpensItsConversation() throws Exception {
        MainActivity main = startSignedIn();
        runRequestedSync();
        // push returns the newest notification posted by this broadcast, or null if the count of
        // notifications did not grow.
        Notification shown = push("Sam answered in Breaks on a double", SITE + "/app/conversation/cv2");
        // The small icon and accent colour are the app's branding, and the alert text becomes the
        // notification body.
        assertEquals(R.drawable.ic_notification_icon, shown.getSmallIcon().getResId());
        assertEquals(ContextCompat.getColor(app(), R.color.faces_orange), shown.color);
        assertEquals("Sam answered in Breaks on a double", shown.extras.getString(Notification.EXTRA_TEXT));

        // Sending the PendingIntent queues its target on the application, which nextFromApp then
        // reads.
        shown.contentIntent.send();
        idle(500);
        Intent opened = nextFromApp();
        assertEquals(DeepLinkActivity.class.getName(), opened.getComponent().getClassName());
        // deepLink(Intent) reruns DeepLinkActivity with the notification's own intent, so its
        // extras come from the receiver and not from the test helper.
        main.onNewIntent(deepLink(opened));
        idle(500);
        assertTrue(content(main) instanceof CommunityLandingFragment);
        Activity conversation = Robolectric.buildActivity(ConversationActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        waitFor(() -> shows(conversation, "Breaks on a double"));

        // A push without text shows nothing; one without a link opens the app at its start.
        assertNull(push(null, SITE + "/app/jobs"));
        push("New jobs near you", null).contentIntent.send();
        idle(500);
        // With no link, the notification's intent points at the splash screen instead of
        // DeepLinkActivity.
        assertEquals(IxdadorSplashActivity.class.getName(), nextFromApp().getComponent().getClassName());
    }

    @Test
    public void launcherAfterAnOpenedPushStillMovesOn() throws Exception {
        startSignedIn();
        push("Jobs near you", SITE + "/app/jobs").contentIntent.send();
        idle(500);
        // The opened push went through DeepLinkActivity to MainActivity; a launcher start made
        // afterwards must still get past the splash screen.
        assertEquals(MainActivity.class.getName(), deepLink(nextFromApp()).getComponent().getClassName());
        IxdadorSplashActivity splash = launchSplash();
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    // ---- what Android does with the links ----

    /** DeepLinkActivity as the push receiver starts it; returns the intent the app then starts (MainActivity or a screen). */
    private static Intent deepLink(String link) throws Exception {
        // The PNSReceiver extra set to true is what makes this intent look like one the push
        // receiver starts.
        return deepLink(new Intent(app(), DeepLinkActivity.class).setData(Uri.parse(link))
                .putExtra(PNSReceiver.IS_FROM_PNSRECEIVER_EXTRAS_KEY, true));
    }

    /**
     * Runs DeepLinkActivity on the given intent and returns the first activity it starts; waitFor
     * uses peek so the intent stays queued until getNextStartedActivity takes it.
     */
    private static Intent deepLink(Intent toDeepLinkActivity) throws Exception {
        startDeepLinkActivity(toDeepLinkActivity);
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Drains the application's queue, then builds DeepLinkActivity through the full setup
     * lifecycle and idles, so whatever it starts is queued on its own.
     */
    private static void startDeepLinkActivity(Intent toDeepLinkActivity) {
        // Each call removes one queued intent, so the empty loop ends once the queue is empty.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // only what this link starts counts
        }
        Robolectric.buildActivity(DeepLinkActivity.class, toDeepLinkActivity).setup();
        idle(500);
    }

    /**
     * A link tapped in another app: Android resolves it by the manifest to IxdadorUriActivity, which
     * hands it to the splash screen, which starts a MainActivity after its wait.
     */
    private MainActivity openAppLink(String link) {
        // The MainActivity is built from the splash's intent, the way Android would start it when
        // the app is not in front.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, linkThroughSplash(link)).setup().get();
        idle(500);
        return main;
    }

    /** The link through IxdadorUriActivity and the splash screen; returns the intent the splash starts. */
    private static Intent linkThroughSplash(String link) {
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // only what this link starts counts
        }
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolve fails the test if the manifest routes the link anywhere but IxdadorUriActivity.
        assertEquals(IxdadorUriActivity.class.getName(), resolve(view));
        Activity uriActivity = Robolectric.buildActivity(IxdadorUriActivity.class, view).setup().get();
        // IxdadorUriActivity only forwards the link; it must already be finishing after setup.
        assertTrue(uriActivity.isFinishing());
        Activity splash = Robolectric.buildActivity(IxdadorSplashActivity.class, next(uriActivity)).setup().get();
        // The longer idle covers the splash screen's wait before it starts MainActivity.
        idle(2500);
        return next(splash);
    }

    /** The user leaves the app for another one. */
    private static void background(Activity activity) {
        // A bare Instrumentation drives only the pause and stop callbacks; the activity is not
        // destroyed and stays stopped.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
    }

    /** A push as the push service delivers it; returns the notification it posted, or null. */
    private static Notification push(String alert, String link) {
        // The bundle mimics a delivered push: the alert text, a push id made different on each
        // call with nanoTime, and the link under the "juri" key.
        Bundle payload = new Bundle();
        payload.putString(PushMessage.EXTRA_ALERT, alert);
        payload.putString(PushMessage.EXTRA_PUSH_ID, "push-" + System.nanoTime());
        payload.putString("juri", link);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Counting first means a notification is returned only if this push added it: one before
        // and two after returns the last one, while one after as well returns null.
        int before = shadowOf(notifications).getAllNotifications().size();
        app().sendBroadcast(new Intent(AirshipReceiver.ACTION_RECEIVED).addCategory(app().getPackageName())
                .putExtra(AirshipReceiver.EXTRA_PUSH_BUNDLE, payload));
        idle(500);
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        return all.size() > before ? all.get(all.size() - 1) : null;
    }

    private static String resolve(Intent intent) {
        // resolveActivity uses no flags; a null result fails the test with the intent in the
        // message, not with a NullPointerException.
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent, info);
        return info.activityInfo.name;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent nextFromApp() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** Whether the screen shows the text, in a view or in a row of one of its lists. */
    static boolean shows(Activity screen, String text) {
        // The search starts at the decor view, so the toolbar and every content view of the window
        // are covered.
        return shows(screen.getWindow().getDecorView(), text);
    }

    /**
     * Matches the whole text exactly, not a substring; the search is depth-first and stops at the
     * first hit.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof AdapterView) {
            // List rows are built fresh from the adapter with a null convertView, so rows count
            // even if the list has never laid them out; a null adapter ends the loop at once.
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (shows(adapter.getView(i, null, (ViewGroup) view), text)) {
                    return true;
                }
            }
        }
        // Children of an AdapterView are skipped because the adapter walk above already covers its
        // rows.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
