/*
 * Column names for conversation rows: the shared sync columns plus content.
 */
package com.ixdador.android.db;

public interface ConversationColumns extends IxdadorSyncColumns {
	String CONTENT = "content";
}
