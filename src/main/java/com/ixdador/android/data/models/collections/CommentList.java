/*
 * Holds one page of comments for a conversation, with their replies in a separate list, and
 * fetches it with httpGet. The conversation id, page and sorting are transient request inputs set
 * before the call and never read from JSON.
 */
package com.ixdador.android.data.models.collections;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.Meta;
import com.ixdador.android.data.models.NetAccess;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.generated.ConversationComment;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.Callback;

import java.util.List;

public class CommentList extends NetObject implements NetAccess<CommentList, Void> {
    /**
     * Sorting value for setSorting, passed through to the request unchanged.
     */
    public static final String SORT_CREATED_AT = "-created_at";

    @SerializedName("comments")
    private List<ConversationComment> comments;
    @SerializedName("replies")
    private List<ConversationComment> replies;

    private transient String conversation;

    @Expose
    private Meta meta;

    /**
     * Starts at -1 and is sent as-is if setPage is never called.
     */
    private transient int page = -1;
    private transient String sorting;

    public List<ConversationComment> getComments() {
        return comments;
    }

    public List<ConversationComment> getReplies() {
        return replies;
    }

    public void setConversation(String conversation) {
        this.conversation = conversation;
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

    @Override
    public void httpGet(Callback<CommentList> callback) {
        // Always asks the server to include "replies", which Gson puts in the replies list beside
        // the comments.
        IxdadorServiceManager.secureServiceInstance.getConversationComments(conversation, sorting, page, "replies", callback);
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
