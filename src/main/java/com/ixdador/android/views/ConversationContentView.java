/*
 * Binds one Conversation to the inflated conversation_content layout and keeps it current. init
 * builds the child views once and wires click handlers that read the conversation field, so they
 * do nothing until configureViews has stored a conversation. configureViews fills each part, then
 * hands the body to showLinkPreview and the upvote and comment counts to showFeedback. While
 * attached the view is registered on the app bus, and upvote or profile events re-run showFeedback
 * or the static showAuthor. showAuthor takes its views as arguments and reads no instance state.
 */
package com.ixdador.android.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.ProfileLoaderManager;
import com.ixdador.android.data.models.UpvotableItem;
import com.ixdador.android.data.models.Upvote;
import com.ixdador.android.data.models.UpvotesManager;
import com.ixdador.android.data.models.generated.Conversation;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.events.ConversationCellClickedEvent;
import com.ixdador.android.events.ProfileClickedEvent;
import com.ixdador.android.events.WebLaunchEvent;
import com.ixdador.android.ui.ClickableMovementMethod;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.ui.TagTextSpan;
import com.ixdador.android.utils.ConversationCommentReplyUtil;
import com.ixdador.android.utils.DateUtils;
import com.ixdador.android.utils.Objects;
import com.ixdador.android.utils.StringUtils;
import com.ixdador.android.utils.UIUtils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.Locale;

/**
 * Shows one conversation: author and time, group, subject, body (hashtags, links, and a preview
 * of the first linked video or picture), photo, upvotes and comment count. Below it sits the
 * "show earlier comments" row, which the conversation screen shows while older comments remain.
 * While attached it refreshes itself when an upvote changes or author profiles arrive.
 */
public class ConversationContentView extends LinearLayout {

    private ImageView authorPhoto;
    private TextView metadataText, groupText, subjectText, bodyText;
    private ImageView photo;
    private LinearLayout videoLayout, imagesLayout;
    private HorizontalScrollView imagesScroller;
    private FeedbackIconsLayout feedbackLayout;
    private View expandCommentsLayout;

    /**
     * Null until configureViews runs; every click handler and bus handler checks it first.
     */
    private Conversation conversation;
    /**
     * Key of the conversation whose preview is on screen; starts null, so the first bind always
     * builds a preview.
     */
    private String previewedKey;
    /**
     * One iterator is reused for every bind; configureViews resets it with the new tags before
     * each use.
     */
    private final TagTextSpan.TagsIterator tagsIterator = new TagTextSpan.TagsIterator();

    public ConversationContentView(Context context) {
        super(context);
        init();
    }

    public ConversationContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // Attaching to this view puts the layout's children straight into this LinearLayout, so
        // the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.conversation_content, this, true);
        FontChanger.changeTypeface(getContext(), this, "Roboto-Regular.ttf");

        authorPhoto = (ImageView) findViewById(R.id.conversation_author_photo);
        metadataText = (TextView) findViewById(R.id.conversation_metadata);
        groupText = (TextView) findViewById(R.id.conversation_group);
        subjectText = (TextView) findViewById(R.id.conversation_subject);
        // Runs after the whole tree was set to Roboto-Regular; moving it above that call would
        // lose the medium face on the subject.
        FontChanger.changeTypeface(getContext(), subjectText, "Roboto-Medium.ttf");
        bodyText = (TextView) findViewById(R.id.conversation_body);
        // Without a movement method the tag and link spans in the body would not react to taps.
        bodyText.setMovementMethod(ClickableMovementMethod.getInstance());
        photo = (ImageView) findViewById(R.id.conversation_photo);
        videoLayout = (LinearLayout) findViewById(R.id.conversation_video);
        imagesScroller = (HorizontalScrollView) findViewById(R.id.conversation_images_scroller);
        imagesLayout = (LinearLayout) findViewById(R.id.conversation_images);
        feedbackLayout = (FeedbackIconsLayout) findViewById(R.id.conversation_feedback);
        expandCommentsLayout = findViewById(R.id.conversation_expand_comments);

        feedbackLayout.setListener(new FeedbackIconsLayout.OnFeedbackIconsClicked() {
            @Override
            public void onUpvoteIconClicked(boolean isSelected) {
                // Ignores taps before a bind and on a conversation with no id.
                if (conversation != null && !TextUtils.isEmpty(conversation.getId())) {
                    Upvote.toggleUpvote(UpvotableItem.Type.CONVERSATION, conversation);
                }
            }

            @Override
            public void onCommentIconClicked() {
                // Opens the conversation where it is shown in a list; the conversation screen
                // itself does not listen for it.
                if (conversation != null) {
                    IxdadorApplication.getBus().post(new ConversationCellClickedEvent(conversation));
                }
            }
        });
        authorPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null anonymous flag counts as not anonymous, so such an author's profile can
                // still be opened.
                if (conversation != null && !Objects.asBool(conversation.isAnonymous())
                        && conversation.getAuthor() != null) {
                    IxdadorApplication.getBus().post(new ProfileClickedEvent(conversation.getAuthor()));
                }
            }
        });
        groupText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group name opens only when a group URL is present.
                if (conversation != null && !TextUtils.isEmpty(conversation.getGroupUrl())) {
                    IxdadorApplication.getBus().post(new WebLaunchEvent(conversation.getGroupUrl(), conversation.getGroupName()));
                }
            }
        });
    }

    /**
     * The "show earlier comments" row; hidden until the owner shows it.
     */
    public View getExpandCommentsLayout() {
        return expandCommentsLayout;
    }

    public void configureViews(Conversation conversation) {
        // Stored first because showLinkPreview and showFeedback read the field rather than taking
        // the conversation as an argument.
        this.conversation = conversation;

        showAuthor(authorPhoto, metadataText, conversation.getAuthor(),
                Objects.asBool(conversation.isAnonymous()), conversation.getCreatedAtDate());

        groupText.setText(conversation.getGroupName());
        // Hidden for both a null and an empty group name, and the subject is handled the same way.
        groupText.setVisibility(TextUtils.isEmpty(conversation.getGroupName()) ? GONE : VISIBLE);
        subjectText.setText(conversation.getSubject());
        subjectText.setVisibility(TextUtils.isEmpty(conversation.getSubject()) ? GONE : VISIBLE);

        // A null body becomes "", which keeps the SpannableString and the preview key valid.
        final String body = conversation.getBody() != null ? conversation.getBody() : "";
        Spannable bodySpans = new SpannableString(body);
        if (conversation.getBodyTags() != null) {
            tagsIterator.reset(conversation.getBodyTags(), getResources().getColor(R.color.pumpkin));
            StringUtils.overlaySpans(bodySpans, tagsIterator);
        }
        Linkify.addLinks(bodySpans, Linkify.WEB_URLS);
        bodyText.setText(bodySpans);
        // Links open in a custom tab.
        ConversationCommentReplyUtil.fixTextView(bodyText);

        // When a photo object exists, its image URL is used even if it is empty, and photoUrl is
        // not read.
        final String photoUrl = conversation.getPhoto() != null ? conversation.getPhoto().getImageUrl() : conversation.getPhotoUrl();
        if (!TextUtils.isEmpty(photoUrl)) {
            photo.setVisibility(VISIBLE);
            Picasso.with(getContext()).load(photoUrl).into(photo);
        } else {
            photo.setVisibility(GONE);
            // Clearing the image drops the previous conversation's bitmap from a reused view.
            photo.setImageDrawable(null);
        }

        showLinkPreview(body);
        showFeedback();
    }

    /**
     * Embeds the first link of the body when it is a video or a picture.
     */
    private void showLinkPreview(String body) {
        // Rebinding the same conversation keeps its preview rather than reloading it.
        final String previewKey = conversation.getId() + "\n" + body;
        // With id 42 and body "hi", the key is "42\nhi"; binding the same pair again returns here
        // and keeps the embedded player or pictures. Editing the body changes the key and rebuilds
        // the preview.
        if (previewKey.equals(previewedKey)) {
            return;
        }
        previewedKey = previewKey;
        // The old preview is removed first, so a rebind never shows two previews.
        videoLayout.removeAllViews();
        imagesLayout.removeAllViews();
        // The scroller starts hidden, and only the gif and picture branches pass it to a helper.
        imagesScroller.setVisibility(GONE);
        // The helpers add a picture only while the layout is tagged with this conversation.
        imagesLayout.setTag(String.valueOf(conversation.getId()));

        final String link = ConversationCommentReplyUtil.pullLink(body);
        // A body without a link ends with all preview areas empty.
        if (link == null) {
            return;
        }
        final String path = link.toLowerCase(Locale.US).split("[?#]")[0];
        // YouTube is matched anywhere in the path; the player gets the view's current width.
        if (path.contains("youtube.com") || path.contains("youtu.be")) {
            videoLayout.addView(ConversationCommentReplyUtil.getYoutubePlayerWebview(getContext(), bodyText, link, getWidth()));
        } else if (path.endsWith(".gif")) {
            ConversationCommentReplyUtil.getGifPlayer(getContext(), imagesScroller, link, String.valueOf(conversation.getId()), imagesLayout);
        } else if (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png")) {
            ConversationCommentReplyUtil.getImageViewFromURLInText(getContext(), imagesScroller, link, String.valueOf(conversation.getId()), imagesLayout);
        }
    }

    private void showFeedback() {
        // first tells whether the upvote is selected; second is the count.
        Pair<Boolean, Integer> upvoteInfo = Upvote.getUpvoteInfo(UpvotableItem.Type.CONVERSATION, conversation);
        feedbackLayout.setUpvoteSelected(upvoteInfo.first);
        feedbackLayout.setUpvoteCount(upvoteInfo.second, false);
        // A null count shows as 0.
        feedbackLayout.setCommentCount(Objects.asInt(conversation.getCommentAndRepliesCount()));
    }

    /**
     * Fills an author line: the round avatar and "who · time". An anonymous author other than the
     * user shows no name or photo; a profile not loaded yet shows "…" until it arrives.
     */
    public static void showAuthor(ImageView photoView, TextView metadataView, String authorId,
                                  boolean anonymous, Date createdAt) {
        final Context context = metadataView.getContext();
        // A null author id never counts as the user's own.
        final boolean mine = authorId != null && authorId.equals(AccountUtils.getUserId(context));
        // This label stays for an anonymous author who is not the user.
        String who = context.getString(R.string.contribution_unknown_user);
        Profile author = null;
        if (mine) {
            who = context.getString(R.string.contribution_profile_user);
            // The user's own posts always show their name and photo, even when marked anonymous.
            author = Profile.myProfile(context);
        } else if (!anonymous) {
            // A null result means the profile is not loaded yet; "…" shows, and
            // onProfilesLoadedEvent calls this method again once profiles arrive.
            author = ProfileLoaderManager.get(context).requestProfile(authorId, true);
            who = author == null ? "\u2026" : StringUtils.getWho(context, authorId,
                    author.getDisplayName(), author.getFirstName(), author.getLastName());
        }
        // Anonymous authors, and profiles not loaded yet, have no avatar URL and get the plain
        // placeholder.
        final String avatarUrl = author != null ? author.getAvatarUrl() : null;
        metadataView.setText(context.getString(R.string.contribution_who, who,
                DateUtils.getRelativeTimeSpanString(context, createdAt, false)));
        if (TextUtils.isEmpty(avatarUrl)) {
            // The placeholder is loaded without the circle crop.
            Picasso.with(context).load(R.drawable.ic_no_photo).into(photoView);
        } else {
            // The same drawable is the placeholder and the error image, so a failed load still
            // shows an avatar.
            Picasso.with(context).load(avatarUrl).placeholder(R.drawable.ic_no_photo)
                    .error(R.drawable.ic_no_photo).transform(new UIUtils.CircleTransform()).into(photoView);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so views that are not on screen get no bus events.
        IxdadorApplication.getBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistered before the framework's detach work, so no event reaches the view during or
        // after it.
        IxdadorApplication.getBus().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onUpvoteChangedEvent(UpvotesManager.ChangedEvent event) {
        // Refreshes only when the changed upvote carries this conversation's id.
        if (conversation != null && conversation.getId() != null && conversation.getId().equals(event.upvote.getId())) {
            showFeedback();
        }
    }

    @Subscribe
    public void onProfilesLoadedEvent(ProfileLoaderManager.LoadedEvent event) {
        // The load event carries no id, so any load redraws the author line; a profile still
        // missing keeps "…".
        if (conversation != null) {
            showAuthor(authorPhoto, metadataText, conversation.getAuthor(),
                    Objects.asBool(conversation.isAnonymous()), conversation.getCreatedAtDate());
        }
    }
}
