/*
 * Carries the id of a deleted comment, set in the constructor and returned unchanged.
 */
package com.ixdador.android.events;

public class CommentDeletedEvent {
    private String commentId;

    public CommentDeletedEvent(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentId() {
        return commentId;
    }
}
