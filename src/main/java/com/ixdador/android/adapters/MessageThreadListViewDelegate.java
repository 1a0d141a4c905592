/*
 * Supplies message thread rows to ListViewManager, where each row is a
 * MessageThreadLayoutContainer that lays out its own content. registerWithListViewManager installs
 * one shared instance keyed on MessageThread. viewForItem reuses a recycled container, or creates
 * one and wires it to the parent list for event interception, then resets and reconfigures it for
 * the item. defaultEventHandler does nothing.
 */
package com.ixdador.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdador.android.data.models.MessageThread;
import com.ixdador.android.data.models.Threads;
import com.ixdador.android.views.MessageThreadLayoutContainer;

public class MessageThreadListViewDelegate implements ListViewManager.ListViewDelegate<Threads>,
        ListViewManager.Clickable {

    public static void registerWithListViewManager() {
        ListViewManager.registerGlobalListViewDelegate(MessageThread.class, new MessageThreadListViewDelegate());
    }

    @Override
    public View viewForItem(ListViewManager.AdapterBase adapter,
                            LayoutInflater inflater,
                            Threads object,
                            int position,
                            View convertView,
                            ViewGroup parent) {

        MessageThreadLayoutContainer threadLayoutContainer;
        if (convertView == null) {
            threadLayoutContainer = new MessageThreadLayoutContainer(adapter.getContext());
            threadLayoutContainer.setParentEventInterceptor(parent);

        } else {
            threadLayoutContainer = (MessageThreadLayoutContainer) convertView;
        }

        // Resetting before configuring keeps state left by a previously shown thread from carrying
        // over into a recycled container.
        threadLayoutContainer.resetViews();
        threadLayoutContainer.configureViews(object);

        return threadLayoutContainer;
    }

    @Override
    public void defaultEventHandler(ListViewManager.ListViewEvent<Threads> event) {

    }
}
