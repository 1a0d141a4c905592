/*
 * Robolectric tests for the photo galleries: a location's photos, the photos of someone else's
 * review, the photos of a review being written, those of my own review opened for editing, and one
 * photo shown full screen. Each test reaches a gallery from the main activity through the location
 * profile or the review flow, acts on rows and on each row's action spinner, and checks the list
 * and the server through api. Upvotes leave through uploadSync and new reviews through
 * ReviewUploadService, which the test starts from the intent the review screen recorded. The
 * before and after hooks switch Robolectric's spinners to device-like selection for each test and
 * back.
 */
package com.ixdador.android.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.AppRun;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.sync.ReviewUploadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J43 the photo gallery of a location, of a review or of a review being written, J44 one photo full screen. */
public class GalleryTest extends AppRun {

    /**
     * A device's spinner tells its listener of a changed selection, after layout; Robolectric's by
     * default calls it at once on every setSelection, so the photo actions' own reset recursed.
     */
    @Before
    public void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinners() {
        // Clearing the property afterwards returns later tests to Robolectric's default spinners.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** A 40x30 PNG, as the device's gallery app would hand over. */
    private static final String IMAGE = "iVBORw0KGgoAAAANSUhEUgAAACgAAAAeCAIAAADRv8uKAAAAK0lEQVR42u3NMQ0AAAgDsMlBIhKRhQw4mvRvputExGKxWCwWi8VisVj8N17V/Zfbjm/zaQAAAABJRU5ErkJggg==";

    /**
     * Photos of location l1 show with captions, take an upvote that the upload sync sends, and
     * take one report, after which a second report shows no new toast.
     */
    @Test
    public void aLocationsPhotosCanBeUpvotedAndReportedOnce() throws Exception {
        MainActivity main = startSignedInAndSynced();
        IxdadorGalleryActivity gallery = openLocationGallery(main, "l1");
        ListView photos = gallery.findViewById(R.id.gallery_list_view);
        // Two laid-out rows mean both photos have loaded.
        waitFor(() -> photos.getChildCount() == 2);
        assertEquals("Break room", text(photos.getChildAt(0), R.id.caption));
        assertEquals("The front of the store", text(photos.getChildAt(1), R.id.caption));
        // "who · when" once the uploader's profile has loaded.
        waitFor(() -> text(photos.getChildAt(0), R.id.metadata).startsWith("Sam Okafor \u00b7 "));

        photos.getChildAt(0).findViewById(R.id.upvote).performClick();
        waitFor(() -> "1 upvote".equals(text(photos.getChildAt(0), R.id.upvote)));
        // The upvote is stored locally and reaches the server only through this sync; the server
        // then lists photo 9002, the one in row 0.
        uploadSync();
        JsonArray upvoted = api("GET", "/v1/profile/upvoted/photos", null).getAsJsonObject().getAsJsonArray("upvotes");
        assertEquals(1, upvoted.size());
        assertEquals("9002", upvoted.get(0).getAsJsonObject().get("id").getAsString());

        // In a location's gallery action 1 of the spinner reports the photo.
        choose(gallery, 1, 1);
        waitFor(() -> "Photo successfully reported".equals(ShadowToast.getTextOfLatestToast()));
        // Reporting the same photo again sends nothing more.
        choose(gallery, 1, 1);
        // The long idle gives a second report time to show a toast; the count staying at 1 shows
        // none came.
        idle(1000);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /**
     * Review r1 of l1 is opened from the location profile, and its two photos are reached through
     * the review's cover image.
     */
    @Test
    public void othersReviewPhotosOpenFromTheReviewAndCanBeUpvotedAndReported() throws Exception {
        MainActivity main = startSignedInAndSynced();
        LocationProfileActivity profile = openCompanyProfile(main, "l1").get();
        ListView reviews = profile.findViewById(android.R.id.list);
        waitFor(() -> reviews.getAdapter() != null && reviews.getAdapter().getCount() == 4);
        // A fresh row view from getView is clicked, so the row need not be laid out.
        reviews.performItemClick(reviews.getAdapter().getView(3, null, reviews), 3, 0); // r1, by p2, with two photos
        idle(0);
        ReviewDetailActivity detail = startNext(profile, ReviewDetailActivity.class).get();
        // The review's text appears after loading, so its length is polled.
        waitFor(() -> text(detail.findViewById(R.id.review_scroll_view), R.id.review_text).length() > 0);
        detail.findViewById(R.id.cover_image).performClick();
        IxdadorGalleryActivity gallery = startNext(detail, IxdadorGalleryActivity.class).get();
        ListView photos = gallery.findViewById(R.id.gallery_list_view);
        waitFor(() -> photos.getChildCount() == 2);
        assertEquals("[Break room, The front of the store]", captions(photos));

        photos.getChildAt(1).findViewById(R.id.upvote).performClick();
        // In this gallery row 1 holds photo 9001, the one the server lists as upvoted after the
        // sync.
        waitFor(() -> "1 upvote".equals(text(photos.getChildAt(1), R.id.upvote)));
        uploadSync();
        assertEquals("9001", api("GET", "/v1/profile/upvoted/photos", null).getAsJsonObject().getAsJsonArray("upvotes")
                .get(0).getAsJsonObject().get("id").getAsString());
        choose(gallery, 0, 1);
        waitFor(() -> "Photo successfully reported".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * A review being written collects three photos; their order, a new cover, a deletion and a new
     * caption are all kept locally and sent with the review.
     */
    @Test
    public void photosOfANewReviewGetCaptionsACoverAndDeletionsBeforeTheyAreSent() throws Exception {
        MainActivity main = startSignedInAndSynced();
        ReviewCompanyActivity review = writeReviewAt(main, "l3");
        // The gallery asks for a photo as soon as it opens, and the floating button asks for
        // another; pick answers each request.
        review.findViewById(R.id.add_image_layout).performClick();
        ActivityController<IxdadorGalleryActivity> gallery = startNext(review, IxdadorGalleryActivity.class);
        pick(gallery, "grill.png", "Our grill");
        gallery.get().findViewById(R.id.floating_action_button).performClick();
        pick(gallery, "cooler.png", "Walk-in cooler");
        gallery.get().findViewById(R.id.floating_action_button).performClick();
        pick(gallery, "blurry.png", "Blurry one");
        ListView photos = gallery.get().findViewById(R.id.gallery_list_view);
        // The first photo stays first and each later one goes in right after it: grill, then
        // cooler after it, then blurry after grill.
        assertEquals("[Our grill, Blurry one, Walk-in cooler]", captions(photos));

        // Action 2 makes the photo in row 2 the cover, which moves it to the top.
        choose(gallery.get(), 2, 2);
        assertEquals("[Walk-in cooler, Our grill, Blurry one]", captions(photos));
        // Action 3 deletes, after the dialog is confirmed.
        choose(gallery.get(), 2, 3);
        dialog(gallery.get()).getActionButton(DialogAction.POSITIVE).performClick();
        idle(100);
        assertEquals("[Walk-in cooler, Our grill]", captions(photos));
        // Action 1 opens the caption screen, and the navigation item saves the new caption.
        choose(gallery.get(), 1, 1);
        ((EditText) gallery.get().findViewById(R.id.caption_text)).setText("Grill line");
        gallery.get().findViewById(R.id.menu_navigation_item).performClick();
        idle(100);
        assertEquals("[Walk-in cooler, Grill line]", captions(photos));

        // The second navigation press closes the gallery and hands the photos back to the review.
        gallery.get().findViewById(R.id.menu_navigation_item).performClick();
        assertTrue(gallery.get().isFinishing());
        JsonObject mine = submit(gallery, review);
        JsonArray sent = mine.getAsJsonObject("links").getAsJsonArray("photos");
        assertEquals(2, sent.size());
        // The cover is sent first.
        assertEquals("Walk-in cooler", photo(mine, sent.get(0).getAsString()).get("caption").getAsString());
        assertEquals("Grill line", photo(mine, sent.get(1).getAsString()).get("caption").getAsString());
    }

    /**
     * Photos of a review already on the server are edited from its gallery, and each change
     * reaches the server without sending the review again.
     */
    @Test
    public void photosOfMyReviewAreRecaptionedAndDeletedOnTheServer() throws Exception {
        MainActivity main = startSignedInAndSynced();
        ReviewCompanyActivity writing = writeReviewAt(main, "l3");
        writing.findViewById(R.id.add_image_layout).performClick();
        ActivityController<IxdadorGalleryActivity> adding = startNext(writing, IxdadorGalleryActivity.class);
        pick(adding, "grill.png", "Our grill");
        adding.get().findViewById(R.id.floating_action_button).performClick();
        pick(adding, "cooler.png", "Walk-in cooler");
        adding.get().findViewById(R.id.menu_navigation_item).performClick();
        // Sends the review with its two photos and keeps its server id.
        String id = submit(adding, writing).get("id").getAsString();

        // My review, opened for editing, and its photos.
        LocationProfileActivity profile = openCompanyProfile(main, "l3").get();
        ListView reviews = profile.findViewById(android.R.id.list);
        waitFor(() -> reviews.getAdapter() != null && reviews.getAdapter().getCount() == 4);
        // Row 2 of l3's list is taken as the review just sent.
        reviews.performItemClick(reviews.getAdapter().getView(2, null, reviews), 2, 0);
        idle(0);
        ReviewDetailActivity detail = startNext(profile, ReviewDetailActivity.class).get();
        idle(500);
        // Menu item 1 of the detail screen opens the review for editing.
        shadowOf(detail).clickMenuItem(1);
        ReviewCompanyActivity editing = startNext(detail, ReviewCompanyActivity.class).get();
        idle(500);
        editing.findViewById(R.id.add_image_layout).performClick();
        IxdadorGalleryActivity gallery = startNext(editing, IxdadorGalleryActivity.class).get();
        ListView photos = gallery.findViewById(R.id.gallery_list_view);
        waitFor(() -> photos.getChildCount() == 2);
        assertEquals("[Walk-in cooler, Our grill]", captions(photos));

        // Action 1 recaptions; the new caption is on the server once the list shows it.
        choose(gallery, 0, 1);
        ((EditText) gallery.findViewById(R.id.caption_text)).setText("Cooler, restocked");
        gallery.findViewById(R.id.menu_navigation_item).performClick();
        waitFor(() -> captions(photos).equals("[Cooler, restocked, Our grill]"));
        assertEquals("Cooler, restocked", reviewPhotos(id).get(0).getAsJsonObject().get("caption").getAsString());
        // In this gallery action 2 deletes, after confirmation, so the action numbers depend on
        // which gallery is open.
        choose(gallery, 1, 2);
        dialog(gallery).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> reviewPhotos(id).size() == 1);
        waitFor(() -> captions(photos).equals("[Cooler, restocked]"));
    }

    /**
     * Each photo opens full screen fitted to the display by its shape, and a two-finger spread
     * raises the image's scale.
     */
    @Test
    public void aPhotoShowsFullScreenSizedToTheDisplayAndPinchZooms() throws Exception {
        MainActivity main = startSignedInAndSynced();
        IxdadorGalleryActivity gallery = openLocationGallery(main, "l1");
        ListView photos = gallery.findViewById(R.id.gallery_list_view);
        waitFor(() -> photos.getChildCount() == 2);

        // 9002 is 30x40: taller than the display's shape, so it takes the display's height.
        ImageView portrait = feature(gallery, photos.getChildAt(0));
        // The display is 320 wide and 414 high here; 30/40 is narrower than 320/414, so the height
        // is what limits the photo.
        assertEquals(414, portrait.getLayoutParams().height);
        // 414 * 30 / 40 is 310 in integer arithmetic.
        assertEquals(414 * 30 / 40, portrait.getLayoutParams().width);
        // 9001 is 40x30: it takes the display's width.
        ImageView landscape = feature(gallery, photos.getChildAt(1));
        assertEquals(320, landscape.getLayoutParams().width);
        // 40/30 is wider than the display's shape, so the width limits it: 320 * 30 / 40 is 240.
        assertEquals(320 * 30 / 40, landscape.getLayoutParams().height);

        float before = scale(landscape);
        pinchOut(landscape);
        // The spread must raise the matrix scale by more than a fifth.
        assertTrue(scale(landscape) > before * 1.2f);
    }

    // ---- how the user gets there ----

    private IxdadorGalleryActivity openLocationGallery(MainActivity main, String locationId) throws Exception {
        LocationProfileActivity profile = openCompanyProfile(main, locationId).get();
        // Tapping the profile's image opens the location's gallery.
        profile.findViewById(R.id.company_profile_image).performClick();
        return startNext(profile, IxdadorGalleryActivity.class).get();
    }

    /** A review of the location rated on one card and written, up to its preview. */
    private ReviewCompanyActivity writeReviewAt(MainActivity main, String locationId) throws Exception {
        LocationProfileActivity profile = openCompanyProfile(main, locationId).get();
        profile.findViewById(R.id.floating_action_button).performClick();
        ReviewCompanyActivity review = startNext(profile, ReviewCompanyActivity.class).get();
        // The review screen opens with a dialog that has to be accepted first.
        dialog(review).getActionButton(DialogAction.POSITIVE).performClick();
        idle(0);
        View rate = review.findViewById(R.id.positive_button);
        long t = SystemClock.uptimeMillis();
        // A real down and up pair 50 ms apart at (5, 5) is sent instead of a click, as the rating
        // button works on touch events.
        rate.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        rate.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(400);
        // Skips each card until the next button shows, whatever number of cards the location has.
        while (review.findViewById(R.id.next_button_layout).getVisibility() != View.VISIBLE) {
            review.findViewById(R.id.skip_button).performClick();
            idle(400);
        }
        review.findViewById(R.id.next_button).performClick();
        idle(0);
        ((EditText) review.findViewById(R.id.review_edit_text)).setText("Clean kitchen.");
        return review;
    }

    /** The gallery asks for a photo; the user picks one in the device's gallery app and captions it. */
    private void pick(ActivityController<IxdadorGalleryActivity> gallery, String name, String caption) throws Exception {
        // The long idle lets the gallery start its picker, whose intent next returns.
        idle(1000);
        Intent chooser = next(gallery.get());
        File image = new File(gallery.get().getCacheDir(), name);
        // The picked file holds the bytes of IMAGE, so it decodes as a picture.
        Files.write(image.toPath(), Base64.getDecoder().decode(IMAGE));
        // Stopping the gallery and restarting it around the result mirrors a device where the
        // picker covers the gallery.
        gallery.pause().stop();
        shadowOf(gallery.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        gallery.restart().resume();
        idle(100);
        ((EditText) gallery.get().findViewById(R.id.caption_text)).setText(caption);
        // The caption screen opens after the pick, and the navigation item saves its caption.
        gallery.get().findViewById(R.id.menu_navigation_item).performClick();
        idle(100);
    }

    /** Picks an action from a photo's drop-down (1 is the first action). */
    private static void choose(Activity gallery, int row, int action) {
        // Coming back from the caption screen gives the gallery a new list view.
        ListView photos = gallery.findViewById(R.id.gallery_list_view);
        // Scrolls the row on screen so it is a laid-out child at row minus first visible position.
        photos.setSelection(row);
        idle(100);
        ((Spinner) photos.getChildAt(row - photos.getFirstVisiblePosition()).findViewById(R.id.photo_actions)).setSelection(action);
        // With real spinner selection the listener fires after layout, so the idle lets the action
        // run.
        idle(100);
    }

    private ImageView feature(IxdadorGalleryActivity gallery, View row) throws Exception {
        // The row click starts the full-screen activity, which is built here from its intent.
        row.performClick();
        ImageView photo = startNext(gallery, PhotoFeatureActivity.class).get().findViewById(R.id.photo_view);
        // The picture loads after the activity starts, so each poll idles 50 ms before checking
        // for a drawable.
        waitFor(() -> {
            idle(50);
            return photo.getDrawable() != null;
        });
        return photo;
    }

    private static void pinchOut(View view) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second finger gets id 1; the first keeps the default id 0.
        ids[1].id = 1;
        long t = SystemClock.uptimeMillis();
        // The first finger goes down at (140, 140), where fingers puts pointer a when they are 40
        // apart.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 140, 140, 0));
        // The pointer index goes in the bits above ACTION_POINTER_INDEX_SHIFT, so this marks
        // finger index 1 going down.
        view.dispatchTouchEvent(fingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids, 40));
        for (int i = 1; i <= 3; i++) {
            // Spacings 100, 160 and 220 for i from 1 to 3, from 40 at the start: five and a half
            // times wider on each axis.
            view.dispatchTouchEvent(fingers(t, t + 10 + i * 20, MotionEvent.ACTION_MOVE, ids, 40 + 60 * i));
        }
        view.dispatchTouchEvent(fingers(t, t + 100, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids, 220));
        // The last finger lifts, ending the gesture before the matrix is read.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 50, 50, 0));
        idle(500);
    }

    /** Two fingers on a diagonal through (160, 160), the given distance apart on each axis. */
    private static MotionEvent fingers(long down, long at, int action, MotionEvent.PointerProperties[] ids, float apart) {
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
        // Both fingers sit on the same diagonal, so apart 40 gives (140, 140) and (180, 180).
        a.x = a.y = 160 - apart / 2;
        b.x = b.y = 160 + apart / 2;
        a.pressure = b.pressure = a.size = b.size = 1;
        // Two pointers, with meta and button state 0, x and y precision 1, and device, edge flags,
        // source and flags all 0.
        return MotionEvent.obtain(down, at, action, 2, ids, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // Index 0 of an Android Matrix is its x scale.
        return values[0];
    }

    private static MaterialDialog dialog(FragmentActivity activity) {
        idle(0);
        DialogFragment shown = null;
        // If several dialog fragments are present, the last one in the manager's list is used.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) shown = (DialogFragment) f;
        }
        return (MaterialDialog) shown.getDialog();
    }

    private static String captions(ListView photos) {
        idle(100);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < photos.getAdapter().getCount(); i++) {
            // Rows are made fresh through getView, so rows off screen are included; the text has
            // the form [a, b].
            out.append(i == 0 ? "" : ", ").append(text(photos.getAdapter().getView(i, null, photos), R.id.caption));
        }
        return "[" + out + "]";
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private JsonObject photo(JsonObject review, String id) throws Exception {
        return api("GET", "/v1/reviews/" + review.get("id").getAsString() + "/photos/" + id, null).getAsJsonObject().getAsJsonObject("photos");
    }

    /** Back from the gallery to the review, sent as the app's upload service sends it; returns it from the server. */
    private JsonObject submit(ActivityController<IxdadorGalleryActivity> gallery, ReviewCompanyActivity review) throws Exception {
        // Returns to the review screen and passes it the gallery's result, as the system would.
        backTo(gallery, review);
        shadowOf(review).receiveResult(gallery.getIntent(), shadowOf(gallery.get()).getResultCode(), shadowOf(gallery.get()).getResultIntent());
        review.findViewById(R.id.menu_navigation_item).performClick();
        idle(0);
        // The send button only records a service intent; the service is built from it and given
        // one start command.
        Robolectric.buildService(ReviewUploadService.class, shadowOf(review).getNextStartedService()).create().startCommand(0, 1);
        // The test waits until the server lists two reviews at l3, then returns the first in the
        // server's list.
        waitFor(() -> api("GET", "/v1/locations/l3/reviews", null).getAsJsonObject().getAsJsonArray("reviews").size() == 2);
        return api("GET", "/v1/locations/l3/reviews", null).getAsJsonObject().getAsJsonArray("reviews").get(0).getAsJsonObject();
    }

    private JsonArray reviewPhotos(String reviewId) throws Exception {
        return api("GET", "/v1/reviews/" + reviewId + "/photos", null).getAsJsonObject().getAsJsonArray("photos");
    }

    /** Android's upload sync after the app's provider notified a change with syncToNetwork (Robolectric starts none). */
    private void uploadSync() {
        Context app = RuntimeEnvironment.getApplication();
        Bundle upload = new Bundle();
        upload.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, true);
        // Asks for an upload sync for the app's account and content authority, then runs it as
        // Android's sync manager would.
        ContentResolver.requestSync(AccountUtils.getAccount(app), app.getString(R.string.content_authority), upload);
        runRequestedSync();
        idle(100);
    }
}
