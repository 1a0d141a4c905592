/*
 * Robolectric tests that drive the profile settings screen the way a user does and then check the
 * stored profile on the server through api(). Each test signs in, runs the requested sync, and
 * opens the settings from the avatar on my profile. It then edits fields, picks and crops a photo,
 * or sets the job-seeker status through its own activity. The order matters: saveAndSync presses
 * save, waits for the settings to finish and only then runs the sync, so the server reflects the
 * save before it is read. The DeviceBack shadow makes the leave-confirmation path reachable.
 */
package com.ixdador.android.activities;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.AppRun;
import com.ixdador.android.data.models.generated.enums.State;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import eu.janmuller.android.simplecropimage.CropImageActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J12 profile settings, J13 profile photo and J14 job-seeker status, opened from my profile's avatar.
 * Bitmaps are decoded and encoded for real, and Back finishes an activity as a device does.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ProfileSettingsTest.DeviceBack.class)
public class ProfileSettingsTest extends AppRun {

    /**
     * Back on a device (Android 12 on) ends a non-root activity through its own finish(), which
     * ProfileSettingsActivity overrides to ask first; Robolectric's shadow marks it finished directly.
     */
    @Implements(Activity.class)
    public static class DeviceBack extends ShadowActivity {
        /**
         * Robolectric injects the activity being shadowed here, so the replacement below can call
         * into the real object.
         */
        @RealObject
        private Activity activity;

        @Implementation
        @Override
        protected void onBackPressed() {
            // The leave test depends on this call: if the shadow only marked the activity
            // finished, the "confirm_finish" dialog would never be shown.
            activity.finish();
        }
    }

    /**
     * Each settings row is a container, and its editable text has the id android.R.id.title, so
     * the row id picks which field is meant.
     */
    private static EditText field(Activity settings, int row) {
        return (EditText) settings.findViewById(row).findViewById(android.R.id.title);
    }

    private static String statusText(Activity settings) {
        // This text stays empty until the stored profile has been loaded, so openSettings uses it
        // as its readiness signal.
        return ((TextView) settings.findViewById(R.id.jobcaser_status_text)).getText().toString();
    }

    /** My avatar on my profile opens the settings, which show my stored profile. */
    private ProfileSettingsActivity openSettings(MainActivity main) throws Exception {
        // The avatar lives in the fragment placed in main_content, so the click has to go through
        // that fragment's view.
        main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView().findViewById(R.id.profile_image).performClick();
        final ProfileSettingsActivity settings = Robolectric.buildActivity(ProfileSettingsActivity.class, next(main)).setup().get();
        // The screen loads the profile asynchronously, and returning before the status text
        // appears would let a test read empty fields.
        waitFor(() -> !statusText(settings).isEmpty());
        return settings;
    }

    /** Signed in, with the sync the profile requests run as Android would. */
    private MainActivity signedInAndSynced() throws Exception {
        MainActivity main = startSignedIn();
        // Without this sync the stored profile that openSettings shows would not be there yet.
        runRequestedSync();
        return main;
    }

    private JsonObject serverProfile() throws Exception {
        // The server wraps the profile object under "profiles".
        return api("GET", "/v1/profile", null).getAsJsonObject().getAsJsonObject("profiles");
    }

    private void saveAndSync(final ProfileSettingsActivity settings) throws Exception {
        settings.getMenuNavigationItem().performClick();
        // Waiting for finishing first ensures the save has been handed off before the sync runs;
        // otherwise the server could still hold the old values.
        waitFor(settings::isFinishing);
        runRequestedSync();
    }

    /** Taps the photo: the chooser of gallery and camera the settings start for result. */
    private static Intent openPhotoChooser(ProfileSettingsActivity settings) {
        ((View) settings.findViewById(R.id.edit_photo).findViewById(android.R.id.icon).getParent()).performClick();
        // The click starts the chooser for a result, and the returned intent is needed later to
        // deliver that result back.
        return next(settings);
    }

    /** Returns the chooser's result (data null: the camera wrote where it was asked to) and runs the crop it starts. */
    private static void pickAndCrop(ProfileSettingsActivity settings, Intent chooser, Intent picked) {
        // Delivering the chooser's result makes the settings start the crop, which next then
        // returns.
        shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, picked);
        Intent cropRequest = next(settings);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        // The crop finishes during setup both for a usable image and for unreadable bytes, so one
        // path serves both the success and the give-up cases.
        assertTrue(crop.isFinishing());
        shadowOf(settings).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // Lets the settings handle the cropped result before the caller checks the save button.
        idle(0);
    }

    private static Intent galleryPick(byte[] content) throws Exception {
        // The bytes go into a real file so that the file Uri resolves just as a gallery pick
        // would.
        File picked = File.createTempFile("gallery", ".img");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(content);
        }
        return new Intent().setData(Uri.fromFile(picked));
    }

    private static byte[] png(int width, int height) {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid colour is used because only the image dimensions are checked later.
        image.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private BufferedImage uploadedAvatar() throws Exception {
        // Downloading and decoding the image at avatar_url checks the pixels that were actually
        // uploaded, not just that a URL was set.
        return ImageIO.read(new URL(serverProfile().get("avatar_url").getAsString()));
    }

    @Test
    public void editedFieldsAreSavedOnlyWhenChangedAndSyncedToTheServer() throws Exception {
        MainActivity main = signedInAndSynced();
        ProfileSettingsActivity settings = openSettings(main);
        View save = settings.getMenuNavigationItem();
        assertEquals("Dana", field(settings, R.id.edit_first_name).getText().toString());
        assertEquals("Springfield", field(settings, R.id.edit_city).getText().toString());
        // Nothing has changed yet, so save starts disabled.
        assertFalse(save.isEnabled());
        field(settings, R.id.edit_first_name).setText("Dana ");
        // A trailing space alone does not count as a change.
        assertFalse(save.isEnabled());

        // An empty name is refused: the field says so and nothing is saved.
        field(settings, R.id.edit_first_name).setText("");
        // Clearing the name is a change and enables save, so the required-field check happens on
        // the click and not through the button state.
        assertTrue(save.isEnabled());
        save.performClick();
        assertEquals(settings.getString(R.string.field_is_required), field(settings, R.id.edit_first_name).getError());
        assertFalse(settings.isFinishing());

        field(settings, R.id.edit_first_name).setText("Danielle");
        field(settings, R.id.edit_last_name).setText("Rivers");
        field(settings, R.id.edit_city).setText("Columbia");
        Spinner state = (Spinner) settings.findViewById(R.id.edit_state);
        for (int i = 0; i < state.getCount(); i++) {
            // The spinner items are State values, so MO is found by identity and then selected by
            // its position.
            if (state.getItemAtPosition(i) == State.MO) state.setSelection(i);
        }
        // Lets the spinner's selection callback run so that the state change is registered before
        // saving.
        idle(100);
        saveAndSync(settings);
        JsonObject onServer = serverProfile();
        assertEquals("Danielle", onServer.get("first_name").getAsString());
        assertEquals("Rivers", onServer.get("last_name").getAsString());
        assertEquals("Columbia", onServer.get("city").getAsString());
        assertEquals("MO", onServer.get("state").getAsString());
        // The traits are not edited here and still come back with two entries.
        assertEquals(2, onServer.getAsJsonArray("traits").size());

        // Leaving with a change asks first; "No" stays, "Yes" leaves without saving.
        settings = openSettings(main);
        field(settings, R.id.edit_city).setText("Jefferson City");
        // Goes through the DeviceBack shadow into the activity's own finish, which shows the
        // dialog.
        settings.onBackPressed();
        idle(0);
        MaterialDialog leave = (MaterialDialog) ((DialogFragment) settings.getFragmentManager().findFragmentByTag("confirm_finish")).getDialog();
        leave.getActionButton(DialogAction.NEGATIVE).performClick();
        idle(0);
        assertFalse(settings.isFinishing());
        settings.onBackPressed();
        idle(0);
        leave = (MaterialDialog) ((DialogFragment) settings.getFragmentManager().findFragmentByTag("confirm_finish")).getDialog();
        leave.getActionButton(DialogAction.POSITIVE).performClick();
        idle(0);
        assertTrue(settings.isFinishing());
        // After "Yes" a sync still leaves Columbia on the server, which shows that the Jefferson
        // City edit was dropped and not saved.
        runRequestedSync();
        assertEquals("Columbia", serverProfile().get("city").getAsString());
    }

    @Test
    public void galleryOrCameraPhotoIsCroppedSquareAndUploadedAsTheAvatar() throws Exception {
        MainActivity main = signedInAndSynced();
        ProfileSettingsActivity settings = openSettings(main);

        // Not an image: the crop gives up and nothing changes.
        pickAndCrop(settings, openPhotoChooser(settings), galleryPick("not a photo".getBytes("UTF-8")));
        // An unreadable file leaves nothing changed, so save stays disabled.
        assertFalse(settings.getMenuNavigationItem().isEnabled());

        // From the gallery: a 60x40 image.
        pickAndCrop(settings, openPhotoChooser(settings), galleryPick(png(60, 40)));
        assertTrue(settings.getMenuNavigationItem().isEnabled());
        saveAndSync(settings);
        BufferedImage avatar = uploadedAvatar();
        // The crop is square on the shorter side: 60x40 becomes 40x40.
        assertEquals(40, avatar.getWidth());
        assertEquals(40, avatar.getHeight());
        // Kept to prove that the camera photo replaces it with a new upload.
        String galleryAvatar = serverProfile().get("avatar_url").getAsString();

        // From the camera: it writes a 90x120 photo where the chooser's camera intent asked.
        settings = openSettings(main);
        Intent chooser = openPhotoChooser(settings);
        // The camera intent is the first initial intent that the chooser carries besides the
        // gallery.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Reading the camera's output Uri now returns this 90x120 PNG, standing in for what the
        // camera would have written.
        shadowOf(settings.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(png(90, 120)));
        // A null result intent is the camera case, in which the settings read the Uri they passed
        // as EXTRA_OUTPUT.
        pickAndCrop(settings, chooser, null);
        saveAndSync(settings);
        assertNotEquals(galleryAvatar, serverProfile().get("avatar_url").getAsString());
        // The shorter side of 90x120 is 90, so the square is 90x90.
        assertEquals(90, uploadedAvatar().getWidth());
        assertEquals(90, uploadedAvatar().getHeight());
    }

    @Test
    public void jobSeekerStatusAndSalaryThresholdAreSavedWithTheProfile() throws Exception {
        MainActivity main = signedInAndSynced();
        ProfileSettingsActivity settings = openSettings(main);
        // The stored profile starts as "Listening".
        assertEquals("Listening", statusText(settings));
        settings.findViewById(R.id.jobcaser_status_button).performClick();
        // The status button starts JobcaserStatusActivity for a result, and this request is needed
        // to hand the result back.
        Intent request = next(settings);
        JobcaserStatusActivity status = Robolectric.buildActivity(JobcaserStatusActivity.class, request).setup().get();
        status.findViewById(R.id.looking_button).performClick();
        // Choosing "Looking" reveals the salary threshold input.
        assertTrue(status.findViewById(R.id.threshold_amount_layout).isShown());

        // Looking with no amount: asked for one, the screen stays.
        ((EditText) status.findViewById(R.id.threshold_amount_text)).setText("");
        status.getMenuNavigationItem().performClick();
        assertEquals("Please enter a salary threshold.", ShadowToast.getTextOfLatestToast());
        assertFalse(status.isFinishing());

        // Per hour is stored on the server as offer_salary_type HOURLY.
        status.findViewById(R.id.per_hour_button).performClick();
        ((EditText) status.findViewById(R.id.threshold_amount_text)).setText("15");
        status.getMenuNavigationItem().performClick();
        assertTrue(status.isFinishing());
        // The status activity's result is fed to the settings by hand, and the settings update
        // their status text from it.
        shadowOf(settings).receiveResult(request, shadowOf(status).getResultCode(), shadowOf(status).getResultIntent());
        assertEquals("Looking", statusText(settings));
        saveAndSync(settings);
        JsonObject onServer = serverProfile();
        // The server keeps the status as an upper-case enum name.
        assertEquals("LOOKING", onServer.get("job_search_status").getAsString());
        assertEquals(15, onServer.get("offer_threshold").getAsInt());
        assertEquals("HOURLY", onServer.get("offer_salary_type").getAsString());

        // Neither: no amount is asked for.
        settings = openSettings(main);
        settings.findViewById(R.id.jobcaser_status_button).performClick();
        request = next(settings);
        status = Robolectric.buildActivity(JobcaserStatusActivity.class, request).setup().get();
        // The threshold saved earlier is prefilled when the status screen is reopened.
        assertEquals("15", ((EditText) status.findViewById(R.id.threshold_amount_text)).getText().toString());
        status.findViewById(R.id.neither_button).performClick();
        // With "Neither", the amount input is hidden and no amount is required.
        assertFalse(status.findViewById(R.id.threshold_amount_layout).isShown());
        status.getMenuNavigationItem().performClick();
        shadowOf(settings).receiveResult(request, shadowOf(status).getResultCode(), shadowOf(status).getResultIntent());
        assertEquals("Neither", statusText(settings));
        saveAndSync(settings);
        assertEquals("NEITHER", serverProfile().get("job_search_status").getAsString());
    }

    @Test
    public void aStateChangeAloneCountsAndAFailedUploadKeepsTheNewPhotoUnsaved() throws Exception {
        MainActivity main = signedInAndSynced();
        ProfileSettingsActivity settings = openSettings(main);
        View save = settings.getMenuNavigationItem();
        Spinner state = (Spinner) settings.findViewById(R.id.edit_state);
        int original = state.getSelectedItemPosition();
        // IL is the stored state, and original+1 below relies on there being an item after it.
        assertEquals(State.IL, state.getSelectedItem());
        state.setSelection(original + 1);
        idle(100);
        assertTrue(save.isEnabled());
        state.setSelection(original);
        idle(100);
        // Returning to the stored state disables save again, so the change check compares against
        // the stored value and not against whether any selection happened.
        assertFalse(save.isEnabled());

        pickAndCrop(settings, openPhotoChooser(settings), galleryPick(png(30, 30)));
        // Stopping the server makes the photo upload during save fail.
        server.stop();
        save.performClick();
        // Save is disabled while the upload is in flight.
        assertFalse(save.isEnabled());
        // Save is enabled again once the upload fails, and the screen stays open with the new
        // photo still unsaved.
        waitFor(save::isEnabled);
        assertFalse(settings.isFinishing());
        // The photo row is re-enabled too, so another pick can be made.
        assertTrue(((View) settings.findViewById(R.id.edit_photo).findViewById(android.R.id.icon).getParent()).isEnabled());
    }
}
