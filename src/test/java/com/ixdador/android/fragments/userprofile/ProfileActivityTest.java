/*
 * Checks a signed-in profile screen's Activity tab and its account-linking web flow. The first
 * test records upvotes through the API and pauses the server so the tab shows its retry button. It
 * then resumes, retries, renders every adapter position with dump, and opens rows through open to
 * check the Intent each one starts. The second test drives the linking WebView by calling its
 * WebViewClient callbacks directly. It fetches the redirect itself with HttpURLConnection and
 * feeds it back through shouldOverrideUrlLoading. list, rows, shown and open all reach the tab's
 * ListView through find, a depth-first search of the profile container.
 */
package com.ixdador.android.fragments.userprofile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.AppRun;
import com.ixdador.android.activities.ConversationActivity;
import com.ixdador.android.activities.LocationProfileActivity;
import com.ixdador.android.activities.MainActivity;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17 the Activity tab, J18 linking an Uber account. */
public class ProfileActivityTest extends AppRun {

    @Test
    public void activityTabListsMyDoingsWithLinksToThemAndRetriesAfterTheServerWasDown() throws Exception {
        MainActivity main = startSignedIn();
        sync();
        // These upvotes are made on the server before the tab loads, so they appear among the
        // user's doings.
        api("PUT", "/v1/profile/upvoted/conversations/cv2", null);
        api("PUT", "/v1/profile/upvoted/reviews/items/ri1", null);
        api("PUT", "/v1/profile/upvoted/locations/photos/9001", null);
        // With the server paused the tab's first load fails and button1, the retry control,
        // becomes visible.
        server.pause();
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildAt(1).performClick();
        waitFor(() -> list(main) != null && list(main).findViewById(android.R.id.button1) != null);
        assertEquals(View.VISIBLE, list(main).findViewById(android.R.id.button1).getVisibility());
        server.resume();
        list(main).findViewById(android.R.id.button1).performClick();
        // After the retry the list is awaited until it includes the praise row.
        waitFor(() -> rows(main).contains("You praised Lee Tanaka"));

        String rows = rows(main);
        for (String doing : new String[]{"You upvoted a review of Maple Market", "You upvoted “Breaks on a double”",
                "You commented on “Breaks on a double”", "Same here, with a meal.", "Closing checklist", "Loading dock at sunrise",
                "You upvoted a photo of", "The front of the store"}) {
            // The failure message names the missing doing together with all the rendered rows.
            assertTrue(doing + " in " + rows, rows.contains(doing));
        }
        // shown scrolls the row onto the screen so its image view is attached and receives the
        // loaded photo.
        ImageView upvotedPhoto = shown(main, "The front of the store").findViewById(R.id.image);
        waitFor(() -> { // Picasso hands over what it loaded in batches, 200 ms apart
            idle(50);
            // The image counts as loaded once its drawable is no longer the no-logo placeholder
            // resource.
            return upvotedPhoto.getDrawable() != null && shadowOf(upvotedPhoto.getDrawable()).getCreatedFromResId() != R.drawable.ic_company_no_logo;
        });
        // Each row kind starts a different Intent: a review id extra, a conversation id, a whole
        // conversation serialized with cv1, a profile ID_KEY, or a LocationProfileActivity.
        assertEquals("r1", open(main, "You upvoted a review").getStringExtra("_review_id_"));
        assertEquals("cv2", open(main, "You upvoted “Breaks").getStringExtra(ConversationActivity.EXTRA_CONVERSATION_ID));
        assertEquals("cv2", open(main, "You commented").getStringExtra(ConversationActivity.EXTRA_CONVERSATION_ID));
        assertTrue(open(main, "Closing checklist").getStringExtra(ConversationActivity.EXTRA_CONVERSATION).contains("\"cv1\""));
        assertEquals("p3", open(main, "You praised").getStringExtra("ID_KEY"));
        assertEquals(LocationProfileActivity.class.getName(), open(main, "Loading dock").getComponent().getClassName());

        // Back on the Info tab and then turned, the screen shows the people I follow once.
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildAt(0).performClick();
        idle(0);
        // recreate replaces the activity, so the resumed MainActivity is taken from the lifecycle
        // registry afterwards.
        main.recreate();
        idle(100);
        MainActivity turned = null;
        for (Activity shown : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (shown instanceof MainActivity) turned = (MainActivity) shown;
        }
        ViewGroup people = turned.findViewById(R.id.profile_info_people_i_follow_list);
        waitFor(() -> dump(people).contains("Sam Okafor"));
        assertEquals(1, people.getChildCount());
    }

    @Test
    public void uberAccountIsLinkedThroughTheWebFlowAndLeavingItEarlyLinksNothing() throws Exception {
        // Signs in as p2, the profile that is asked to link an account.
        signInAs = "p2";
        MainActivity main = startSignedIn();
        sync();
        waitFor(() -> main.findViewById(R.id.ask_to_uber).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.uber_yes).performClick();
        idle(0);
        WebView web = main.findViewById(R.id.web_view);
        // The start URL is the linking server endpoint joined with the linking path.
        String start = main.getString(R.string.server_end_point_uber_linking) + main.getString(R.string.uber_linking);
        assertEquals(start, shadowOf(web).getLastLoadedUrl());
        // Starting the page and then pressing back closes the web view without linking: the prompt
        // returns and the profile has no uber_driver field.
        shadowOf(web).getWebViewClient().onPageStarted(web, start, null);
        main.onBackPressed();
        idle(0);
        assertNull(main.findViewById(R.id.web_view));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ask_to_uber).getVisibility());
        assertFalse(myProfile().has("uber_driver"));

        main.findViewById(R.id.uber_yes).performClick();
        idle(0);
        web = main.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, start, null);
        // The page is requested with the web view's Cookie header and with redirects off, so the
        // Location header can be handed to the client by hand.
        HttpURLConnection page = (HttpURLConnection) new URL(start).openConnection();
        page.setRequestProperty("Cookie", shadowOf(web).getLastAdditionalHttpHeaders().get("Cookie"));
        page.setInstanceFollowRedirects(false);
        String redirect = page.getHeaderField("Location");
        page.disconnect();
        // Passing the redirect to the client and reporting the page it loaded completes the flow,
        // which closes the web view and hides the prompt.
        client.shouldOverrideUrlLoading(web, redirect);
        client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        idle(0);
        assertNull(main.findViewById(R.id.web_view));
        assertEquals(View.GONE, main.findViewById(R.id.ask_to_uber).getVisibility());
        // The link writes a rating to the user's own profile, and p1's public profile gains no
        // uber_driver field.
        assertEquals("4.81", myProfile().get("uber_rating").getAsString());
        assertFalse(api("GET", "/v1/profiles/p1", null).toString().contains("uber_driver"));

        // The profile opened again, once synced, knows the account is linked and asks no more.
        sync();
        // A fresh MainActivity is built from the Intent that the splash screen starts, after a
        // sync.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, next(launchSplash())).setup().get();
        // The timeline is awaited so the prompt is judged on a loaded profile.
        waitFor(() -> dump(again.findViewById(R.id.profile_info_timeline)).contains("Copper Kettle Diner"));
        assertEquals(View.GONE, again.findViewById(R.id.ask_to_uber).getVisibility());
    }

    /**
     * Runs the sync the app requested and then drains the main looper so the UI updates from it
     * apply.
     */
    private void sync() {
        runRequestedSync();
        idle(0);
    }

    private JsonObject myProfile() throws Exception {
        // The user's own profile sits under the profiles key of the response.
        return api("GET", "/v1/profile", null).getAsJsonObject().getAsJsonObject("profiles");
    }

    /** The Activity tab's list. */
    private static ListView list(MainActivity main) {
        return find(main.findViewById(R.id.profile_fragment_container), ListView.class);
    }

    private static String rows(MainActivity main) {
        ListView list = list(main);
        StringBuilder sb = new StringBuilder();
        // Renders every adapter position, not only attached children, so rows off screen are
        // included, one line per row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(dump(list.getAdapter().getView(i, null, list))).append('\n');
        return sb.toString();
    }

    /** The row on screen that shows the text, scrolled to. */
    private static View shown(MainActivity main, String text) {
        ListView list = list(main);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (dump(list.getAdapter().getView(i, null, list)).contains(text)) {
                // setSelection scrolls position i into view; the child index is i minus the first
                // visible position because ListView children cover only the rows on screen.
                list.setSelection(i);
                idle(100);
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Taps the row that shows the text and returns the screen it opens. */
    private static Intent open(MainActivity main, String shown) {
        ListView list = list(main);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (dump(row).contains(shown)) {
                // The item click uses a freshly rendered row and the adapter's item id, which
                // fires the list's item click listener as a tap would.
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                idle(0);
                return next(main);
            }
        }
        throw new AssertionError("no row shows " + shown);
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first in child order: returns v itself if it has the type, the first match among
        // its descendants otherwise, and null when none matches.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
