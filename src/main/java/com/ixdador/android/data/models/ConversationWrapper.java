package com.ixdador.android.data.models;

import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.generated.Conversation;

/**
 * JSON wrapper for what is otherwise a root object that contains a single conversation.
 *
 * {@see CommentWrapper}
 */
public class ConversationWrapper extends NetObject {
    @SerializedName("conversations")
    private Conversation conversation;

    public Conversation getConversation() {
        return conversation;
    }
}
