/*
 * Cursor loader for the comments stored locally for one conversation, matched by its database key
 * against conversation_id.
 */
package com.ixdador.android.loaders;

import android.content.Context;

import com.ixdador.android.data.models.generated.ConversationComment;

public class CommentLoader extends AbstractResourceLoader<ConversationComment> {

    private static final String SELECTION = "conversation_id = ?";
    private static final ConversationComment PROTOTYPE = new ConversationComment();

    public CommentLoader(Context context, long conversationDBKey) {
        // The key becomes the single argument for the one placeholder in SELECTION; no sort order
        // is given.
        super(context, PROTOTYPE, null, SELECTION, new String[]{Long.toString(conversationDBKey)}, null);
    }

}
