/*
 * Robolectric tests that drive the conversation screen through its views, toolbar menu, long-press
 * popups and confirmation dialogs, then check both the comment list on screen and what the test
 * server holds. Each test signs in through AppRun, seeds or finds a conversation, and reaches the
 * screen with open, which goes through the community list the way a user would. The static helpers
 * read the list by adapter position and count only ConversationComment items, so rows of other
 * kinds never affect counts. The instance helpers wrap api to create data (post) and to read
 * conversations and comments back.
 */
package com.ixdador.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.AppRun;
import com.ixdador.android.data.models.generated.ConversationComment;
import com.ixdador.android.views.FeedbackIconsLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J31 reading a conversation, J32 commenting, J34 conversation actions, J35 comment actions. */
public class ConversationTest extends AppRun {

    /**
     * Twenty-two comments plus one reply to the first are created so the first page cannot hold
     * them all: the screen shows only the latest 20, with Answer 3 to Answer 22 at positions 1 to
     * 20, and the expand control loads the rest.
     */
    @Test
    public void readsAConversationWithRepliesAndShowsEarlierComments() throws Exception {
        MainActivity main = startSignedInAndSynced();
        String id = post("/v1/conversations", "{\"subject\":\"Uniform rules\",\"body\":\"Can we wear sneakers?\"}", "conversations");
        String first = post("/v1/conversations/" + id + "/comments", "{\"body\":\"Answer 1\"}", "comments");
        // i runs from 2 to 22, adding 21 comments to the first, 22 top-level comments in all.
        for (int i = 2; i <= 22; i++) {
            post("/v1/conversations/" + id + "/comments", "{\"body\":\"Answer " + i + "\"}", "comments");
        }
        post("/v1/conversations/" + id + "/comments/" + first + "/replies", "{\"body\":\"Reply to the first\"}", "replies");

        ConversationActivity screen = open(main, "Uniform rules");
        final ListView list = comments(screen);
        // Comments arrive after the screen is built, so the count is polled instead of read once.
        waitFor(() -> count(list) == 20);
        assertEquals("Can we wear sneakers?", text(screen, R.id.conversation_body));
        assertEquals("Answer 3", body(list, 1));
        assertEquals("Answer 22", body(list, 20));

        View earlier = screen.findViewById(R.id.conversation_expand_comments);
        assertEquals(View.VISIBLE, earlier.getVisibility());
        earlier.performClick();
        // 23 is the 22 comments plus the reply, which appears only once its parent is loaded and
        // sits right after it at position 2.
        waitFor(() -> count(list) == 23);
        assertEquals("Answer 1", body(list, 1));
        assertEquals("Reply to the first", body(list, 2));
        assertEquals("Answer 2", body(list, 3));
        assertEquals(View.GONE, earlier.getVisibility());

        // Turned (recreated) while it shows, the screen shows the conversation again.
        ActivityController<ConversationActivity> turned = Robolectric.buildActivity(ConversationActivity.class, screen.getIntent()).setup();
        // recreate then destroys and rebuilds this separate instance as a configuration change
        // would, and the new one is polled until it shows the body again.
        idle(100);
        turned.recreate();
        waitFor(() -> "Can we wear sneakers?".equals(text(turned.get(), R.id.conversation_body)));
    }

    /**
     * Uses the conversation that already exists on the server as cv2, which starts with three
     * comments; the screen gains a plain comment, a reply and a comment with a photo.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the tray previews the picked photo from its file
    public void commentsRepliesAndSendsAPhoto() throws Exception {
        MainActivity main = startSignedInAndSynced();
        ConversationActivity screen = open(main, "Breaks on a double");
        final ListView list = comments(screen);
        waitFor(() -> count(list) == 3);

        // Nothing typed: no send button.
        EditText reply = screen.findViewById(R.id.reply_text);
        // With the text box empty the send button is hidden, so it can only be pressed after
        // setText.
        assertEquals(View.GONE, screen.findViewById(R.id.reply_button).getVisibility());

        reply.setText("I get three.");
        screen.findViewById(R.id.reply_button).performClick();
        // The new comment takes position 4, after the three that were there.
        waitFor(() -> count(list) == 4);
        assertEquals("I get three.", body(list, 4));
        // serverBodies is JSON text, so contains is a substring check over every comment and reply
        // body.
        assertTrue(serverBodies("cv2").contains("I get three."));

        // A reply to a comment lands under it.
        ((FeedbackIconsLayout) row(list, position(list, "Two, plus lunch.")).findViewById(R.id.comment_feedback)).getCommentView().performClick();
        // Tapping the comment control in that row's feedback icons points the reply box at that
        // comment; the box is looked up again and its hint shows the change.
        idle(100);
        reply = screen.findViewById(R.id.reply_text);
        assertEquals(screen.getString(R.string.reply_to_comment), reply.getHint().toString());
        reply.setText("Do you clock out for lunch?");
        screen.findViewById(R.id.reply_button).performClick();
        waitFor(() -> count(list) == 5);
        // A reply is placed right below its parent, one position after it.
        assertEquals(position(list, "Two, plus lunch.") + 1, position(list, "Do you clock out for lunch?"));
        JsonObject answer = serverComment("cv2", "Do you clock out for lunch?");
        // The server links the reply to its parent through links.comment, and the parent here is
        // cm2.
        assertEquals("cm2", answer.getAsJsonObject("links").get("comment").getAsString());

        // A photo with the comment (Robolectric has no media provider for the camera's file Uri).
        Robolectric.setupContentProvider(MediaScan.class, "media");
        // A bare ACTION_DOWN on the camera control is what opens the picker here; next then
        // returns the chooser intent the screen started.
        screen.findViewById(R.id.reply_camera).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent chooser = next(screen);
        // The picker's answer is faked with the file Uri from picture as the result data.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture()));
        idle(100);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.reply_selected_image).getVisibility());
        ((EditText) screen.findViewById(R.id.reply_text)).setText("Our break room");
        screen.findViewById(R.id.reply_button).performClick();
        waitFor(() -> count(list) == 6);
        // The server stores the picture as a photo_url on the comment, and the row shows the photo
        // view.
        assertNotNull(serverComment("cv2", "Our break room").get("photo_url"));
        assertEquals(View.VISIBLE, row(list, position(list, "Our break room")).findViewById(R.id.comment_photo).getVisibility());
    }

    /**
     * A conversation created here is mine and has no answers, so the menu holds item 1 (edit) and
     * item 2 (delete) but neither 3 (anonymous) nor 4 (report), the ids these tests use for those
     * actions.
     */
    @Test
    public void editsAndDeletesMyConversation() throws Exception {
        MainActivity main = startSignedInAndSynced();
        String id = post("/v1/conversations", "{\"subject\":\"Parking downtown\",\"body\":\"Where do you park?\"}", "conversations");
        ConversationActivity screen = open(main, "Parking downtown");
        Menu menu = menu(screen);
        assertNotNull(menu.findItem(1));
        assertNotNull(menu.findItem(2));
        assertNull(menu.findItem(3));
        assertNull(menu.findItem(4));

        shadowOf(screen).clickMenuItem(1);
        // Robolectric records the edit intent but starts nothing, so the edit screen is built from
        // it here and its result is passed back by hand afterwards.
        Intent editIntent = next(screen);
        EditConversationActivity edit = Robolectric.buildActivity(EditConversationActivity.class, editIntent).setup().get();
        EditText body = edit.findViewById(R.id.edit_conversation_body);
        assertEquals("Where do you park?", body.getText().toString());
        body.setText("Where do you park near the store?");
        // The navigation item saves the edited body and finishes the edit screen.
        edit.findViewById(R.id.menu_navigation_item).performClick();
        waitFor(edit::isFinishing);
        shadowOf(screen).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        idle(100);
        assertEquals("Where do you park near the store?", text(screen, R.id.conversation_body));
        assertEquals("Where do you park near the store?", conversation(id).get("body").getAsString());

        // Cancelled first: nothing happens.
        shadowOf(screen).clickMenuItem(2);
        // Declining the delete dialog leaves the screen open and the conversation on the server.
        answer(screen, DialogAction.NEGATIVE);
        assertFalse(screen.isFinishing());
        assertEquals(200, status("/v1/conversations/" + id));
        shadowOf(screen).clickMenuItem(2);
        confirm(screen);
        waitFor(screen::isFinishing);
        // status reports 404 once the GET no longer returns a conversations object.
        assertEquals(404, status("/v1/conversations/" + id));
    }

    /**
     * cv1 is my conversation and already answered, so editing is gone and making it anonymous is
     * offered; once anonymous the option disappears; for someone else's conversation only the
     * report item of those checked is present.
     */
    @Test
    public void makesMyAnsweredConversationAnonymousAndReportsOthers() throws Exception {
        MainActivity main = startSignedInAndSynced();
        ConversationActivity mine = open(main, "Closing checklist");
        Menu menu = menu(mine);
        assertNull(menu.findItem(1));
        assertNotNull(menu.findItem(3));
        shadowOf(mine).clickMenuItem(3);
        confirm(mine);
        // The server flag is polled because the change is sent after the dialog closes.
        waitFor(() -> conversation("cv1").get("is_anonymous").getAsBoolean());
        idle(100);
        // The menu is read again after an idle, and item 3 is gone now that the conversation is
        // anonymous.
        assertNull(menu(mine).findItem(3));

        ConversationActivity theirs = open(main, "Breaks on a double");
        menu = menu(theirs);
        assertNull(menu.findItem(1));
        assertNull(menu.findItem(3));
        shadowOf(theirs).clickMenuItem(4);
        waitFor(() -> theirs.getString(R.string.report_confirmation).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void editsDeletesAnonymizesAndReportsComments() throws Exception {
        MainActivity main = startSignedInAndSynced();
        // Adds a comment of mine with no answers to cv2, so the screen shows four comments.
        post("/v1/conversations/cv2/comments", "{\"body\":\"I take mine at noon.\"}", "comments");
        ConversationActivity screen = open(main, "Breaks on a double");
        final ListView list = comments(screen);
        waitFor(() -> count(list) == 4);

        // Mine and unanswered: edit or delete.
        assertEquals("[Edit, Delete]", longPress(list, "I take mine at noon.").toString());
        pick(0);
        // Editing happens in a field on the same screen rather than on a new activity.
        EditText edit = screen.findViewById(R.id.edit_comment);
        assertEquals("I take mine at noon.", edit.getText().toString());
        edit.setText("I take mine at one.");
        screen.findViewById(R.id.menu_navigation_item).performClick();
        // position is greater than 0 once the edited body is in the list, since position 0 is
        // never a comment.
        waitFor(() -> position(list, "I take mine at one.") > 0);
        assertEquals("I take mine at one.", serverComment("cv2", "I take mine at one.").get("body").getAsString());

        longPress(list, "I take mine at one.");
        pick(1);
        confirm(screen);
        waitFor(() -> count(list) == 3);
        assertEquals(-1, position(list, "I take mine at one."));
        assertFalse(serverBodies("cv2").contains("I take mine at one."));

        // Mine but answered: only anonymous.
        assertEquals(1, longPress(list, "Same here, with a meal.").size());
        pick(0);
        confirm(screen);
        waitFor(() -> serverComment("cv2", "Same here, with a meal.").get("is_anonymous").getAsBoolean());

        // Someone else's: report.
        longPress(list, "Two, plus lunch.");
        // On someone else's comment the first action reports it, shown by a toast.
        pick(0);
        waitFor(() -> screen.getString(R.string.report_confirmation).equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---------------------------------------------------------------- steps a user takes

    /** From the community list, the row with this subject opened. */
    static ConversationActivity open(MainActivity main, final String subject) throws Exception {
        // Opening goes through the community tab so the row comes from the same list CommunityTest
        // reads; the wait covers the list filling after sync.
        main.findViewById(R.id.nav_community_button).performClick();
        final ListView list = CommunityTest.conversations(main);
        waitFor(() -> position(list, subject) >= 0);
        int position = position(list, subject);
        row(list, position).performClick();
        idle(100);
        // The row click only records an intent on main; next hands it over and the activity is
        // built and set up from it here.
        Intent intent = next(main);
        ConversationActivity screen = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        idle(100);
        return screen;
    }

    static ListView comments(ConversationActivity screen) {
        // The comment list uses the platform's list id.
        return screen.findViewById(android.R.id.list);
    }

    /** The row of the list at the position, scrolled into view. */
    static View row(ListView list, int position) {
        // setSelection scrolls the row on screen and the idle lays it out; the child index is the
        // position minus the first visible one, so position 20 with position 15 first visible
        // gives child 5.
        list.setSelection(position);
        idle(100);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Position of the conversation (by subject) or comment (by body) in the list, or -1. */
    static int position(ListView list, String text) {
        // A null adapter ends the loop at once and gives -1; comments match by body and
        // conversations by subject, and the first match wins.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ConversationComment && text.equals(((ConversationComment) item).getBody())
                    || item instanceof com.ixdador.android.data.models.generated.Conversation
                    && text.equals(((com.ixdador.android.data.models.generated.Conversation) item).getSubject())) {
                return i;
            }
        }
        return -1;
    }

    static int count(ListView list) {
        int n = 0;
        // Only ConversationComment items are counted, so an adapter holding other rows, such as
        // the one at position 0, reports fewer comments than rows.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof ConversationComment) {
                n++;
            }
        }
        return n;
    }

    static String body(ListView list, int position) {
        // position is an adapter position, so body(list, 1) is the first comment when position 0
        // holds the non-comment row.
        return ((ConversationComment) list.getItemAtPosition(position)).getBody();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static Menu menu(ConversationActivity screen) {
        // The idle lets the toolbar rebuild its menu after a state change, such as the anonymous
        // item going away.
        idle(100);
        return screen.getToolbar().getMenu();
    }

    /** The OK of the confirmation dialog the screen shows. */
    static void confirm(ConversationActivity screen) {
        answer(screen, DialogAction.POSITIVE);
    }

    static void answer(ConversationActivity screen, DialogAction button) {
        // The first idle lets the dialog fragment appear; the long idle after the click gives the
        // chosen action time to reach the server and update the screen.
        idle(100);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("");
        ((MaterialDialog) dialog.getDialog()).getActionButton(button).performClick();
        idle(1000);
    }

    /** Long press on a comment: the names of the actions in the popup that opens. */
    static List<String> longPress(ListView list, String body) {
        // The long press opens a popup window, which is found as the latest one Robolectric saw
        // across the app.
        row(list, position(list, body)).performLongClick();
        idle(100);
        ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        assertTrue(popup.isShowing());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < popup.getListView().getAdapter().getCount(); i++) {
            // String.valueOf turns each adapter item into the action name shown, such as Edit or
            // Delete.
            names.add(String.valueOf(popup.getListView().getAdapter().getItem(i)));
        }
        return names;
    }

    static void pick(int position) {
        // position is the index into the names longPress returned.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(position);
        idle(100);
    }

    static Uri picture() throws Exception {
        // Writes a 40x30 PNG into the cache directory and returns its file Uri, handed back as the
        // picker's result.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "break-room.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Android's media provider as far as a chooser's camera intent needs it: a scanned file keeps its Uri. */
    public static class MediaScan extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            // Answers any call by wrapping the arg path in a file Uri under EXTRA_STREAM, so the
            // path asked about comes back as its own file.
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * The remaining provider methods do nothing; only call is used.
         */
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    // ---------------------------------------------------------------- what the server holds

    String post(String path, String json, String key) throws Exception {
        // Reads the id of the object under key in the response, so key comments reads comments.id.
        return api("POST", path, json).getAsJsonObject().getAsJsonObject(key).get("id").getAsString();
    }

    JsonObject conversation(String id) throws Exception {
        return api("GET", "/v1/conversations/" + id, null).getAsJsonObject().getAsJsonObject("conversations");
    }

    int status(String path) throws Exception {
        JsonElement answer = api("GET", path, null);
        // Not a real HTTP status: 200 when the GET returns a conversations object, 404 for a null
        // answer or any other body.
        return answer != null && answer.getAsJsonObject().has("conversations") ? 200 : 404;
    }

    JsonObject serverComment(String conversation, String body) throws Exception {
        // Top-level comments are searched before replies; the first body that matches is returned,
        // or null when none does.
        JsonObject page = api("GET", "/v1/conversations/" + conversation + "/comments?include=replies", null).getAsJsonObject();
        for (String key : new String[]{"comments", "replies"}) {
            for (JsonElement c : page.getAsJsonArray(key)) {
                if (body.equals(c.getAsJsonObject().get("body").getAsString())) {
                    return c.getAsJsonObject();
                }
            }
        }
        return null;
    }

    String serverBodies(String conversation) throws Exception {
        JsonObject page = api("GET", "/v1/conversations/" + conversation + "/comments?include=replies", null).getAsJsonObject();
        JsonArray all = page.getAsJsonArray("comments");
        // Replies are appended into the comments array of this freshly fetched page, and toString
        // yields both as one JSON string.
        all.addAll(page.getAsJsonArray("replies"));
        return all.toString();
    }
}
