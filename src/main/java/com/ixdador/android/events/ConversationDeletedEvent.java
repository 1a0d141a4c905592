/*
 * Carries the id string of a deleted conversation, set once in the constructor and returned
 * unchanged.
 */
package com.ixdador.android.events;

public class ConversationDeletedEvent {
    private String conversationId;

    public ConversationDeletedEvent(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }
}
