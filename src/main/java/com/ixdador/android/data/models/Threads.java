/*
 * Keeps the thread's updated_at in its own exposed field and overrides the NetObject accessors to
 * use it, so getUpdatedAtDate and copyIntoContentValues see the server's value.
 */
package com.ixdador.android.data.models;

import com.google.gson.annotations.Expose;

/**
 * One message thread as read from JSON, with its last message.
 */
public class Threads extends NetObject
{
	@Expose
	private String subject;
	@Expose
	private String updated_at;
	/**
	 * False when the JSON leaves it out.
	 */
	@Expose
	private boolean replied;
	@Expose
	private ThreadMessage last_message;

	public String getSubject()
	{
		return subject;
	}

	@Override
	public String getUpdatedAt()
	{
		return updated_at;
	}

	@Override
	public void setUpdatedAt(String updatedAt)
	{
		this.updated_at = updatedAt;
	}

	public boolean hasBeenRepliedTo()
	{
		return replied;
	}

	public ThreadMessage getLast_message()
	{
		return last_message;
	}
}
