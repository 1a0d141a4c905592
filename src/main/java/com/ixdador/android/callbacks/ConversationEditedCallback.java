/*
 * After the base edit step hides the progress dialog, posts ConversationEditedEvent with the
 * conversation stored by setConversation, not the ConversationWrapper the server returned;
 * failures use the base status-code toasts.
 */
package com.ixdador.android.callbacks;

import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.ConversationWrapper;
import com.ixdador.android.data.models.generated.Conversation;
import com.ixdador.android.events.ConversationEditedEvent;

import retrofit.client.Response;

public class ConversationEditedCallback extends EditContentIxdadorCallback<ConversationWrapper> {

    /**
     * Null until setConversation is called.
     */
    private Conversation conversation;

    @Override
    public void onSuccess(ConversationWrapper response, Response raw) {
        super.onSuccess(response, raw);
        IxdadorApplication.getBus().post(new ConversationEditedEvent(conversation));
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }
}
