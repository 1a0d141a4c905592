/*
 * After the base edit step hides the progress dialog, the event is built from the comment stored
 * by setComment rather than from the CommentWrapper the server returned.
 */
package com.ixdador.android.callbacks;

import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.CommentWrapper;
import com.ixdador.android.data.models.generated.ConversationComment;
import com.ixdador.android.events.CommentEditedEvent;

import retrofit.client.Response;

/** Callback executes after a comment is edited. Posts CommentEditedEvent. */
public class CommentEditedCallback extends EditContentIxdadorCallback<CommentWrapper> {

    /**
     * Null until setComment runs, so it must be set before the request completes or the event
     * carries null.
     */
    private ConversationComment comment;

    @Override
    public void onSuccess(CommentWrapper response, Response raw) {
        super.onSuccess(response, raw);
        IxdadorApplication.getBus().post(new CommentEditedEvent(comment));
    }

    public void setComment(ConversationComment comment) {
        this.comment = comment;
    }
}
