/*
 * A thin subclass of DefaultListViewManagerAdapter that adds an Otto bus subscription and hands
 * each list event it owns to the default handler.
 */
package com.ixdador.android.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.squareup.otto.Subscribe;

import java.util.List;

public class PaginatedAdapter<T> extends DefaultListViewManagerAdapter<T> {

	/**
	 * The two-argument form passes 0 as the list view mode.
	 */
	public PaginatedAdapter(Context ctx, final List<T> objects) {
		super(ctx, objects, 0);
	}
	
	public PaginatedAdapter(Context ctx, final List<T> objects, final int listViewMode) {
		super(ctx, objects, listViewMode);
	}
	
	public PaginatedAdapter(ListViewManager.ListViewDelegateRegistry delegateRegistry, FragmentActivity activity, List<T> objects) {
		super(delegateRegistry, activity, objects);
	}

	@Override
	@Subscribe
	public void eventReceived(ListViewManager.ListViewEvent ev) {
		if (isMyEvent(ev)) processByDefaultHandler(ev);
	}
	
}
