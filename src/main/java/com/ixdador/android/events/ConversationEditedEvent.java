/*
 * Holds an edited Conversation that is set in the constructor and returned by getConversation;
 * there is no setter.
 */
package com.ixdador.android.events;

import com.ixdador.android.data.models.generated.Conversation;

public class ConversationEditedEvent {

    private Conversation conversation;

    public ConversationEditedEvent(Conversation conversation) {
        this.conversation = conversation;
    }

    public Conversation getConversation() {
        return conversation;
    }

}
