/*
 * Column names for comment rows: the shared sync columns plus conversation and content.
 */
package com.ixdador.android.db;

public interface CommentColumns extends IxdadorSyncColumns {
	String CONVERSATION_ID = "conversation_id";
	String CONTENT = "content";
}
