/*
 * Composes and sends a message to one profile, either as a new thread with a chosen subject or as
 * a reply into an existing thread. onCreate reads the recipient id, reply flag, thread id and an
 * optional unsent draft from the launching intent. The recipient's name and photo fill in when
 * ProfileLoaderManager publishes a load on the event bus, which the activity listens to only
 * between onStart and onStop. The send button is enabled only while both subjectTextEntered and
 * bodyTextEntered are true. Choosing the job subject opens a salary offer dialog whose result is
 * kept in lastThreshold and sent with the message. A failed send posts a notification that reopens
 * this screen with the draft, and on a 422 response it also asks for the offer dialog to be shown
 * again.
 */
package com.ixdador.android.activities;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.analytics.AnalyticsEditText;
import com.ixdador.android.analytics.AnalyticsObserver;
import com.ixdador.android.analytics.AnalyticsTimeTracker;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.Message;
import com.ixdador.android.data.models.ProfileLoaderManager;
import com.ixdador.android.data.models.SalaryThreshold;
import com.ixdador.android.data.models.ThreadMessage;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.data.models.generated.enums.JobSearchStatus;
import com.ixdador.android.events.DialogConfirmedEvent;
import com.ixdador.android.events.WebDataDownloadedEvent;
import com.ixdador.android.eventtracking.MessageEvents;
import com.ixdador.android.fragments.dialogs.MatchThresholdFragment;
import com.ixdador.android.fragments.dialogs.OkCancelConfirmationFragment;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.dataservice.gson.POJOUtils;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.utils.DroidUtils;
import com.ixdador.android.utils.StringUtils;
import com.pkmmte.view.CircularImageView;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SendMessageActivity extends BaseActivity implements IxdadorToolbarHost, MatchThresholdFragment.ThresholdListener {
    /**
     * Intent extra keys. UNSENT_MESSAGE_KEY holds a Message serialized through POJOUtils, and
     * INVALID_THRESHOLD_KEY asks onResume to reopen the offer dialog with its error shown.
     */
    public static final String UNSENT_MESSAGE_KEY = "UnsentMessageKey";
    public static final String THREAD_ID_KEY = "ThreadIdKey";
    public static final String REPLY_KEY = "ReplyKey";
    public static final String PROFILE_KEY = "ProfKey";
    public static final String INVALID_THRESHOLD_KEY = "InvalidThresholdKey";

    /**
     * HTTP status that isDueToInvalidThreshold treats as a rejected offer.
     */
    private static final int INVALID_THRESHOLD_STATUS = 422;

    /**
     * The send button is enabled only when both flags are true. Replies and restored drafts set
     * subjectTextEntered directly instead of through the subject picker.
     */
    private boolean subjectTextEntered = false;
    private boolean bodyTextEntered = false;
    private boolean isReply = false;
    private String threadId;
    private TextView toNameText;
    private ImageView dropDownButton;
    private AnalyticsEditText messageContent;
    private PopupWindow popupWindow;
    private String replyUserId;
    private CircularImageView profileImage;
    private static final int SEND_TEXT_ID = R.string.send;
    private TextView subjectText;
    private Button sendButton;
    private SwitchCompat resumeSwitch;

    /**
     * Set from INVALID_THRESHOLD_KEY in onCreate and consumed once by onResume.
     */
    private boolean showDialogWhenUserLoads = false;
    private ProfileLoaderManager profileLoaderManager;

    /**
     * Convenience overload that passes only the profile's id.
     */
    public static void launch(Context context, Profile profile, boolean reply, String threadId){
        launch(context, profile.getId(), reply, threadId);
    }

    /**
     * threadId may be null, and sendOutgoing then starts a new thread instead of replying.
     */
    public static void launch(Context context, String profileId, boolean reply, String threadId){
        Intent intent = new Intent(context, SendMessageActivity.class);
        intent.putExtra(PROFILE_KEY, profileId);
        intent.putExtra(REPLY_KEY, reply);
        intent.putExtra(THREAD_ID_KEY, threadId);
        context.startActivity(intent);
    }
    /**
     * Tag for the discard confirmation dialog. onConfirmation matches it to tell this dialog's
     * result apart from other dialogs' events.
     */
    private static final String EXIT_MESSAGE_CONFIRM = "ExitConfirm";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_message);

        // This call also creates profileLoaderManager, which updateToNameText needs further down,
        // so it must run before the extras are read.
        View headerView = getProfileMessages();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.hideOverflowMenu();

        toNameText = (TextView) headerView.findViewById(R.id.new_message_name);

        messageContent = (AnalyticsEditText) headerView.findViewById(R.id.new_message_text);
        messageContent.setAnalyticsTag("message_body");
        // Tapping the body passes false to displayDropdown, so the tap can only dismiss the
        // subject popup, never open it.
        messageContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayDropdown(false); // Hiding the dropdown manually
            }
        });
        messageContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only emptiness is checked, so a body of just spaces still counts as entered.
                bodyTextEntered = !TextUtils.isEmpty(s);
                toggleSendButton();
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        dropDownButton = (ImageView) headerView.findViewById(R.id.new_message_subject_button);
        subjectText = (TextView) headerView.findViewById(R.id.new_message_subject);

        // One listener is shared by the arrow and the subject text, so tapping either one toggles
        // the subject popup.
        AnalyticsObserver.ButtonClickListener l = new AnalyticsObserver.ButtonClickListener("show_subject_picker") {
            @Override
            public void onClicked(View v) {
                displayDropdown();
            }
        };

        dropDownButton.setOnClickListener(l);
        subjectText.setOnClickListener(l);

        getTitleView().setText(getString(R.string.new_message_title));

        setSupportActionBar(toolbar);
        DroidUtils.setNavigationIcon(this, toolbar, R.drawable.ic_back, 0);

        // The toolbar's menu button serves as the send button, and toggleSendButton enables or
        // disables it.
        sendButton = getMenuNavigationItem();
        sendButton.setText(SEND_TEXT_ID);
        sendButton.setOnClickListener(new AnalyticsObserver.ButtonClickListener("send_message") {
            @Override
            public void onClicked(View v) {

                // sendMessage only starts the request. The soft keyboard is hidden right after,
                // before any result arrives.
                sendMessage();

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        resumeSwitch = (SwitchCompat) findViewById(R.id.new_message_resume_switch);
        resumeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Logs 1 when the switch is turned on and 0 when it is turned off.
                Analytics.getInstance().logSwitchPress("attach_resume", isChecked ? 1L : 0L);
            }
        });

        // The whole content view gets Roboto-Regular first, and then the labels and the body are
        // overridden. Reversing this order would reset those overrides.
        FontChanger.changeTypeface(this, findViewById(android.R.id.content), "Roboto-Regular.ttf");
        FontChanger.changeTypeface(this, findViewById(R.id.new_message_to), "Roboto-Medium.ttf");
        FontChanger.changeTypeface(this, findViewById(R.id.new_message_subject_static), "Roboto-Medium.ttf");
        FontChanger.changeTypeface(this, messageContent, "Roboto-Light.ttf");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // May be null when the intent carries no profile id, and updateToNameText then does
            // nothing.
            replyUserId = extras.getString(PROFILE_KEY);
            // Passes true as loadFromServer, while the bus-driven refresh in onProfilesLoadedEvent
            // passes false.
            updateToNameText(true);

            isReply = extras.getBoolean(REPLY_KEY);
            if (isReply) {
                SCREEN_NAME = "Thread Reply";
                threadId = extras.getString(THREAD_ID_KEY);
                // A reply keeps its thread's subject, so the subject can't be tapped and the
                // picker is hidden; it counts as chosen and is not sent.
                subjectText.setEnabled(false);
                dropDownButton.setVisibility(View.GONE);
                subjectTextEntered = true;
            }
            else
                SCREEN_NAME = "New Message";


            // A draft from the failure notification. The Message is rebuilt from its serialized
            // string and put back into the fields.
            if (extras.containsKey(UNSENT_MESSAGE_KEY)) {
                String oldMessageString = extras.getString(UNSENT_MESSAGE_KEY);
                Message oldMessage = POJOUtils.fromSerializable(oldMessageString, Message.class);
                fillInUiFromOldMessage(oldMessage);
            }

            // Only read here. The dialog itself waits for onResume, after the profile load has
            // been started.
            showDialogWhenUserLoads = extras.getBoolean(INVALID_THRESHOLD_KEY, false);
        }

        // Sets the button state once at start, since the watcher fires only when the body changes.
        toggleSendButton();
        setShowLoading(false);

        // Compares the recipient id with the signed-in user's id. The dialog cannot be cancelled,
        // and its only button closes the screen.
        if (Profile.isMyProfileId(replyUserId, getApplicationContext())) {
            new AlertDialog.Builder(this)
                    .setMessage("Oops, you can not send a message to yourself. Please select someone else.")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }

    @NonNull
    private View getProfileMessages() {
        profileLoaderManager = ProfileLoaderManager.get(this);

        View headerView = findViewById(R.id.new_message_main_frame);
        profileImage = (CircularImageView) headerView.findViewById(R.id.new_message_header_photo);

        thresholdSetText = (TextView) headerView.findViewById(R.id.threshold_met_layout);
        thresholdSetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayThresholdDialog(false);
            }
        });
        return headerView;
    }

    /**
     * Null until the loader returns the recipient. displayThresholdDialog does nothing while it is
     * null.
     */
    private Profile replyUserProfile;


    /**
     * setText on the body fires the TextWatcher, which sets bodyTextEntered. The subject flag has
     * to be set by hand, even if the stored subject is empty. An offer the message carried is
     * chosen again.
     */
    private void fillInUiFromOldMessage(Message oldMessage) {
        subjectText.setText(oldMessage.getSubject());
        subjectTextEntered = true;
        messageContent.setText(oldMessage.getText());
        // Both the amount and the type are needed to rebuild a SalaryThreshold. thresholdSelected
        // also shows the offer summary.
        if (oldMessage.getOffer() != null && oldMessage.getOfferType() != null) {
            thresholdSelected(new SalaryThreshold(oldMessage.getOffer(), oldMessage.getOfferType()));
        }
        toggleSendButton();
    }

    /**
     * The offer chosen in the dialog, or null. sendMessage adds it to the request, and choosing a
     * different subject clears it.
     */
    private SalaryThreshold lastThreshold;
    /**
     * No dialog appears while the recipient is not loaded or when their job search status is
     * NEITHER. The current offer is passed in so the dialog can start from it.
     */
    private void displayThresholdDialog(boolean showErrorOnLaunch) {
        if (replyUserProfile != null &&
                replyUserProfile.getJobSearchStatus() != JobSearchStatus.NEITHER) {
            MatchThresholdFragment fragment = MatchThresholdFragment.newInstance(replyUserProfile, lastThreshold, showErrorOnLaunch);
            fragment.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * If requestProfile returns null, loading is started and an ellipsis is shown until
     * onProfilesLoadedEvent calls this again with loadFromServer set to false.
     */
    private void updateToNameText(boolean loadFromServer) {
        if(!TextUtils.isEmpty(replyUserId))
        {
            replyUserProfile = profileLoaderManager.requestProfile(replyUserId,loadFromServer);

            if(replyUserProfile != null)
            {
                toNameText.setText(StringUtils.getWho(this,replyUserId,replyUserProfile.getDisplayName(),replyUserProfile.getFirstName(),replyUserProfile.getLastName()));
                // The no-photo image is shown while the avatar loads and also when it fails to
                // load.
                Picasso.with(this).load(replyUserProfile.getAvatarUrl()).fit().centerCrop().placeholder(R.drawable.ic_no_photo).error(R.drawable.ic_no_photo).into(profileImage);
            }
            else
            {
                profileLoaderManager.startLoading();
                toNameText.setText("\u2026");

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared after the first resume whether or not the dialog could be shown, so
        // it is tried at most once.
        if (showDialogWhenUserLoads) {
            displayThresholdDialog(true);
            showDialogWhenUserLoads = false;
        }
    }

    /**
     * Builds the request from the current fields. Replies send a null subject because the thread
     * keeps its own subject.
     */
    private void sendMessage() {
        final ThreadMessage.PostMessage outgoingMessage = new ThreadMessage.PostMessage();
        outgoingMessage.setBody(messageContent.getText().toString());
        outgoingMessage.setSubject(isReply ? null : subjectText.getText().toString());
        outgoingMessage.setRecipient_id(replyUserId);

        // The resume field is set only when the switch is on, and it then holds the string true.
        if (resumeSwitch.isChecked())
            outgoingMessage.setResume_url(Boolean.toString(resumeSwitch.isChecked()));


        // The offer amount and type are sent only when an offer was chosen, and the type is sent
        // as its string value.
        if (lastThreshold != null) {
            outgoingMessage.setOffer(lastThreshold.getAmount());
            outgoingMessage.setOffer_type(lastThreshold.getType().getStringValue());
        }



        sendOutgoing(outgoingMessage, new com.ixdador.android.net.service.Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                // Publishes a send event tagged with this class's name. finish is then posted to
                // the main looper so it runs on the UI thread, whichever thread calls back.
                MessageEvents.SEND_NEW_MESSAGE event = new MessageEvents.SEND_NEW_MESSAGE(SendMessageActivity.class.getSimpleName());
                event.publishEvent();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                // The screen also closes on failure, after the toast. The notification reopens it
                // with the message that was not sent.
                Message unsent = new Message();
                unsent.setSubject(outgoingMessage.getSubject());
                unsent.setText(outgoingMessage.getBody());
                unsent.setRecipientProfileId(outgoingMessage.getRecipient_id());
                if (lastThreshold != null) {
                    unsent.setOffer(outgoingMessage.getOffer());
                    unsent.setOfferType(lastThreshold.getType());
                }
                postFailureNotificaiton(unsent, error);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SendMessageActivity.this,getString(R.string.network_web_other),Toast.LENGTH_LONG).show();
                        setShowLoading(false);
                        finish();
                    }
                });
            }

            @Override
            public void preExecute() {
                // Shows the toolbar spinner before the request. The failure path hides it again,
                // while success just finishes.
                setShowLoading(true);
            }
        });
    }

    /**
     * A reply goes to its thread; anything else starts a new thread.
     */
    private void sendOutgoing(ThreadMessage.PostMessage message, com.ixdador.android.net.service.Callback<Object> callback) {
        if (threadId != null) IxdadorServiceManager.sendReplyToThread(threadId, message, callback);
        else IxdadorServiceManager.sendNewMessage(message, callback);
    }

    /**
     * For example, a response with status 422 gives true, and a 500 or a missing response gives
     * false.
     */
    private boolean isDueToInvalidThreshold(RetrofitError error) {
        // Network errors carry no response
        return error.getResponse() != null && error.getResponse().getStatus() == INVALID_THRESHOLD_STATUS;
    }

    /**
     * Builds a notification whose tap opens a new SendMessageActivity filled with the unsent
     * draft, the recipient and, for replies, the thread. Every failure reuses FINAL_NOTIF_ID, so a
     * newer failure replaces the earlier notification.
     */
    public void postFailureNotificaiton(Message message, RetrofitError error) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setContentText(getString(R.string.review_upload_failed));

        Intent resultIntent = new Intent(this, SendMessageActivity.class);
        resultIntent.putExtra(UNSENT_MESSAGE_KEY, POJOUtils.toSerializable(message));
        resultIntent.putExtra(PROFILE_KEY, replyUserId);
        // True only for a 422, which makes the reopened screen show the offer dialog with its
        // error.
        resultIntent.putExtra(INVALID_THRESHOLD_KEY, isDueToInvalidThreshold(error));

        if (isReply) {
            resultIntent.putExtra(REPLY_KEY, true);
            resultIntent.putExtra(THREAD_ID_KEY, threadId);
        }

        // The stack builder object will contain an artificial back stack for the
        // started Activity.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(SendMessageActivity.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_ONE_SHOT
                );
        mBuilder.setContentIntent(resultPendingIntent)
                .setSmallIcon(R.drawable.ic_ixdador_status)
                .setContentTitle(getString(R.string.app_name))
                .setAutoCancel(true);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(FINAL_NOTIF_ID, mBuilder.build());
    }

    /**
     * Fixed id shared by every failure notification from this screen.
     */
    private static final int FINAL_NOTIF_ID = 11193;
    /**
     * Opens the subject popup, or closes it if it is already showing.
     */
    private void displayDropdown() {
        displayDropdown(true);
    }

    /**
     * The popup is built on first use and then kept. With showIfHidden true, a hidden popup opens
     * below the divider and the arrow flips up. In every other case the popup is dismissed, and
     * the dismiss listener flips the arrow back down.
     */
    private void displayDropdown(boolean showIfHidden) {
        if (popupWindow == null) {
            View v = View.inflate(this, R.layout.message_subject_popup, null);
            popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setContentView(v);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    dropDownButton.setImageResource(R.drawable.ic_menu_down);
                }
            });

            LinearLayout frame = (LinearLayout) v.findViewById(R.id.popup_frame);
            int childCount = frame.getChildCount();
            // Each child of the frame is treated as a subject choice and gets the same listener,
            // so choices can be added in the layout alone.
            for (int i = 0; i < childCount; i++) {
                frame.getChildAt(i).setOnClickListener(dropdownListener);
            }


        }
        if (!popupWindow.isShowing() && showIfHidden) {
            popupWindow.showAsDropDown(findViewById(R.id.new_message_drop_divider));
            dropDownButton.setImageResource(R.drawable.ic_menu_up);
        } else {
            popupWindow.dismiss();
        }
    }

    /**
     * Takes the tapped view's text as the subject, so every child must be a TextView for the cast
     * to hold. The job subject opens the offer dialog, and any other subject hides and drops a
     * chosen offer.
     */
    private View.OnClickListener dropdownListener = new AnalyticsObserver.ButtonClickListener("select_subject") {
        @Override
        public void onClicked(View v) {
            String selected = ((TextView)v).getText().toString();
            subjectText.setText(selected);
            subjectTextEntered = true;
            toggleSendButton();
            popupWindow.dismiss();
            if (selected.equals(getString(R.string.about_job))) {
                displayThresholdDialog(false);
            } else {
                thresholdSetText.setVisibility(View.GONE);
                lastThreshold = null;
            }
        }
    };

    /**
     * For example, a typed body with no subject chosen gives false and keeps Send disabled.
     */
    private void toggleSendButton() {
        boolean isValid = bodyTextEntered && subjectTextEntered;
        sendButton.setEnabled(isValid);
    }

    private TextView thresholdSetText;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_message_acivity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed without any action.
        if (item.getItemId() == R.id.action_settings)
            return true;

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Screen time tracking and bus registration are paired with onStop, so events such as
        // LoadedEvent arrive only while the screen is started.
        AnalyticsTimeTracker.getInstance().startTrackingScreen(SCREEN_NAME);
        IxdadorApplication.getBus().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsTimeTracker.getInstance().stopTrackingScreen(SCREEN_NAME);
        IxdadorApplication.getBus().unregister(this);
    }

    /**
     * Set in onCreate only when the intent has extras, from the reply flag, and used as the
     * tracking name.
     */
    private String SCREEN_NAME;
    private Toolbar toolbar;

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

    /**
     * Reacts only to the discard dialog's tag. Yes closes the screen, no keeps editing, and both
     * choices are logged.
     */
    @Subscribe public void onConfirmation(DialogConfirmedEvent event) {
        if (EXIT_MESSAGE_CONFIRM.equals(event.tag)) {
            if (event.isPositive) {
                Analytics.getInstance().logButtonPress("confirm_delete");
                finish();
            } else
                Analytics.getInstance().logButtonPress("cancel_delete");
        }
    }

    /**
     * Reads the field texts directly rather than the flags, so any non-empty subject label counts,
     * including the choose_subject prompt that cancelThreshold restores.
     */
    private boolean validateFields() {
        return (messageContent!=null && !TextUtils.isEmpty(messageContent.getText()) &&
                subjectText!=null && !TextUtils.isEmpty(subjectText.getText()));
    }

    @Override
    public void onBackPressed() {
        // With both fields filled, back asks for confirmation and onConfirmation finishes on yes.
        // Otherwise the screen closes at once.
        if (validateFields()) {
            OkCancelConfirmationFragment.newInstance(0, getString(R.string.confirm_delete_title),
                    getString(R.string.confirm_delete_content))
                    .show(getFragmentManager(), EXIT_MESSAGE_CONFIRM);
        } else
            super.onBackPressed();
    }

    @Subscribe
    public void onProfilesRequestedEvent(ProfileLoaderManager.RequestedEvent event) {
        // Any RequestedEvent on the bus starts the loader.
        profileLoaderManager.startLoading();
    }

    @Subscribe
    public void onProfilesLoadedEvent(ProfileLoaderManager.LoadedEvent event) {
        // Reads the recipient again once profiles arrive, passing false as loadFromServer, unlike
        // the first call from onCreate.
        updateToNameText(false);
    }

    @Subscribe
    public void onResumeDownloadedEvent(WebDataDownloadedEvent event) { event.launch(this); }

    @Override
    public boolean thresholdSelected(SalaryThreshold threshold) {
        lastThreshold = threshold;
        thresholdSetText.setVisibility(View.VISIBLE);
        String s = lastThreshold.getType() == SalaryThreshold.Type.HOURLY ? "hr" : "year";
        thresholdSetText.setText("Offering " + "$" + Integer.toString(lastThreshold.getAmount()) + "/" + s + ". Click here to edit");

        return true;
    }

    @Override
    public void cancelThreshold() {
        if (lastThreshold == null) {
            subjectText.setText(getString(R.string.choose_subject));
            thresholdSetText.setVisibility(View.GONE);
            subjectTextEntered = false;
        }
    }

    /**
     * Looks the toolbar up again by id rather than using the field, then shows or hides its
     * progress view.
     */
    public void setShowLoading(boolean showLoading) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        View progressBar = toolbar.findViewById(android.R.id.progress);
        progressBar.setVisibility(showLoading ? View.VISIBLE : View.GONE);
    }
}
