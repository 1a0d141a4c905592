/*
 * Holds a page of conversations fetched by keywords, sorting, include and page, along with
 * comments and replies that the server returns as separate flat lists. getConversations joins
 * them: before returning, it attaches each comment and reply to the conversation whose id matches
 * the comment's conversation field. The request inputs are transient, so Gson neither fills nor
 * writes them.
 */
package com.ixdador.android.data.models.collections;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.Meta;
import com.ixdador.android.data.models.NetAccess;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.generated.Conversation;
import com.ixdador.android.data.models.generated.ConversationComment;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.Callback;

import java.util.List;

public class ConversationList extends NetObject implements NetAccess<ConversationList, Void> {
    public static final String INCLUDE_COMMENTS = "";

    /**
     * Sorting values for setSorting, passed through unchanged.
     */
    public static final String SORT_CREATED_AT = "-created_at";
    public static final String SORT_FRESH_AT = "-fresh_at";
    public static final String SORT_POPULAR = "-popularity";

    @SerializedName("conversations")
    private List<Conversation> conversations;
    @SerializedName("comments")
    private List<ConversationComment> comments;
    @SerializedName("replies")
    private List<ConversationComment> replies;

    @Expose
    private Meta meta;

    /**
     * page is 0 when never set.
     */
    private transient int page;
    private transient String keywords;
    private transient String sorting;
    private transient String include;

    public List<Conversation> getConversations() {
        // The attachment pass runs on every call, so each call hands the same comments and replies
        // to the conversations again.
        sortCommentsAndReplies();
        return conversations;
    }

    private void sortCommentsAndReplies() {
        // Nothing is attached when there are no conversations, and comments whose parent is not in
        // this page are skipped.
        if (conversations != null && !conversations.isEmpty()) {
            if (comments != null && !comments.isEmpty()) {
                for (ConversationComment comment : comments) {
                    Conversation conversation = findParentConversation(comment.getConversation());

                    if (conversation != null) {
                        conversation.addIncludedComment(comment);
                    }
                }
            }

            if (replies != null && !replies.isEmpty()) {
                for (ConversationComment comment : replies) {
                    Conversation conversation = findParentConversation(comment.getConversation());

                    if (conversation != null) {
                        conversation.addIncludedReply(comment);
                    }
                }
            }
        }
    }

    /**
     * Linear scan by id, so attaching c comments to n conversations takes about n times c
     * comparisons; a null convoId never matches and yields null.
     */
    private Conversation findParentConversation(String convoId) {
        for (Conversation conversation : conversations) {
            if (conversation.getId().equals(convoId)) {
                return conversation;
            }
        }

        return null;
    }

    public Meta getMeta() {
        return meta;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setSorting(String sorting) {
        this.sorting = sorting;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setInclude(String include) {
        this.include = include;
    }

    @Override
    public void httpGet(Callback<ConversationList> callback) {
        // This goes through the static IxdadorServiceManager.getConversations helper rather than
        // secureServiceInstance.
        IxdadorServiceManager.getConversations(keywords, sorting, include, page, callback);
    }

    @Override
    public void httpPost(Callback<Void> callback) {

    }

    @Override
    public void httpPut(Callback<Void> callback) {

    }

    @Override
    public void httpDelete(Callback<Object> callback) {

    }
}
