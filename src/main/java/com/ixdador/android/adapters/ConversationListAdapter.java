package com.ixdador.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.generated.Conversation;
import com.ixdador.android.data.models.generated.ConversationComment;
import com.ixdador.android.events.ConversationCellClickedEvent;
import com.ixdador.android.utils.ConversationCommentReplyUtil;
import com.ixdador.android.views.ConversationContentView;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Paged list of conversations. Rows come from the globally registered
 * {@link ConversationListViewDelegate}; a row click posts ConversationCellClickedEvent.
 */
public class ConversationListAdapter extends PaginatedAdapter<Conversation> {

    public ConversationListAdapter(Context ctx, List<Conversation> conversations) {
        super(ctx, conversations);
    }

    /** Otto finds only the subscriber methods a class declares itself, so row clicks need this one. */
    @Override
    @Subscribe
    public void eventReceived(ListViewManager.ListViewEvent ev) {
        super.eventReceived(ev);
    }

    public static void registerWithListViewManager() {
        ListViewManager.registerGlobalListViewDelegate(Conversation.class, new ConversationListViewDelegate());
    }

    /**
     * A conversation row: the conversation (without its "show earlier comments" row), its latest
     * comment, and the tray to comment on it in place.
     */
    public static class ConversationListViewDelegate implements ListViewManager.ListViewDelegate<Conversation>,
            ListViewManager.Clickable {

        private static class Holder {
            ConversationContentView content;
            View latestComment;
            CommentListViewDelegate.Holder latestCommentHolder;
            View replyTray;
        }

        @Override
        public View viewForItem(ListViewManager.AdapterBase adapter,
                                LayoutInflater inflater,
                                Conversation conversation,
                                int position,
                                View convertView,
                                ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_conversation, parent, false);
                holder = new Holder();
                holder.content = (ConversationContentView) convertView.findViewById(R.id.conversation_content);
                holder.content.getExpandCommentsLayout().setVisibility(View.GONE);
                // In a row, a touch on the body opens the conversation instead of following links.
                ((TextView) holder.content.findViewById(R.id.conversation_body)).setMovementMethod(null);
                holder.latestComment = convertView.findViewById(R.id.conversation_latest_comment);
                holder.latestCommentHolder = new CommentListViewDelegate.Holder(holder.latestComment);
                // Replying to and upvoting comments happen on the conversation screen.
                holder.latestCommentHolder.feedback.setVisibility(View.GONE);
                holder.replyTray = convertView.findViewById(R.id.conversation_reply_tray);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.content.configureViews(conversation);

            final ConversationComment latest = conversation.getMostRecentComment();
            holder.latestComment.setVisibility(latest != null ? View.VISIBLE : View.GONE);
            if (latest != null) {
                holder.latestCommentHolder.bind(latest);
            }

            // The photo chooser of the tray needs the activity, which the adapter was made with.
            ConversationCommentReplyUtil.initializeReplySectionForConversation(adapter.getContext(), holder.replyTray, conversation);
            return convertView;
        }

        @Override
        public void defaultEventHandler(ListViewManager.ListViewEvent<Conversation> inEvent) {
            if (ListViewManager.AdapterBase.AdapterEvent.isAdapterEvent(inEvent)
                    && ((ListViewManager.AdapterBase.AdapterEvent) inEvent).getAdapterEventContext().getEventType()
                    == ListViewManager.AdapterBase.AdapterEventType.ONITEMCLICK) {
                IxdadorApplication.getBus().post(new ConversationCellClickedEvent(inEvent.getItem()));
                inEvent.consume();
            }
        }
    }
}
