/*
 * Checks that upvotes on conversations, comments and review items show at once, are kept locally,
 * and reach the server only through an upload sync. Each test taps the upvote view of a
 * FeedbackIconsLayout and polls its label. The server counts, read through api GET calls, must
 * stay unchanged until uploadSync runs. uploadSync first asserts that the app notified an upvotes
 * URI with syncToNetwork, then requests an upload sync and runs it by hand. The screen helpers
 * open, comments, count, row and position come from ConversationTest.
 */
package com.ixdador.android.activities;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.AppRun;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.views.FeedbackIconsLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import static com.ixdador.android.activities.ConversationTest.comments;
import static com.ixdador.android.activities.ConversationTest.count;
import static com.ixdador.android.activities.ConversationTest.open;
import static com.ixdador.android.activities.ConversationTest.position;
import static com.ixdador.android.activities.ConversationTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J36 upvotes (conversations, comments, review items): shown at once, kept locally, sent by the sync adapter. */
public class UpvoteTest extends AppRun {

    @Test
    public void upvotesShowAtOnceStayUntilSyncedAndReachTheServer() throws Exception {
        MainActivity main = startSignedInAndSynced();
        ConversationActivity screen = open(main, "Breaks on a double");
        final ListView list = comments(screen);
        waitFor(() -> count(list) == 3);
        final TextView conversation = upvote(screen.findViewById(R.id.conversation_feedback));
        // The label is plural at zero ("0 upvotes") and singular at one ("1 upvote").
        assertEquals("0 upvotes", conversation.getText().toString());
        conversation.performClick();
        waitFor(() -> "1 upvote".equals(conversation.getText().toString()));
        // The comment row is found by its text, because its position in the list is not fixed.
        upvote(row(list, position(list, "Two, plus lunch.")).findViewById(R.id.comment_feedback)).performClick();
        waitFor(() -> "1 upvote".equals(upvote(row(list, position(list, "Two, plus lunch.")).findViewById(R.id.comment_feedback)).getText().toString()));
        // Before any sync the server still counts 0 for conversation cv2, although the screen
        // already shows 1.
        assertEquals(0, upvotes("/v1/conversations/cv2", "conversations"));

        // Before the sync the server still counts none, yet the screen opened again shows the upvote.
        screen.finish();
        // Opening the conversation again must still show the unsynced upvote, so it is kept
        // locally, not only in the finished screen.
        ConversationActivity again = open(main, "Breaks on a double");
        final ListView list2 = comments(again);
        waitFor(() -> count(list2) == 3);
        assertEquals("1 upvote", upvote(again.findViewById(R.id.conversation_feedback)).getText().toString());

        // One upload sync sends both the conversation upvote and the comment upvote; the label
        // stays at 1 afterwards.
        uploadSync();
        assertEquals(1, upvotes("/v1/conversations/cv2", "conversations"));
        assertEquals(1, commentUpvotes("cm2"));
        assertEquals("1 upvote", upvote(again.findViewById(R.id.conversation_feedback)).getText().toString());
    }

    @Test
    public void takingAnUpvoteBackIsSyncedToo() throws Exception {
        MainActivity main = startSignedInAndSynced();
        ConversationActivity screen = open(main, "Breaks on a double");
        final TextView conversation = upvote(screen.findViewById(R.id.conversation_feedback));
        conversation.performClick();
        waitFor(() -> "1 upvote".equals(conversation.getText().toString()));
        uploadSync();
        assertEquals(1, upvotes("/v1/conversations/cv2", "conversations"));

        // A second tap withdraws the upvote, and the next sync brings the server count back from 1
        // to 0.
        conversation.performClick();
        waitFor(() -> "0 upvotes".equals(conversation.getText().toString()));
        uploadSync();
        assertEquals(0, upvotes("/v1/conversations/cv2", "conversations"));
    }

    @Test
    public void aReviewItemsUpvoteShowsAtOnceAndIsSynced() throws Exception {
        MainActivity main = startSignedInAndSynced();
        LocationProfileActivity maple = openCompanyProfile(main, "l1").get();
        ListView reviews = maple.findViewById(android.R.id.list);
        // Row 3 is clicked below, so the wait needs more than 3 rows.
        waitFor(() -> reviews.getAdapter() != null && reviews.getAdapter().getCount() > 3);
        // Position 3 is passed with id 0.
        reviews.performItemClick(reviews.getAdapter().getView(3, null, reviews), 3, 0);
        idle(0);
        View review = startNext(maple, ReviewDetailActivity.class).get().findViewById(R.id.review_scroll_view);
        waitFor(() -> "Steady hours and a friendly crew.".equals(((TextView) review.findViewById(R.id.review_text)).getText().toString()));
        final TextView item = upvote(review.findViewById(R.id.feedback_layout));
        assertEquals("0 upvotes", item.getText().toString());
        item.performClick();
        waitFor(() -> "1 upvote".equals(item.getText().toString()));
        // The server's count for the first item of review r1 stays 0 until the sync.
        assertEquals(0, reviewItemUpvotes("r1"));
        uploadSync();
        assertEquals(1, reviewItemUpvotes("r1"));
    }

    /**
     * The app stores the upvote and notifies its provider's change with syncToNetwork; Android then
     * runs an upload sync (Robolectric records the notification but starts no sync).
     */
    private void uploadSync() {
        Context app = RuntimeEnvironment.getApplication();
        // notified is ORed over every recorded notification, so one notification with
        // syncToNetwork on a path containing "upvotes" is enough.
        boolean notified = false;
        for (ShadowContentResolver.NotifiedUri n : shadowOf(app.getContentResolver()).getNotifiedUris()) {
            notified |= n.syncToNetwork && n.uri.getPath().contains("upvotes");
        }
        assertTrue(notified);
        Bundle upload = new Bundle();
        // SYNC_EXTRAS_UPLOAD marks the request as an upload of local changes, matching what a
        // syncToNetwork notification asks for.
        upload.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, true);
        ContentResolver.requestSync(AccountUtils.getAccount(app), app.getString(R.string.content_authority), upload);
        runRequestedSync();
        idle(100);
    }

    private static TextView upvote(FeedbackIconsLayout feedback) {
        return feedback.getUpvoteView();
    }

    private int upvotes(String path, String key) throws Exception {
        // Reads body.<key>.upvotes_count; for /v1/conversations/cv2 the key is "conversations".
        return api("GET", path, null).getAsJsonObject().getAsJsonObject(key).get("upvotes_count").getAsInt();
    }

    private int reviewItemUpvotes(String review) throws Exception {
        // Only the first entry of reviews.items is read.
        return api("GET", "/v1/reviews/" + review, null).getAsJsonObject().getAsJsonObject("reviews").getAsJsonArray("items")
                .get(0).getAsJsonObject().get("upvotes_count").getAsInt();
    }

    private int commentUpvotes(String id) throws Exception {
        // Scans only conversation cv2's comments for the given id.
        for (com.google.gson.JsonElement c : api("GET", "/v1/conversations/cv2/comments", null).getAsJsonObject().getAsJsonArray("comments")) {
            if (id.equals(c.getAsJsonObject().get("id").getAsString())) {
                return c.getAsJsonObject().get("upvotes_count").getAsInt();
            }
        }
        // An id that is not found returns -1, so the assertion fails with a value instead of an
        // exception.
        return -1;
    }
}
