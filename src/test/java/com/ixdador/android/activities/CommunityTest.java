package com.ixdador.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.AppRun;
import com.ixdador.android.data.models.generated.Conversation;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J30 the community landing and its conversation list, J33 starting a conversation. */
public class CommunityTest extends AppRun {

    @Test
    public void conversationListPagesRefreshesAndShowsTheCachedFirstPageOffline() throws Exception {
        MainActivity main = startSignedIn();
        // Twenty-one is one more than a page of 20, so a second page must be fetched.
        for (int i = 1; i <= 21; i++) {
            api("POST", "/v1/conversations", "{\"subject\":\"Shift question " + i + "\",\"body\":\"Who covers Sunday?\"}");
        }
        main.findViewById(R.id.nav_community_button).performClick();
        final ListView list = conversations(main);
        waitFor(() -> rows(list) == 20);
        // The newest conversation is at the top.
        assertEquals("Shift question 21", subject(list, 0));

        // Scrolling to the end brings the next page: 21 of mine and the 2 seeded ones.
        list.setSelection(19);
        // Gives the list's scroll handling time to see the last row and request the next page
        // before polling.
        idle(100);
        waitFor(() -> rows(list) == 23);

        // Groups tab and back: the same rows, none twice.
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        // Tab 1 adds the fragment tagged group; idle(0) lets the fragment transaction run before
        // the lookup.
        tabs.getChildTabViewAt(1).performClick();
        idle(0);
        assertNotNull(community(main).getChildFragmentManager().findFragmentByTag("group"));
        tabs.getChildTabViewAt(0).performClick();
        // Looked up again, not reused from list, so the check is on the view the tab shows now.
        final ListView again = conversations(main);
        waitFor(() -> rows(again) == 23);

        // Pull to refresh shows what was posted meanwhile.
        api("POST", "/v1/conversations", "{\"subject\":\"Fresh one\",\"body\":\"Anyone hiring?\"}");
        // SwipeRefreshLayout takes a drag only while its list cannot scroll up, so the list must
        // be at its top first.
        again.setSelection(0);
        idle(100);
        pull(again);
        // A refresh goes back to the first page of 20, with the new post first.
        waitFor(() -> rows(again) == 20 && "Fresh one".equals(subject(again, 0)));

        // Offline, the community shows the first page it last got.
        server.stop();
        // Leaving for the people screen and coming back rebuilds the community screen while the
        // server is down, so its rows can only come from what the app stored.
        main.findViewById(R.id.nav_people_button).performClick();
        idle(100);
        main.findViewById(R.id.nav_community_button).performClick();
        final ListView offline = conversations(main);
        waitFor(() -> rows(offline) == 20);
        assertEquals("Fresh one", subject(offline, 0));
    }

    @Test
    public void startsConversationsFromTheMenuAndFromSharedText() throws Exception {
        MainActivity main = startSignedIn();
        main.findViewById(R.id.nav_community_button).performClick();
        final ListView list = conversations(main);
        waitFor(() -> rows(list) == 2);
        // A row shows the conversation's latest comment.
        TextView latest = ConversationTest.row(list, ConversationTest.position(list, "Breaks on a double")).findViewById(R.id.comment_body);
        // Each row's comment_body shows that conversation's latest comment text.
        assertEquals("Same here, with a meal.", latest.getText().toString());
        main.findViewById(R.id.floating_action_button).performClick();
        idle(500);
        // The floating button shows its menu as a dialog fragment tagged FAB.
        DialogFragment fab = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FAB");
        fab.getDialog().findViewById(R.id.fab_start_conversation).performClick();
        idle(100);
        // The started intent is kept so the edit screen can be built from it and its result handed
        // back to main.
        Intent start = next(main);
        EditConversationActivity edit = Robolectric.buildActivity(EditConversationActivity.class, start).setup().get();

        // Nothing typed: the server refuses it and the screen stays open.
        edit.findViewById(R.id.menu_navigation_item).performClick();
        // A fixed wait, as the refusal changes nothing to poll for: the screen stays open and the
        // server still lists only 2.
        idle(1000);
        assertFalse(edit.isFinishing());
        assertEquals(2, api("GET", "/v1/conversations", null).getAsJsonObject().getAsJsonArray("conversations").size());

        ((EditText) edit.findViewById(R.id.edit_conversation_subject)).setText("Holiday pay");
        ((EditText) edit.findViewById(R.id.edit_conversation_body)).setText("Does anyone get time and a half?");
        edit.findViewById(R.id.menu_navigation_item).performClick();
        waitFor(edit::isFinishing);
        // Robolectric does not carry the result back by itself, so main gets the edit screen's
        // result intent for the request it started.
        shadowOf(main).receiveResult(start, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        final ListView after = conversations(main);
        waitFor(() -> rows(after) == 3 && "Holiday pay".equals(subject(after, 0)));
        // The body is checked on the server, since the list row shows only the subject.
        assertEquals("Does anyone get time and a half?", newest().get("body").getAsString());

        // Text shared from another app becomes the body of a new conversation.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Good read on swapping shifts: http://example.com/swaps");
        // An ACTION_SEND plain-text intent fills the body from EXTRA_TEXT.
        EditConversationActivity shared = Robolectric.buildActivity(EditConversationActivity.class, share).setup().get();
        EditText body = shared.findViewById(R.id.edit_conversation_body);
        assertEquals("Good read on swapping shifts: http://example.com/swaps", body.getText().toString());
        ((EditText) shared.findViewById(R.id.edit_conversation_subject)).setText("Shift swaps");
        shared.findViewById(R.id.menu_navigation_item).performClick();
        waitFor(shared::isFinishing);
        assertEquals("Shift swaps", newest().get("subject").getAsString());
        assertEquals("Good read on swapping shifts: http://example.com/swaps", newest().get("body").getAsString());
    }

    /**
     * Returns the server's first conversation, which these checks treat as the newest.
     */
    private com.google.gson.JsonObject newest() throws Exception {
        JsonArray all = api("GET", "/v1/conversations", null).getAsJsonObject().getAsJsonArray("conversations");
        return all.get(0).getAsJsonObject();
    }

    /** A pull down from the top of the list, as a finger does it. */
    private static void pull(ListView list) throws Exception {
        // The list must sit directly inside the SwipeRefreshLayout, or this cast throws.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        long t = SystemClock.uptimeMillis();
        // Down at y 10, then moves every 60 px to 900 with event times 60 to 900 ms later, and up
        // at 1000 ms: an 890 px drag past the refresh distance.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 900; y += 60) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
        // The spinner shows; its animation calls the refresh listener when it ends, and Robolectric
        // runs no view animations, so the listener is called here as that end would.
        assertTrue(swipe.isRefreshing());
        // The listener is a private field with no getter, so it is read by reflection; a renamed
        // field makes getDeclaredField throw.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle(100);
    }

    private static Fragment community(MainActivity main) {
        // Lets pending fragment transactions run, so main_content holds the fragment shown now.
        idle(0);
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    static ListView conversations(MainActivity main) {
        // Needs the community fragment with its "conversationsTab" child already added and its
        // view created.
        Fragment list = community(main).getChildFragmentManager().findFragmentByTag("conversationsTab");
        return list.getView().findViewById(R.id.conversations_list);
    }

    /** Conversation rows, without the paging footer. */
    static int rows(ListView list) {
        int n = 0;
        // A null adapter counts as 0, so waitFor can poll before the list fills; 20 conversations
        // plus a footer give a count of 21 but 20 rows.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Conversation) {
                n++;
            }
        }
        return n;
    }

    static String subject(ListView list, int position) {
        // The position must hold a Conversation: the footer fails this cast.
        return ((Conversation) list.getItemAtPosition(position)).getSubject();
    }
}
