/*
 * Column names for message rows, built on the sync columns; DataProvider marks rows written
 * through the message URIs as dirty.
 */
package com.ixdador.android.db;

public interface MessageColumns extends IxdadorSyncColumns {
	String RECIPIENT_ID = "recipient_id";
	String SENDER_ID = "sender_id";
	String SUBJECT = "subject";
	String TEXT = "text";
	String HAS_BEEN_REPLIED_TO = "replied";
	String HAS_BEEN_READ = "read";
	String ATTACHMENT_URL = "attachment";
	String THREAD_ID = "thread_id";
	String HAS_ATTACHMENT = "has_attachment";
	String MESSAGE_THREAD_ID = "message_thread_id";
}
