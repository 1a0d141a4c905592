package com.ixdador.android.data.models;

import com.google.gson.annotations.Expose;

/**
 * The "links" of a ThreadMessage: the ids of its thread, recipient and sender.
 */
public class ThreadMessageLink
{
	@Expose
	private String thread_id;
	@Expose
	private String recipient_id;
	@Expose
	private String sender_id;

	public String getThread_id()
	{
		return thread_id;
	}

	public String getRecipient_id()
	{
		return recipient_id;
	}

	public String getSender_id()
	{
		return sender_id;
	}
}
