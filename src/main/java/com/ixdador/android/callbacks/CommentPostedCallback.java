/*
 * Turns a successful comment post into a CommentPostedEvent on the application bus, unwrapping the
 * comment or reply from the CommentWrapper response. Pre-execute and failure do nothing here, and
 * unlike the edit and delete callbacks it never touches the progress dialog.
 */
package com.ixdador.android.callbacks;

import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.CommentWrapper;
import com.ixdador.android.data.models.generated.ConversationComment;
import com.ixdador.android.events.CommentPostedEvent;
import com.ixdador.android.net.service.IxdadorCallback;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommentPostedCallback extends IxdadorCallback<CommentWrapper> {

    /**
     * Each constructor forwards its arguments unchanged to the matching base constructor.
     */
    public CommentPostedCallback(IxdadorCallback.ToggleProgress toggleProgress, OnSuccessToggleType onSuccessToggleType) {
        super(toggleProgress, onSuccessToggleType);
    }

    public CommentPostedCallback(ToggleProgress toggleProgress) {
        super(toggleProgress);
    }

    public CommentPostedCallback(OnSuccessToggleType onSuccessToggleType) {
        super(onSuccessToggleType);
    }

    public CommentPostedCallback() {
        super();
    }

    @Override
    public void onPreExecute() {   }

    @Override
    public void onSuccess(CommentWrapper commentWrapper, Response raw) {
        // A null wrapper, or a wrapper without a comment, posts nothing, so listeners never
        // receive a null comment.
        if (commentWrapper != null) {
            ConversationComment comment = commentWrapper.getCommentOrReply();
            if (comment != null) {
                IxdadorApplication.getBus().post(new CommentPostedEvent(comment));
            }
        }
    }

    @Override
    public void onFailure(RetrofitError error) {    }
}
