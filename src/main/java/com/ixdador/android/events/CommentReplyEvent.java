/*
 * Holds the ConversationComment being replied to. Unlike the other comment events it has a setter,
 * and the constructor goes through that setter.
 */
package com.ixdador.android.events;

import com.ixdador.android.data.models.generated.ConversationComment;

public class CommentReplyEvent {
    private ConversationComment comment;

    public CommentReplyEvent(ConversationComment comment){
        setComment(comment);
    }

    public ConversationComment getComment() {
        return comment;
    }

    public void setComment(ConversationComment comment) {
        this.comment = comment;
    }
}
