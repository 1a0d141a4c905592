/*
 * Drives the People and Community screens of a signed-in, synced MainActivity under Robolectric
 * and checks both what they show and what the test server records. Each test opens a screen with
 * its nav button and uses waitFor until the asynchronous lists fill. It then acts on rows picked
 * by their displayed text through row, and reads server state back through api, reducing JSON
 * arrays to id strings with ids. The tests that open People set the device location first, and the
 * two locations used lead to different suggested panels, one with two people and one empty.
 */
package com.ixdador.android.fragments.people;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.AppRun;
import com.ixdador.android.activities.MainActivity;
import com.ixdador.android.activities.SendMessageActivity;
import com.ixdador.android.activities.WebActivity;
import com.ixdador.android.fragments.userprofile.ProfileFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J40 my groups and discover groups; J41 people I follow and suggested people. */
public class PeopleAndGroupsTest extends AppRun {

    /**
     * Reads the text of the TextView with the given id inside a row; a null lookup or a view of
     * another type makes the cast or the call throw instead of returning.
     */
    private static String name(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row of the list (or panel) whose text view id shows the name, or null. */
    private static View row(ViewGroup rows, int id, String shown) {
        // Scans only the children currently attached to the group, so a ListView row scrolled off
        // screen counts as absent; when two rows show the same text, the first one wins.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (name(rows.getChildAt(i), id).equals(shown)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Joins the id field of each object in the named array with single spaces in server order,
     * e.g. profiles [{id:p3},{id:p2}] gives "p3 p2"; an empty array gives an empty string after
     * trim.
     */
    private static String ids(String json, String key) {
        StringBuilder out = new StringBuilder();
        for (com.google.gson.JsonElement e : new com.google.gson.JsonParser().parse(json).getAsJsonObject().getAsJsonArray(key)) {
            out.append(e.getAsJsonObject().get("id").getAsString()).append(' ');
        }
        return out.toString().trim();
    }

    /**
     * Returns the followed panel at index 0 and the suggested panel at index 1. It blocks until
     * both panels have a child, so a place with no suggestions would never satisfy this wait, and
     * the empty-suggestions test opens the screen itself.
     */
    private ViewGroup[] openPeople(MainActivity main) throws Exception {
        main.findViewById(R.id.nav_people_button).performClick();
        // Lets the fragment transaction started by the click run on the main looper before
        // main_content is looked up.
        idle(0);
        View people = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        final ViewGroup followed = people.findViewById(R.id.people_followed);
        final ViewGroup suggested = people.findViewById(R.id.follow_suggested_people);
        waitFor(() -> followed.getChildCount() > 0 && suggested.getChildCount() > 0);
        return new ViewGroup[]{followed, suggested};
    }

    @Test
    public void followSuggestedPeopleUnfollowMessageAndOpenTheirProfiles() throws Exception {
        MainActivity main = startSignedInAndSynced();
        placeDevice(40.69, -89.59, "Peoria", "IL");
        ViewGroup[] panels = openPeople(main);
        final ViewGroup followed = panels[0], suggested = panels[1];
        assertEquals("Sam Okafor", name(followed.getChildAt(0), R.id.user_profile_title));
        assertEquals(2, suggested.getChildCount());
        assertTrue(row(suggested, R.id.user_profile_title, "Lee Tanaka") != null && row(suggested, R.id.user_profile_title, "Alex Moreau") != null);
        // These two are all there are: the panel asks for them once, not again and again for pages that are not there.
        long settled = System.currentTimeMillis() + 1000;
        // Waits one real second so that any repeated page requests would have reached the server
        // before they are counted.
        waitFor(() -> System.currentTimeMillis() > settled);
        // Counts the event name in the events dump: split with limit -1 keeps trailing empty
        // pieces, so n occurrences give n+1 pieces, and one event gives 2 - 1 = 1.
        assertEquals(1, api("GET", "/v1/reportable-events", null).toString().split("IxdadorMobileAppRecommendedProfilesListViewed", -1).length - 1);

        // The same follow_layout control follows from the suggested panel; the server then lists
        // the new p3 ahead of the existing p2.
        row(suggested, R.id.user_profile_title, "Lee Tanaka").findViewById(R.id.follow_layout).performClick();
        waitFor(() -> followed.getChildCount() == 2);
        assertEquals("p3 p2", ids(api("GET", "/v1/profile/followed/profiles", null).toString(), "profiles"));
        assertEquals(main.getString(R.string.following), name(row(followed, R.id.user_profile_title, "Lee Tanaka"), R.id.followtext));

        // In a followed row the follow_layout control unfollows, so the panel and the server list
        // drop back to p3 alone.
        row(followed, R.id.user_profile_title, "Sam Okafor").findViewById(R.id.follow_layout).performClick();
        waitFor(() -> followed.getChildCount() == 1);
        assertEquals("p3", ids(api("GET", "/v1/profile/followed/profiles", null).toString(), "profiles"));

        followed.getChildAt(0).findViewById(R.id.message_layout).performClick();
        // next returns the Intent that the click started, so the checks look at its target class
        // and its profile extra rather than at a running screen.
        Intent message = next(main);
        assertEquals(SendMessageActivity.class.getName(), message.getComponent().getClassName());
        assertEquals("p3", message.getStringExtra(SendMessageActivity.PROFILE_KEY));

        // A tap on the row body, unlike a tap on its message or follow controls, replaces
        // main_content with that person's ProfileFragment.
        followed.getChildAt(0).performClick();
        idle(0);
        Fragment profile = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertEquals("p3", ((ProfileFragment) profile).getProfileId());
    }

    @Test
    public void withNoOneSuggestedNearbyOnlyFollowedPeopleShow() throws Exception {
        MainActivity main = startSignedInAndSynced();
        placeDevice(42.37, -71.11, "Cambridge", "MA");
        main.findViewById(R.id.nav_people_button).performClick();
        idle(0);
        // Looked up directly instead of through openPeople, whose wait needs a suggested panel
        // with at least one child.
        final View people = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        // The two panels load apart.
        waitFor(() -> people.findViewById(R.id.suggested).getVisibility() == View.GONE
                && ((ViewGroup) people.findViewById(R.id.people_followed)).getChildCount() == 1);
        // The suggested container itself stays empty while its wrapper is hidden.
        assertEquals(0, ((ViewGroup) people.findViewById(R.id.follow_suggested_people)).getChildCount());
    }

    @Test
    public void leaveMyGroupOpenGroupPagesAndDiscoverGroups() throws Exception {
        MainActivity main = startSignedInAndSynced();
        main.findViewById(R.id.nav_community_button).performClick();
        idle(0);
        View community = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        ((TabWidget) community.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        idle(0);
        // Both tabs reuse the group_list id, so each list is taken from inside its own tab
        // container.
        final ListView mine = community.findViewById(R.id.my_group_tab_container).findViewById(R.id.group_list);
        final ListView all = community.findViewById(R.id.discover_group_tab_container).findViewById(R.id.group_list);
        // My groups is checked by adapter count, but discover by attached children, which are what
        // row can search.
        waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 3 && all.getAdapter() != null && all.getChildCount() == 2);
        // The default group hides its leave control, so it cannot be left from this list.
        assertEquals(View.GONE, row(mine, R.id.group_name, "All Jobcasers").findViewById(R.id.leave_group).getVisibility());

        row(mine, R.id.group_name, "Springfield food service").findViewById(R.id.leave_group).performClick();
        // The wait checks both the count and the absence of the left group; afterwards the server
        // keeps only membership gm1.
        waitFor(() -> mine.getAdapter().getCount() == 2 && row(mine, R.id.group_name, "Springfield food service") == null);
        assertEquals("gm1", ids(api("GET", "/v1/profile/group-memberships", null).toString(), "group_members"));

        // Tapping the group content opens a WebActivity on the group page under the API endpoint,
        // and fetch then loads that URL to confirm the page carries the group's name as its title.
        row(mine, R.id.group_name, "Retail shift leads").findViewById(R.id.content_group).performClick();
        idle(0);
        Intent page = next(main);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(main.getString(R.string.api_end_point) + "/groups/g2", page.getStringExtra(WebActivity.URL_KEY));
        assertTrue(fetch(page.getStringExtra(WebActivity.URL_KEY), null).contains("<title>Retail shift leads</title>"));

        // Discover rows open the same kind of web page by group id; the last check shows that
        // groups the user belongs to still appear in discover.
        row(all, R.id.group_name, "Springfield food service").performClick();
        idle(0);
        assertEquals(main.getString(R.string.api_end_point) + "/groups/g1", next(main).getStringExtra(WebActivity.URL_KEY));
        assertFalse(row(all, R.id.group_name, "Retail shift leads") == null);
    }
}
