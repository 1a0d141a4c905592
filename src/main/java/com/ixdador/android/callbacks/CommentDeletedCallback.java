/*
 * Runs the shared delete success step, which hides the progress dialog, then posts
 * CommentDeletedEvent with the id given to setCommentId; if that was never set, the event carries
 * null.
 */
package com.ixdador.android.callbacks;

import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.events.CommentDeletedEvent;

import retrofit.client.Response;

public class CommentDeletedCallback extends DeleteContentIxdadorCallback<Object> {

    private String commentId;

    @Override
    public void onSuccess(Object response, Response raw) {
        super.onSuccess(response, raw);
        IxdadorApplication.getBus().post(new CommentDeletedEvent(commentId));
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }
}
