/*
 * Extends the shared delete handling: on success the base step hides the progress dialog, then a
 * ConversationDeletedEvent is posted with the id stored by setConversationId, or null if it was
 * never set.
 */
package com.ixdador.android.callbacks;

import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.events.ConversationDeletedEvent;

import retrofit.client.Response;

public class ConversationDeletedCallback extends DeleteContentIxdadorCallback<Object> {

    private String conversationId;

    @Override
    public void onSuccess(Object response, Response raw) {
        super.onSuccess(response, raw);
        IxdadorApplication.getBus().post(new ConversationDeletedEvent(conversationId));
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }
}
