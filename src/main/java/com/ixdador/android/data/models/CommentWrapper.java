/*
 * Gson fills whichever of the "comments" or "replies" fields the JSON holds; getCommentOrReply
 * returns the comment when present, otherwise the reply, and null when neither is present.
 */
package com.ixdador.android.data.models;

import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.generated.ConversationComment;

/**
 * JSON wrapper for {@link com.ixdador.android.data.models.generated.ConversationComment}s
 *
 * {@see ConversationWrapper}
 */
public class CommentWrapper extends NetObject {
    @SerializedName("comments") private ConversationComment comment;
    @SerializedName("replies") private ConversationComment reply;

    public ConversationComment getCommentOrReply() {
        return comment == null ? reply : comment;
    }
}
