/*
 * Robolectric tests for writing a company review and for reading, editing, deleting and
 * anonymising one, checked against the server through api(). Writing goes through
 * ReviewCompanyActivity: a status dialog, rating cards, a preview, and then a background upload
 * service that the test starts itself. Reading goes from a company profile's list into
 * ReviewDetailActivity, whose menu depends on who wrote the review and whether it was upvoted. The
 * helpers writeAs, as and call act as other members directly against the server through an OAuth
 * code flow, creating reviews and upvotes the app would not produce itself. Results that Android
 * would deliver between activities are passed on by hand with receiveResult and backTo.
 */
package com.ixdador.android.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.AppRun;
import com.ixdador.android.fragments.review.NoCardsRatedDialog;
import com.ixdador.android.sync.ReviewUploadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J27 write a review, J28 read, edit, delete and make anonymous my review. */
public class ReviewTest extends AppRun {

    @Test
    public void aReviewIsRatedWrittenAndSubmittedInTheBackground() throws Exception {
        MainActivity main = startSignedInAndSynced();
        LocationProfileActivity profile = openCompanyProfile(main, "l3").get();
        profile.findViewById(R.id.floating_action_button).performClick();
        // The floating button starts the review activity, and startNext builds it from that
        // started intent.
        ActivityController<ReviewCompanyActivity> writing = startNext(profile, ReviewCompanyActivity.class);
        ReviewCompanyActivity review = writing.get();
        // The employment status dialog opens first, and its choices end up on the review as
        // employee_status and job_title.
        MaterialDialog status = dialog(review);
        ((Spinner) status.findViewById(R.id.status_spinner)).setSelection(0);
        ((EditText) status.findViewById(R.id.job_title_text)).setText("Line cook");
        status.getActionButton(DialogAction.POSITIVE).performClick();
        idle(0);

        View cards = review.findViewById(R.id.fragment_container);
        // press sends a down and up touch pair instead of performClick, then waits for the next
        // card.
        press(cards.findViewById(R.id.positive_button));
        // Turned after the first rating: the cards come back and the rating is kept (two tags are sent).
        writing.recreate();
        // After recreate, the controller holds a new activity instance, so the old references are
        // stale.
        review = writing.get();
        cards = review.findViewById(R.id.fragment_container);
        press(cards.findViewById(R.id.negative_button));
        // Skips the remaining cards until the next button appears; each skip gets 400 ms of idle
        // time so that the next card is in place.
        while (cards.findViewById(R.id.next_button_layout).getVisibility() != View.VISIBLE) {
            cards.findViewById(R.id.skip_button).performClick();
            idle(400);
        }
        cards.findViewById(R.id.next_button).performClick();
        idle(0);
        View preview = review.findViewById(R.id.fragment_container);
        // The job title entered in the status dialog is carried into the preview.
        assertEquals("Line cook", ((EditText) preview.findViewById(R.id.review_job_title_edit)).getText().toString());
        ((EditText) preview.findViewById(R.id.review_edit_text)).setText("Fast kitchen, fair managers.");
        assertFalse(((CheckBox) preview.findViewById(R.id.submit_anonymously_button)).isChecked());
        // The checkbox starts unchecked, so this click makes the review anonymous.
        preview.findViewById(R.id.submit_anonymously_button).performClick();
        review.findViewById(R.id.menu_navigation_item).performClick();
        idle(0);

        // Android starts the upload service the activity asked for.
        Robolectric.buildService(ReviewUploadService.class, shadowOf(review).getNextStartedService()).create().startCommand(0, 1);
        idle(0);
        // The toast and finish come only after the service has run, which is why the service is
        // started by hand first.
        assertEquals(review.getString(R.string.review_submitted_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(review.isFinishing());
        backTo(writing, profile);
        ListView reviews = profile.findViewById(android.R.id.list);
        // The profile's list reaches four reviews once the new one is on the server.
        waitFor(() -> reviews.getAdapter().getCount() == 4);
        // The newest review is listed first, so index 0 is the one just written.
        JsonObject mine = api("GET", "/v1/locations/l3/reviews", null).getAsJsonObject().getAsJsonArray("reviews").get(0).getAsJsonObject();
        // p1 is the signed-in member, so the review is linked to my profile even though it is
        // anonymous.
        assertEquals("p1", mine.getAsJsonObject("links").get("profile").getAsString());
        assertEquals("Fast kitchen, fair managers.", mine.getAsJsonArray("items").get(0).getAsJsonObject().get("comment").getAsString());
        assertEquals("Line cook", mine.get("job_title").getAsString());
        assertEquals("CURRENT_EMPLOYEE", mine.get("employee_status").getAsString());
        assertTrue(mine.get("is_anonymous").getAsBoolean());
        assertEquals(2, mine.getAsJsonArray("tags").size());
    }

    @Test
    public void skippingEveryCardAsksForOneRating() throws Exception {
        MainActivity main = startSignedInAndSynced();
        LocationProfileActivity profile = openCompanyProfile(main, "l3").get();
        profile.findViewById(R.id.floating_action_button).performClick();
        ReviewCompanyActivity review = startNext(profile, ReviewCompanyActivity.class).get();
        MaterialDialog status = dialog(review);
        ((Spinner) status.findViewById(R.id.status_spinner)).setSelection(2);
        status.getActionButton(DialogAction.POSITIVE).performClick();
        idle(0);
        View cards = review.findViewById(R.id.fragment_container);
        ViewGroup stack = cards.findViewById(R.id.rate_card_layout);
        // The top card is the last child of the stack, and "1 of 2" means there are two cards to
        // rate.
        assertEquals("1 of 2", text(stack.getChildAt(stack.getChildCount() - 1), R.id.progress));
        cards.findViewById(R.id.skip_button).performClick();
        idle(400);
        cards.findViewById(R.id.skip_button).performClick();
        idle(0);
        // After every card is skipped, a NoCardsRatedDialog asks for at least one rating, and the
        // next button stays hidden.
        assertTrue(review.getSupportFragmentManager().findFragmentByTag("") instanceof NoCardsRatedDialog);
        assertEquals(View.GONE, cards.findViewById(R.id.next_button_layout).getVisibility());
    }

    @Test
    public void myReviewCanBeReadEditedAndDeleted() throws Exception {
        MainActivity main = startSignedInAndSynced();
        // The review is written as p1, the signed-in member, so the app treats it as mine.
        String id = writeAs("p1", "l2", "Night shifts are calm.");
        LocationProfileActivity profile = openCompanyProfile(main, "l2").get();
        ActivityController<ReviewDetailActivity> reading = openReview(profile, 2);
        ReviewDetailActivity detail = reading.get();
        assertEquals("Night shifts are calm.", text(detail.findViewById(R.id.review_scroll_view), R.id.review_text));
        assertEquals("Maple Market", text(detail.findViewById(R.id.review_scroll_view), R.id.name_text));
        // My own review offers Edit and Delete.
        assertEquals("[Edit, Delete]", menu(detail));

        // Menu items are clicked by id, and id 1 is Edit.
        shadowOf(detail).clickMenuItem(1);
        ActivityController<ReviewCompanyActivity> editing = startNext(detail, ReviewCompanyActivity.class);
        idle(0);
        ((EditText) editing.get().findViewById(R.id.review_edit_text)).setText("Night shifts are calm, pay is late.");
        editing.get().findViewById(R.id.menu_navigation_item).performClick();
        // Finishing waits for the edit to reach the server.
        waitFor(() -> editing.get().isFinishing());
        backTo(editing, detail);
        // The detail screen refreshes its text once the edit has returned.
        waitFor(() -> text(detail.findViewById(R.id.review_scroll_view), R.id.review_text).equals("Night shifts are calm, pay is late."));
        assertEquals("Night shifts are calm, pay is late.", api("GET", "/v1/reviews/" + id, null).getAsJsonObject()
                .getAsJsonObject("reviews").getAsJsonArray("items").get(0).getAsJsonObject().get("comment").getAsString());

        // Delete asks first; cancelling keeps the review.
        shadowOf(detail).clickMenuItem(2);
        dialog(detail).getActionButton(DialogAction.NEGATIVE).performClick();
        // Gives the cancelled dialog time to close before checking that nothing finished.
        idle(500);
        assertFalse(detail.isFinishing());
        shadowOf(detail).clickMenuItem(2);
        dialog(detail).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(detail::isFinishing);
        // The result marks the data as modified so that the profile knows to reload.
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra(ReviewDetailActivity.EXTRA_DATA_MODIFIED, false));
        assertEquals(0, api("GET", "/v1/locations/l2/reviews", null).getAsJsonObject().getAsJsonArray("reviews").size());
        backTo(reading, profile);
        // The detail's result is passed to the profile by hand, as Android would do on return.
        shadowOf(profile).receiveResult(reading.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        runRequestedSync();
        // After the sync, the profile shows its empty-list text and a count of zero.
        waitFor(() -> profile.findViewById(R.id.review_list_empty_text1).getVisibility() == View.VISIBLE);
        assertEquals("0 reviews", text(profile.findViewById(R.id.main_content), R.id.company_profile_review_count));
    }

    @Test
    public void othersReviewsReadOnlyAndMyUpvotedReviewCanOnlyBeMadeAnonymous() throws Exception {
        MainActivity main = startSignedInAndSynced();
        LocationProfileActivity maple = openCompanyProfile(main, "l1").get();
        ReviewDetailActivity others = openReview(maple, 3).get();
        assertEquals("Steady hours and a friendly crew.", text(others.findViewById(R.id.review_scroll_view), R.id.review_text));
        // Reviews by others have no menu.
        assertEquals("[]", menu(others));
        // "who · when": the name stands in once the author's profile has loaded.
        waitFor(() -> !text(others.findViewById(R.id.review_scroll_view), R.id.metadata).startsWith("\u2026"));
        // The metadata reads "who · when", and the part before the separator is the author's name.
        assertEquals("Sam Okafor", text(others.findViewById(R.id.review_scroll_view), R.id.metadata).split(" \u00b7 ")[0]);

        String id = writeAs("p1", "l4", "Good forklift training.");
        String item = api("GET", "/v1/reviews/" + id, null).getAsJsonObject().getAsJsonObject("reviews").getAsJsonArray("items")
                .get(0).getAsJsonObject().get("id").getAsString();
        // An upvote by another member, p2, is what restricts my review's menu.
        as("p2", "PUT", "/v1/profile/upvoted/reviews/items/" + item, null);
        LocationProfileActivity riverside = openCompanyProfile(main, "l4").get();
        ReviewDetailActivity detail = openReview(riverside, 2).get();
        // Once upvoted, my review can no longer be edited or deleted, only made anonymous (id 3).
        assertEquals("[Make anonymous]", menu(detail));
        shadowOf(detail).clickMenuItem(3);
        dialog(detail).getActionButton(DialogAction.POSITIVE).performClick();
        // The menu empties once the review is anonymous, because there is nothing left to offer.
        waitFor(() -> menu(detail).equals("[]"));
        assertTrue(api("GET", "/v1/reviews/" + id, null).getAsJsonObject().getAsJsonObject("reviews").get("is_anonymous").getAsBoolean());
    }

    // ---- how the user gets there ----

    private ActivityController<ReviewDetailActivity> openReview(LocationProfileActivity profile, int position) throws Exception {
        ListView reviews = profile.findViewById(android.R.id.list);
        // The list fills asynchronously, so this waits until the row at this position exists.
        waitFor(() -> reviews.getAdapter() != null && reviews.getAdapter().getCount() > position);
        // The row view comes from the adapter itself, so the click carries the same view and
        // position a tap would.
        reviews.performItemClick(reviews.getAdapter().getView(position, null, reviews), position, 0);
        idle(0);
        ActivityController<ReviewDetailActivity> detail = startNext(profile, ReviewDetailActivity.class);
        // Returns only once the detail has loaded the review's text.
        waitFor(() -> text(detail.get().findViewById(R.id.review_scroll_view), R.id.review_text).length() > 0);
        return detail;
    }

    private static MaterialDialog dialog(android.support.v4.app.FragmentActivity activity) {
        // Idling first lets pending fragment transactions commit so that the dialog is present.
        idle(0);
        DialogFragment shown = null;
        // If several dialog fragments exist, the last one listed is taken.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) shown = (DialogFragment) f;
        }
        return (MaterialDialog) shown.getDialog();
    }

    private static void press(View ratingButton) {
        long t = SystemClock.uptimeMillis();
        // The down and up events share one down time, 50 ms apart, both at (5, 5) inside the
        // button.
        ratingButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ratingButton.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // Lets the rating take effect and the next card come up.
        idle(400);
    }

    private static String menu(android.app.Activity activity) {
        idle(0);
        Menu menu = shadowOf(activity).getOptionsMenu();
        StringBuilder titles = new StringBuilder();
        // Formats the titles like a list, "[Edit, Delete]", and an empty menu gives "[]".
        for (int i = 0; i < menu.size(); i++) titles.append(i == 0 ? "" : ", ").append(menu.getItem(i).getTitle());
        return "[" + titles + "]";
    }

    private static String text(View root, int id) {
        TextView found = root.findViewById(id);
        // Returns "" when the view is not there yet, so waitFor conditions can poll before views
        // exist without throwing.
        return found == null ? "" : found.getText().toString();
    }

    // ---- members' own calls to the server ----

    private String writeAs(String login, String locationId, String comment) throws Exception {
        // Posts a form-encoded review with one negative PAY tag and an OVERALL comment, which is
        // URL-encoded, and returns the new review's id.
        return as(login, "POST", "/v1/locations/" + locationId + "/reviews", "data[employee_status]=CURRENT_EMPLOYEE&data[job_title]=Stocker"
                + "&data[tags][][tag]=PAY&data[tags][][topic]=JOB&data[tags][][rating]=NEGATIVE&data[items][][topic]=OVERALL&data[items][][comment]="
                + java.net.URLEncoder.encode(comment, "UTF-8")).getAsJsonObject().getAsJsonObject("reviews").get("id").getAsString();
    }

    /** A member's call to the server, signed in on its OAuth page as they would be; form is a form-encoded body or null. */
    private JsonElement as(String login, String method, String path, String form) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String base = app.getString(R.string.api_end_point), client = "client_id=" + app.getString(R.string.oauth_app_id);
        HttpURLConnection page = (HttpURLConnection) new URL(base + "/oauth/authorize?response_type=code&" + client + "&login=" + login).openConnection();
        // The authorize page answers with a redirect, so redirects are not followed and the code
        // is read from its Location header.
        page.setInstanceFollowRedirects(false);
        String code = Uri.parse(page.getHeaderField("Location")).getQueryParameter("code");
        // Exchanges the code for an access token using the app's client id and secret.
        JsonElement token = call(base + "/oauth/token", "POST", null, client + "&client_secret=" + app.getString(R.string.oauth_app_secret)
                + "&grant_type=authorization_code&code=" + code);
        // The member's actual request is made with the token as a Bearer authorization.
        return call(base + path, method, "Bearer " + token.getAsJsonObject().get("access_token").getAsString(), form);
    }

    private static JsonElement call(String url, String method, String authorization, String form) throws Exception {
        HttpURLConnection call = (HttpURLConnection) new URL(url).openConnection();
        call.setRequestMethod(method);
        if (authorization != null) call.setRequestProperty("Authorization", authorization);
        // A body is written only when a form is given, which also makes the request carry the form
        // content type.
        if (form != null) {
            call.setDoOutput(true);
            call.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            call.getOutputStream().write(form.getBytes("UTF-8"));
        }
        // HttpURLConnection's getInputStream throws on an error status, so a rejected call fails
        // the test instead of returning JSON.
        try (InputStreamReader body = new InputStreamReader(call.getInputStream(), "UTF-8")) {
            return JsonParser.parseReader(body);
        }
    }
}
