/*
 * Robolectric tests for the profile-editing flows: the experience list of the edit-profile wizard,
 * the first sign-in wizard with name, photo and priorities, and the traits screen with its limit.
 * Each test opens a screen from the main activity, edits it through its views, then runs the sync
 * Android would have started with sync and checks the profile on the server through api, and
 * finally what the main screen shows after backTo. The list steps read rows with getChildAt by
 * index up to 6, which only returns rows laid out on screen, and the tall h900dp qualifier on the
 * class gives the list room for them. Two small content providers and a PNG writer stand in for
 * the device's media store and gallery.
 */
package com.ixdador.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.AppRun;

import eu.janmuller.android.simplecropimage.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15 the edit-profile wizard, J16 edit traits. */
@Config(qualifiers = "h900dp")
public class EditProfileTest extends AppRun {

    /**
     * Edits the latest position, adds an education and a volunteering entry, saves them through
     * the sync, then deletes the position and the volunteering entry and edits the education.
     */
    @Test
    public void experienceListAddsEditsAndDeletesWorkEducationAndVolunteeringThroughTheSync() throws Exception {
        MainActivity main = startSignedIn();
        sync();
        main.findViewById(R.id.profile_info_experience_bar).performClick();
        ActivityController<EditProfileActivity> wizard = startNext(main, EditProfileActivity.class);
        // The first visit's tip over the latest experience shows that row again after a turn.
        idle(100);
        // The idle before lets the first visit show its tip, so recreate tests that it comes back
        // on the rebuilt activity.
        wizard.recreate();
        idle(100);
        EditProfileActivity edit = wizard.get();
        // The tip fragment is found by its tag; its title and row 2 of the list show the same
        // position.
        DialogFragment tip = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("onboarding");
        assertEquals("Shift lead", text(tip.getDialog().getWindow().getDecorView(), R.id.titleTextView));
        ListView list = edit.findViewById(android.R.id.list);
        assertEquals("Shift lead", text(list.getChildAt(2), R.id.subtitleTextView));

        // The row's edit button opens that entry's form; idle(0) runs the main thread's pending
        // work.
        list.getChildAt(2).findViewById(R.id.edit_button).performClick();
        idle(0);
        type(edit, R.id.positionEditText, "Morning shift lead");
        save(edit);
        // Index 3 is a section heading, and tapping it opens an empty form for that section.
        open(edit, 3);
        type(edit, R.id.schoolEditText, "Lincoln Land College");
        type(edit, R.id.fieldEditText, "Business");
        ((Spinner) edit.findViewById(R.id.degreeSpinner)).setSelection(2);
        // Degree index 2 reaches the server as MASTERS, as checked below.
        save(edit);
        open(edit, 5);
        type(edit, R.id.organizationEditText, "Food Bank");
        type(edit, R.id.roleEditText, "Sorter");
        ((Spinner) edit.findViewById(R.id.fromYearDropdown)).setSelection(2);
        save(edit);
        list = edit.findViewById(android.R.id.list);
        // After the two new entries the volunteering entry sits at index 6.
        assertEquals("Food Bank", text(list.getChildAt(6), R.id.subtitleTextView));
        save(edit);
        sync();
        sync();
        // The last save leaves the list, and the wizard is finishing only after both sync runs.
        assertTrue(edit.isFinishing());

        JsonObject profile = api("GET", "/v1/profile", null).getAsJsonObject().getAsJsonObject("profiles");
        assertEquals("Morning shift lead", item(profile, "positions").get("title").getAsString());
        assertEquals("MASTERS", item(profile, "educations").get("degree_level").getAsString());
        assertEquals("Food Bank", item(profile, "volunteer_experiences").get("cause_name").getAsString());

        backTo(wizard, main);
        // The main screen's timeline is polled until it shows the new education.
        waitFor(() -> dump(main.findViewById(R.id.profile_info_timeline)).contains("Lincoln Land College"));
        main.findViewById(R.id.profile_info_experience_bar).performClick();
        wizard = startNext(main, EditProfileActivity.class);
        list = wizard.get().findViewById(android.R.id.list);
        list.getChildAt(2).findViewById(R.id.delete_button).performClick();
        idle(0);
        // Deleting the position moves each later row up one, so the education heading now sits at
        // index 2.
        assertEquals("Education", text(list.getChildAt(2), R.id.titleTextView));
        sync();
        // Volunteering deleted and education edited the same way.
        list.getChildAt(5).findViewById(R.id.delete_button).performClick();
        idle(0);
        sync();
        // With the rows shifted, index 3 holds the education entry.
        list.getChildAt(3).findViewById(R.id.edit_button).performClick();
        idle(0);
        type(wizard.get(), R.id.schoolEditText, "Lincoln Land CC");
        save(wizard.get());
        // The first save closes the form, the second leaves the list.
        save(wizard.get());
        sync();
        sync();
        profile = api("GET", "/v1/profile", null).getAsJsonObject().getAsJsonObject("profiles");
        assertEquals(0, profile.getAsJsonArray("positions").size());
        assertEquals(0, profile.getAsJsonArray("volunteer_experiences").size());
        assertEquals("Lincoln Land CC", item(profile, "educations").get("school_name").getAsString());
    }

    /**
     * The first sign-in wizard shows prefilled names, takes a photo through the gallery and crop
     * screens, refuses an empty first name, then confirms a summary and adds a trait.
     */
    @Test
    public void firstSignInWizardTakesNamePhotoAndTraitsAndAnEmptyNameIsRefused() throws Exception {
        MainActivity main = startSignedIn();
        // With display_onboarding set, the next sync makes the main screen start the wizard, which
        // the poll waits for.
        api("PUT", "/v1/profile", "{\"display_onboarding\": true}");
        sync();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<EditProfileActivity> wizard = startNext(main, EditProfileActivity.class);
        EditProfileActivity edit = wizard.get();
        assertEquals("Dana", text(edit.getWindow().getDecorView(), R.id.first_name_text));

        // The photo step needs a media store at authority media; MediaScanner plays it.
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        edit.findViewById(R.id.profile_photo_container).performClick();
        // Each result is delivered between pause and resume, as on a device where the wizard is
        // behind the picker or the crop screen and gets results before it resumes.
        wizard.pause();
        shadowOf(edit).receiveResult(next(edit), Activity.RESULT_OK, new Intent().setData(photoFile(edit)));
        wizard.resume();
        // The crop screen is built from the intent the wizard started, and its result code and
        // data are forwarded as they are.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, next(edit)).setup().get();
        wizard.pause();
        shadowOf(edit).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        wizard.resume();
        waitFor(() -> edit.findViewById(R.id.profile_photo).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, edit.findViewById(R.id.add_photo_layout).getVisibility());
        // The cropped picture is uploaded as the profile's avatar_url.
        assertTrue(api("GET", "/v1/profile", null).getAsJsonObject().getAsJsonObject("profiles").has("avatar_url"));

        ViewGroup priorities = edit.findViewById(R.id.job_criteria_flow_layout);
        // Taps the first priority chip so the step has a choice.
        priorities.getChildAt(0).performClick();
        type(edit, R.id.first_name_text, "");
        save(edit);
        // An empty first name keeps the wizard on this step and puts a Required error on the
        // field.
        assertEquals("Required", ((EditText) edit.findViewById(R.id.first_name_text)).getError().toString());
        type(edit, R.id.first_name_text, "Danielle");
        save(edit);
        // The summary dialog lives in the child fragment manager of the fragment in the wizard's
        // frame, so it is looked up there by its tag.
        DialogFragment summary = (DialogFragment) edit.getSupportFragmentManager().findFragmentById(R.id.editProfileFragmentFrame)
                .getChildFragmentManager().findFragmentByTag("profile summary dialog");
        ((MaterialDialog) summary.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle(0);

        // The traits step fills after the dialog closes, so the poll waits for its layout and the
        // chip.
        waitFor(() -> edit.findViewById(R.id.traits_flow_layout) != null && chip(edit, "Punctual") != null);
        chip(edit, "Punctual").performClick();
        save(edit);
        save(edit);
        sync();
        sync();
        assertTrue(edit.isFinishing());
        JsonObject profile = api("GET", "/v1/profile", null).getAsJsonObject().getAsJsonObject("profiles");
        assertEquals("Danielle", profile.get("first_name").getAsString());
        // Punctual is added after the two traits the profile already held.
        assertEquals("[\"Dependable\",\"Organized\",\"Punctual\"]", profile.get("traits").toString());
        backTo(wizard, main);
        waitFor(() -> "Danielle Rivera".equals(text(main.getWindow().getDecorView(), R.id.profile_name_text)));
    }

    @Test
    public void traitsScreenSavesUpToFiveTraitsThroughTheSync() throws Exception {
        MainActivity main = startSignedIn();
        sync();
        main.findViewById(R.id.profile_info_summary_bar).performClick();
        ActivityController<SelectTraitsActivity> screen = startNext(main, SelectTraitsActivity.class);
        SelectTraitsActivity traits = screen.get();
        waitFor(() -> chip(traits, "Punctual") != null);
        assertTrue(chip(traits, "Organized").isChecked());
        // The profile holds two traits at the start, and the prompt's count of 3 matches the three
        // still allowed under the limit of five reached next.
        assertEquals(traits.getResources().getQuantityString(R.plurals.select_traits_prompt, 3, 3), text(traits.getWindow().getDecorView(), R.id.prompt));

        for (String trait : new String[]{"Punctual", "Friendly", "Creative"}) chip(traits, trait).performClick();
        idle(0);
        // With five selected the prompt turns to the maximum message.
        assertEquals(traits.getString(R.string.max_number_traits_selected), text(traits.getWindow().getDecorView(), R.id.prompt));
        // Unselected chips stop taking clicks at the limit.
        assertFalse(chip(traits, "Fast learner").isClickable());
        // Clearing Organized drops the count to four before saving.
        chip(traits, "Organized").performClick();
        traits.findViewById(R.id.saveButton).performClick();
        sync();
        assertTrue(traits.isFinishing());
        assertEquals("[\"Dependable\",\"Punctual\",\"Friendly\",\"Creative\"]",
                api("GET", "/v1/profile", null).getAsJsonObject().getAsJsonObject("profiles").get("traits").toString());

        backTo(screen, main);
        waitFor(() -> dump(main.findViewById(R.id.profile_info_traits)).contains("Creative"));
    }

    /** What Android's sync manager does with the sync the screen asked for, and the main thread's share of it. */
    private void sync() {
        // runRequestedSync runs the sync the screen asked for, and idle(0) runs what it posts back
        // to the main thread.
        runRequestedSync();
        idle(0);
    }

    /** Taps the heading of a section of the experience list, which opens its form. */
    private static void open(EditProfileActivity edit, int position) {
        ListView list = edit.findViewById(android.R.id.list);
        // Uses the child at the same index as the position, which assumes the list is scrolled to
        // the top.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle(0);
    }

    /**
     * Replaces the field's whole text; an empty string clears it.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Presses the save button of the current step and runs the work it posts.
     */
    private static void save(EditProfileActivity edit) {
        edit.findViewById(R.id.saveButton).performClick();
        idle(0);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static JsonObject item(JsonObject profile, String kind) {
        // The first entry of the named array in the profile.
        return profile.getAsJsonArray(kind).get(0).getAsJsonObject();
    }

    private static ToggleButton chip(Activity activity, String title) {
        // Searches the whole window, since chips sit inside flow layouts.
        return find(activity.getWindow().getDecorView(), title);
    }

    private static ToggleButton find(View v, String title) {
        // Depth-first over the view tree in child order; the first ToggleButton whose text equals
        // title wins, and null means none matched.
        if (v instanceof ToggleButton && title.equals(((ToggleButton) v).getText().toString())) return (ToggleButton) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ToggleButton found = find(((ViewGroup) v).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The device's media store as far as the camera intent needs it: Android turns the file the
     * camera is to write into a content address by asking the store to scan it; the host has no store.
     */
    public static class MediaScanner extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String path, android.os.Bundle extras) {
            // Answers any scan with the same fixed content Uri whatever the path, unlike the
            // MediaScan of the conversation tests, which returns the file's own Uri.
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** A picture in the device's storage, as the gallery hands it back. */
    private static Uri photoFile(Activity activity) throws Exception {
        // Writes a 300x200 PNG into the activity's cache and returns its file Uri.
        File file = new File(activity.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
