/*
 * Drives the search screen in tabbed and single modes through Robolectric and checks what each
 * picked result opens. Each test signs in, syncs, and starts SearchActivity from the intent
 * returned by next for the screen that launched it. The private search helper finds a tab's form
 * fragment by its pager tag, or the single form when the tab is negative. It fills and submits the
 * form, then polls until the result list holds the expected rows. pick clicks a row and idles the
 * looper so the started intent can be read next.
 */
package com.ixdador.android.activities;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.AppRun;
import com.ixdador.android.applink.deeplink.DeepLinkActivity;
import com.ixdador.android.fragments.NavDrawerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J29 search, tabbed and single mode (people to message runs in MessagesTest). */
public class SearchTest extends AppRun {

    @Test
    public void tabbedSearchFindsEachKindByKeywordAndPlaceAndOpensThePickedOne() throws Exception {
        MainActivity main = startSignedIn();
        runRequestedSync();
        main.findViewById(R.id.nav_search_button).performClick();
        // setup takes the activity through create, start and resume, so the pager and its first
        // pages exist before any form is looked up.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next(main)).setup().get();
        ViewPager pager = search.findViewById(R.id.view_pager);

        // Tab 0 with keyword and place must list 2 rows; picking the first opens WebActivity with
        // a "key" extra ending in /l1.
        ListView companies = search(search, 0, "Maple", "Springfield, IL", 2);
        pick(companies, 0);
        Intent company = next(search);
        assertEquals(WebActivity.class.getName(), company.getComponent().getClassName());
        assertTrue(company.getStringExtra("key").endsWith("/l1"));

        pager.setCurrentItem(1);
        ListView jobs = search(search, 1, "cook", "", 1);
        // The row's apply button is clicked inside a view built straight from the adapter, not
        // through a row click; its intent's data must end in /jobs/j3.
        jobs.getAdapter().getView(0, null, jobs).findViewById(R.id.jobsApplyButton).performClick();
        assertTrue(next(search).getDataString().endsWith("/jobs/j3"));

        pager.setCurrentItem(2);
        ListView people = search(search, 2, "cook", "Springfield", 1);
        pick(people, 0);
        Intent profile = next(search);
        // A person opens through navigation extras (destination name and person id) rather than a
        // dedicated activity class.
        assertEquals(NavDrawerFragment.Destination.OTHER_PROFILE.name(), profile.getStringExtra("NAVIGATION_KEY"));
        assertEquals("p2", profile.getStringExtra("ID_KEY"));

        pager.setCurrentItem(3);
        ListView conversations = search(search, 3, "breaks", "", 1);
        pick(conversations, 0);
        assertEquals(ConversationActivity.class.getName(), next(search).getComponent().getClassName());
    }

    @Test
    public void theFormRefusesAnEmptyKeywordTellsWhenNothingIsFoundAndFillsInWhereTheDeviceIs() throws Exception {
        MainActivity main = startSignedIn();
        runRequestedSync();
        main.findViewById(R.id.nav_search_button).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next(main)).setup().get();
        search.<ViewPager>findViewById(R.id.view_pager).setCurrentItem(1);
        idle(0);
        // "android:switcher:<pager id>:<index>" is the tag FragmentPagerAdapter gives its pages;
        // the tabs live in the child manager of the fragment in fragment_container.
        Fragment jobs = search.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":1");
        View form = jobs.getView();

        // Submitting with an empty keyword only shows the error toast and leaves the result list
        // without an adapter.
        form.findViewById(R.id.extraneous_search_button).performClick();
        idle(0);
        assertEquals(search.getString(R.string.search_invalid_keyword_error), ShadowToast.getTextOfLatestToast());
        assertNull(form.<ListView>findViewById(R.id.search_result_list_view).getAdapter());

        ((EditText) form.findViewById(R.id.search_entry_keywords)).setText("plumber");
        form.findViewById(R.id.extraneous_search_button).performClick();
        TextView noResults = form.findViewById(R.id.search_no_results);
        // The search answers asynchronously, so the test polls until the no-results label shows
        // the expected string.
        waitFor(() -> noResults.getText().toString().equals(search.getString(R.string.search_no_results)));

        // Pressing the location button before the device has a known position shows a dialog
        // fragment tagged BAD_LOCATION in the tab's child manager.
        form.findViewById(R.id.search_entry_location_button).performClick(); // no fix yet
        idle(0);
        assertNotNull(jobs.getChildFragmentManager().findFragmentByTag("BAD_LOCATION"));
        // Once a position is placed, the same button fills the location field with "Springfield,
        // IL".
        placeDevice(39.80, -89.645, "Springfield", "IL");
        form.findViewById(R.id.search_entry_location_button).performClick();
        EditText location = form.findViewById(R.id.search_entry_location);
        waitFor(() -> location.getText().toString().equals("Springfield, IL"));
        // Passing null for the place keeps the location the button filled in.
        search(search, 1, "shift", null, 1); // near Peoria two more jobs mention a shift
    }

    @Test
    public void singleModesSearchJobsFromTheJobsMenuAndCompaniesToReviewFromAReviewLink() throws Exception {
        MainActivity main = startSignedIn();
        runRequestedSync();
        main.findViewById(R.id.nav_jobs_button).performClick();
        idle(0);
        // The jobs screen's menu item opens search in single mode.
        shadowOf(main).clickMenuItem(R.id.search_menu_item);
        SearchActivity jobs = Robolectric.buildActivity(SearchActivity.class, next(main)).setup().get();
        // Single mode has no pager, which is why the search call below passes tab -1.
        assertNull(jobs.findViewById(R.id.view_pager));
        search(jobs, -1, "shift", "Peoria, IL", 2);

        // A review link naming only the company: search its locations, the picked one is reviewed.
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedActivity removes each intent it returns, so this loop empties the queue
        // before the deep link runs.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // only what the link starts counts
        }
        // The link names only the organization, so it should land on a company search rather than
        // a review form.
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(app, DeepLinkActivity.class)
                .setData(Uri.parse("https://www.jobsite.example/app/new_review?organization=Copper%20Kettle"))).setup();
        // The 500 ms idle lets the deep link activity route and start its next screen.
        idle(500);
        ActivityController<SearchActivity> companiesRun = Robolectric.buildActivity(SearchActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        SearchActivity companies = companiesRun.get();
        // Keyword and place are null, so nothing is typed or submitted; the form must reach 1 row
        // by itself.
        ListView found = search(companies, -1, null, null, 1);
        // The pick below runs only after this full lifecycle round trip, so the result list must
        // still respond once the activity is restarted.
        companiesRun.pause().stop().restart().start().resume(); // the user leaves the app briefly and comes back
        idle(0);
        pick(found, 0);
        // Picking a location finishes the search screen and starts ReviewCompanyActivity with a
        // location extra that contains l3.
        assertTrue(companies.isFinishing());
        Intent review = shadowOf(app).getNextStartedActivity();
        assertEquals(ReviewCompanyActivity.class.getName(), review.getComponent().getClassName());
        assertTrue(review.getStringExtra(ReviewCompanyActivity.EXTRA_LOCATION_ORG).contains("l3"));
    }

    /**
     * Types the keyword and place (null: leaves the field as it is) into the tab's (-1: the single
     * mode's) search form, submits it (both null: the form searched by itself) and waits for the rows.
     */
    private static ListView search(SearchActivity search, int tab, String keyword, String place, int rows) throws Exception {
        // Running pending main-looper tasks first lets fragments added by a pager switch attach
        // before their views are read.
        idle(0);
        View form = (tab < 0 ? search.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                : search.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + tab)).getView();
        if (keyword != null) {
            ((EditText) form.findViewById(R.id.search_entry_keywords)).setText(keyword);
        }
        if (place != null) {
            ((EditText) form.findViewById(R.id.search_entry_location)).setText(place);
        }
        // Nothing is submitted when both inputs are null; the caller then expects the form's own
        // search to fill the list.
        if (keyword != null || place != null) {
            form.findViewById(R.id.extraneous_search_button).performClick();
        }
        ListView list = form.findViewById(R.id.search_result_list_view);
        // Footer rows are counted by getCount, so they are subtracted; for example, 2 results plus
        // a 1-row footer count as 3, minus 1 gives 2.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == rows);
        return list;
    }

    private static void pick(ListView list, int row) {
        // The row number is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle(0);
    }
}
