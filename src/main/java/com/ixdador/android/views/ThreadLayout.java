package com.ixdador.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.activities.MainActivity;
import com.ixdador.android.analytics.AnalyticsObserver;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.ProfileLoaderManager;
import com.ixdador.android.data.models.ThreadMessage;
import com.ixdador.android.data.models.Threads;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.events.MessageThreadCellClickedEvent;
import com.ixdador.android.fragments.NavDrawerFragment;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A fixed-height list row for one message thread: the other participant's avatar and name, the
 * thread date, an unread marker, the subject and the trimmed last message body.
 */
public class ThreadLayout extends RelativeLayout {

    private static final int LAYOUT_PADDING_RES_ID = R.dimen.default_padding;
    private static final int LAYOUT_HEIGHT_RES_ID = R.dimen.thread_cell_height;

    private ImageView avatarView;
    private TextView timeTextView, subjectTextView, senderTextView, messageTextView;

    private View unreadMessageIndicatorView;

    private Threads messageThread;
    private DateFormat dateFormat;

    private String profileIdForRowInternal;
    private Profile otherProfile;
    private ProfileLoaderManager profileLoaderManager;

    public ThreadLayout(final Context context) {
        super(context);
        init();
    }

    public ThreadLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThreadLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ThreadLayout(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(LAYOUT_HEIGHT_RES_ID)));
        setBackgroundResource(R.drawable.list_cell_bg);

        final int padding = getResources().getDimensionPixelSize(LAYOUT_PADDING_RES_ID);
        // The right padding is zero, so the content runs to the row's right edge.
        setPadding(padding, padding, 0, padding);

        LayoutInflater.from(getContext()).inflate(R.layout.message_thread_layout, this, true);
        // The whole inflated tree gets Regular first. The message text is switched to Light
        // afterwards; swapping these two calls would reset it to Regular.
        FontChanger.changeTypeface(getContext(), this, "Roboto-Regular.ttf");

        avatarView = (ImageView) findViewById(R.id.avatar);
        timeTextView = (TextView) findViewById(R.id.time_text);

        unreadMessageIndicatorView = findViewById(R.id.unread_message_indicator);

        subjectTextView = (TextView) findViewById(R.id.subject_text);
        senderTextView = (TextView) findViewById(R.id.sender_text);
        messageTextView = (TextView) findViewById(R.id.message_text);
        FontChanger.changeTypeface(getContext(), messageTextView, "Roboto-Light.ttf");

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // otherProfile is still null while the profile is being fetched, or if the fetch
                // failed.
                IxdadorApplication.getBus().post(new MessageThreadCellClickedEvent(messageThread.getLast_message().getLinks().getThread_id(), otherProfile));
            }
        });

        profileLoaderManager = ProfileLoaderManager.get(getContext());

        dateFormat = android.text.format.DateFormat.getDateFormat(getContext());
    }

    public void configureViews(final Threads messageThread) {
        this.messageThread = messageThread;

        String myId = Profile.myProfile(getContext()).getId();
        String otherProfileId = null;

        // If this user is the recipient, the other side is the sender. Otherwise it is the
        // recipient. A null recipient id leaves otherProfileId null, and every profile result for
        // this row is then ignored.
        if (messageThread.getLast_message().getLinks().getRecipient_id() != null &&
                messageThread.getLast_message().getLinks().getRecipient_id().equals(myId)) {
            otherProfileId = messageThread.getLast_message().getLinks().getSender_id();
        } else {
            otherProfileId = messageThread.getLast_message().getLinks().getRecipient_id();
        }
        // This is recorded before any fetch starts, so results from an earlier binding of this
        // recycled row are dropped by fillProfilePicAndName.
        profileIdForRowInternal = otherProfileId;

        otherProfile = profileLoaderManager.requestProfile(otherProfileId, false);

        // With no profile on hand, the row shows the no-photo avatar and an ellipsis as the name
        // until the fetch answers.
        if (otherProfile == null) {
            final String loadingPlaceholder = "\u2026";
            final int placeholderId = R.drawable.ic_no_photo;
            Picasso.with(getContext()).load(placeholderId).fit().centerCrop().placeholder(placeholderId)
                    .error(placeholderId).into(avatarView);
            configureTextView(senderTextView, loadingPlaceholder);
            // The id is captured per request and compared later against profileIdForRowInternal,
            // because the row may be rebound before the reply arrives.
            final String profileId = otherProfileId;
            IxdadorServiceManager.secureServiceInstance.getProfileById(otherProfileId, new Callback<Profile.ApiWrapper>() {
                @Override
                public void preExecute() {

                }

                @Override
                public void success(final Profile.ApiWrapper apiWrapper, Response response) {

                    // The profile is stored with the manager so later bindings can take the
                    // synchronous branch.
                    profileLoaderManager.submitProfile(apiWrapper.getProfiles());

                    // Posting to the main looper keeps view updates on the UI thread, whichever
                    // thread runs the callback.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            fillProfilePicAndName(profileId, apiWrapper.getProfiles());
                        }
                    });


                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the profile is null, so the row keeps the placeholder
                            // avatar and gets the generic name.
                            fillProfilePicAndName(profileId, null);
                        }
                    });


                }
            });
        } else {
            fillProfilePicAndName(otherProfileId, otherProfile);
        }

        // A missing creation date gives an empty string, which hides the time view.
        configureTextView(timeTextView, messageThread.getCreatedAt() != null ? dateFormat.format(messageThread.getCreatedAtDate()) : "");

        // INVISIBLE rather than GONE keeps the other views from shifting.
        unreadMessageIndicatorView.setVisibility(messageThread.getLast_message().isRead() ? INVISIBLE : VISIBLE);

        configureTextView(subjectTextView, messageThread.getSubject().trim());
        String subjectTextFontTypeface = "Roboto-Regular.ttf";
        FontChanger.changeTypeface(getContext(), subjectTextView, subjectTextFontTypeface);

        messageTextView.setText(getMessageBody(messageThread.getLast_message()));

    }

    /**
     * A null profile, or one without an avatar URL, gets the placeholder image and the generic
     * sender name. Avatar taps then do nothing.
     */
    public void fillProfilePicAndName(final String otherProfileId, final Profile otherProfile) {
        // Ignore results for a row that has since been rebound to another profile
        if (profileIdForRowInternal == null || !profileIdForRowInternal.equals(otherProfileId)) {
            return;
        }

        final int placeholderId = R.drawable.ic_no_photo;
        if (otherProfile == null || TextUtils.isEmpty(otherProfile.getAvatarUrl())) {
            Picasso.with(getContext()).load(placeholderId).fit().centerCrop().placeholder(placeholderId).error(placeholderId).into(avatarView);
        } else {
            Picasso.with(getContext()).load(otherProfile.getAvatarUrl()).fit()
                    .centerCrop().placeholder(placeholderId)
                    .error(placeholderId).into(avatarView);
        }
        // The listener is replaced on every call so that taps open the profile last filled in.
        avatarView.setOnClickListener(new AnalyticsObserver.ButtonClickListener("show_person") {
            @Override
            public void onClicked(View view) {
                if (otherProfile != null) {
                    Context context = getContext();
                    Intent messageIntent = new Intent(context, MainActivity.class);
                    messageIntent.putExtra("NAVIGATION_KEY", NavDrawerFragment.Destination.OTHER_PROFILE.toString());
                    messageIntent.putExtra("ID_KEY", otherProfile.getId());
                    context.startActivity(messageIntent);
                }
            }
        });

        String senderText = otherProfile != null ?
                StringUtils.getWho(getContext(), otherProfileId, otherProfile.getDisplayName(), otherProfile.getFirstName(), otherProfile.getLastName())
                :
                getContext().getString(R.string.message_fellow_jobcaser);
        configureTextView(senderTextView, senderText);
    }

    /**
     * A null or empty body gives an empty builder, so the message line is blank but stays visible.
     */
    private SpannableStringBuilder getMessageBody(ThreadMessage thread) {
        final SpannableStringBuilder ssb = new SpannableStringBuilder();
        final String body = thread.getBody();

        if (!TextUtils.isEmpty(body)) {
            ssb.append(body.trim());
        }
        return ssb;
    }

    /**
     * Null or empty text hides the view with INVISIBLE, which keeps its space in the layout.
     */
    private void configureTextView(TextView textView, String text) {
        textView.setText(text);
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(INVISIBLE);
        } else {
            textView.setVisibility(VISIBLE);
        }
    }

}
