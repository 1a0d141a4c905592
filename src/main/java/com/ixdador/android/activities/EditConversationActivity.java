/*
 * Hosts a screen for writing a new conversation or editing an existing one, and hands the saved
 * result back to the launching activity. launch serializes an optional conversation into the
 * intent. onCreate either restores it (EXISTING) or builds a fresh POST-type one (NEW), may seed
 * its body from shared text, and attaches an EditConversationFragment to edit it. The submit
 * button pulls the amended content from the fragment and sends it by POST or PUT. The outcome
 * arrives as an event on the application bus, which is registered only between onStart and onStop,
 * and a matching event stores the returned conversation and finishes with RESULT_OK.
 */
package com.ixdador.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.analytics.AnalyticsObserver;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.application.IxdadorConstants;
import com.ixdador.android.callbacks.ConversationEditedCallback;
import com.ixdador.android.callbacks.ConversationPostedCallback;
import com.ixdador.android.data.models.generated.Conversation;
import com.ixdador.android.data.models.generated.enums.ConversationType;
import com.ixdador.android.events.ConversationEditedEvent;
import com.ixdador.android.events.ConversationPostedEvent;
import com.ixdador.android.eventtracking.ConversationEvents;
import com.ixdador.android.eventtracking.CustomEventTrackerCallback;
import com.ixdador.android.fragments.SubFragmentContentProvider;
import com.ixdador.android.fragments.conversations.EditConversationFragment;
import com.ixdador.android.net.dataservice.gson.POJOUtils;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.ui.ProgressDialogManager;
import com.ixdador.android.utils.DroidUtils;
import com.squareup.otto.Subscribe;

public class EditConversationActivity extends BaseActivity implements IxdadorToolbarHost {

    /**
     * Intent extra key used in both directions: it carries the input conversation in launch and
     * the saved conversation in the result intent.
     */
    public static final String EXTRA_CONVERSATION = "com.ixdador.android.CONVERSATION";

    public static void launch(Activity activity) {
        launch(activity, null);
    }

    /**
     * The activity is started for a result under REQUEST_EDIT_CONVERSATION, so the caller's
     * onActivityResult receives the serialized conversation written by returnResult. A null
     * conversation leaves the extra out, which makes onCreate treat the screen as NEW.
     */
    public static void launch(Activity activity, Conversation conversation) {
        Intent intent = new Intent(activity, EditConversationActivity.class);
        if (conversation != null) {
            intent.putExtra(EXTRA_CONVERSATION, POJOUtils.toSerializable(conversation));
        }
        activity.startActivityForResult(intent, IxdadorConstants.REQUEST_EDIT_CONVERSATION);
    }

    /**
     * Working copy of the conversation. It is replaced from the fragment on submit and in onStop,
     * and by the server's copy when a save event arrives.
     */
    private Conversation conversation;
    /**
     * Chooses between POST (NEW) and PUT (EXISTING) in submitConversation, and picks the title in
     * getTitleText.
     */
    private ConversationState state;

    private static final int TITLE_RES_ID_EXISTING = R.string.edit_existing_conversation_title;
    private static final int TITLE_RES_ID_NEW = R.string.edit_new_conversation_title;
    private static final int NAVIGATION_TEXT_RES_ID = R.string.submit_button;

    /**
     * Static, so one callback instance is shared by every instance of this activity.
     */
    private static final ConversationPostedCallback conversationPostedCallback = new ConversationPostedCallback();
    private static final ConversationEditedCallback conversationEditedCallback = new ConversationEditedCallback();
    private SubFragmentContentProvider<Conversation> fragmentContentProvider;

    EditConversationFragment fragment;
    private Toolbar toolbar;

    private enum ConversationState {
        NEW, EXISTING
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_conversation);

        // The presence of the extra, not its content, decides between the EXISTING and NEW
        // branches.
        if (getIntent().hasExtra(EXTRA_CONVERSATION)) {
            String serializedConversation = getIntent().getStringExtra(EXTRA_CONVERSATION);
            if (!TextUtils.isEmpty(serializedConversation)) {
                conversation = POJOUtils.fromSerializable(serializedConversation, Conversation.class);
                state = ConversationState.EXISTING;
            }
        } else {
            conversation = new Conversation();
            conversation.setConversationType(ConversationType.POST);
            state = ConversationState.NEW;
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Covers the activity being opened by a share action, where plain text becomes the body of
        // the conversation. This runs before showConversation, so the fragment is created with the
        // shared text already set.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSendText(intent); // Handle text being sent
            } else if (type.startsWith("image/")) {
            }
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        getTitleView().setText(getTitleText());
        setSupportActionBar(toolbar);
        DroidUtils.setNavigationIcon(this, toolbar, R.drawable.ic_back, 0);
        Button menuNavItem = getMenuNavigationItem();
        menuNavItem.setText(NAVIGATION_TEXT_RES_ID);
        menuNavItem.setOnClickListener(new AnalyticsObserver.ButtonClickListener("submit") {
            @Override
            public void onClicked(View v) {
                // The fragment's edits are read at click time, so the request carries what is on
                // screen rather than the copy made in onCreate.
                conversation = (Conversation) fragmentContentProvider.provideAmendedContent();
                submitConversation();
            }
        });
        FontChanger.changeTypeface(this, toolbar, "Roboto-Regular.ttf");
        showConversation();

        setActivityLoadEventCallback(new ConversationEvents.START_NEW_CONVERSATION(getClass().getSimpleName()));
    }

    void handleSendText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            conversation.setBody(sharedText);
        }
    }


    private void showConversation() {
        // After a configuration change the fragment manager has already restored the fragment, so
        // it is reused instead of adding a second one to the container.
        fragment = (EditConversationFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = EditConversationFragment.newInstance(conversation);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
        // The fragment becomes the source of amended content for both the submit button and
        // onStop.
        fragmentContentProvider = fragment;
    }


    private void submitConversation() {
        // The dialog is shown before the request is sent; the result comes back asynchronously as
        // a bus event handled below.
        ProgressDialogManager.showProgressDialog();
        switch (state) {
            case NEW:
                conversation.httpPost(conversationPostedCallback);
                break;
            case EXISTING:
                // The edit callback is given the conversation before the PUT, whereas the post
                // callback receives nothing beforehand.
                conversationEditedCallback.setConversation(conversation);
                conversation.httpPut(conversationEditedCallback);
                break;
        }

    }

    @Subscribe
    public void onConversationPosted(ConversationPostedEvent event) {
        Conversation conversation = event.getConversation();
        if (conversation != null) {
            this.conversation = conversation;
            ConversationEvents.CONVERSATION_CREATED convoCreatedEvent = new ConversationEvents.CONVERSATION_CREATED(getClass().getSimpleName());
            convoCreatedEvent.addEventValue(CustomEventTrackerCallback.key_conversation_key, conversation.getId());
            convoCreatedEvent.publishEvent();
            returnResult();
        }
    }

    @Subscribe
    public void onConversationEdited(ConversationEditedEvent event) {
        Conversation conversation = event.getConversation();
        // Only an edit event for the conversation being edited here finishes the activity; events
        // for other ids, or with no id, are ignored.
        if (isConversationPertinent(conversation)) {
            this.conversation = conversation;
            returnResult();
        }
    }

    private boolean isConversationPertinent(Conversation conversation) {
        return conversation != null && isConversationIdPertinent(conversation.getId());
    }

    /**
     * Example: when this.conversation has id "c1", an event id of "c1" matches, while "c2", "" or
     * null return false. The empty check comes first, so equals is never called on null.
     */
    private boolean isConversationIdPertinent(String conversationId) {
        return !TextUtils.isEmpty(conversationId) && conversationId.equals(this.conversation.getId());
    }

    /**
     * Serializes the current conversation, which the event handlers have just replaced with the
     * server's copy, into the same extra key used for input.
     */
    private void returnResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(EXTRA_CONVERSATION, POJOUtils.toSerializable(this.conversation));
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    private String getTitleText() {
        String titleText = "";
        switch (state) {
            case NEW:
                titleText = getString(R.string.edit_new_conversation_title);
                break;
            case EXISTING:
                titleText = getString(R.string.edit_existing_conversation_title);
                break;
        }
        return titleText;
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public TextView getTitleView() {
        return (TextView) toolbar.findViewById(R.id.title);
    }

    @Override
    public Button getMenuNavigationItem() {
        return (Button) toolbar.findViewById(R.id.menu_navigation_item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bus registration spans onStart to onStop, so events posted while the activity is stopped
        // are not delivered to it.
        IxdadorApplication.getBus().register(this);
        ProgressDialogManager.onStart(this, toolbar);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Copies the fragment's current edits into the working copy before the activity goes to
        // the background.
        conversation = (Conversation) fragmentContentProvider.provideAmendedContent();
        IxdadorApplication.getBus().unregister(this);
        ProgressDialogManager.onStop(this);
    }

    @Override
    public boolean navigateUpTo(Intent upIntent) {
        // Tags the up intent with this activity's class under a private extra key.
        upIntent.putExtra("_ixdador_extra_up_source_", getClass());
        return super.navigateUpTo(upIntent);
    }

    @Override
    public void onBackPressed() {
        Analytics.getInstance().logButtonPress("cancel");
        super.onBackPressed();
    }
}
