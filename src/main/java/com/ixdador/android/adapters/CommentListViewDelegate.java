/*
 * Draws ConversationComment rows for any ListViewManager adapter: registerWithListViewManager
 * installs one shared delegate, viewForItem inflates or reuses a row with its Holder, binds the
 * comment and sets its indentation, and defaultEventHandler turns long clicks into a bus event.
 * Holder also works on its own over any view with the list_item_comment ids, as
 * ConversationListAdapter uses it for a latest-comment view. Upvote state comes from Upvote, and
 * reply and profile clicks go out on the application bus.
 */
package com.ixdador.android.adapters;

import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.UpvotableItem;
import com.ixdador.android.data.models.Upvote;
import com.ixdador.android.data.models.generated.ConversationComment;
import com.ixdador.android.events.CommentLongClickEvent;
import com.ixdador.android.events.CommentReplyEvent;
import com.ixdador.android.events.ProfileClickedEvent;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.utils.Objects;
import com.ixdador.android.views.ConversationContentView;
import com.ixdador.android.views.FeedbackIconsLayout;
import com.squareup.picasso.Picasso;

/**
 * Draws ConversationComment rows: author and time, body, photo, upvotes and, on top-level
 * comments, the reply count whose icon starts a reply. Replies are indented under their parent
 * (ConversationFragment keeps them in that order). A long click posts CommentLongClickEvent.
 */
public class CommentListViewDelegate implements ListViewManager.ListViewDelegate<ConversationComment>,
        ListViewManager.Clickable {

    public static void registerWithListViewManager() {
        // One shared instance serves every row. All per-row state lives in Holder.
        ListViewManager.registerGlobalListViewDelegate(ConversationComment.class, new CommentListViewDelegate());
    }

    @Override
    public View viewForItem(ListViewManager.AdapterBase adapter,
                            LayoutInflater inflater,
                            ConversationComment comment,
                            int position,
                            View convertView,
                            ViewGroup parent) {
        Holder holder;
        // A new row is inflated and gets its Holder as tag; a recycled row reuses the tag set
        // here.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_comment, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.bind(comment);
        // Replies sit further right than the comments they answer.
        final int padding = convertView.getResources().getDimensionPixelSize(R.dimen.default_padding);
        // Padding is set on every bind because a recycled row may have shown the other kind; with
        // default_padding of 8px, a reply's left padding is 32px and a top-level comment's is 8px.
        convertView.setPadding(comment.hasParent() ? padding * 4 : padding, padding, padding, padding);
        return convertView;
    }

    @Override
    public void defaultEventHandler(ListViewManager.ListViewEvent<ConversationComment> inEvent) {
        // Only long clicks are handled and consumed; other adapter events pass through unconsumed.
        if (ListViewManager.AdapterBase.AdapterEvent.isAdapterEvent(inEvent)) {
            final ListViewManager.AdapterBase.AdapterEvent event = (ListViewManager.AdapterBase.AdapterEvent) inEvent;
            if (event.getAdapterEventContext().getEventType() == ListViewManager.AdapterBase.AdapterEventType.ONITEMLONGCLICK) {
                IxdadorApplication.getBus().post(new CommentLongClickEvent(inEvent.getItem(), inEvent.getItemView()));
                inEvent.consume();
            }
        }
    }

    /**
     * The views of one comment (a list_item_comment layout) and the comment they show.
     */
    public static class Holder {
        /**
         * Package-private, so ConversationListAdapter can reach feedback and hide it.
         */
        final ImageView authorPhoto;
        final TextView metadata;
        final TextView body;
        final ImageView photo;
        final FeedbackIconsLayout feedback;
        /**
         * Set by bind and read by the click listeners at click time.
         */
        ConversationComment comment;

        public Holder(View view) {
            // The font is applied once, when the row's views are first wrapped.
            FontChanger.changeTypeface(view.getContext(), view, "Roboto-Regular.ttf");
            authorPhoto = (ImageView) view.findViewById(R.id.comment_author_photo);
            metadata = (TextView) view.findViewById(R.id.comment_metadata);
            body = (TextView) view.findViewById(R.id.comment_body);
            photo = (ImageView) view.findViewById(R.id.comment_photo);
            feedback = (FeedbackIconsLayout) view.findViewById(R.id.comment_feedback);
            // The listeners read the holder's current comment, so recycled rows act on theirs.
            feedback.setListener(new FeedbackIconsLayout.OnFeedbackIconsClicked() {
                @Override
                public void onUpvoteIconClicked(boolean isSelected) {
                    // A comment without an id cannot be upvoted, so the click is ignored.
                    if (!TextUtils.isEmpty(comment.getId())) {
                        Upvote.toggleUpvote(UpvotableItem.Type.COMMENT, comment);
                    }
                }

                @Override
                public void onCommentIconClicked() {
                    IxdadorApplication.getBus().post(new CommentReplyEvent(comment));
                }
            });
            authorPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Anonymous comments and comments without an author do not open a profile.
                    if (!Objects.asBool(comment.isAnonymous()) && comment.getAuthor() != null) {
                        IxdadorApplication.getBus().post(new ProfileClickedEvent(comment.getAuthor()));
                    }
                }
            });
        }

        public void bind(ConversationComment comment) {
            this.comment = comment;
            ConversationContentView.showAuthor(authorPhoto, metadata, comment.getAuthor(),
                    Objects.asBool(comment.isAnonymous()), comment.getCreatedAtDate());
            body.setText(comment.getBody());

            // The photo object's image URL wins over the plain photoUrl field.
            final String photoUrl = comment.getPhoto() != null ? comment.getPhoto().getImageUrl() : comment.getPhotoUrl();
            if (!TextUtils.isEmpty(photoUrl)) {
                photo.setVisibility(View.VISIBLE);
                Picasso.with(photo.getContext()).load(photoUrl).into(photo);
            } else {
                // Clearing the drawable stops a recycled row from showing the previous comment's
                // photo.
                photo.setVisibility(View.GONE);
                photo.setImageDrawable(null);
            }

            // first is whether the user has upvoted this comment, second the count shown.
            Pair<Boolean, Integer> upvoteInfo = Upvote.getUpvoteInfo(UpvotableItem.Type.COMMENT, comment);
            feedback.setUpvoteSelected(upvoteInfo.first);
            feedback.setUpvoteCount(upvoteInfo.second, false);
            // Only top-level comments take replies.
            feedback.getCommentView().setVisibility(comment.hasParent() ? View.GONE : View.VISIBLE);
            // The count is still set on replies, whose comment view is hidden.
            feedback.setCommentCount(Objects.asInt(comment.getRepliesCount()));
        }
    }
}
