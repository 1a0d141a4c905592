/*
 * Flattens a two-level tree into rows for a ListView: a root text row, one heading per section
 * item passed to the constructor, and below each heading the summary items that section currently
 * reports. The tree fills lazily. The constructor adds only the sections, and the first count or
 * item lookup calls reloadData, which rebuilds each section's children from its summarizable
 * instance, flattens the tree in pre-order into a cache and notifies observers. Summary rows are
 * swipeable views: the edit button posts a tapped event on the application bus, and the delete
 * button removes the item and reloads.
 */
package com.ixdador.android.fragments.onboarding.subfragments;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.generated.ProfileItem;
import com.ixdador.android.fragments.onboarding.OnboardingFragmentItem;
import com.ixdador.android.fragments.onboarding.OnboardingFragmentItemSummarizable;
import com.ixdador.android.fragments.onboarding.events.OnboardingItemTappedEvent;
import com.ixdador.android.net.dataservice.gson.POJOUtils;
import com.ixdador.android.views.RightLeftSwipeableViewContainer;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;

import net.selvotor.GenericTree;
import net.selvotor.GenericTreeNode;
import net.selvotor.GenericTreeTraversalOrderEnum;

/**
 * An adapter backed by a tree of items. The root is shown as a text row, its children as
 * section headings, and the summary items of each section as swipeable entries below it.
 */
public class OnboardingSectionListAdapter implements ListAdapter {
    /**
     * Title of the synthetic root node; updateOrderedCache finds the root and its direct children
     * by comparing titles with this value, not by node identity.
     */
    private static final String ROOT_NODE_TITLE = "/";
    private final Context context;
    /**
     * Observers registered by the ListView; notifyObservers calls onChanged on each of them after
     * every reload.
     */
    private List<DataSetObserver> dataSetObservers;
    /**
     * The root holds the synthetic "/" item, its children hold the section items, and the
     * grandchildren hold the summary items.
     */
    private GenericTree<OnboardingFragmentItemSummarizable.SimpleItem> backing;
    /**
     * Flat pre-order rows shown by the list; null means stale, and the next position lookup
     * rebuilds it.
     */
    private List<SimpleItemWrapper> orderCache;
    /**
     * Handed to each new swipeable row as its parent event interceptor; null until setListView is
     * called.
     */
    private ListView listView;

    public OnboardingSectionListAdapter(Context context, List<OnboardingFragmentItem> items) {
        IxdadorApplication.getBus().register(this);
        dataSetObservers = new LinkedList<>();
        this.context = context;
        this.backing = new GenericTree<>();
        GenericTreeNode<OnboardingFragmentItemSummarizable.SimpleItem> root =
                new GenericTreeNode<>(new OnboardingFragmentItemSummarizable.SimpleItem(ROOT_NODE_TITLE, ""));
        backing.setRoot(root);
        // Only sections are added here; their summary children are added by updateSubfragmentData
        // on the first reload.
        for (OnboardingFragmentItem item : items) {
            root.addChild(new GenericTreeNode<>(item));
        }
    }

    /**
     * Each direct child of the root must hold an OnboardingFragmentItem whose instance is an
     * OnboardingFragmentItemSummarizable, or the casts throw ClassCastException.
     */
    private void updateSubfragmentData() {
        for (GenericTreeNode<OnboardingFragmentItemSummarizable.SimpleItem> baseFragItem : backing.getRoot().getChildren()) {
            OnboardingFragmentItem dataItem = (OnboardingFragmentItem) baseFragItem.getData();
            // Children are dropped before re-adding so repeated reloads do not duplicate summary
            // rows; a section with no summary items ends up with no children.
            baseFragItem.removeChildren();
            OnboardingFragmentItemSummarizable summarizable = (OnboardingFragmentItemSummarizable) dataItem.getInstance();
            if (summarizable.hasSummaryItems()) {
                for (OnboardingFragmentItemSummarizable.SimpleItem newChildSI : summarizable.getSummaryItems()) {
                    baseFragItem.addChild(new GenericTreeNode<>(newChildSI));
                }
            }
        }
        // Marks the flat cache stale so it cannot keep rows for removed items.
        orderCache = null;
    }

    /**
     * Pre-order visits the root, then each section followed by its summary items, which is the
     * display order. Example: section A with a1 and a2, and section B with none, give root TEXTUAL
     * at 0, A HEADING at 1, a1 SUBITEM at 2, a2 SUBITEM at 3 and B HEADING at 4.
     */
    private void updateOrderedCache() {
        List<GenericTreeNode<OnboardingFragmentItemSummarizable.SimpleItem>> items = backing.build(GenericTreeTraversalOrderEnum.PRE_ORDER);
        List<SimpleItemWrapper> displayItems = new LinkedList<>();
        int type;
        for (GenericTreeNode<OnboardingFragmentItemSummarizable.SimpleItem> item : items) {
            if (ROOT_NODE_TITLE.equals(item.getData().getTitle())) {
                displayItems.add(new SimpleItemWrapper(item.getData(), ViewTypes.TEXTUAL));
            } else {
                // A node whose parent is the root is a section heading; anything deeper is a
                // summary row.
                type = ROOT_NODE_TITLE.equals(item.getParent().getData().getTitle()) ? ViewTypes.HEADING : ViewTypes.SUBITEM;
                displayItems.add(new SimpleItemWrapper(item.getData(), type));
            }
        }
        orderCache = displayItems;
    }

    /**
     * Every position lookup goes through here, so the first call triggers a full reload, which
     * also notifies observers.
     */
    private List<SimpleItemWrapper> getOrderCacheSafely() {
        if (orderCache == null) {
            reloadData();
        }
        return orderCache;
    }

    /**
     * The tree must be refreshed before it is flattened, and observers are told only after the new
     * cache is in place, so the list reads fresh rows.
     */
    public void reloadData() {
        updateSubfragmentData();
        updateOrderedCache();
        notifyObservers();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView passes back only a convertView of the same view type, so a recycled view
        // already has the layout this position needs.
        View view = convertView;
        int type = getItemViewType(position);
        Holder holder;
        SimpleItemWrapper item = (SimpleItemWrapper) getItem(position);
        if (view == null) {
            // Swipeable rows get an empty holder; they are bound through their own methods, not
            // holder fields.
            holder = new Holder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch (type) {
                case ViewTypes.HEADING: {
                    view = inflater.inflate(R.layout.list_item_onboarding_section, parent, false);
                    holder.title = (TextView) view.findViewById(R.id.titleTextView);
                    holder.subtitle = (TextView) view.findViewById(R.id.subtitleTextView);
                    break;
                }
                case ViewTypes.TEXTUAL: {
                    view = inflater.inflate(R.layout.list_item_onboarding_text, parent, false);
                    holder.title = (TextView) view.findViewById(R.id.titleTextView);
                    break;
                }
                default: {
                    view = new OnboardingExperienceListEntry(context);
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ((OnboardingExperienceListEntry) view).setParentEventInterceptor(listView);
                    break;
                }
            }

            // The holder is stored on every new view so the recycled branch can fetch it with
            // getTag.
            view.setTag(holder);
        } else holder = (Holder) convertView.getTag();

        switch (type) {
            case ViewTypes.HEADING: {
                holder.title.setText(item.getItem().getTitle());
                holder.subtitle.setText(item.getItem().getSubTitle());
                break;
            }
            // resetViews runs before binding because a recycled row may have shown another item.
            case ViewTypes.SUBITEM: {
                ((OnboardingExperienceListEntry) view).resetViews();
                ((OnboardingExperienceListEntry) view).configureViews(item);
                break;
            }
            // Textual rows keep their inflated layout; no data is bound to them.
            case ViewTypes.TEXTUAL: {
                break;
            }
        }
        return view;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returns false because not every row is clickable; isEnabled decides per position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Row 0 is always the root text row, so only it is disabled; headings and summary rows can
        // be clicked.
        return position > 0;
    }

    protected void notifyObservers() {
        for (DataSetObserver o : dataSetObservers) {
            o.onChanged();
        }
    }

    @Override
    public synchronized void registerDataSetObserver(DataSetObserver observer) {
        // Observers are kept in insertion order; registering the same observer twice stores it
        // twice, so it is notified twice.
        dataSetObservers.add(observer);
    }

    @Override
    public synchronized void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservers.remove(observer);
    }

    @Override
    public int getCount() {
        return getOrderCacheSafely().size();
    }

    @Override
    public Object getItem(int position) {
        return getOrderCacheSafely().get(position);
    }

    /**
     * Returns the SimpleItem itself; for a heading row this is the section item, which the
     * fragment posts in its tap event.
     */
    public Object getItemUnwrapped(int position) {
        return getOrderCacheSafely().get(position).getItem();
    }

    @Override
    public long getItemId(int position) {
        // The item's hashCode serves as the row id; because hasStableIds returns true, the list
        // treats equal items as the same row across reloads.
        return getOrderCacheSafely().get(position).getItem().hashCode();
    }


    public String getItemIdentifier(int position) {
        return getOrderCacheSafely().get(position).getItem().getId();
    }

    @Override
    public int getItemViewType(int position) {
        // Values come from ViewTypes, so they lie between 0 and 2, below getViewTypeCount as
        // ListView requires.
        return getOrderCacheSafely().get(position).getType();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return ViewTypes.COUNT;
    }

    @Override
    public boolean isEmpty() {
        // Returns false because the root row is always present, so the list never shows its empty
        // view.
        return false;
    }

    public void setListView(ListView listView) {
        // Rows created before this call keep the ListView reference they were given; the fragment
        // calls this again in onResume.
        this.listView = listView;
    }

    private final class Holder {
        public TextView title, subtitle;
    }

    /**
     * A summary row: the over view shows title, subtitle, time and icon, and the under view holds
     * the edit and delete buttons.
     */
    private final class OnboardingExperienceListEntry extends RightLeftSwipeableViewContainer {
        /**
         * Set by configureViews; the button listeners read it at click time, so after recycling
         * they act on the item bound last.
         */
        private SimpleItemWrapper item;
        private TextView titleView, subTitleView, timeTitleView;
        private ImageView imageView;

        public OnboardingExperienceListEntry(Context context) {
            super(context);
        }

        public OnboardingExperienceListEntry(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public View getOverView(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.list_item_onboarding_experience_over, parent, false);
            // These fields are kept so configureViews can fill them; they must be set before
            // configureViews runs.
            titleView = (TextView) view.findViewById(R.id.titleTextView);
            subTitleView = (TextView) view.findViewById(R.id.subtitleTextView);
            timeTitleView = (TextView) view.findViewById(R.id.timeTitleTextView);
            imageView = (ImageView) view.findViewById(R.id.addExperienceImageView);
            return view;
        }

        @Override
        public View getUnderView(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.list_item_onboarding_experience_under, parent, false);
            View left = view.findViewById(R.id.edit_button);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String label = "edit_experience";
                    Analytics.getInstance().logButtonPress(label);
                    // Finds the bound item in the tree; its parent node holds the section item,
                    // which supplies the full ProfileItem.
                    OnboardingFragmentItem fragmentItem = (OnboardingFragmentItem) backing.find(item.getItem()).getParent().getData();
                    OnboardingFragmentItemSummarizable summarizable = (OnboardingFragmentItemSummarizable) fragmentItem.getInstance();
                    ProfileItem profileItem = summarizable.getSummaryItem(item.getItem());
                    // The bundle carries the experience type name and the item serialised through
                    // POJOUtils for prefilling the edit form, plus the temporary id when the item
                    // has one.
                    Bundle bundle = new Bundle();
                    bundle.putString("FORM_PREFILLED_TYPE", profileItem.getExperienceTypeEnum().name());
                    bundle.putString("FORM_PREFILLED", POJOUtils.toSerializable(profileItem));
                    if (profileItem.getTempId() != null) {
                        bundle.putString("FORM_TEMP_ID", profileItem.getTempId());
                    }
                    // Posts the owning section item on the application bus together with the
                    // prefill bundle.
                    IxdadorApplication.getBus().post(new OnboardingItemTappedEvent(OnboardingItemTappedEvent.ItemType.ITEM_TYPE_FRAGMENT,
                            fragmentItem, bundle));
                }
            });
            View right = view.findViewById(R.id.delete_button);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String label = "delete_experience";
                    Analytics.getInstance().logButtonPress(label);
                    OnboardingFragmentItem fragmentItem = (OnboardingFragmentItem) backing.find(item.getItem()).getParent().getData();
                    OnboardingFragmentItemSummarizable summarizable = (OnboardingFragmentItemSummarizable) fragmentItem.getInstance();
                    // Removes the item from the section's data; reloadData then rebuilds the tree
                    // and the cache and notifies observers, so the row disappears.
                    summarizable.removeSummaryItem(item.getItem());
                    reloadData();
                }
            });
            return view;
        }

        public void configureViews(SimpleItemWrapper item) {
            this.item = item;
            OnboardingFragmentItemSummarizable.SimpleItem simpleItem = item.getItem();
            titleView.setText(simpleItem.getTitle());
            subTitleView.setText(simpleItem.getSubTitle());
            timeTitleView.setText(simpleItem.getTimeTitle());
            // Loads the icon resource of the item's experience type, scaled to fit inside the
            // image view.
            Picasso.with(getContext()).load(simpleItem.getExperienceType().getOnboardingIconId()).fit().centerInside().into(imageView);
        }
    }

    /**
     * Pairs a tree item with the view type computed when the cache was built.
     */
    public final class SimpleItemWrapper {
        private final OnboardingFragmentItemSummarizable.SimpleItem item;
        private final int type;

        public SimpleItemWrapper(OnboardingFragmentItemSummarizable.SimpleItem item, int type) {
            this.item = item;
            this.type = type;
        }

        public OnboardingFragmentItemSummarizable.SimpleItem getItem() {
            return item;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * The ids must run from 0 without gaps, with COUNT equal to their number. The fragment checks
     * for 1 to detect headings, so HEADING's value cannot change on its own.
     */
    private static final class ViewTypes {
        public static final int SUBITEM = 2;
        public static final int TEXTUAL = 0;
        public static final int HEADING = 1;
        public static final int COUNT = 3;
    }
}
