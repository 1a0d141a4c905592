/*
 * Pairs a long-pressed ConversationComment with its list item view. The comment is held strongly,
 * while the view comes from BaseClickEvent's weak reference and may be null.
 */
package com.ixdador.android.events;

import android.view.View;

import com.ixdador.android.data.models.generated.ConversationComment;

public class CommentLongClickEvent extends BaseClickEvent {

    ConversationComment comment;

    public CommentLongClickEvent(ConversationComment comment, View listItemView) {
        super(listItemView);
        this.comment = comment;
    }

    public ConversationComment getComment() {
        return comment;
    }
}
