/*
 * Holds the Conversation of a clicked cell. The field is package-private, so other classes in this
 * package can also read it directly.
 */
package com.ixdador.android.events;

import com.ixdador.android.data.models.generated.Conversation;

public class ConversationCellClickedEvent {
    
    Conversation conversation;

    public ConversationCellClickedEvent(Conversation conversation) {
        this.conversation = conversation;
    }

    public Conversation getConversation() {
        return conversation;
    }
}
