/*
 * Network loader for one page of comments in a conversation, identified by its post id and
 * optionally sorted; the prototype holds conversation id, sorting and page.
 */
package com.ixdador.android.loaders;

import android.content.Context;

import com.ixdador.android.data.models.collections.CommentList;

public class CommentListLoader extends AbstractNetResourceLoader<CommentList> {

    /**
     * Passes null sorting, so the prototype carries no sort value.
     */
    public CommentListLoader(Context context, String conversationPostId, int page) {
        this(context, conversationPostId, null, page);
    }

    public CommentListLoader(Context context, String conversationPostId,
                             String sorting, int page) {
        super(context, createPrototype(conversationPostId, sorting, page));
    }

    private static CommentList createPrototype(String conversationPostId,
                                               String sorting, int page) {
        CommentList commentList = new CommentList();
        commentList.setConversation(conversationPostId);
        commentList.setSorting(sorting);
        commentList.setPage(page);
        return commentList;
    }

}
