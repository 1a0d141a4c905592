/*
 * Builds a list cell for one message thread. It shows the other participant's avatar and name, the
 * date, the subject, an unread marker and a preview of the last message with icons for replies and
 * attachments. init fixes the cell's size, padding and fonts and looks up its child views once.
 * configureViews must then be called with a thread before the cell is tapped, because the click
 * handler reads the thread and the profile it resolves. Tapping the cell posts a
 * MessageThreadCellClickedEvent on the application bus; tapping the avatar opens the other
 * person's profile in MainActivity.
 */
package com.ixdador.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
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
import com.ixdador.android.data.models.Threads;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.events.MessageThreadCellClickedEvent;
import com.ixdador.android.fragments.NavDrawerFragment;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;

public class MessageThreadLayout extends RelativeLayout {

    /**
     * Resource ids that init resolves to pixel sizes.
     */
    private static final int LAYOUT_HEIGHT_RES_ID = R.dimen.thread_cell_height;
    private static final int LAYOUT_PADDING_RES_ID = R.dimen.default_padding;

    private Threads messageThread;
    private DateFormat dateFormat;
    private ProfileLoaderManager profileLoaderManager;
    /**
     * The participant who is not the current user, as returned by the profile loader. It may be
     * null, and then the cell shows a placeholder image and a generic sender name.
     */
    private Profile otherProfile;

    private ImageView avatarView;
    private TextView timeTextView;
    private View unreadMessageIndicatorView;
    private TextView subjectTextView;
    private TextView senderTextView;
    private TextView messageTextView;

    public MessageThreadLayout(Context context) {
        super(context);
        init();
    }

    public MessageThreadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessageThreadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public MessageThreadLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    private void init() {
        // The cell fills the parent's width and uses the fixed thread cell height.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(LAYOUT_HEIGHT_RES_ID)));
        setBackgroundResource(R.drawable.list_cell_bg);
        int padding = getResources().getDimensionPixelSize(LAYOUT_PADDING_RES_ID);
        // Right padding is zero, so content can reach the right edge.
        setPadding(padding, padding, 0, padding);

        LayoutInflater.from(getContext()).inflate(R.layout.message_thread_layout, this, true);
        // Sets Roboto Regular on the whole view tree first. The message text then gets Roboto
        // Light, and configureViews sets the subject font again for each thread, so this order
        // matters.
        FontChanger.changeTypeface(getContext(), this, "Roboto-Regular.ttf");

        avatarView = (ImageView)findViewById(R.id.avatar);
        timeTextView = (TextView)findViewById(R.id.time_text);
        unreadMessageIndicatorView = findViewById(R.id.unread_message_indicator);
        subjectTextView = (TextView)findViewById(R.id.subject_text);
        senderTextView = (TextView)findViewById(R.id.sender_text);
        messageTextView = (TextView)findViewById(R.id.message_text);
        FontChanger.changeTypeface(getContext(), messageTextView, "Roboto-Light.ttf");

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event carries the thread id from the last message's links and the resolved
                // other profile, which can be null.
                IxdadorApplication.getBus().post(new MessageThreadCellClickedEvent(messageThread.getLast_message().getLinks().getThread_id(), otherProfile));
            }
        });

        // The loader and date format are obtained once here and reused on each configureViews
        // call.
        profileLoaderManager = ProfileLoaderManager.get(getContext());
        // Formats the time text with the date format from the user's settings.
        dateFormat = android.text.format.DateFormat.getDateFormat(getContext());
    }

    public void configureViews(Threads messageThread) {
        this.messageThread = messageThread;

        // The other participant is whichever side of the last message is not the current user. If
        // the current user is the recipient it is the sender, otherwise the recipient, so a
        // message from B to me and one from me to B both give B.
        String myProfileId = Profile.myProfile(getContext()).getId();
        String otherProfileId;
        // get the id of the other profile
        if (messageThread.getLast_message().getLinks().getRecipient_id().equals(myProfileId)) {
            otherProfileId = messageThread.getLast_message().getLinks().getSender_id();
        } else {
            otherProfileId = messageThread.getLast_message().getLinks().getRecipient_id();
        }

        // The result may be null, and each use below checks for that before reading fields.
        otherProfile = profileLoaderManager.requestProfile(otherProfileId, true);
        // Final copy, so the avatar click listener keeps the profile resolved for this thread.
        final Profile profileForImage = otherProfile;
        final int placeholderResId = R.drawable.ic_no_photo;

        // A profile with an avatar URL loads that image; otherwise the placeholder itself is
        // loaded, so a picture from an earlier call is always replaced.
        if (profileForImage != null && !TextUtils.isEmpty(profileForImage.getAvatarUrl())) {
            Picasso.with(getContext())
                    .load(profileForImage.getAvatarUrl())
                    .fit()
                    .centerCrop()
                    .placeholder(placeholderResId)
                    .error(placeholderResId)
                    .into(avatarView);
        } else {
            Picasso.with(getContext())
                    .load(placeholderResId)
                    .fit()
                    .centerCrop()
                    .placeholder(placeholderResId)
                    .error(placeholderResId)
                    .into(avatarView);
        }
        avatarView.setOnClickListener(new AnalyticsObserver.ButtonClickListener("show_person") {
            @Override
            public void onClicked(View v) {
                // No navigation happens when the profile could not be resolved.
                if (profileForImage != null) {
                    Context context = getContext();
                    Intent intent = new Intent(context, MainActivity.class);
                    // The destination name and the profile id travel as extras under these keys.
                    intent.putExtra("NAVIGATION_KEY",
                            NavDrawerFragment.Destination.OTHER_PROFILE.toString());
                    intent.putExtra("ID_KEY", profileForImage.getId());
                    context.startActivity(intent);
                }
            }
        });

        // configureTextView hides a view whose text is empty instead of showing a blank line.
        configureTextView(timeTextView, dateFormat.format(messageThread.getUpdatedAtDate()));
        // The unread marker and the bold subject both follow only the read flag of the last
        // message.
        unreadMessageIndicatorView.setVisibility(
                messageThread.getLast_message().isRead() ? View.GONE : View.VISIBLE);
        configureTextView(subjectTextView, messageThread.getSubject().trim());
        String typeface = messageThread.getLast_message().isRead()
                ? "Roboto-Regular.ttf" : "Roboto-Bold.ttf";
        FontChanger.changeTypeface(getContext(), subjectTextView, typeface);
        // With a profile, StringUtils.getWho receives its id and name fields; without one, a
        // generic label from resources is shown.
        final String senderName = (otherProfile != null) ?
                StringUtils.getWho(getContext(),
                        otherProfileId,
                        otherProfile.getDisplayName(),
                        otherProfile.getFirstName(),
                        otherProfile.getLastName())
                :
                getContext().getString(R.string.message_fellow_jobcaser);
        configureTextView(senderTextView, senderName);
        messageTextView.setText(getMessageBody(messageThread));
    }

    private SpannableStringBuilder getMessageBody(Threads messageThread) {
        SpannableStringBuilder messageBodyBuilder = new SpannableStringBuilder();

        // Each icon takes three spaces, with the ImageSpan over the first and the other two left
        // as a gap. With both icons the spans cover 0–1 and 3–4, and the message text starts at 6.
        if (messageThread.hasBeenRepliedTo()) {
            int start = messageBodyBuilder.length();
            messageBodyBuilder.append("   ");
            final ImageSpan repliedIconSpan = new ImageSpan(getContext(), R.drawable.ic_message_replied, ImageSpan.ALIGN_BASELINE);
            messageBodyBuilder.setSpan(repliedIconSpan, start, start + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (messageThread.getLast_message().hasAttachment()) {
            int start = messageBodyBuilder.length();
            messageBodyBuilder.append("   ");
            final ImageSpan hasAttachmentIconSpan = new ImageSpan(getContext(), R.drawable.ic_message_attachment, ImageSpan.ALIGN_BASELINE);
            messageBodyBuilder.setSpan(hasAttachmentIconSpan, start, start + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // The preview is the last message's trimmed body; a null or empty body leaves only the
        // icons.
        String messageBody = messageThread.getLast_message().getBody();
        if (!TextUtils.isEmpty(messageBody)) {
            messageBodyBuilder.append(messageBody.trim());
        }

        return messageBodyBuilder;
    }

    private void configureTextView(TextView view, String value) {
        if (!TextUtils.isEmpty(value)) {
            view.setVisibility(View.VISIBLE);
            view.setText(value);
        } else {
            view.setVisibility(View.GONE);
        }
    }

}
