package com.ixdador.android.fragments.praise;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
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
import com.ixdador.android.fragments.CommunityLandingFragment;
import com.ixdador.android.fragments.userprofile.ProfileFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J19 praise tab, J20 praise someone, J21 praise a viewed profile, J22 ask for praise, J23 a profile's praise list. */
public class PraiseTest extends AppRun {

    /**
     * Android's contacts provider holding what the Contacts app keeps for a contact with an e-mail
     * address: a data row of the e-mail kind with the contact's id and display name.
     */
    public static class DeviceContacts extends ContentProvider {
        private SQLiteDatabase db;

        static void add(Context context, long contactId, String name, String email) {
            ContentValues row = new ContentValues();
            row.put(ContactsContract.Data.CONTACT_ID, contactId);
            row.put(ContactsContract.Data.DISPLAY_NAME, name);
            row.put(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
            row.put(Email.ADDRESS, email);
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, row);
        }

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, mimetype TEXT, data1 TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (!uri.equals(Email.CONTENT_URI)) {
                return null;
            }
            List<String> args = new ArrayList<>(Arrays.asList(selectionArgs == null ? new String[0] : selectionArgs));
            args.add(Email.CONTENT_ITEM_TYPE);
            return db.query("data", projection, (selection == null ? "" : "(" + selection + ") AND ") + "mimetype = ?",
                    args.toArray(new String[0]), null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("data", null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return db.update("data", values, selection, selectionArgs);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return db.delete("data", selection, selectionArgs);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The sync Android runs after sign-in (the user's own profile), then People > Praise. */
    private View openPraiseTab(MainActivity main) throws Exception {
        runRequestedSync();
        main.findViewById(R.id.nav_people_button).performClick();
        idle(0);
        View people = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        ((TabWidget) people.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        idle(0);
        return people;
    }

    /** Praise tab rows as shown, once the other person's name has loaded in each. */
    private static List<String> praiseRows(final MainActivity main, View tab, final int count) throws Exception {
        final ListView list = tab.findViewById(R.id.praiselist);
        waitFor(() -> list.getChildCount() == count && !text(list.getChildAt(count - 1), R.id.author).equals(main.getString(R.string.loading)));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            rows.add(text(list.getChildAt(i), R.id.author) + " " + text(list.getChildAt(i), R.id.comments));
        }
        return rows;
    }

    /** Steps 1 to 3 of the praise form; Next stays off while the person's location is missing. */
    private static void fillPraiseForm(View tab, String name, String company, String location, int stars, String comment) {
        tab.findViewById(R.id.praise_someone).performClick();
        idle(0);
        View next = tab.findViewById(R.id.next_view);
        assertFalse(next.isEnabled());
        ((RadioGroup) tab.findViewById(R.id.affiliate_type)).getChildAt(0).performClick();
        next.performClick();
        ((EditText) tab.findViewById(R.id.affiliate_name)).setText(name);
        ((EditText) tab.findViewById(R.id.affiliate_company)).setText(company);
        assertFalse(next.isEnabled());
        ((EditText) tab.findViewById(R.id.affiliate_location)).setText(location);
        assertTrue(next.isEnabled());
        next.performClick();
        ((RatingBar) tab.findViewById(R.id.affiliate_praise)).setRating(stars);
        ((EditText) tab.findViewById(R.id.affiliate_comments)).setText(comment);
        dump(tab.getRootView(), "before");
        next.performClick();
        dump(tab.getRootView(), "after");
        idle(0);
    }

    static void dump(View v, String when) {
        if (v.getAnimation() != null) System.out.println("DBG " + when + " anim on " + v + " " + v.getAnimation() + " repeat " + v.getAnimation().getRepeatCount() + " dur " + v.getAnimation().getDuration() + " ended " + v.getAnimation().hasEnded());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), when);
    }

    @Test
    public void praiseTabListsPraiseGivenAndReceived() throws Exception {
        MainActivity main = startSignedIn();
        View tab = openPraiseTab(main);

        assertEquals(Arrays.asList("You praised Lee Tanaka “Loaded my order fast and right.”",
                "Sam Okafor praised you “Runs the calmest morning shift in town.”"), praiseRows(main, tab, 2));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.choice_buttons).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.no_praise_content).getVisibility());

        ((ListView) tab.findViewById(R.id.praiselist)).getChildAt(1).performClick();
        idle(0);
        assertEquals("p2", ((ProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content)).getProfileId());
    }

    @Test
    public void praiseSomeoneFoundOnTheAppAndSomeoneWhoIsNot() throws Exception {
        MainActivity main = startSignedIn();
        View tab = openPraiseTab(main);
        praiseRows(main, tab, 2);
        fillPraiseForm(tab, "Sam Okafor", "Copper Kettle Diner", "Springfield", 4, "Best grill cook I know.");
        final ListView found = main.findViewById(R.id.search_result_list_view);
        waitFor(() -> found.getChildCount() == 1);
        assertEquals("Sam Okafor", text(found.getChildAt(0), R.id.user_profile_title));
        found.getChildAt(0).findViewById(R.id.select_button).performClick();
        idle(0);
        assertEquals("Your praise for Sam Okafor is posted!", text(main.findViewById(R.id.four), R.id.heading));
        runRequestedSync();
        JsonObject sent = api("GET", "/v1/profiles/p2/praises", null).getAsJsonObject().getAsJsonArray("praisers").get(0).getAsJsonObject();
        assertEquals("p1 4 WORK_WITH Best grill cook I know.", sent.get("praiser").getAsString() + " " + sent.get("rating").getAsInt()
                + " " + sent.get("affiliation_type").getAsString() + " " + sent.get("comment").getAsString());

        main.findViewById(R.id.back).performClick();
        idle(0);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof CommunityLandingFragment);
        tab = openPraiseTab(main);
        assertEquals("You praised Sam Okafor “Best grill cook I know.”", praiseRows(main, tab, 3).get(0));
        fillPraiseForm(tab, "Maria Lopez", "Corner Bakery", "Peoria", 5, "Always cheerful at 5 am.");
        waitFor(() -> text(main.findViewById(R.id.four), R.id.post_praise_find_on_ixdador_result_count).equals("0 results"));
        main.findViewById(R.id.dont_find_them_here).performClick();
        Dialog notFound = ShadowDialog.getLatestDialog();
        assertEquals("We couldn't find Maria Lopez on Ixdador", text(notFound.getWindow().getDecorView(), R.id.praisee_not_found_email_title));
        notFound.findViewById(R.id.no_email).performClick();
        idle(0);
        assertEquals("Your praise for Maria Lopez is posted!", text(main.findViewById(R.id.four), R.id.heading));
        runRequestedSync();
        JsonObject unknown = api("GET", "/v1/profile/praised", null).getAsJsonObject().getAsJsonArray("praisees").get(0).getAsJsonObject();
        assertEquals("Maria Lopez Corner Bakery Peoria 5 Always cheerful at 5 am.", unknown.get("full_name").getAsString() + " "
                + unknown.get("company_name").getAsString() + " " + unknown.get("location").getAsString() + " "
                + unknown.get("rating").getAsInt() + " " + unknown.get("comment").getAsString());
    }
}
