/*
 * Holds a posted ConversationComment, set in the constructor and returned by getComment, with no
 * setter.
 */
package com.ixdador.android.events;

import com.ixdador.android.data.models.generated.ConversationComment;

public class CommentPostedEvent {
    private ConversationComment comment;

    public CommentPostedEvent(ConversationComment comment) {
        this.comment = comment;
    }

    public ConversationComment getComment() {
        return comment;
    }
}
