/*
 * Exercises message threads, a single thread and a new message, with other seeded profiles sending
 * messages through the server's own OAuth flow so the signed-in profile has something to read.
 * Tests start the signed-in main activity, sync, open the messages screen and act on it with
 * simulated input: swipes that reveal delete and block options, long presses that open a report or
 * block list, a tap on a resume label that starts a download service, and the compose screen's
 * subject, offer and resume controls. Results are checked on screen, in toasts and notifications,
 * and against the server's thread and block lists.
 */
package com.ixdador.android.fragments.messages;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.Layout;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.AppRun;
import com.ixdador.android.WebDataDownloadService;
import com.ixdador.android.activities.MainActivity;
import com.ixdador.android.activities.SearchActivity;
import com.ixdador.android.activities.SendMessageActivity;
import com.ixdador.android.activities.ThreadActivity;
import com.ixdador.android.ui.ResumeDownloadSpan;
import com.ixdador.android.views.ThreadLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J37 message threads, J38 a thread, J39 a new message. */
public class MessagesTest extends AppRun {

    /**
     * One thread from p3 and 100 from p2 arrive before sign-in, and the signed-in profile starts
     * one more after sync: 102 in all. Selecting the last row loads the next page: 49, then 98,
     * then the last 4 for 102. Row 0 is the profile's own newest thread, so it shows no unread
     * mark, and row 101 is the oldest.
     */
    @Test
    public void threadsComePageByPageMarkedUnreadAndASwipeDeletesOneOrBlocksItsSender() throws Exception {
        as("p3", "PUT", "/v1/profile/threads/messages", message("p1", "Shift swap", "Can you take Friday?"));
        for (int i = 1; i <= 100; i++) {
            as("p2", "PUT", "/v1/profile/threads/messages", message("p1", "Opening " + i, "Still hiring?"));
        }
        MainActivity main = startSignedIn();
        runRequestedSync();
        api("PUT", "/v1/profile/threads/messages", message("p4", "Coffee", "Thanks for the tip"));
        ListView threads = openMessages(main);
        waitFor(() -> rows(threads) == 49);
        assertEquals(View.INVISIBLE, row(threads, 0).findViewById(R.id.unread_message_indicator).getVisibility());
        assertEquals(View.VISIBLE, row(threads, 1).findViewById(R.id.unread_message_indicator).getVisibility());
        waitFor(() -> text(row(threads, 1), R.id.sender_text).equals("Sam Okafor"));
        threads.setSelection(48);
        waitFor(() -> rows(threads) == 98);
        threads.setSelection(97);
        waitFor(() -> rows(threads) == 102);
        assertEquals("Shift swap", text(row(threads, 101), R.id.subject_text));

        // The own thread at row 0 is deleted; the list goes back to one page of 49 whose first row
        // is the newest remaining thread, and the server then counts 101.
        ViewGroup swiped = swipe(threads, 0);
        assertTrue(swiped.getChildAt(0).getWidth() > 0); // the options slid out from under the row
        swiped.findViewById(R.id.delete_option).performClick();
        confirm(main, "DeleteConfirm");
        waitFor(() -> rows(threads) == 49 && text(row(threads, 0), R.id.subject_text).equals("Opening 100"));
        threads.setSelection(48);
        waitFor(() -> rows(threads) == 98);
        assertEquals(101, api("GET", "/v1/profile/threads", null).getAsJsonObject().getAsJsonObject("meta").get("total").getAsInt());

        // No new swipe is needed for the block option here; blocking the row's sender, p2, must
        // show the success toast and put p2 first in the server's blocked list.
        row(threads, 0).findViewById(R.id.block_option).performClick();
        confirm(main, "BlockConfirm");
        waitFor(() -> main.getString(R.string.block_success_message).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("p2", api("GET", "/v1/profile/blocked", null).getAsJsonObject().getAsJsonArray("data").get(0)
                .getAsJsonObject().getAsJsonObject("links").get("profile").getAsString());
    }

    /**
     * The message carries resume_url, so its body ends with the download_pdf label on a new line;
     * opening the thread must mark the last message read on the server.
     */
    @Test
    public void aThreadOpensMarkedReadItsResumeDownloadsAndItTakesAReply() throws Exception {
        JsonObject withResume = JsonParser.parseString(message("p1", "Grill cook", "We need a grill cook. My resume is attached.")).getAsJsonObject();
        withResume.addProperty("resume_url", "true");
        as("p2", "PUT", "/v1/profile/threads/messages", withResume.toString());
        MainActivity main = startSignedIn();
        runRequestedSync();
        ListView threads = openMessages(main);
        waitFor(() -> rows(threads) == 1);
        open(row(threads, 0));
        ActivityController<ThreadActivity> controller = Robolectric.buildActivity(ThreadActivity.class, next(main)).setup();
        ThreadActivity thread = controller.get();
        ListView messages = thread.findViewById(R.id.thread_list_view);
        waitFor(() -> messages.getChildCount() == 1);
        TextView body = messages.getChildAt(0).findViewById(R.id.message_body);
        assertEquals("We need a grill cook. My resume is attached.\n" + thread.getString(R.string.download_pdf), body.getText().toString());
        waitFor(() -> lastMessage().get("read").getAsBoolean());

        tapAttachment(body);
        // The download service is built from the intent the tap started and run with handleIntent;
        // its result is a viewer intent of type application/pdf, read back as ISO-8859-1 so that
        // each byte maps to one char.
        Robolectric.buildIntentService(WebDataDownloadService.class, shadowOf(thread).getNextStartedService()).create().handleIntent();
        idle(0);
        Intent viewer = next(thread);
        assertEquals("application/pdf", viewer.getType());
        String pdf = new Scanner(thread.getContentResolver().openInputStream(viewer.getData()), "ISO-8859-1").useDelimiter("\\A").next();
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("(Sam Okafor)"));

        // The thread activity is paused while the reply screen is open and resumed after that
        // screen finishes, matching leaving and coming back; the reply must keep the thread's
        // subject and go to p2.
        thread.findViewById(R.id.reply_button).performClick();
        controller.pause();
        SendMessageActivity reply = Robolectric.buildActivity(SendMessageActivity.class, next(thread)).setup().get();
        ((EditText) reply.findViewById(R.id.new_message_text)).setText("Sure, when can I come by?");
        reply.findViewById(R.id.menu_navigation_item).performClick();
        waitFor(reply::isFinishing);
        controller.resume();
        waitFor(() -> messages.getChildCount() == 2);
        JsonObject answer = lastMessage();
        assertEquals("Sure, when can I come by?", answer.get("body").getAsString());
        assertEquals("Grill cook", answer.get("subject").getAsString());
        assertEquals("p2", answer.getAsJsonObject("links").get("recipient_id").getAsString());
    }

    /**
     * In the long-press list, position 0 reports and position 1 blocks; blocking the sender
     * finishes the thread activity.
     */
    @Test
    public void aLongPressOnTheirMessageReportsItOrBlocksTheSender() throws Exception {
        as("p3", "PUT", "/v1/profile/threads/messages", message("p1", "Night shift", "Want to cover my nights?"));
        MainActivity main = startSignedIn();
        runRequestedSync();
        ListView threads = openMessages(main);
        waitFor(() -> rows(threads) == 1);
        open(row(threads, 0));
        ThreadActivity thread = Robolectric.buildActivity(ThreadActivity.class, next(main)).setup().get();
        ListView messages = thread.findViewById(R.id.thread_list_view);
        waitFor(() -> messages.getChildCount() == 1);

        longPress(messages, 0).performItemClick(0); // Report
        confirm(thread, "ReportConfirm");
        waitFor(() -> thread.getString(R.string.report_confirmation).equals(ShadowToast.getTextOfLatestToast()));

        longPress(messages, 0).performItemClick(1); // Block
        confirm(thread, "BlockConfirm");
        waitFor(thread::isFinishing);
        assertEquals("p3", api("GET", "/v1/profile/blocked", null).getAsJsonObject().getAsJsonArray("data").get(0)
                .getAsJsonObject().getAsJsonObject("links").get("profile").getAsString());
    }

    /**
     * p2 asks for at least 15 per hour. The offer dialog, a DialogFragment with an empty tag,
     * first rejects a missing amount; 14 passes the dialog but the send is refused, so the
     * network_web_other toast shows and no thread exists. The refusal's notification reopens the
     * draft with the offer dialog shown again, and 15 with the resume switch on is then sent.
     */
    @Test
    public void aMessageToAPersonFoundFromMessagesCarriesItsSubjectOfferAndResume() throws Exception {
        as("p2", "PUT", "/v1/profile", "{\"offer_threshold\": 15, \"offer_salary_type\": \"HOURLY\"}");
        MainActivity main = startSignedIn();
        runRequestedSync();
        openMessages(main);
        View findPerson = main.findViewById(R.id.find_person);
        waitFor(findPerson::isShown);
        findPerson.performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next(main)).setup().get();
        View form = search.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        ((EditText) form.findViewById(R.id.search_entry_keywords)).setText("Sam");
        form.findViewById(R.id.extraneous_search_button).performClick();
        ListView people = form.findViewById(R.id.search_result_list_view);
        waitFor(() -> rows(people) == 1);
        people.performItemClick(row(people, 0), 0, 0);
        idle(0);
        assertTrue(search.isFinishing());
        SendMessageActivity compose = Robolectric.buildActivity(SendMessageActivity.class, next(search)).setup().get();
        waitFor(() -> text(compose.findViewById(android.R.id.content), R.id.new_message_name).equals("Sam Okafor"));

        compose.findViewById(R.id.new_message_subject_button).performClick();
        PopupWindow subjects = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) subjects.getContentView().findViewById(R.id.popup_frame)).getChildAt(0).performClick(); // About a job
        idle(0);
        MaterialDialog offer = (MaterialDialog) ((DialogFragment) compose.getSupportFragmentManager().findFragmentByTag("")).getDialog();
        offer.getActionButton(DialogAction.POSITIVE).performClick(); // no amount yet
        assertEquals(View.VISIBLE, offer.findViewById(R.id.threshold_too_low_error).getVisibility());
        ((EditText) offer.findViewById(R.id.threshold_amount_text)).setText("14");
        offer.getActionButton(DialogAction.POSITIVE).performClick();
        ((EditText) compose.findViewById(R.id.new_message_text)).setText("I run the grill at Copper Kettle. Want to talk?");
        compose.findViewById(R.id.menu_navigation_item).performClick();
        waitFor(compose::isFinishing);
        assertEquals(compose.getString(R.string.network_web_other), ShadowToast.getTextOfLatestToast());
        assertEquals(0, api("GET", "/v1/profile/threads", null).getAsJsonObject().getAsJsonObject("meta").get("total").getAsInt());

        // Below Sam's lowest pay: the notification reopens the message with the offer asked again.
        Notification refused = shadowOf((NotificationManager) compose.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        refused.contentIntent.send();
        SendMessageActivity again = Robolectric.buildActivity(SendMessageActivity.class, next(compose)).setup().get();
        assertEquals("I run the grill at Copper Kettle. Want to talk?", text(again.findViewById(android.R.id.content), R.id.new_message_text));
        assertEquals("Offering $14/hr. Click here to edit", text(again.findViewById(android.R.id.content), R.id.threshold_met_layout));
        MaterialDialog asked = (MaterialDialog) ((DialogFragment) again.getSupportFragmentManager().findFragmentByTag("")).getDialog();
        ((EditText) asked.findViewById(R.id.threshold_amount_text)).setText("15");
        asked.getActionButton(DialogAction.POSITIVE).performClick();
        idle(0);
        assertEquals("Offering $15/hr. Click here to edit", text(again.findViewById(android.R.id.content), R.id.threshold_met_layout));
        again.findViewById(R.id.new_message_resume_switch).performClick();
        again.findViewById(R.id.menu_navigation_item).performClick();
        waitFor(again::isFinishing);

        JsonObject sent = lastMessage();
        // The sent message carries the about_job subject, the amount and its type, a resume URL
        // ending in the sender's id p1, and p2 as recipient.
        assertEquals(compose.getString(R.string.about_job), sent.get("subject").getAsString());
        assertEquals(15, sent.get("offer").getAsInt());
        assertEquals("HOURLY", sent.get("offer_type").getAsString());
        assertTrue(sent.get("resume_url").getAsString().endsWith("/resumes/p1"));
        assertEquals("p2", sent.getAsJsonObject("links").get("recipient_id").getAsString());
    }

    /**
     * Back with typed text keeps the screen open and shows ExitConfirm, a framework android.app
     * DialogFragment rather than a support one; confirming drops the draft, so no thread exists.
     * Launching toward p1, the signed-in profile itself, shows an AlertDialog whose positive
     * button finishes the screen.
     */
    @Test
    public void leavingATypedMessageAsksFirstAndNoMessageGoesToOneself() throws Exception {
        MainActivity main = startSignedIn();
        runRequestedSync();
        SendMessageActivity.launch(main, "p3", false, null);
        SendMessageActivity compose = Robolectric.buildActivity(SendMessageActivity.class, next(main)).setup().get();
        ((EditText) compose.findViewById(R.id.new_message_text)).setText("See you at the dock");
        compose.onBackPressed();
        idle(0);
        assertFalse(compose.isFinishing());
        android.app.DialogFragment discard = (android.app.DialogFragment) compose.getFragmentManager().findFragmentByTag("ExitConfirm");
        ((MaterialDialog) discard.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle(0);
        assertTrue(compose.isFinishing());
        assertEquals(0, api("GET", "/v1/profile/threads", null).getAsJsonObject().getAsJsonObject("meta").get("total").getAsInt());

        SendMessageActivity.launch(main, "p1", false, null);
        SendMessageActivity toMe = Robolectric.buildActivity(SendMessageActivity.class, next(main)).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(toMe.isFinishing());
    }

    /** The newest message of my newest thread, as the server has it. */
    private JsonObject lastMessage() throws Exception {
        // Index 0 of data is read as the newest thread, so this depends on the server listing
        // threads newest first.
        return api("GET", "/v1/profile/threads", null).getAsJsonObject().getAsJsonArray("data").get(0)
                .getAsJsonObject().getAsJsonObject("last_message");
    }

    /** A long press on the message row, as the list delivers it; returns the action list it opens. */
    private static ListPopupWindow longPress(ListView list, int position) {
        // The listener is called directly, with the id equal to the position, instead of a timed
        // touch; the popup returned is the latest ListPopupWindow the application shadow recorded.
        View row = list.getChildAt(position);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        idle(0);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
    }

    /** A finger on the "Download PDF" label at the end of a drawn message. */
    private static void tapAttachment(TextView body) {
        // Drawing onto a bitmap makes sure the TextView has a Layout to measure the span against.
        body.draw(new Canvas(Bitmap.createBitmap(body.getWidth(), body.getHeight(), Bitmap.Config.ARGB_8888)));
        Spanned text = (Spanned) body.getText();
        // Only the first ResumeDownloadSpan is used; a body without one throws
        // ArrayIndexOutOfBoundsException here.
        int start = text.getSpanStart(text.getSpans(0, text.length(), ResumeDownloadSpan.class)[0]);
        Layout layout = body.getLayout();
        // The point sits 4 px right of the span's first char and 2 px above its line's baseline,
        // both shifted by the padding, so it falls inside the label's glyphs; DOWN at 0 ms and UP
        // at 10 ms make a short tap.
        float x = layout.getPrimaryHorizontal(start) + 4 + body.getTotalPaddingLeft();
        float y = layout.getLineBaseline(layout.getLineForOffset(start)) - 2 + body.getTotalPaddingTop();
        body.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        body.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    private static ListView openMessages(MainActivity main) {
        main.findViewById(R.id.nav_messages_button).performClick();
        idle(0);
        return main.findViewById(R.id.threads_list_view);
    }

    /**
     * Returns 0 until an adapter is set, and leaves header and footer views out of the count.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** A finger sliding the shown row at the position to the left; returns the row. */
    private static ViewGroup swipe(ListView list, int position) {
        // Selecting first brings the row on screen; its child index is the position minus the
        // first visible position.
        list.setSelection(position);
        idle(100);
        ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 20, 0));
        // Moves run from x = 280 to 60 in steps of 20 at y = 20, with event time t + 300 - x, so x
        // = 280 is at t + 20 and x = 60 at t + 240; with DOWN at 300 that is a 240 px drag to the
        // left.
        for (int x = 280; x >= 60; x -= 20) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, MotionEvent.ACTION_MOVE, x, 20, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 60, 20, 0));
        idle(500);
        return row;
    }

    /** The row the list's adapter makes for the item, as the list would show it. */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the row of a thread (its upper layer, above the swipe options). */
    private static void open(View threadRow) {
        // The climb starts at subject_text and goes up through parents until a ThreadLayout; a row
        // without one ends in an exception once the root is passed.
        View layer = threadRow.findViewById(R.id.subject_text);
        while (!(layer instanceof ThreadLayout)) {
            layer = (View) layer.getParent();
        }
        layer.performClick();
        idle(0);
    }

    /** Answers "Ok" in the confirmation the activity shows under the tag. */
    private static void confirm(FragmentActivity activity, String tag) {
        // Idling before the lookup lets the dialog fragment be added, and idling after lets the
        // work behind Ok run.
        idle(0);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((MaterialDialog) dialog.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle(0);
    }

    private static String message(String to, String subject, String body) {
        JsonObject m = new JsonObject();
        m.addProperty("recipient_id", to);
        m.addProperty("subject", subject);
        m.addProperty("body", body);
        return m.toString();
    }

    /** Calls the server as another seeded profile, signed in through the server's own OAuth flow. */
    private static JsonObject as(String profile, String method, String path, String json) throws Exception {
        String server = RuntimeEnvironment.getApplication().getString(R.string.api_end_point);
        String id = RuntimeEnvironment.getApplication().getString(R.string.oauth_app_id);
        String secret = RuntimeEnvironment.getApplication().getString(R.string.oauth_app_secret);
        // Redirects are not followed, so the Location header can be read; replaceAll is greedy, so
        // the code is whatever follows the last "code=".
        HttpURLConnection authorize = (HttpURLConnection) new URL(server + "/oauth/authorize?response_type=code&client_id="
                + URLEncoder.encode(id, "UTF-8") + "&login=" + profile).openConnection();
        authorize.setInstanceFollowRedirects(false);
        String code = authorize.getHeaderField("Location").replaceAll(".*code=", "");
        // The code is exchanged at /oauth/token with the app's id and secret, and the access token
        // is sent as a Bearer header on the real call.
        JsonObject token = call(server + "/oauth/token", "POST", null, "application/x-www-form-urlencoded",
                "grant_type=authorization_code&client_id=" + URLEncoder.encode(id, "UTF-8") + "&client_secret="
                        + URLEncoder.encode(secret, "UTF-8") + "&code=" + code);
        return call(server + path, method, "Bearer " + token.get("access_token").getAsString(), "application/json", json);
    }

    /**
     * The body is always written, so it must not be null; any status other than 200 fails the
     * test, and the reply must be a JSON object.
     */
    private static JsonObject call(String url, String method, String authorization, String type, String body) throws Exception {
        HttpURLConnection call = (HttpURLConnection) new URL(url).openConnection();
        call.setRequestMethod(method);
        if (authorization != null) {
            call.setRequestProperty("Authorization", authorization);
        }
        call.setRequestProperty("Content-Type", type);
        call.setDoOutput(true);
        try (OutputStream out = call.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        assertEquals(200, call.getResponseCode());
        return JsonParser.parseReader(new InputStreamReader(call.getInputStream(), "UTF-8")).getAsJsonObject();
    }
}
