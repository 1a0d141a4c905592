/*
 * Drives the companies screens end to end under Robolectric: the nearby company list and its
 * locations, the review-sorted tab, a location's profile with its reviews, jobs, map and photo
 * actions, the jobs retry while the server is paused, and unfollowing from the signed-in profile.
 * Each test starts a signed-in MainActivity through the inherited AppRun helpers, then clicks
 * views and checks what they show or what the server reports afterwards. The private helpers here
 * reach the browse fragment, build list rows straight from an adapter, and read a TextView's text
 * from a row or from an activity.
 */
package com.ixdador.android.fragments.companies;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.AppRun;
import com.ixdador.android.activities.IxdadorGalleryActivity;
import com.ixdador.android.activities.LocationProfileActivity;
import com.ixdador.android.activities.MainActivity;
import com.ixdador.android.activities.WebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24 browse companies, J25 a company location's profile, J26 followed companies. */
public class CompaniesTest extends AppRun {

    /**
     * A missing id or a view that is not a TextView fails the test with an exception
     * (NullPointerException or ClassCastException) rather than with an assertion message.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The instanceof check makes a wrong fragment fail here, so callers can read the browse
     * fragment's views without further checks.
     */
    private Fragment openCompanies(MainActivity main) {
        main.findViewById(R.id.nav_companies_button).performClick();
        idle(0);
        Fragment browse = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(browse instanceof BrowseLocationsFragment);
        return browse;
    }

    /**
     * The device is placed before the list loads so the nearby search has companies around it, and
     * the assertions on child 0 and child 1 also pin their order.
     */
    @Test
    public void nearbyCompaniesOpenTheirNearbyLocationsAndTopReviewedListsByReviews() throws Exception {
        MainActivity main = startSignedIn();
        placeDevice(39.80, -89.645, "Springfield", "IL");
        Fragment browse = openCompanies(main);
        ListView companies = browse.getView().findViewById(R.id.organisation_list);
        // This waits on laid-out children rather than on the adapter count, because getChildAt
        // only returns rows that the list has already laid out.
        waitFor(() -> companies.getChildCount() == 2);
        idle(0);
        assertEquals("Maple Market Stores Inc.", text(companies.getChildAt(0), R.id.company));
        assertEquals("Copper Kettle Restaurants LLC", text(companies.getChildAt(1), R.id.company));

        // Opening the first company swaps in its location list; Back must restore the company
        // info, which the visibility check on organisation_info_root proves.
        companies.performItemClick(companies.getChildAt(0), 0, 0);
        ListView locations = browse.getView().findViewById(R.id.location_list);
        waitFor(() -> locations.getAdapter().getCount() == 2);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, browse.getView().findViewById(R.id.organisation_info_root).getVisibility());
        // The second company has a single location, which is clicked on its row view itself rather
        // than through the list.
        companies.performItemClick(companies.getChildAt(1), 1, 1);
        ListView copperKettle = browse.getView().findViewById(R.id.location_list);
        waitFor(() -> copperKettle.getChildCount() == 1);
        idle(0);
        copperKettle.getChildAt(0).performClick();
        idle(0);
        // The started intent must target WebActivity with a URL built from api_end_point plus the
        // location's path, and fetching that URL must return the location's page.
        Intent page = next(main);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(main.getString(R.string.api_end_point) + "/companies/l3", page.getStringExtra(WebActivity.URL_KEY));
        assertTrue(fetch(page.getStringExtra(WebActivity.URL_KEY), null).contains("<title>Copper Kettle"));

        ((TabWidget) browse.getView().findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        idle(0);
        // The review tab's fragment lives in the browse fragment's child manager under the REVIEW
        // sorting id; its rows run from 2 reviews down to 1, so they are ordered by review count,
        // highest first.
        Fragment top = browse.getChildFragmentManager().findFragmentByTag(BrowseLocationsSorting.REVIEW.getId());
        ListView results = top.getView().findViewById(R.id.results_list);
        waitFor(() -> results.getChildCount() > 1);
        assertEquals("100 Main St", text(results.getChildAt(0), R.id.address_text1));
        assertEquals("2 reviews", text(results.getChildAt(0), R.id.sorting_text));
        assertEquals("35 Adams St", text(results.getChildAt(1), R.id.address_text1));
        assertEquals("1 review", text(results.getChildAt(1), R.id.sorting_text));
    }

    /**
     * No placeDevice call here, so the search uses the app's fallback place; with no count to wait
     * for, a fixed idle(2000) gives the request time to finish before the empty list is checked.
     */
    @Test
    public void withoutALocationFixNearbyLooksAroundTheDefaultPlace() throws Exception {
        MainActivity main = startSignedIn();
        Fragment browse = openCompanies(main);
        ListView companies = browse.getView().findViewById(R.id.organisation_list);
        idle(2000);
        // The app's fallback is "Boston, MA", where the server knows no company.
        assertEquals(0, companies.getAdapter().getCount());
        assertEquals(View.VISIBLE, browse.getView().findViewById(R.id.organisation_info_root).getVisibility());
    }

    /**
     * The reviews list holds 4 items for l1: a blank row at position 0, the summary heading at 1,
     * and the two reviews at 2 and 3.
     */
    @Test
    public void aCompanyLinkOpensItsProfileWithReviewsJobsMapAndPhotos() throws Exception {
        MainActivity main = startSignedInAndSynced();
        LocationProfileActivity profile = openCompanyProfile(main, "l1").get();
        assertEquals("Maple Market", text(profile, R.id.company_profile_name));
        assertEquals("100 Main St, Springfield, IL", text(profile, R.id.company_profile_address));
        assertEquals("2 reviews", text(profile, R.id.company_profile_review_count));
        ListView reviews = profile.findViewById(android.R.id.list);
        waitFor(() -> reviews.getAdapter() != null && reviews.getAdapter().getCount() == 4);
        assertEquals("Based on 2 reviews", text(row(reviews, 1), R.id.summaryHeadingLabel));
        assertEquals("Managers listen, training is thin.", text(row(reviews, 2), R.id.review_text));
        assertEquals("Steady hours and a friendly crew.", text(row(reviews, 3), R.id.review_text));
        // The blank row under the header and tabs is no review: a tap on it opens nothing and reports no error.
        ShadowLog.clear();
        reviews.performItemClick(row(reviews, 0), 0, 0);
        idle(100);
        assertNull(shadowOf(profile).getNextStartedActivity());
        for (ShadowLog.LogItem logged : ShadowLog.getLogs()) assertTrue(logged.toString(), logged.type < android.util.Log.ERROR);

        ((TabWidget) profile.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        idle(500);
        // Tab 1 is the jobs tab; its fragment is nested in the profile fragment's child manager
        // under the JOBS enum name, and of its 2 items the job title is read at position 1.
        Fragment jobsTab = profile.getSupportFragmentManager().findFragmentById(R.id.main_content)
                .getChildFragmentManager().findFragmentByTag(LocationProfileFragment.LocationProfileTab.JOBS.name());
        ListView jobs = jobsTab.getView().findViewById(android.R.id.list);
        waitFor(() -> jobs.getAdapter() != null && jobs.getAdapter().getCount() == 2);
        assertEquals("Cashier", text(row(jobs, 1), R.id.jobPositionTextView));

        // A maps app on the device takes the location's pin.
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.MapActivity");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addDataScheme("geo");
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        // Both the activity and its geo filter are registered with the package manager shadow so
        // that an ACTION_VIEW intent with a geo URI resolves to an activity when the map menu item
        // is clicked.
        shadowOf(profile.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(profile.getPackageManager()).addIntentFilterForActivity(maps, geo);
        shadowOf(profile).clickMenuItem(R.id.action_map);
        // The expected URI carries the location's coordinates twice, as the point and in the q
        // query, followed by the location's name in parentheses.
        assertEquals("geo:39.799,-89.644?q=39.799,-89.644(Maple Market)", next(profile).getData().toString());

        profile.findViewById(R.id.company_profile_image).performClick();
        Intent gallery = next(profile);
        assertEquals(IxdadorGalleryActivity.class.getName(), gallery.getComponent().getClassName());

        // A location with no coordinates has no pin to show.
        LocationProfileActivity unmapped = openCompanyProfile(main, "l5").get();
        assertEquals("Prairie Pantry", text(unmapped, R.id.company_profile_name));
        shadowOf(unmapped).clickMenuItem(R.id.action_map);
        assertEquals("No Location to show", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(unmapped).getNextStartedActivity());
    }

    /**
     * With the server paused while the jobs tab loads, the list shows a retry button,
     * android.R.id.button1, inside itself; after resume a click on it must load the same 2 items
     * as a normal load.
     */
    @Test
    public void aCompanysJobsOfferTryAgainWhileTheServerIsDown() throws Exception {
        MainActivity main = startSignedInAndSynced();
        LocationProfileActivity profile = openCompanyProfile(main, "l1").get();
        server.pause();
        ((TabWidget) profile.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        idle(500);
        ListView jobs = profile.getSupportFragmentManager().findFragmentById(R.id.main_content).getChildFragmentManager()
                .findFragmentByTag(LocationProfileFragment.LocationProfileTab.JOBS.name()).getView().findViewById(android.R.id.list);
        waitFor(() -> jobs.findViewById(android.R.id.button1) != null && jobs.findViewById(android.R.id.button1).getVisibility() == View.VISIBLE);

        server.resume();
        jobs.findViewById(android.R.id.button1).performClick();
        waitFor(() -> jobs.getAdapter() != null && jobs.getAdapter().getCount() == 2);
        assertEquals("Cashier", text(row(jobs, 1), R.id.jobPositionTextView));
    }

    /**
     * After sync the followed section holds 3 companies and see_more stays GONE at that count.
     */
    @Test
    public void followedCompaniesOnMyProfileCanBeUnfollowed() throws Exception {
        MainActivity main = startSignedInAndSynced();
        ViewGroup followed = main.findViewById(R.id.company_followed);
        waitFor(() -> followed.getChildCount() == 3);
        assertEquals("Copper Kettle Restaurants LLC", text(followed.getChildAt(0), R.id.company_title));
        assertEquals("Maple Market Stores Inc.", text(followed.getChildAt(2), R.id.company_title));
        assertEquals(View.GONE, main.findViewById(R.id.see_more).getVisibility());

        // The follow control hides at once on tap, before the server answers; the test then waits
        // until the server lists just one followed location, l1.
        followed.getChildAt(0).findViewById(R.id.follow_layout).performClick();
        assertEquals(View.GONE, followed.getChildAt(0).findViewById(R.id.follow_company_layout).getVisibility());
        waitFor(() -> api("GET", "/v1/profile/followed/locations", null).getAsJsonObject().getAsJsonArray("data").size() == 1);
        assertEquals("l1", api("GET", "/v1/profile/followed/locations", null).getAsJsonObject().getAsJsonArray("data")
                .get(0).getAsJsonObject().get("id").getAsString());

        // Going to companies and back through the navigation header rebuilds the followed section,
        // which now shows only the remaining company.
        main.findViewById(R.id.nav_companies_button).performClick();
        main.findViewById(R.id.nav_header_layout).performClick();
        idle(0);
        ViewGroup again = main.findViewById(R.id.company_followed);
        waitFor(() -> again.getChildCount() == 1);
        assertEquals("Maple Market Stores Inc.", text(again.getChildAt(0), R.id.company_title));
    }

    /**
     * Asks the adapter for a fresh view at the position instead of reading a laid-out child, so
     * header rows and rows off screen can be checked; the view is not attached to the list.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Same as the row version, but it looks the id up in the whole activity.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
