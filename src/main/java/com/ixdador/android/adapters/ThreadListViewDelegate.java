/*
 * Renders Threads items in list views by reusing a ThreadLayoutContainer for each row. The
 * delegate is registered globally with ListViewManager for the Threads class. On each bind it
 * resets the container and then configures it with the thread. It does nothing for default events.
 */
package com.ixdador.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdador.android.data.models.Threads;
import com.ixdador.android.views.ThreadLayoutContainer;

/**
 * The {@link com.ixdador.android.adapters.ListViewManager.ListViewDelegate}
 * for managing views that represent {@link com.ixdador.android.data.models.Threads}
 * <p/>
 */
public class ThreadListViewDelegate implements ListViewManager.ListViewDelegate<Threads>, ListViewManager.Clickable {

    public static void registerWithListViewManager() {
        ListViewManager.registerGlobalListViewDelegate(Threads.class, new ThreadListViewDelegate());
    }

    @Override
    public View viewForItem(ListViewManager.AdapterBase adapter, LayoutInflater inflater, Threads singleThread, int position, View convertView, ViewGroup parent) {
        ThreadLayoutContainer threadLayout;
        if (convertView == null) {
            threadLayout = new ThreadLayoutContainer(adapter.getContext());
            // The parent is set as the event interceptor only when a container is first created. A
            // recycled container already has it.
            threadLayout.setParentEventInterceptor(parent);
        } else {
            // The cast assumes any recycled view passed here was built by this delegate.
            threadLayout = (ThreadLayoutContainer) convertView;
        }
        // Both a new and a recycled container are reset before being configured, on every bind.
        threadLayout.resetViews();
        threadLayout.configureViews(singleThread);

        return threadLayout;
    }

    @Override
    public void defaultEventHandler(ListViewManager.ListViewEvent<Threads> event) {
    }

}
