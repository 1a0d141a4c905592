/*
 * Tests the main screen's shell, meaning the drawer, the floating action menu and the toolbar
 * search, on a signed-in MainActivity under Robolectric. Tests first change server data over HTTP,
 * using the inherited api helper or raw HttpURLConnection calls against api_end_point. They then
 * drive the UI with performClick on found views followed by idle, and assert the fragment in
 * main_content, the toolbar texts or the intent that was started. Screens started for result are
 * built from their intents, and their results are handed back to MainActivity by hand. Several
 * helpers are package-visible statics.
 */
package com.ixdador.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.google.gson.JsonObject;
import com.ixdador.android.AppRun;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.fragments.CommunityLandingFragment;
import com.ixdador.android.fragments.SettingsFragment;
import com.ixdador.android.fragments.companies.BrowseLocationsFragment;
import com.ixdador.android.fragments.jobs.JobsListFragment;
import com.ixdador.android.fragments.messages.MessageThreadsFragment;
import com.ixdador.android.fragments.people.PeopleFragment;
import com.ixdador.android.fragments.praiseandreview.PraiseReviewLandingFragment;
import com.ixdador.android.fragments.search.SearchViewPagerFragment.Tab;
import com.ixdador.android.fragments.userprofile.ProfileFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5 navigation drawer, J6 floating action menu, J7 toolbar search, on the main screen. */
public class MainShellTest extends AppRun {

    @Test
    public void drawerShowsTheUserWithCountsAndUnreadBadge() throws Exception {
        MainActivity main = startSignedIn();
        // These posts give the signed-in user conversations and a review on the server, so the
        // drawer's counts have something to reflect after the sync.
        api("POST", "/v1/conversations", "{\"subject\":\"Morning shift tips\",\"body\":\"Prep the tills first.\"}");
        api("POST", "/v1/conversations", "{\"subject\":\"Break rota\",\"body\":\"Who covers lunch?\"}");
        api("POST", "/v1/locations/l1/reviews", "{}");
        HttpURLConnection avatar = open("/v1/profile/avatar"); // a photo set as my avatar on the site
        avatar.setRequestMethod("PUT");
        // The account's token is sent unchanged as Authorization, unlike the Bearer prefix that
        // messageMe adds.
        avatar.setRequestProperty("Authorization", AccountUtils.peekAuthToken(main));
        avatar.setRequestProperty("Content-Type", "image/png");
        avatar.setDoOutput(true);
        ImageIO.write(new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB), "png", avatar.getOutputStream());
        // The upload must succeed with 204 before the sync, or the drawer would keep the
        // placeholder photo.
        assertEquals(204, avatar.getResponseCode());
        runRequestedSync();
        // Expected counts are read back from the server after the sync rather than hard-coded, so
        // seed changes do not break the test.
        JsonObject me = api("GET", "/v1/profile", null).getAsJsonObject().getAsJsonObject("profiles");
        openDrawer(main);
        // The drawer fills in asynchronously, so the wait repeats until the text reads like "3
        // Convos" for a count of 3.
        waitFor(() -> (me.get("conversations_count").getAsInt() + " Convos").equals(text(main, R.id.nav_convos_text)));
        assertEquals(me.get("reviews_count").getAsInt() + " Reviews", text(main, R.id.nav_reviews_text));
        assertEquals("Dana Rivera", text(main, R.id.profile_name_text));
        ImageView photo = main.findViewById(R.id.nav_profile_image);
        waitFor(() -> { // Picasso hands over what it loaded in batches, 200 ms apart: the clock moves on
            idle(50);
            // The photo counts as loaded once its drawable exists and was not created from the
            // ic_no_photo placeholder.
            return photo.getDrawable() != null && shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.ic_no_photo;
        });
        // With no unread messages yet, the badge keeps its space but is invisible.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.nav_messages_count).getVisibility());

        messageMe("p2", 2);
        // Moving to jobs first lets the header tap show the profile again, and that is when it
        // asks for the unread count.
        clickInDrawer(main, R.id.nav_jobs_button);
        clickInDrawer(main, R.id.nav_header_layout); // my profile, shown again, asks for the unread count
        waitFor(() -> "2".equals(text(main, R.id.nav_messages_count)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.nav_messages_count).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.notification_bubble).getVisibility());
        messageMe("p3", 9);
        clickInDrawer(main, R.id.nav_jobs_button);
        clickInDrawer(main, R.id.nav_header_layout);
        // After nine more messages from p3, the badge shows "9+" rather than a number.
        waitFor(() -> "9+".equals(text(main, R.id.nav_messages_count)));
    }

    @Test
    public void drawerEntriesOpenTheirSections() throws Exception {
        MainActivity main = startSignedIn();
        runRequestedSync();
        // shown and entries are parallel: tapping entries[i] must leave shown[i] in main_content,
        // and the header layout maps to ProfileFragment.
        Class<?>[] shown = {MessageThreadsFragment.class, JobsListFragment.class, BrowseLocationsFragment.class,
                PeopleFragment.class, CommunityLandingFragment.class, ProfileFragment.class};
        int[] entries = {R.id.nav_messages_button, R.id.nav_jobs_button, R.id.nav_companies_button,
                R.id.nav_people_button, R.id.nav_community_button, R.id.nav_header_layout};
        for (int i = 0; i < entries.length; i++) {
            clickInDrawer(main, entries[i]);
            assertEquals(shown[i], content(main).getClass());
        }
        clickInDrawer(main, R.id.nav_jobs_button);
        assertEquals("Jobs", text(main, R.id.toolbar_title));
        Fragment jobs = content(main);
        clickInDrawer(main, R.id.nav_jobs_button); // the section already shown stays as it is
        assertSame(jobs, content(main));

        clickInDrawer(main, R.id.nav_settings_button);
        // Settings goes into main_content through the platform fragment manager, so the support
        // manager's content lookup returns null.
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_content) instanceof SettingsFragment);
        assertNull(content(main));
        clickInDrawer(main, R.id.nav_search_button);
        IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
        // Search from the drawer is started for result with SEARCH_ACTIVITY as the request code.
        assertEquals(SearchActivity.SEARCH_ACTIVITY, search.requestCode);
    }

    @Test
    public void actionMenuOpensPraiseReviewConversationMessageAndGroup() throws Exception {
        MainActivity main = startSignedIn();
        runRequestedSync();
        View menu = openActionMenu(main);
        // Outside the community's groups view, the create-group item is hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.fab_create_group).getVisibility());
        menu.performClick(); // a tap beside the items only closes the menu
        idle(500);
        // The tag "FAB" no longer being found shows that the dialog was dismissed, while the
        // section under it stays ProfileFragment.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("FAB"));
        assertTrue(content(main) instanceof ProfileFragment);

        openActionMenu(main).findViewById(R.id.fab_praise_someone).performClick();
        idle(500);
        assertTrue(content(main) instanceof PraiseReviewLandingFragment);
        assertEquals(View.VISIBLE, content(main).getView().findViewById(R.id.praise_fragment_container).getVisibility());
        // Back pops the praise screen and returns to the profile that was shown before it.
        main.onBackPressed();
        idle(500);
        assertTrue(content(main) instanceof ProfileFragment);

        openActionMenu(main).findViewById(R.id.fab_create_review).performClick();
        idle(500);
        assertEquals(View.VISIBLE, content(main).getView().findViewById(R.id.review_fragment_container).getVisibility());

        openActionMenu(main).findViewById(R.id.fab_start_conversation).performClick();
        idle(500);
        IntentForResult conversation = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EditConversationActivity.class.getName(), conversation.intent.getComponent().getClassName());
        // Starting a conversation is done for result, with request code 4.
        assertEquals(4, conversation.requestCode);

        openActionMenu(main).findViewById(R.id.fab_message).performClick();
        idle(500);
        Intent message = next(main);
        // The extras need the class loader of Parameters before getParcelableExtra can unparcel
        // it.
        message.setExtrasClassLoader(SearchActivity.Parameters.class.getClassLoader());
        assertEquals(SearchActivity.Mode.PEOPLE_ONLY_MESSAGES,
                ((SearchActivity.Parameters) message.getParcelableExtra(SearchActivity.PARAMETERS_KEY)).getMode());

        // In the community's groups view the menu also offers to create a group, on the site's groups page.
        clickInDrawer(main, R.id.nav_community_button);
        // Tab 1 of the community's TabHost is the groups view that the comment above refers to.
        find(content(main).getView(), TabHost.class).getTabWidget().getChildTabViewAt(1).performClick();
        idle(500);
        openActionMenu(main).findViewById(R.id.fab_create_group).performClick();
        idle(500);
        Intent groups = next(main);
        assertEquals(WebActivity.class.getName(), groups.getComponent().getClassName());
        // The URL is server_end_point plus "/groups", and fetching it must return the seeded
        // group's name.
        assertEquals(main.getString(R.string.server_end_point) + "/groups", groups.getStringExtra(WebActivity.URL_KEY));
        assertTrue(fetch(groups.getStringExtra(WebActivity.URL_KEY), null).contains("Springfield food service"));
    }

    @Test
    public void toolbarSearchOpensInTheSectionsModeAndAvatarReturnsToMyProfile() throws Exception {
        MainActivity main = startSignedIn();
        runRequestedSync();
        clickInDrawer(main, R.id.nav_companies_button);
        // The search opened from the companies section starts on its COMPANIES tab.
        assertEquals(Tab.COMPANIES, searchTabFromToolbar(main).second);

        clickInDrawer(main, R.id.nav_jobs_button);
        android.util.Pair<SearchActivity, Tab> search = searchTabFromToolbar(main);
        assertEquals(Tab.JOBS, search.second);
        // Search's back arrow hands back no data: the jobs stay.
        Toolbar searchBar = search.first.findViewById(R.id.toolbar);
        // Search's back arrow finishes it without data, and returnResult hands that empty result
        // to main.
        navigationButton(searchBar).performClick();
        returnResult(main, search.first);
        assertTrue(content(main) instanceof JobsListFragment);

        search = searchTabFromToolbar(main);
        // The avatar finishes search with a result that MainActivity turns into the current user's
        // profile.
        search.first.findViewById(R.id.profile_image).performClick();
        assertTrue(search.first.isFinishing());
        returnResult(main, search.first);
        assertTrue(content(main) instanceof ProfileFragment);
        assertEquals(ProfileFragment.ViewMode.CURRENT_USER, ((ProfileFragment) content(main)).getViewMode());
    }

    // ---- helpers ----

    /** Taps the toolbar's search icon and opens the search screen it starts (for result 200); returns it with its tab. */
    private android.util.Pair<SearchActivity, Tab> searchTabFromToolbar(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The search icon must be visible in this section before it is tapped.
        assertEquals(View.VISIBLE, toolbar.findViewById(R.id.action).getVisibility());
        toolbar.findViewById(R.id.action).performClick();
        // peek leaves the intent queued, so next(main) can take it to build the screen.
        IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(SearchActivity.SEARCH_ACTIVITY, started.requestCode);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next(main)).setup().get();
        idle(500);
        // The pager's current index is mapped back to a Tab through Tab.getPosition, and an index
        // with no tab fails the test.
        int page = ((ViewPager) search.findViewById(R.id.view_pager)).getCurrentItem();
        for (Tab tab : Tab.values()) {
            if (Tab.getPosition(tab) == page) {
                return new android.util.Pair<>(search, tab);
            }
        }
        throw new AssertionError("no tab at " + page);
    }

    /** What Android does when an activity started for result finishes. */
    private static void returnResult(MainActivity main, Activity finished) {
        // The request code is fixed to SEARCH_ACTIVITY, so this stands in only for results from
        // search.
        main.onActivityResult(SearchActivity.SEARCH_ACTIVITY, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle(500);
    }

    /** Another seed profile signs in on the server and writes count new messages to the signed-in user. */
    private void messageMe(String login, int count) throws Exception {
        String app = "client_id=" + URLEncoder.encode(string(R.string.oauth_app_id), "UTF-8");
        // Redirects are turned off so the authorize response keeps its Location header, which
        // carries the authorization code.
        HttpURLConnection page = open("/oauth/authorize?response_type=code&login=" + login + "&" + app);
        page.setInstanceFollowRedirects(false);
        // The greedy match drops everything up to the last "code=", so ".../cb?code=abc" leaves
        // "abc".
        String code = page.getHeaderField("Location").replaceAll(".*code=", "");
        HttpURLConnection tokenCall = open("/oauth/token");
        tokenCall.setDoOutput(true);
        // The code is exchanged with an authorization_code grant, posting the client id and secret
        // from the app's resources.
        tokenCall.getOutputStream().write((app + "&client_secret=" + URLEncoder.encode(string(R.string.oauth_app_secret), "UTF-8")
                + "&grant_type=authorization_code&code=" + code).getBytes("UTF-8"));
        // The regex keeps only the access_token value from the JSON body.
        String token = read(tokenCall.getInputStream()).replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
        // Each pass sends one message to p1 with a numbered subject, and each send must answer
        // 200.
        for (int i = 0; i < count; i++) {
            HttpURLConnection send = open("/v1/profile/threads/messages");
            send.setRequestMethod("PUT");
            send.setRequestProperty("Authorization", "Bearer " + token);
            send.setRequestProperty("Content-Type", "application/json");
            send.setDoOutput(true);
            send.getOutputStream().write(("{\"recipient_id\":\"p1\",\"subject\":\"Shift swap " + i + "\",\"body\":\"Can you take Friday?\"}").getBytes("UTF-8"));
            assertEquals(200, send.getResponseCode());
        }
    }

    private static String string(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    private static HttpURLConnection open(String path) throws Exception {
        return (HttpURLConnection) new URL(string(R.string.api_end_point) + path).openConnection();
    }

    private static String read(InputStream in) {
        // The \A delimiter makes the whole stream a single token, so next() returns the full body.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    /**
     * Taps the floating button and returns the root view of the DialogFragment tagged "FAB"; if
     * the menu did not open, getView fails on null.
     */
    static View openActionMenu(MainActivity main) {
        main.findViewById(R.id.floating_action_button).performClick();
        idle(500);
        DialogFragment menu = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FAB");
        return menu.getView();
    }

    /**
     * Opens the drawer with the toolbar toggle, taps the entry, and asserts that the tap also
     * closed the drawer.
     */
    static void clickInDrawer(MainActivity main, int entry) {
        navigationButton(main.findViewById(R.id.toolbar)).performClick();
        idle(500);
        main.findViewById(entry).performClick();
        idle(500);
        assertFalse(((android.support.v4.widget.DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(android.view.Gravity.START));
    }

    /**
     * Unlike clickInDrawer, this leaves the drawer open so its header can be read.
     */
    static void openDrawer(MainActivity main) {
        navigationButton(main.findViewById(R.id.toolbar)).performClick();
        idle(500);
    }

    /** The toolbar's navigation button: the drawer toggle, or search's back arrow. */
    static View navigationButton(Toolbar toolbar) {
        // Returns the first ImageButton found depth-first in the toolbar.
        return find(toolbar, ImageButton.class);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /**
     * Depth-first, pre-order search that returns root itself if it matches, or null if no view of
     * the type is found.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
