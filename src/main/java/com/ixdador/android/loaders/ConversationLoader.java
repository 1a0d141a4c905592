/*
 * Network loader for a single conversation; the post id is set as the prototype's id, and that is
 * the only parameter the request receives.
 */
package com.ixdador.android.loaders;

import android.content.Context;

import com.ixdador.android.data.models.generated.Conversation;

public class ConversationLoader extends AbstractNetResourceLoader<Conversation> {

    public ConversationLoader(Context context, String conversationPostId) {
        super(context, createPrototype(conversationPostId));
    }

    private static Conversation createPrototype(String conversationPostId) {
        Conversation prototype = new Conversation();
        prototype.setId(conversationPostId);
        return prototype;
    }
}
