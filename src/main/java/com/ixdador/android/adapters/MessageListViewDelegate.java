/*
 * Renders ThreadMessage items as chat bubbles for the shared ListViewManager and handles long
 * clicks on them. registerWithListViewManager installs one instance globally for ThreadMessage,
 * and viewForItem then binds each row through a Holder that also owns a ResumeDownloadSpan for the
 * attachment label. Messages from the current profile are aligned right with the "mine" background
 * and no photo. Other messages show the sender's avatar, loaded through ProfileLoaderManager and
 * Picasso, and open that profile when tapped. If there is an attachment, tapping the body queues
 * it with DownloadManager, while the span's own action starts WebDataDownloadService. Subject
 * headers are hidden when consecutive messages share a subject.
 */
package com.ixdador.android.adapters;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.WebDataDownloadService;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.activities.MainActivity;
import com.ixdador.android.analytics.AnalyticsObserver;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.ProfileLoaderManager;
import com.ixdador.android.data.models.ThreadMessage;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.events.MessageLongClickEvent;
import com.ixdador.android.fragments.NavDrawerFragment;
import com.ixdador.android.ui.ClickableMovementMethod;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.ui.ResumeDownloadSpan;
import com.ixdador.android.utils.ConversationCommentReplyUtil;
import com.ixdador.android.utils.DateUtils;
import com.pkmmte.view.CircularImageView;
import com.squareup.picasso.Picasso;

public class MessageListViewDelegate implements ListViewManager.ListViewDelegate<ThreadMessage>,
        ListViewManager.Clickable {

    /**
     * A single delegate instance serves every list, which works because the class keeps no
     * per-list fields; per-row state lives in each Holder.
     */
    public static void registerWithListViewManager() {
        ListViewManager.registerGlobalListViewDelegate(ThreadMessage.class, new MessageListViewDelegate());
    }

    @Override
    public View viewForItem(final ListViewManager.AdapterBase adapter,
                            LayoutInflater inflater,
                            final ThreadMessage message,
                            int position,
                            View convertView,
                            ViewGroup parent) {
        Holder holder;
        final Context context = inflater.getContext();

        // The span is created once per row view, not once per bind, so setSpan later points the
        // same span object at each message's URL.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_message, parent, false);
            holder = new Holder();
            FontChanger.changeTypeface(inflater.getContext(), convertView, "Roboto-Regular.ttf");
            holder.profileLoaderManager = ProfileLoaderManager.get(context);
            holder.profilePhoto = (CircularImageView) convertView.findViewById(R.id.message_profile_photo);
            holder.upperDivider = convertView.findViewById(R.id.message_profile_name_upper);
            holder.lowerDivider = convertView.findViewById(R.id.message_profile_name_lower);
            holder.messageSubject = (TextView) convertView.findViewById(R.id.message_subject);
            holder.timeInfo = (TextView) convertView.findViewById(R.id.message_time_info);
            holder.messageBody = (TextView) convertView.findViewById(R.id.message_body);
            holder.messageBody.setMovementMethod(ClickableMovementMethod.getInstance());
            holder.messagePanel = (LinearLayout) convertView.findViewById(R.id.message_panel);
            holder.createAttachmentIconSpan(context);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.message = message;

        holder.timeInfo.setText(DateUtils.getExactTime(message.getCreatedAtDate()));
        // getMessageBody also re-points or clears the holder's span, so the span's URL always
        // matches the message now bound.
        holder.messageBody.setText(getMessageBody(context, message, holder));

        // With an attachment, the body tap queues a visible download over Wi-Fi or mobile data
        // into the app's external Downloads folder, named by getFileNameFromUrl. Without one, the
        // listener is cleared so a recycled row does not keep a previous message's download
        // handler.
        if (message.hasAttachment()) {
            holder.messageBody.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri Download_Uri = Uri.parse(message.getAttachmentUrl());
                    DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

                    request.setTitle(context.getString(R.string.message_download_title))
                            .setDescription(getFileNameFromUrl(message.getAttachmentUrl()));

                    request.setVisibleInDownloadsUi(true);

                    request.setAllowedNetworkTypes(
                            DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

                    request.setDestinationInExternalFilesDir(context,
                            Environment.DIRECTORY_DOWNLOADS,
                            getFileNameFromUrl(message.getAttachmentUrl()));

                    dm.enqueue(request);
                }
            });
        } else {
            holder.messageBody.setOnClickListener(null);
            ConversationCommentReplyUtil.fixTextView(holder.messageBody);
        }

        // The gravity set on these params in the branches below decides left or right alignment;
        // the params are assigned to the body after the subject is handled.
        LinearLayout.LayoutParams rLp = (LinearLayout.LayoutParams) holder.messagePanel.getLayoutParams();

        // If the sender id equals the current profile's id, the message is treated as the user's
        // own.
        String myProfileId = Profile.myProfile(context).getId();
        if(message.getLinks().getSender_id().equals(myProfileId)) { //then we don't show the profile photo
            holder.profilePhoto.setVisibility(View.GONE);
            rLp.gravity = Gravity.RIGHT;
            holder.messageBody.setBackgroundResource(R.drawable.message_text_background_mine);
            holder.messageBody.setTextColor(Color.WHITE);
        } else { //then we show the profile photo
            holder.profilePhoto.setVisibility(View.VISIBLE);
            // The listener is replaced on every bind and checks the sender id again at click time
            // before opening MainActivity on the OTHER_PROFILE destination for that sender.
            holder.profilePhoto.setOnClickListener(new AnalyticsObserver.ButtonClickListener("show_person") {
                @Override
                public void onClicked(View v) {
                    if (message.getLinks().getSender_id() != null) {
                        Context context = adapter.getContext();
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("NAVIGATION_KEY", NavDrawerFragment.Destination.OTHER_PROFILE.toString());
                        intent.putExtra("ID_KEY", message.getLinks().getSender_id());
                        context.startActivity(intent);
                    }
                }
            });
            holder.messageBody.setBackgroundResource(R.drawable.message_text_background_thiers);
            holder.messageBody.setTextColor(Color.BLACK);
            // When no profile or no avatar URL is available, ic_no_photo is loaded explicitly
            // through Picasso, so a recycled row does not keep the previous sender's picture.
            Profile senderProfile = holder.profileLoaderManager.requestProfile(message.getLinks().getSender_id(), true);
            if (senderProfile != null && !TextUtils.isEmpty(senderProfile.getAvatarUrl())) {
                Picasso.with(context)
                        .load(senderProfile.getAvatarUrl())
                        .placeholder(R.drawable.ic_no_photo)
                        .error(R.drawable.ic_no_photo)
                        .into(holder.profilePhoto);
            } else {
                Picasso.with(context)
                        .load(R.drawable.ic_no_photo)
                        .placeholder(R.drawable.ic_no_photo)
                        .error(R.drawable.ic_no_photo)
                        .into(holder.profilePhoto);
            }
            rLp.gravity = Gravity.LEFT;
        }

        holder.messageSubject.setText(message.getSubject());

        // Hide the subject text view if it was the same as for the previous message.
        final ThreadMessage previousLookUp = (ThreadMessage) adapter.getItem(position > 0 ? position - 1 : position);
        if(position == 0 || !previousLookUp.getSubject().equals(message.getSubject())) {
            holder.messageSubject.setVisibility(View.VISIBLE);
            holder.upperDivider.setVisibility(View.VISIBLE);
            holder.lowerDivider.setVisibility(View.VISIBLE);
        } else {
            holder.messageSubject.setVisibility(View.GONE);
            holder.upperDivider.setVisibility(View.GONE);
            holder.lowerDivider.setVisibility(View.GONE);
        }
        holder.messageBody.setLayoutParams(rLp);
        holder.timeInfo.setVisibility(View.VISIBLE);

        return convertView;
    }

    /**
     * Trims the body, then for an attachment appends a newline and the download_pdf label, and
     * covers only that label with the holder's span. For example, body "  Hi " gives "Hi\n" plus
     * the label, with the span starting at index 3. An empty body with an attachment yields text
     * that starts with the newline.
     */
    private SpannableStringBuilder getMessageBody(Context context, ThreadMessage message, Holder holder) {
        SpannableStringBuilder messageBodyBuilder = new SpannableStringBuilder();
        String messageBody = message.getBody();
        if (!TextUtils.isEmpty(messageBody)) {
            messageBodyBuilder.append(messageBody.trim());
        }
        if (message.hasAttachment()) {
            messageBodyBuilder.append("\n");

            int spanStart = messageBodyBuilder.length();
            messageBodyBuilder.append(context.getText(R.string.download_pdf));
            int spanEnd = messageBodyBuilder.length();

            holder.setSpan(messageBodyBuilder, spanStart, spanEnd, message.getAttachmentUrl());
        } else {
            // Passing null clears the span's URL without attaching the span to any text.
            holder.setSpan(null, 0, 0, null);
        }
        return messageBodyBuilder;
    }

    @Override
    public void defaultEventHandler(ListViewManager.ListViewEvent<ThreadMessage> inEvent) {
        if (ListViewManager.AdapterBase.AdapterEvent.isAdapterEvent(inEvent)) {
            final ListViewManager.AdapterBase.AdapterEvent event
                    = (ListViewManager.AdapterBase.AdapterEvent) inEvent;

            switch (event.getAdapterEventContext().getEventType()) {
                case ONITEMLONGCLICK:
                    if(!inEvent.getItem().getLinks().getSender_id()
                            .equals(AccountUtils.getUserId(inEvent.getContext()))) {
                        // Only messages from other senders react to a long click.
                        IxdadorApplication.getBus().post(
                                new MessageLongClickEvent(inEvent.getItem().getId(), inEvent.getItemView()));
                        inEvent.consume();
                    }
                    break;
            }

        }
    }

    /**
     * Keeps the text after the last slash, then drops any query and fragment. A URL ending in
     * /files/cv.pdf?x=1#top yields "cv.pdf". A string with no slash is kept whole, because
     * lastIndexOf returns -1 and substring starts at 0.
     */
    public static String getFileNameFromUrl(String urlString) {
        return urlString
                .substring(urlString.lastIndexOf('/') + 1)
                .split("\\?")[0]
                .split("#")[0];
    }

    /**
     * Caches one row's views and acts as the listener for that row's attachment span.
     */
    private static class Holder implements ResumeDownloadSpan.OnActionListener {
        CircularImageView profilePhoto;
        TextView timeInfo;
        TextView messageBody;
        TextView messageSubject;
        View upperDivider;
        View lowerDivider;
        LinearLayout messagePanel;
        ProfileLoaderManager profileLoaderManager;
        ThreadMessage message;
        ResumeDownloadSpan hasAttachmentIconSpan;

        void createAttachmentIconSpan(Context context) {
            hasAttachmentIconSpan = new ResumeDownloadSpan(context,
                    R.drawable.resume_download_background, R.color.gray_1);
            hasAttachmentIconSpan.setOnActionListener(this);
        }

        void setSpan(SpannableStringBuilder spannable,
                     int spanStart,
                     int spanEnd,
                     String resumeUrl) {
            hasAttachmentIconSpan.setUrl(resumeUrl);
            if (spannable != null) {
                // INCLUSIVE_EXCLUSIVE ties the span to exactly the label range that getMessageBody
                // computed.
                spannable.setSpan(hasAttachmentIconSpan, spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        @Override
        public void onClick(ResumeDownloadSpan span, TextView textView) {
            WebDataDownloadService.download(textView.getContext(), span.getUrl(), "application/pdf",
                    WebDataDownloadService.Directory.RESUMES);
        }
    }
}
