package com.ixdador.android.data.models;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A page of threads with its paging meta.
 */
public class ThreadsAll extends NetObject
{
	@Expose
	private List<Threads> data;
	@Expose
	private Meta meta;

	public List<Threads> getData()
	{
		return data;
	}

	public Meta getMeta()
	{
		return meta;
	}
}
