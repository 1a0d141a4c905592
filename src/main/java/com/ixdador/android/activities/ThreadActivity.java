/*
 * Shows one message thread. onCreate reads the thread id from the launch intent, or sends the user
 * to the main screen's messages destination when it is empty. onResume fetches the messages, and
 * showMessages refills the shared list, works out the other participant and titles the toolbar;
 * the reply button passes that participant to SendMessageActivity. Bus events arrive only between
 * onStart and onStop. A long press leads to a popup, then a tagged confirmation dialog, and
 * onConfirmation uses that tag plus selectedMessageId, stored in between, to report the message or
 * block its sender.
 */
package com.ixdador.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.adapters.DefaultListViewManagerAdapter;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.callbacks.BlockUserCallback;
import com.ixdador.android.callbacks.ReportMessageCallback;
import com.ixdador.android.data.models.ContentAction;
import com.ixdador.android.data.models.ContentItemType;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.ProfileLoaderManager;
import com.ixdador.android.data.models.ThreadMessage;
import com.ixdador.android.data.models.ThreadMessageLink;
import com.ixdador.android.data.models.ThreadsMessages;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.events.ContentActionRequestedEvent;
import com.ixdador.android.events.DialogConfirmedEvent;
import com.ixdador.android.events.MessageLongClickEvent;
import com.ixdador.android.events.WebDataDownloadedEvent;
import com.ixdador.android.eventtracking.CustomEventTrackerCallback;
import com.ixdador.android.eventtracking.MessageEvents;
import com.ixdador.android.fragments.NavDrawerFragment;
import com.ixdador.android.fragments.dialogs.ContentActionListPopup;
import com.ixdador.android.fragments.dialogs.OkCancelSupportConfirmationFragment;
import com.ixdador.android.logging.Log;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.ui.HeaderLoader;
import com.ixdador.android.ui.ProgressDialogManager;
import com.ixdador.android.utils.DroidUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One message thread, oldest message first, reloaded on every resume and marked read once shown.
 * Reply opens SendMessageActivity in reply mode; a long press on someone else's message offers
 * report or block, each confirmed first. Without a thread id, as from a bare /app/thread link, it
 * shows the message list instead.
 */
public class ThreadActivity extends BaseActivity {
    /**
     * The intent key that launch writes and onCreate reads; a missing or empty value triggers the
     * redirect.
     */
    public static final String EXTRA_THREAD_ID = "com.ixdador.android.THREAD_ID";
    /**
     * Fragment tags that also tell onConfirmation which dialog was answered, since
     * DialogConfirmedEvent carries the tag back.
     */
    private static final String REPORT_CONFIRM = "ReportConfirm";
    private static final String BLOCK_CONFIRM = "BlockConfirm";

    /**
     * Messages fetched, newest first on the server, so a longer thread shows its latest ones.
     */
    private static final int PAGE_SIZE = 49;

    /**
     * The adapter is built on this same list and setData is given it again, so showMessages
     * refills it in place rather than replacing the reference.
     */
    private final List<ThreadMessage> messages = new ArrayList<>();
    private DefaultListViewManagerAdapter<ThreadMessage> adapter;
    private Toolbar toolbar;
    private Button replyButton;
    private String threadId;
    /**
     * Stays null until a load returns at least one message.
     */
    private String otherProfileId;
    /**
     * Set when an action is chosen and read when its confirmation arrives; a later choice
     * overwrites it.
     */
    private String selectedMessageId;

    public static void launch(Context context, String messageThreadId) {
        Intent intent = new Intent(context, ThreadActivity.class);
        intent.putExtra(EXTRA_THREAD_ID, messageThreadId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        threadId = getIntent().getStringExtra(EXTRA_THREAD_ID);
        // TextUtils.isEmpty covers both a missing extra and an empty one; returning here leaves
        // toolbar, adapter and the reply button unset.
        if (TextUtils.isEmpty(threadId)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra(NavDrawerFragment.NAV_KEY, NavDrawerFragment.Destination.MESSAGES.name());
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_thread);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        DroidUtils.setNavigationIcon(this, toolbar, R.drawable.ic_back, 0);

        adapter = new DefaultListViewManagerAdapter<>(this, messages);
        ListView listView = (ListView) findViewById(R.id.thread_list_view);
        listView.setAdapter(adapter);
        // Long presses reach MessageListViewDelegate, which posts MessageLongClickEvent.
        listView.setOnItemLongClickListener(adapter);

        replyButton = (Button) findViewById(R.id.reply_button);
        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracks the reply with this thread's id before opening the compose screen.
                MessageEvents.ACTION_REPLY_MESSAGE event = new MessageEvents.ACTION_REPLY_MESSAGE(ThreadActivity.class.getSimpleName());
                event.addEventValue(CustomEventTrackerCallback.key_message_thread_key, threadId);
                event.publishEvent();
                // otherProfileId is whatever the last successful non-empty load derived, or null
                // if there was none.
                SendMessageActivity.launch(ThreadActivity.this, otherProfileId, true, threadId);
            }
        });

        // The view event is handed to BaseActivity rather than published here.
        MessageEvents.SPECIFIC_MESSEGE_THREAD_VIEW viewEvent = new MessageEvents.SPECIFIC_MESSEGE_THREAD_VIEW(getClass().getSimpleName());
        viewEvent.addEventValue(CustomEventTrackerCallback.key_message_thread_key, threadId);
        setActivityLoadEventCallback(viewEvent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keeps popup, dialog and profile events from
        // reaching a stopped screen.
        IxdadorApplication.getBus().register(this);
        ProgressDialogManager.onStart(this, toolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A reply sent from SendMessageActivity shows up when this screen comes back.
        loadMessages();
    }

    @Override
    protected void onStop() {
        super.onStop();
        IxdadorApplication.getBus().unregister(this);
        ProgressDialogManager.onStop(this);
    }

    private void loadMessages() {
        // The spinner is hidden again in both success and failure.
        ProgressDialogManager.showToolBarSpinner();
        // Only page 1 is ever requested, so a thread longer than PAGE_SIZE shows just that page.
        IxdadorServiceManager.getThreadMessages(threadId, 1, PAGE_SIZE, new Callback<ThreadsMessages>() {
            @Override
            public void preExecute() {
            }

            @Override
            public void success(final ThreadsMessages threadsMessages, Response response) {
                ProgressDialogManager.hideToolBarSpinner();
                // The list and views are touched only through runOnUiThread, whatever thread the
                // callback arrives on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null response or null data leaves the current list and title
                        // untouched.
                        if (threadsMessages != null && threadsMessages.getData() != null) {
                            showMessages(threadsMessages.getData());
                        }
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                ProgressDialogManager.hideToolBarSpinner();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ThreadActivity.this, R.string.network_error_other, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * The list arrives oldest first. The other participant, whose name titles the screen and who
     * receives the reply, is whichever side of the first message is not the signed-in user.
     */
    private void showMessages(List<ThreadMessage> threadMessages) {
        messages.clear();
        messages.addAll(threadMessages);
        adapter.setData(messages);
        adapter.notifyDataSetChanged();
        // An empty thread clears the list but keeps the previous title and otherProfileId and does
        // not mark the thread read.
        if (messages.isEmpty()) {
            return;
        }

        ThreadMessage first = messages.get(0);
        ThreadMessageLink links = first.getLinks();
        // Example: if the first message's sender_id is the signed-in profile, the recipient_id
        // becomes otherProfileId and recipient_name the title; otherwise the sender's id and name
        // are used.
        boolean sentByMe = Profile.isMyProfileId(links.getSender_id(), this);
        otherProfileId = sentByMe ? links.getRecipient_id() : links.getSender_id();
        HeaderLoader.addTitle(this, toolbar, sentByMe ? first.getRecipient_name() : first.getSender_name());
        replyButton.setEnabled(true);

        // Runs on every successful non-empty load, so each resume marks the thread read again; a
        // failure is only logged.
        IxdadorServiceManager.markThreadAsRead(threadId, new Callback<Object>() {
            @Override
            public void preExecute() {
            }

            @Override
            public void success(Object o, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
                Log.w(ThreadActivity.class.getSimpleName(), "Could not mark thread " + threadId + " as read");
            }
        });
    }

    /**
     * Linear scan of the loaded messages; returns null when a reload has dropped the id.
     */
    private ThreadMessage findMessage(String messageId) {
        for (ThreadMessage message : messages) {
            if (message.getId().equals(messageId)) {
                return message;
            }
        }
        return null;
    }

    @Subscribe
    public void onMessageLongClick(MessageLongClickEvent event) {
        // The pressed row view anchors the popup, and the message id comes back in
        // ContentActionRequestedEvent.
        ContentActionListPopup.launchDialog(this, event.getItemView(), event.getMessageId(), ContentItemType.MESSAGE,
                Arrays.asList(ContentAction.REPORT_MESSAGE, ContentAction.BLOCK));
    }

    @Subscribe
    public void onContentActionRequested(ContentActionRequestedEvent event) {
        // Actions on other content types are ignored here.
        if (event.getItemType() == ContentItemType.MESSAGE) {
            // Kept for the confirmation, which arrives as a separate event.
            selectedMessageId = event.getContentId();
            // Any action other than BLOCK gets the report dialog and tag.
            boolean block = event.getAction() == ContentAction.BLOCK;
            OkCancelSupportConfirmationFragment.newInstance(0,
                    getString(block ? R.string.confirm_block_title : R.string.confirm_report_title),
                    getString(block ? R.string.confirm_block_content : R.string.confirm_report_content))
                    .show(getSupportFragmentManager(), block ? BLOCK_CONFIRM : REPORT_CONFIRM);
        }
    }

    @Subscribe
    public void onConfirmation(DialogConfirmedEvent event) {
        // A cancelled dialog does nothing and leaves selectedMessageId as it was.
        if (!event.isPositive) {
            return;
        }
        if (REPORT_CONFIRM.equals(event.tag)) {
            IxdadorServiceManager.reportMessage(selectedMessageId, new ReportMessageCallback(this));
        } else if (BLOCK_CONFIRM.equals(event.tag)) {
            // Blocking needs the message's sender id; if the message is no longer in the list,
            // nothing is sent.
            ThreadMessage message = findMessage(selectedMessageId);
            if (message != null) {
                // Once the sender is blocked the thread is closed.
                IxdadorServiceManager.blockUser(message.getLinks().getSender_id(), new BlockUserCallback(this, new Callback<NetObject>() {
                    @Override
                    public void preExecute() {
                    }

                    @Override
                    public void success(NetObject netObject, Response response) {
                        // finish runs on the UI thread once the block succeeds; on failure the
                        // screen stays open.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.w(ThreadActivity.class.getSimpleName(), "Could not block the sender of " + selectedMessageId);
                    }
                }));
            }
        }
    }

    /**
     * The attached résumé, downloaded from the message's download span, opens in a PDF viewer.
     */
    @Subscribe
    public void onResumeDownloaded(WebDataDownloadedEvent event) {
        event.launch(this);
    }

    @Subscribe
    public void onProfilesRequested(ProfileLoaderManager.RequestedEvent event) {
        // Profile loading is started only when something on the bus asks for it.
        ProfileLoaderManager.get(this).startLoading();
    }

    @Subscribe
    public void onProfilesLoaded(ProfileLoaderManager.LoadedEvent event) {
        // Redraws the rows so profile data loaded since the last draw appears.
        adapter.notifyDataSetChanged();
    }
}
