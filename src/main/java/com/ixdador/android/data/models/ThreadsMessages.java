package com.ixdador.android.data.models;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A page of the messages of one thread, newest first, with its paging meta.
 */
public class ThreadsMessages extends NetObject
{
	@Expose
	private List<ThreadMessage> data;
	@Expose
	private Meta meta;

	public List<ThreadMessage> getData()
	{
		return data;
	}

	public Meta getMeta()
	{
		return meta;
	}
}
