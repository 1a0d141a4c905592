/*
 * Exercises the praise features end to end against the test server: the People > Praise tab, the
 * multi-step praise form for someone on or off the app, praise from a viewed profile through two
 * chained dialogs, asking for praise from device contacts or by a typed address, and a profile's
 * praise list. Shared helpers open the tab, wait until rows stop showing the loading text, and
 * fill the form. Tests call runRequestedSync before api reads, so the sync the app requested has
 * pushed its posts to the server. DeviceContacts is registered for ContactsContract.AUTHORITY
 * before the app starts, and its rows are then added through the resolver.
 */
package com.ixdador.android.fragments.praise;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TabWidget;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.AppRun;
import com.ixdador.android.activities.AskToPraiseActivity;
import com.ixdador.android.activities.MainActivity;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.fragments.CommunityLandingFragment;
import com.ixdador.android.fragments.praiseandreview.PraiseReviewLandingFragment;
import com.ixdador.android.fragments.userprofile.ProfileFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19 praise tab, J20 praise someone, J21 praise a viewed profile, J22 ask for praise, J23 a profile's praise list. */
public class PraiseTest extends AppRun {

    /** Android's contacts provider holding, as the Contacts app keeps them, contacts with an e-mail address (e-mail data rows). */
    public static class DeviceContacts extends ContentProvider {
        /**
         * In-memory database created in onCreate; its rows last only as long as this provider
         * instance.
         */
        private SQLiteDatabase db;

        /**
         * Inserts through the content resolver, so the row goes to whichever provider holds the
         * contacts authority; the Email and Data constants name the contact_id, display_name and
         * data1 columns of the table created in onCreate.
         */
        static void add(Context context, long contactId, String name, String email) {
            ContentValues row = new ContentValues();
            row.put(Email.CONTACT_ID, contactId);
            row.put(ContactsContract.Data.DISPLAY_NAME, name);
            row.put(Email.ADDRESS, email);
            context.getContentResolver().insert(Email.CONTENT_URI, row);
        }

        @Override
        public boolean onCreate() {
            // The single table named data uses the same column names that the Email constants
            // resolve to, so the app's projections, selections and sort orders run against it
            // unchanged.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, data1 TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the Email content URI is answered; any other URI returns null, while the
            // projection, filter and order pass straight through to SQLite.
            return uri.equals(Email.CONTENT_URI) ? db.query("data", projection, selection, selectionArgs, null, null, sortOrder) : null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the given URI; SQLiteDatabase.insert returns -1 when the
            // insert fails, and that value would be appended as is.
            return ContentUris.withAppendedId(uri, db.insert("data", null, values));
        }

        /**
         * Update and delete change no rows and report 0, which is all these tests need from the
         * provider.
         */
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /**
     * Same text lookup as in the other screen tests: it throws if the id is missing or the view is
     * not a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** People > Praise. */
    private static View openPraiseTab(MainActivity main) {
        main.findViewById(R.id.nav_people_button).performClick();
        idle(0);
        View people = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        ((TabWidget) people.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        // Tab index 1 of the People screen is the praise tab; idle lets the tab switch and the
        // list inflation run.
        idle(0);
        return people;
    }

    /** Praise tab rows as shown, once the other person's name has loaded in each. */
    private static List<String> praiseRows(final MainActivity main, View tab, final int count) throws Exception {
        // The ListView is captured once, and each poll below reads whatever children it has at
        // that moment.
        final ListView list = tab.findViewById(R.id.praiselist);
        final List<String> rows = new ArrayList<>();
        // The rows list is rebuilt on every poll, so what is returned is the snapshot that met the
        // condition: exactly count rows, none still showing the loading string in either field.
        waitFor(() -> {
            rows.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                // Each entry is the author text and the comment text joined by one space, the form
                // the tests compare against.
                rows.add(text(list.getChildAt(i), R.id.author) + " " + text(list.getChildAt(i), R.id.comments));
            }
            return rows.size() == count && !rows.toString().contains(main.getString(R.string.loading));
        });
        return rows;
    }

    /** Steps 1 to 3 of the praise form; Next stays off while the person's location is missing. */
    private static void fillPraiseForm(View tab, String name, String company, String location, int stars, String comment) {
        // Step 1 needs an affiliation: Next starts disabled, and the first radio choice is picked
        // before moving on.
        tab.findViewById(R.id.praise_someone).performClick();
        idle(0);
        View next = tab.findViewById(R.id.next_view);
        assertFalse(next.isEnabled());
        ((RadioGroup) tab.findViewById(R.id.affiliate_type)).getChildAt(0).performClick();
        next.performClick();
        ((EditText) tab.findViewById(R.id.affiliate_name)).setText(name);
        ((EditText) tab.findViewById(R.id.affiliate_company)).setText(company);
        // With name and company set but no location, Next stays disabled; setting the location
        // alone then enables it.
        assertFalse(next.isEnabled());
        ((EditText) tab.findViewById(R.id.affiliate_location)).setText(location);
        assertTrue(next.isEnabled());
        next.performClick();
        // Next is disabled again on entering the rating step; the stars and comment set below are
        // what the last click submits.
        assertFalse(next.isEnabled());
        ((RatingBar) tab.findViewById(R.id.affiliate_praise)).setRating(stars);
        ((EditText) tab.findViewById(R.id.affiliate_comments)).setText(comment);
        next.performClick();
        // After the final Next the form moves to its search step, read from the panel with id four
        // by the callers.
        idle(0);
    }

    @Test
    public void praiseTabListsPraiseGivenAndReceived() throws Exception {
        MainActivity main = startSignedInAndSynced();
        View tab = openPraiseTab(main);

        assertEquals(Arrays.asList("You praised Lee Tanaka “Loaded my order fast and right.”",
                "Sam Okafor praised you “Runs the calmest morning shift in town.”"), praiseRows(main, tab, 2));
        // With praise present, the choice buttons show and the empty-state view is hidden.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.choice_buttons).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.no_praise_content).getVisibility());

        ((ListView) tab.findViewById(R.id.praiselist)).getChildAt(1).performClick();
        // The second row is the praise received, so tapping it opens the praiser's profile, p2.
        idle(0);
        assertEquals("p2", ((ProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content)).getProfileId());
    }

    @Test
    public void praiseSomeoneFoundOnTheApp() throws Exception {
        MainActivity main = startSignedInAndSynced();
        View tab = openPraiseTab(main);
        // The tab's two rows are awaited so the list has loaded before the form is opened over it.
        praiseRows(main, tab, 2);
        fillPraiseForm(tab, "Sam Okafor", "Copper Kettle Diner", "Springfield", 4, "Best grill cook I know.");
        // The search step lists app users matching the entered details; exactly one match is
        // awaited and then chosen with its select button.
        final ListView found = main.findViewById(R.id.search_result_list_view);
        waitFor(() -> found.getChildCount() == 1);
        assertEquals("Sam Okafor", text(found.getChildAt(0), R.id.user_profile_title));
        found.getChildAt(0).findViewById(R.id.select_button).performClick();
        idle(0);
        // The final heading names the person even before anything has reached the server.
        assertEquals("Your praise for Sam Okafor is posted!", text(main.findViewById(R.id.four), R.id.heading));

        // The server is read only after runRequestedSync runs the sync the app asked for, and the
        // newest praise is the first entry of p2's praisers.
        runRequestedSync();
        JsonObject sent = api("GET", "/v1/profiles/p2/praises", null).getAsJsonObject().getAsJsonArray("praisers").get(0).getAsJsonObject();
        // The first affiliation choice made in fillPraiseForm arrives as WORK_WITH, and the
        // praiser is the signed-in p1.
        assertEquals("p1 4 WORK_WITH Best grill cook I know.", sent.get("praiser").getAsString() + " " + sent.get("rating").getAsInt()
                + " " + sent.get("affiliation_type").getAsString() + " " + sent.get("comment").getAsString());
        // The final screen's back control returns to the community landing fragment.
        main.findViewById(R.id.back).performClick();
        idle(0);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof CommunityLandingFragment);
    }

    @Test
    public void praiseSomeoneNotOnTheApp() throws Exception {
        MainActivity main = startSignedInAndSynced();
        View tab = openPraiseTab(main);
        praiseRows(main, tab, 2);
        fillPraiseForm(tab, "Maria Lopez", "Corner Bakery", "Peoria", 5, "Always cheerful at 5 am.");
        // With no match the result count reads 0 results; the not-found control then opens a
        // dialog asking for the person's email, which no_email skips.
        waitFor(() -> text(main.findViewById(R.id.four), R.id.post_praise_find_on_ixdador_result_count).equals("0 results"));
        main.findViewById(R.id.dont_find_them_here).performClick();
        // getLatestDialog returns the dialog shown most recently, here the not-found prompt.
        Dialog notFound = ShadowDialog.getLatestDialog();
        assertEquals("We couldn't find Maria Lopez on Ixdador", text(notFound.getWindow().getDecorView(), R.id.praisee_not_found_email_title));
        notFound.findViewById(R.id.no_email).performClick();
        idle(0);
        assertEquals("Your praise for Maria Lopez is posted!", text(main.findViewById(R.id.four), R.id.heading));
        // Turned while it shows, the final screen still tells of the posted praise.
        mainScreen.recreate();
        idle(0);
        // After recreate, mainScreen.get() is the new activity, so the heading is read from it and
        // not from the old main.
        assertEquals("Your praise for Maria Lopez is posted!", text(mainScreen.get().findViewById(R.id.four), R.id.heading));
        assertEquals(View.VISIBLE, mainScreen.get().findViewById(R.id.four).findViewById(R.id.heading).getVisibility());

        runRequestedSync();
        // A person not on the app is sent as a name, company and location record in the user's
        // praised list rather than under a profile id.
        JsonObject sent = api("GET", "/v1/profile/praised", null).getAsJsonObject().getAsJsonArray("praisees").get(0).getAsJsonObject();
        assertEquals("Maria Lopez Corner Bakery Peoria 5 Always cheerful at 5 am.", sent.get("full_name").getAsString() + " "
                + sent.get("company_name").getAsString() + " " + sent.get("location").getAsString() + " "
                + sent.get("rating").getAsInt() + " " + sent.get("comment").getAsString());
    }

    @Test
    public void anAffiliationPickedBeforeCancelIsAskedForAgain() throws Exception {
        MainActivity main = startSignedInAndSynced();
        // The floating action button shows a dialog fragment tagged FAB, and its praise entry puts
        // the praise form into main_content; the 500 ms idles give each step time to appear.
        main.findViewById(R.id.floating_action_button).performClick();
        idle(500);
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FAB")).getView().findViewById(R.id.fab_praise_someone).performClick();
        idle(500);
        View form = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        ((RadioGroup) form.findViewById(R.id.affiliate_type)).getChildAt(1).performClick();
        // The second affiliation is chosen and then the form is cancelled, so the next form must
        // not inherit that choice.
        form.findViewById(R.id.cancle_praise).performClick();
        // Praise again: the fresh form has no affiliation, so sending it without one asks for it.
        form.findViewById(R.id.praise_button).performClick();
        ((EditText) form.findViewById(R.id.affiliate_name)).setText("Maria Lopez");
        ((EditText) form.findViewById(R.id.affiliate_company)).setText("Corner Bakery");
        ((EditText) form.findViewById(R.id.affiliate_location)).setText("Peoria");
        // Submitting with no affiliation keeps the landing fragment in place and shows a dialog
        // asking for the required fields.
        form.findViewById(R.id.submit_praise).performClick();
        idle(0);
        assertEquals(PraiseReviewLandingFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.main_content).getClass());
        assertEquals("Please fill in all the required fields.", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
    }

    /** People > Following > Sam Okafor's profile, once Android's sync has fetched it. */
    private ProfileFragment openSamsProfile(MainActivity main) throws Exception {
        main.findViewById(R.id.nav_people_button).performClick();
        idle(0);
        final ViewGroup followed = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView().findViewById(R.id.people_followed);
        waitFor(() -> followed.getChildCount() > 0);
        followed.getChildAt(0).performClick();
        idle(0);
        // The tap on the first followed row has put a ProfileFragment in main_content, which
        // loadedProfile then waits on.
        return loadedProfile(main);
    }

    /**
     * Casts whatever is in main_content to ProfileFragment, so it throws if another fragment is
     * showing; it then runs the requested sync and waits for the profile data.
     */
    private ProfileFragment loadedProfile(MainActivity main) throws Exception {
        final ProfileFragment profile = (ProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        runRequestedSync();
        waitFor(() -> profile.getProfile() != null);
        return profile;
    }

    /**
     * These dialogs are framework DialogFragments, so they come from getFragmentManager and not
     * the support manager; idle first lets the show transaction finish.
     */
    private static MaterialDialog dialog(MainActivity main, String tag) {
        idle(0);
        return (MaterialDialog) ((android.app.DialogFragment) main.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The add-praise button: the one plain image among the praise avatars. */
    private static View addPraiseButton(ViewGroup praises) {
        for (int i = 0; i < praises.getChildCount(); i++) {
            // An exact class comparison, so avatar views that subclass ImageView are skipped and
            // only the plain image matches.
            if (praises.getChildAt(i).getClass() == android.widget.ImageView.class) {
                return praises.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void praiseAViewedProfile() throws Exception {
        MainActivity main = startSignedInAndSynced();
        ProfileFragment profile = openSamsProfile(main);
        final ViewGroup praises = profile.getView().findViewById(R.id.profile_info_praise_container);
        // The add button exists only after the praise container has been built from the loaded
        // profile.
        waitFor(() -> addPraiseButton(praises) != null);

        addPraiseButton(praises).performClick();
        MaterialDialog association = dialog(main, "fragment_praise_assocation");
        // Positive stays disabled until an affiliation kind is chosen in the list.
        assertFalse(association.getActionButton(DialogAction.POSITIVE).isEnabled());
        ListView kinds = association.getListView();
        // performItemClick with the adapter's view for position 1 selects the second kind, which
        // the server later records as WORK_FOR.
        kinds.performItemClick(kinds.getAdapter().getView(1, null, kinds), 1, 1);
        association.getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog comment = dialog(main, "fragment_praise_comment");
        assertEquals("What would you like to say about Sam Okafor?", comment.getTitleView().getText().toString());
        ((EditText) comment.findViewById(android.R.id.edit)).setText("  Fastest grill in Springfield.  ");
        // The comment was typed with leading and trailing spaces, and the server record below
        // holds it trimmed.
        comment.getActionButton(DialogAction.POSITIVE).performClick();
        idle(0);
        runRequestedSync();
        JsonObject sent = api("GET", "/v1/profiles/p2/praises", null).getAsJsonObject().getAsJsonArray("praisers").get(0).getAsJsonObject();
        assertEquals("p1 WORK_FOR Fastest grill in Springfield.", sent.get("praiser").getAsString() + " "
                + sent.get("affiliation_type").getAsString() + " " + sent.get("comment").getAsString());

        // Back to People and to Sam's profile again: the user's praise is shown first, with no add button.
        main.onBackPressed();
        profile = openSamsProfile(main);
        final ViewGroup shown = profile.getView().findViewById(R.id.profile_info_praise_container);
        // Praise rows carry their Profile as the view tag; once the user has praised, their praise
        // comes first and the add button is gone.
        waitFor(() -> shown.getChildCount() > 0 && shown.getChildAt(0).getTag() instanceof Profile && addPraiseButton(shown) == null);
        assertEquals("p1", ((Profile) shown.getChildAt(0).getTag()).getId());
    }

    /**
     * Taps ask_praise, clicks the option with the given id in the dialog tagged
     * AskForPraiseTypeSelection (auto for contacts, manual for a typed address), and returns the
     * controller startNext gives for the AskToPraiseActivity the choice launched.
     */
    private static ActivityController<AskToPraiseActivity> askForPraise(MainActivity main, View tab, int how) {
        tab.findViewById(R.id.ask_praise).performClick();
        idle(0);
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("AskForPraiseTypeSelection")).getDialog().findViewById(how).performClick();
        idle(0);
        return startNext(main, AskToPraiseActivity.class);
    }

    @Test
    public void askForPraiseFromContactsAndByEmail() throws Exception {
        // Registered before startSignedInAndSynced and before add, which writes through the
        // resolver and so needs the provider in place.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        MainActivity main = startSignedInAndSynced();
        DeviceContacts.add(main, 1, "Lee Tanaka", "lee.tanaka@example.com");
        // The lowercase second contact is later shown capitalized and sorted first, ahead of the
        // other two.
        DeviceContacts.add(main, 2, "alex moreau", "alex.m@example.com");
        DeviceContacts.add(main, 3, "Pat Lindgren", "pat@example.com");
        View tab = openPraiseTab(main);
        praiseRows(main, tab, 2);

        ActivityController<AskToPraiseActivity> contactsScreen = askForPraise(main, tab, R.id.auto);
        final AskToPraiseActivity fromContacts = contactsScreen.get();
        final ListView contacts = fromContacts.findViewById(R.id.listView1);
        waitFor(() -> contacts.getChildCount() == 3);
        assertEquals("Alex Moreau Lee Tanaka Pat Lindgren", text(contacts.getChildAt(0), R.id.fullname) + " "
                + text(contacts.getChildAt(1), R.id.fullname) + " " + text(contacts.getChildAt(2), R.id.fullname));
        // Next stays disabled with nothing chosen; picking rows 0 and 2 gives 2 selected, and
        // those two addresses are sent comma-joined in list order.
        assertFalse(fromContacts.findViewById(R.id.next_button).isEnabled());
        contacts.getChildAt(0).performClick();
        contacts.getChildAt(2).performClick();
        idle(0);
        assertEquals("2 selected", text(fromContacts.getWindow().getDecorView(), R.id.contact_selected));
        fromContacts.findViewById(R.id.next_button).performClick();
        waitFor(() -> fromContacts.findViewById(R.id.success_praise).getVisibility() == View.VISIBLE);
        assertEquals("Invitations sent: 2", text(fromContacts.getWindow().getDecorView(), R.id.invite_counter));
        assertEquals("alex.m@example.com,pat@example.com", api("GET", "/v1/profile/praise-invitation", null).getAsJsonObject()
                .getAsJsonArray("praise_invitations").get(0).getAsJsonObject().get("send_email_addresses").getAsString());
        // The community control finishes the screen, and backTo returns to main so the second
        // request starts from the same tab.
        contactsScreen.get().findViewById(R.id.community).performClick();
        assertTrue(contactsScreen.get().isFinishing());
        backTo(contactsScreen, main);

        ActivityController<AskToPraiseActivity> emailScreen = askForPraise(main, tab, R.id.manual);
        final AskToPraiseActivity byEmail = emailScreen.get();
        TextView email = byEmail.findViewById(R.id.email);
        email.setText("lee@");
        // A partial address keeps Send disabled until the full address is typed.
        assertFalse(byEmail.findViewById(R.id.send_button).isEnabled());
        email.setText("lee.tanaka@example.com");
        // Sent with the phone offline: the screen says it went wrong (the app's own toast names the lost
        // connection), and no success panel shows.
        ConnectivityManager connectivity = (ConnectivityManager) byEmail.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be restored after the offline attempt.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.pause();
        byEmail.findViewById(R.id.send_button).performClick();
        // Waits for either outcome, so a wrongly shown success ends in a failed assertion rather
        // than a timeout.
        waitFor(() -> ShadowToast.showedToast(byEmail.getString(R.string.network_error_other))
                || byEmail.findViewById(R.id.success_praise).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, byEmail.findViewById(R.id.success_praise).getVisibility());
        // Restoring the network and the server lets the same screen send again, now counted as one
        // invitation.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        server.resume();
        byEmail.findViewById(R.id.send_button).performClick();
        waitFor(() -> byEmail.findViewById(R.id.success_praise).getVisibility() == View.VISIBLE);
        assertEquals("Invitations sent: 1", text(byEmail.getWindow().getDecorView(), R.id.invite_counter));
        JsonObject sent = api("GET", "/v1/profile/praise-invitation", null).getAsJsonObject()
                .getAsJsonArray("praise_invitations").get(0).getAsJsonObject();
        // The subject carries the signed-in user's name followed by the request wording.
        assertEquals("lee.tanaka@example.com Dana Rivera asked you for praise", sent.get("send_email_addresses").getAsString()
                + " " + sent.get("send_email_subject").getAsString());
    }

    /** The one row of the praise list on the main screen, once the praiser's name has loaded. */
    private static String praiseListRow(MainActivity main) throws Exception {
        final ListView rows = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView().findViewById(android.R.id.list);
        // The ellipsis is the placeholder shown while the praiser's name loads, so the wait ends
        // only on a real name.
        waitFor(() -> rows.getChildCount() == 1 && !text(rows.getChildAt(0), R.id.praiser_name).equals("…"));
        return text(rows.getChildAt(0), R.id.praiser_name) + ": " + text(rows.getChildAt(0), R.id.praiser_comment);
    }

    @Test
    public void aProfilesPraiseList() throws Exception {
        MainActivity main = startSignedInAndSynced();
        // Right after start, main_content holds the user's own profile, so loadedProfile can read
        // it directly.
        ProfileFragment me = loadedProfile(main);
        me.getView().findViewById(R.id.profile_info_praise_list).performClick();
        idle(0);
        assertEquals("Sam Okafor: Runs the calmest morning shift in town.", praiseListRow(main));
        // The header counts the single praise the user has received.
        assertEquals("1 praise", text(main.findViewById(R.id.main_content), R.id.praise_list_num_praises));

        View tab = openPraiseTab(main);
        praiseRows(main, tab, 2);
        ((ListView) tab.findViewById(R.id.praiselist)).getChildAt(0).performClick();
        idle(0);
        // The first praise-tab row is the praise given, so it opens the praised person's profile
        // p3, whose list names the user as You.
        ProfileFragment lee = loadedProfile(main);
        assertEquals("p3", lee.getProfileId());
        lee.getView().findViewById(R.id.profile_info_praise_list).performClick();
        idle(0);
        assertEquals("You: Loaded my order fast and right.", praiseListRow(main));
    }
}
