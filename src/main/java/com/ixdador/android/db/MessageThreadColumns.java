/*
 * Message thread columns: every message column plus the thread summary fields.
 */
package com.ixdador.android.db;

public interface MessageThreadColumns extends MessageColumns {

    String HEAD = "head";
    String COUNT = "count";
    String TOP_MESSAGE_ID = "top_message_id";
	String IS_REPORTED = "is_reported";
}
