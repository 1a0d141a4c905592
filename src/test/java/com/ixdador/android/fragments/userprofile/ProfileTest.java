/*
 * Robolectric tests that start signed in on the main screen, open a profile in main_content and
 * check the texts it shows against the test server's API. The first test reads My profile, changes
 * it through a PUT to the API, comes back to it through the nav header and checks that the new
 * values replaced the old ones, then opens the activity tab. The second test opens another member
 * from the people list, toggles follow both ways, checks each change on the server, reports once
 * and opens a message to that member through the floating button. The static helpers find the
 * shown ProfileFragment and read texts or clickable rows out of its view tree.
 */
package com.ixdador.android.fragments.userprofile;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.AppRun;
import com.ixdador.android.activities.MainActivity;
import com.ixdador.android.activities.SendMessageActivity;
import com.ixdador.android.fragments.userprofile.activity.ProfileActivityFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10 my profile and J11 another person's profile, from the signed-in main screen. */
public class ProfileTest extends AppRun {

    /**
     * Casts whatever fragment sits in main_content, so it is only called after a profile has been
     * opened; any other fragment there makes the cast throw.
     */
    private static ProfileFragment shownProfile(MainActivity main) {
        return (ProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /**
     * The id must name a TextView under root; a missing or different view makes this throw instead
     * of returning an empty string.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every text shown under a view, joined by "|". */
    private static String texts(View v) {
        // Views that are not VISIBLE add nothing, and neither does anything under them, so the
        // info checks see only what is on screen.
        if (v.getVisibility() != View.VISIBLE) return "";
        // A TextView ends the walk with its own text and a "|", so "Dependable|Organized|" lets a
        // check match a whole item, not the start of a longer one.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder out = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void myProfileShowsHeaderCountsStatusAndInfoAndActivityTabs() throws Exception {
        MainActivity main = startSignedIn();
        runRequestedSync();
        final View header = shownProfile(main).getView();
        // The header is kept in a final local so the condition can use it; a visible summary_count
        // is taken as the sign that the header holds loaded data.
        waitFor(() -> header.findViewById(R.id.summary_count).getVisibility() == View.VISIBLE);
        assertEquals("Dana Rivera", text(header, R.id.profile_name_text));
        assertEquals("Listening", text(header, R.id.profile_jobseeker_status));
        // The convos count is read from the server, so this assertion follows the fixture data,
        // while the reviews text is fixed at "0 Reviews".
        int convos = api("GET", "/v1/profile", null).getAsJsonObject().getAsJsonObject("profiles").get("conversations_count").getAsInt();
        assertEquals("0 Reviews", text(header, R.id.profile_reviews_text));
        assertEquals(convos + " Convos", text(header, R.id.profile_convos_text));
        String info = texts(header.findViewById(R.id.profile_info_scrollview));
        // The joined text is the failure message, so a failed run shows everything the info
        // section held.
        assertTrue(info, info.contains("Dependable|") && info.contains("Organized|") && info.contains("Maple Market"));

        // Changed on the web: My profile shows it once its sync has run.
        api("PUT", "/v1/profile", "{\"first_name\":\"Robin\",\"job_search_status\":\"LOOKING\",\"traits\":[\"Creative\"]}");
        // Leaving for settings and coming back through the nav header opens My profile again, and
        // the sync run after it is what brings in the PUT.
        main.findViewById(R.id.nav_settings_button).performClick();
        main.findViewById(R.id.nav_header_layout).performClick();
        idle(0);
        runRequestedSync();
        // shownProfile is called inside the condition, so the name is read from whichever profile
        // fragment main_content holds at that moment.
        waitFor(() -> "Robin Rivera".equals(text(shownProfile(main).getView(), R.id.profile_name_text)));
        View mine = shownProfile(main).getView();
        assertEquals("Looking", text(mine, R.id.profile_jobseeker_status));
        info = texts(mine.findViewById(R.id.profile_info_scrollview));
        // No "Dependable|" shows that the PUT replaced the traits list rather than adding to it.
        assertTrue(info, info.contains("Creative|") && !info.contains("Dependable|"));

        TabWidget tabs = (TabWidget) mine.findViewById(android.R.id.tabs);
        // Index 1 is the second tab; its fragment is looked up by tag in the profile's own child
        // fragment manager.
        tabs.getChildAt(1).performClick();
        idle(1000);
        Fragment activityTab = shownProfile(main).getChildFragmentManager().findFragmentByTag("activityTab");
        assertTrue(activityTab instanceof ProfileActivityFragment && activityTab.isVisible());
    }

    /** The clickable row that shows the given text. */
    private static View rowShowing(View v, String shown) {
        // contentEquals compares the characters of the shown CharSequence, so styled text still
        // matches the plain string.
        if (v instanceof TextView && shown.contentEquals(((TextView) v).getText())) {
            while (!v.hasOnClickListeners()) v = (View) v.getParent();
            return v;
        }
        // Depth first in child order; the first match wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View row = rowShowing(((ViewGroup) v).getChildAt(i), shown);
            if (row != null) return row;
        }
        // Null when nothing shows the text, which is what the condition at 103 waits on.
        return null;
    }

    private boolean follows(String id) throws Exception {
        // A plain search of the JSON text; the closing quote means "p2" does not match an id such
        // as "p21".
        return api("GET", "/v1/profile/followed/profiles", null).toString().contains("\"id\":\"" + id + "\"");
    }

    @Test
    public void anotherPersonsProfileFollowsReportsAndMessages() throws Exception {
        final MainActivity main = startSignedIn();
        runRequestedSync();
        main.findViewById(R.id.nav_people_button).performClick();
        waitFor(() -> rowShowing(main.findViewById(R.id.main_content), "Sam Okafor") != null);
        rowShowing(main.findViewById(R.id.main_content), "Sam Okafor").performClick();
        idle(0);
        runRequestedSync();
        waitFor(() -> "Sam Okafor".equals(text(shownProfile(main).getView(), R.id.profile_name_text)));
        View sam = shownProfile(main).getView();
        // Checks that the fragment was opened in the other-member mode and not as My profile.
        assertEquals(ProfileFragment.ViewMode.OTHER_USER, shownProfile(main).getViewMode());
        assertEquals("Looking", text(sam, R.id.profile_jobseeker_status));
        assertEquals(View.GONE, sam.findViewById(R.id.summary_count).getVisibility());

        // Each tap flips the label at once, before the server answers; the waits after it then
        // check that the server's followed list caught up.
        assertEquals("Following", text(sam, R.id.profile_follow_text));
        sam.findViewById(R.id.follow_container).performClick();
        assertEquals("Follow", text(sam, R.id.profile_follow_text));
        waitFor(() -> !follows("p2"));
        sam.findViewById(R.id.follow_container).performClick();
        assertEquals("Following", text(sam, R.id.profile_follow_text));
        waitFor(() -> follows("p2"));

        shadowOf(main).clickMenuItem(R.id.action_report);
        waitFor(() -> "Profile photo successfully reported".equals(ShadowToast.getTextOfLatestToast()));
        // Reported once per visit: a second tap sends nothing.
        ShadowToast.reset();
        shadowOf(main).clickMenuItem(R.id.action_report);
        // The pause gives any request from the second tap time to finish, so a late toast would
        // still be posted before the check.
        Thread.sleep(500);
        idle(0);
        assertNull(ShadowToast.getLatestToast());

        // The floating button opens a dialog fragment tagged "FAB", and the message entry is
        // inside that dialog.
        main.findViewById(R.id.floating_action_button).performClick();
        idle(0);
        ((android.support.v4.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FAB"))
                .getDialog().findViewById(R.id.fab_message).performClick();
        idle(0);
        Intent compose = next(main);
        assertEquals(SendMessageActivity.class.getName(), compose.getComponent().getClassName());
        // The compose screen is built from the captured intent, so the recipient shown comes from
        // that intent.
        final SendMessageActivity message = Robolectric.buildActivity(SendMessageActivity.class, compose).setup().get();
        waitFor(() -> "Sam Okafor".equals(text(message.getWindow().getDecorView(), R.id.new_message_name)));
    }
}
