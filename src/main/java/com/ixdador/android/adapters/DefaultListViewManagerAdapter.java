/*
 * A generic ListViewManager adapter whose only addition is an Otto subscription, which passes list
 * events it recognises as its own to the default handler. The two-argument constructor uses view
 * mode 0.
 */
package com.ixdador.android.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.squareup.otto.Subscribe;

import java.util.List;

public class DefaultListViewManagerAdapter<T> extends ListViewManager.AdapterBase<T> {

    public DefaultListViewManagerAdapter(Context ctx, List<T> items) {
        super(ctx, items, 0);
    }

    public DefaultListViewManagerAdapter(Context ctx, List<T> items, int viewMode) {
        super(ctx, items, viewMode);
    }

    public DefaultListViewManagerAdapter(ListViewManager.ListViewDelegateRegistry registry, FragmentActivity ctx, List<T> items) {
        super(registry, ctx, items);
    }

    /**
     * Otto delivers these events only while the adapter is registered with a bus.
     */
    @Subscribe
    @Override
    public void eventReceived(ListViewManager.ListViewEvent event) {
        if (isMyEvent(event)) {
            processByDefaultHandler(event);
        }
    }

}
