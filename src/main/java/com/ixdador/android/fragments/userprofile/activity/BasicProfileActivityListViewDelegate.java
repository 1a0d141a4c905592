/*
 * Builds list rows for items that have an author and shows each author's profile in the row.
 * viewForItem inflates a row or reuses one, and keeps the row's child views in a Holder stored as
 * the row's tag. It then calls refresh, which looks up the author id, asks the shared
 * ProfileLoaderManager for that profile and passes the Holder to the subclass's layoutViewForItem.
 * defaultEventHandler sends item clicks and long clicks to hooks that subclasses can override.
 */
package com.ixdador.android.fragments.userprofile.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.adapters.ListViewManager;
import com.ixdador.android.data.models.AuthoredItem;
import com.ixdador.android.data.models.ProfileLoaderManager;
import com.ixdador.android.data.models.generated.Profile;

public abstract class BasicProfileActivityListViewDelegate<T extends AuthoredItem> implements
        ListViewManager.ListViewDelegate<T>, ListViewManager.Clickable {

    /**
     * One instance is shared by every delegate and subclass. It is set lazily on the first
     * viewForItem, so refresh cannot run before a row has been built.
     */
    static ProfileLoaderManager profileLoaderManager;

    protected class Holder<E extends T> {
        View view;
        TextView title;
        TextView subtitle;
        TextView caption;
        ImageView imageView;

        E item;
        Profile profile;

        /**
         * view and item must already be set, because the author lookup reads the view's context.
         * When there is no author id, profile is null and layoutViewForItem must handle that case.
         */
        void refresh(boolean enqueue) {
            String author = getAuthorId(view.getContext(), item);
            profile = author != null ? profileLoaderManager.requestProfile(author, enqueue) : null;
            layoutViewForItem(item, view, this);
        }
    }

    @Override
    public View viewForItem(ListViewManager.AdapterBase adapter, LayoutInflater inflater, T object, int position,
            View reuseView, ViewGroup parent) {

        if (profileLoaderManager == null)
            profileLoaderManager = ProfileLoaderManager.get(inflater.getContext());

        View result = reuseView;
        Holder viewHolder;
        // A reused row is expected to carry the Holder tag set here, so the adapter should only
        // hand back rows this delegate produced.
        if (result == null) {
            result = inflater.inflate(getLayoutId(), parent, false);
            viewHolder = new Holder<T>();
            viewHolder.title = (TextView) result.findViewById(R.id.titleTextView);
            viewHolder.subtitle = (TextView) result.findViewById(R.id.subtitleTextView);
            viewHolder.imageView = (ImageView) result.findViewById(R.id.image);
            viewHolder.caption = (TextView) result.findViewById(R.id.captionTextView);
            result.setTag(viewHolder);
        } else {
            viewHolder = (Holder) result.getTag();
        }

        // These are reassigned on every call because a recycled Holder still points at the row and
        // item it showed before.
        viewHolder.view = result;
        viewHolder.item = object;
        viewHolder.refresh(true);

        return result;
    }

    /**
     * A null item gives a null author, which makes refresh skip the profile request.
     */
    protected String getAuthorId(Context context, AuthoredItem item) {
        if (item != null) {
            return item.getAuthorId();
        }
        return null;
    }

    protected abstract void layoutViewForItem(T item, View convertView, Holder<?> viewHolder);

    protected int getLayoutId() {
        return R.layout.list_item_basic_activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void defaultEventHandler(ListViewManager.ListViewEvent<T> inEvent) {

        // Only adapter click and long-click events are routed. Every other event is left alone.
        if (ListViewManager.AdapterBase.AdapterEvent.isAdapterEvent(inEvent)) {
            ListViewManager.AdapterBase.AdapterEvent event = (ListViewManager.AdapterBase.AdapterEvent) inEvent;
            switch (event.getAdapterEventContext().getEventType()) {
            case ONITEMCLICK:
                // The event is consumed only when the hook returns true.
                if (itemClicked(event, (T) inEvent.getItem())) {
                    inEvent.consume();
                }
                break;
            case ONITEMLONGCLICK:
                if (itemLongClicked(event, (T) inEvent.getItem())) {
                    inEvent.consume();
                }
                break;
            default:
            }
        }

    }

    /**
     * The default returns false, so clicks stay unconsumed unless a subclass overrides this.
     */
    protected boolean itemClicked(ListViewManager.AdapterBase.AdapterEvent inEvent, T object) {
        return false;
    }

    protected boolean itemLongClicked(ListViewManager.AdapterBase.AdapterEvent inEvent, T object) {
        return false;
    }

}
