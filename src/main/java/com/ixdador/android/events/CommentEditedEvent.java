/*
 * Holds an edited ConversationComment that is set once in the constructor and returned by
 * getComment; there is no other behavior.
 */
package com.ixdador.android.events;

import com.ixdador.android.data.models.generated.ConversationComment;

public class CommentEditedEvent {
    private ConversationComment comment;

    public CommentEditedEvent(ConversationComment comment) {
        this.comment = comment;
    }

    public ConversationComment getComment() {
        return comment;
    }
}
