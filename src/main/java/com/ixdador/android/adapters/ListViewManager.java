package com.ixdador.android.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.bus.EventBus;
import com.ixdador.android.bus.NoThrowBus;
import com.ixdador.android.bus.SafeBus;
import com.ixdador.android.logging.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provides a Data-/List-Adapter which can take ListViewDelegate's for the Data classes
 * and uses the by the delegate custom View for a data-object.
 * <p/>
 * The delegate can be put into a DelegateRegistry which is used for
 * finding the delegate for a given data class.
 * Global delegates can be registered with the ListViewManager static
 * method registerGlobalListViewDelegate() and are then used automatically
 * if no delegate is found in the local (propably provided to the Adapter via the
 * constructor) delegate registry.
 * The ListViewManager takes care of ListViewDelegates fulfilling Clickable and
 * subscribes these for onItemClick and onItemLongClick automatically.
 * <p/>
 * Each adapter is registered on the shared event bus while it has registered DataSetObservers.
 */
public final class ListViewManager {

    /**
     * Marker for delegates whose item views should get the adapter's click and long-click
     * listeners in getView().
     */
    public interface Clickable {
    }

    /**
     * Event bus shared by all list adapters.
     */
    private static final EventBus eventBus = SafeBus.wrap(new NoThrowBus(ListViewManager.class.getCanonicalName() + "-Bus"));

    /**
     * Holds the global list view delegates. over all adapters.
     */
    private static final GlobalDelegateRegistry globalRegistry = new GlobalDelegateRegistry();

    /**
     * Enables/disables verbose logging for the Listview Manager Module.
     */
    private static AtomicBoolean verboseLogging = new AtomicBoolean(false);

    /**
     * Sets if verbose logging for the listview manager module is enables/disabled.
     */
    public static void enableVerboseLogging(boolean val) {
        // AtomicBoolean lets the flag be switched from any thread and read by LVMLog.
        verboseLogging.set(val);
    }

    /**
     * Global (application) context.
     */
    private static Context applicationContext = null;

    /**
     * Sets the applications context. Should be the Application Context object (singleton).
     *
     * @param context Application context.
     */
    public static void setContext(Context context) {
        // Only the first non-null context is kept. A null argument leaves the field open for a
        // later call.
        if (applicationContext == null) {
            applicationContext = context;
        }
    }

    /**
     * Register a global DataDelegate for all Data-classes passed as key.
     */
    public static void registerGlobalListViewDelegate(Class<?> klass, ListViewDelegate<?> delegate) {
        globalRegistry.registerListViewDelegate(klass, delegate);
    }

    /**
     * If there are any, all globally registered delegates in this registry are returned.
     *
     * @see #registerGlobalListViewDelegate(Class, ListViewManager.ListViewDelegate)
     */
    public static ListViewDelegateRegistry getGlobalListViewDelegateRegistry() {
        return globalRegistry;
    }

    /**
     * Returns the delegate for an item. If there is none registered for the given items class,
     * the fallback-delegate of the registry is returned.
     *
     * @param delegateRegistry The delegate registry from where the associated delegate should be returned.
     * @param item             The item for which the delegate should be returned.
     * @return The associated delegate
     */
    final protected static ListViewDelegate<?> delegateForItemSafe(final ListViewDelegateRegistry delegateRegistry, final Object item) {
        // Callers call getClass() on the result. A registry must therefore supply a non-null
        // fallback for any item that has no delegate.
        ListViewDelegate<?> lvd = delegateRegistry.delegateForItem(item);
        if (lvd == null) {
            lvd = delegateRegistry.fallbackDelegate();
        }
        return lvd;
    }

    /**
     * Shows items marked with getEmptyObject() as zero-sized, hidden views. DELEGATE must be
     * declared before EMPTY_OBJECT, because static fields are initialised in order and EmptyObject
     * is an inner class that needs an enclosing instance.
     */
    public static final class EmptyListViewDelegate implements ListViewDelegate<EmptyListViewDelegate.EmptyObject> {

        /**
         * As the EmptyListViewDelegate can only be singleton-alike this constructor is private.
         */
        private EmptyListViewDelegate() {
            // DO not allow instantiation.
        }

        /**
         * The singleton style delegate instance.
         */
        private static final EmptyListViewDelegate DELEGATE = new EmptyListViewDelegate();

        /**
         * The data-object of the delegate. Can be used as an empty item indicator in related datasets.
         */
        private static final Object EMPTY_OBJECT = DELEGATE.new EmptyObject();

        /**
         * Registers the EmpytListViewListDelegate with the ListViewManager.
         */
        public static void registerWithListViewManager() {
            // Keyed by EmptyObject's class, which is the runtime class of getEmptyObject().
            registerGlobalListViewDelegate(EMPTY_OBJECT.getClass(), DELEGATE);
        }

        /**
         * Returns the data-object of the EmtpyListViewListDelegate.
         *
         * @return Empty data-object-
         */
        public static Object getEmptyObject() {
            return EMPTY_OBJECT;
        }

        /**
         * Emptye Data Object instance.
         * This object will be used as an indicator for an empty item.
         */
        final class EmptyObject {
            // Empty
        }

        @Override
        public View viewForItem(AdapterBase adapter, LayoutInflater inflater, EmptyObject empty, int position, View convertView, ViewGroup parent) {
            // Zero sized and hidden view
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(0, 0);
            // A new view is built on every call, and convertView is ignored. GONE with 0x0 size
            // keeps the row from taking space.
            View retVal = new View(inflater.getContext());
            retVal.setLayoutParams(lp);
            retVal.setVisibility(View.GONE);
            return retVal;
        }

        @Override
        public void defaultEventHandler(ListViewEvent<EmptyObject> event) {
            // Do nothing. Just go ahead.
        }
    }

    /**
     * Implementation of a global Delegate Registry.
     */
    protected static class GlobalDelegateRegistry implements ListViewDelegateRegistry {

        /**
         * Registering a class again replaces its delegate. Insertion order is kept.
         */
        final private LinkedHashMap<Class<?>, ListViewDelegate<?>> classRegistry = new LinkedHashMap<>(10);

        @SuppressWarnings("unchecked")
        GlobalDelegateRegistry() {
            // The fallback is stored under its own class key, so fallbackDelegate() can find it.
            // It also counts in size(), which is therefore at least 1.
            registerListViewDelegate(FallbackListViewDelegate.class, new FallbackListViewDelegate());
        }

        @Override
        public ListViewDelegate<?> delegateForItem(Object item) {
            // Matches on the exact runtime class, so subclasses of a registered class are not
            // found. A null item throws here.
            return classRegistry.get(item.getClass());
        }

        @Override
        public ListViewDelegate<?> fallbackDelegate() {
            return classRegistry.get(FallbackListViewDelegate.class);
        }

        @Override
        public int size() {
            return classRegistry.size();
        }

        /**
         * Register a global DataDelegate for all Data-classes passed as key.
         */
        public void registerListViewDelegate(Class<?> klass, ListViewDelegate<?> delegate) {
            classRegistry.put(klass, delegate);
        }

        @Override
        public String toString() {
            return "GlobalDelegateRegistry{" +
                    "classRegistry=[].size(" + classRegistry.size() + ")" +
                    '}';
        }

        /**
         * Shows a placeholder text view for items without a registered delegate.
         */
        private static final class FallbackListViewDelegate implements ListViewDelegate<Object> {

            @Override
            public View viewForItem(AdapterBase adapter, LayoutInflater inflater, Object item, final int position, View convertView, ViewGroup parent) {
                // A supplied convertView is returned unchanged, and its text is not updated.
                View view = convertView;
                if (view == null) {
                    TextView msg = new TextView(adapter.getContext());
                    msg.setBackgroundColor(Color.GRAY);
                    msg.setText("Not implemented for '" + item.getClass().getCanonicalName() + "'.");
                    msg.setPadding(10, 10, 10, 10);
                    msg.setTextColor(Color.BLACK);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(5, 15, 0, 0);
                    params.gravity = Gravity.CENTER;
                    msg.setLayoutParams(params);
                    msg.setGravity(Gravity.CENTER);
                    view = msg;
                }
                return view;
            }

            @Override
            public void defaultEventHandler(ListViewEvent<Object> event) {
                // consume() throws on an event that is already consumed, so it is checked first.
                // The fallback stops every event that no one else has consumed.
                if (!event.isConsumed()) {
                    event.consume();
                }
            }

        }

    }

    /**
     * Provides a way to provide the global delegate registry for custom adapters.
     *
     * @see ListViewManager#getGlobalListViewDelegateRegistry()
     * @see ListViewManager.GlobalFallbackDelegateRegistryWrapper.SizingMode
     */

    public static class GlobalFallbackDelegateRegistryWrapper implements ListViewDelegateRegistry {

        /**
         * null means "not handled here". When the wrapped registry answers null, the lookup is
         * repeated on the global registry.
         */
        public static final ListViewDelegate<?> USE_GLOBAL = null;

        @NonNull
        private final SizingMode sizingMode;

        private final ListViewDelegateRegistry wrapped;

        public GlobalFallbackDelegateRegistryWrapper(ListViewDelegateRegistry wrap, @NonNull SizingMode sizingMode) {
            this.wrapped = wrap;
            this.sizingMode = sizingMode;
        }

        public GlobalFallbackDelegateRegistryWrapper(ListViewDelegateRegistry wrap) {
            this(wrap, SizingMode.getDefault());
        }

        @Override
        public ListViewDelegate<?> delegateForItem(Object item) {
            ListViewDelegate<?> dele = wrapped.delegateForItem(item);
            if (dele == USE_GLOBAL) {
                // The global registry may also return null for an unregistered class.
                // delegateForItemSafe() then falls back to fallbackDelegate().
                dele = getGlobalListViewDelegateRegistry().delegateForItem(item);
            } else {
                LVMLog.d(getClass().getSimpleName(), "delegateForItem => " + item + " \n => " + dele);
            }
            return dele;
        }

        @Override
        public ListViewDelegate<?> fallbackDelegate() {
            ListViewDelegate<?> fbDele = wrapped.fallbackDelegate();
            if (fbDele == USE_GLOBAL) {
                fbDele = getGlobalListViewDelegateRegistry().fallbackDelegate();
            } else {
                LVMLog.d(getClass().getSimpleName(), "fallbackDelegate => " + fbDele);
            }
            return fbDele;
        }

        @Override
        public int size() {
            // For example, a global size of 3 and a wrapped size of 2 give 5 for SUM, 1 for
            // SUBTRACT and 3 for IGNORE. SUBTRACT goes negative when the wrapped registry is
            // larger.
            return sizingMode.compute(getGlobalListViewDelegateRegistry().size(), wrapped.size());
        }

        @Override
        public String toString() {
            return "GlobalFallbackDelegateRegistryWrapper{" +
                    "wrapped=" + wrapped +
                    ", sizingMode=" + sizingMode +
                    '}';
        }

        /**
         * Represents the sizing mode used for calculating the number of delegates which identify
         * the total number of view types in the base class.
         */
        public enum SizingMode {
            /**
             * The size is equal to the global registry size. The wrapped registry is ignored in this case.
             */
            IGNORE,
            /**
             * The size is computed by subtracting the wrapped registry size from the global one.
             */
            SUBTRACT,
            /**
             * The size is the sum of the global reigstry and the wrapped registry size.
             */
            SUM;

            /**
             * Returns the default sizing mode.
             */
            public static SizingMode getDefault() {
                return SUM;
            }

            /**
             * Computes the size (from the global and the wrapped registry size) depending on the mode.
             *
             * @param global size of the global registry
             * @param wrapped number of items in the wrapped delegate registry.
             * @return final size (depending on the mode)
             */
            public int compute(int global, int wrapped) {
                switch (this) {
                    case IGNORE:
                        break;
                    case SUM:
                        global += wrapped;
                        break;
                    case SUBTRACT:
                        global -= wrapped;
                        break;
                    default:
                        // Reached only by a constant added without its own case; such a constant
                        // is sized like the default mode.
                        global = getDefault().compute(global, wrapped);
                        break;
                }
                return global;
            }
        }

    }


    /**
     * All ListViewDelegates must be conform with this interface to provide Views for data-objects in an Adapter.
     *
     * @param <T> Underlying data-object type.
     */
    public interface ListViewDelegate<T> {

        /**
         * Called for the AdapterBase to get the view for an item.
         *
         * @param data        The adapter requesting the view.
         * @param inflater    Inflater to use for creating views.
         * @param item        Item for which the view can be constructed.
         * @param position    Position if the view in the ListView.
         * @param convertView Previously existing View (for reuse) or null.
         * @param parent      Parent view.
         * @return the constructed view.
         */
        View viewForItem(AdapterBase data, LayoutInflater inflater, T item,
                         int position, View convertView, ViewGroup parent);

        /**
         * Default event-handler for ListViewEvents related to DataObjects for which the
         * ListViewDelegate is attached to.
         *
         * @param event The event for a dataset object.
         */
        void defaultEventHandler(ListViewEvent<T> event);

    }

    /**
     * Posting an event to the ListViewManager event bus is not recommended.
     * The ListViewManager handles this class' instances on its own and expects Contexts
     * of this class.
     */
    public static class ListViewEvent<T> {

        /**
         * List adapter.
         */
        @SuppressWarnings("rawtypes")
        protected AdapterBase adapter;

        /**
         * Position of the item.
         */
        protected int position;

        /**
         * Additional tag.
         */
        protected Object tag;

        /**
         * Additional event Context defined by the event. Can be null.
         */
        protected Object additionalContext;

        /**
         * If consumed is set to true, further events (e.g. by another list view adapter) will
         * be ignored.
         */
        protected boolean consumed;

        /**
         * This exists so subclass constructors do not have to call
         * {@link #ListViewEvent(AdapterBase, int)}.
         * There should be no reason to use this contructor otherwise.
         */
        protected ListViewEvent() {
            // Without an adapter, getItem(), getContext() and isMyEvent() cannot be used on this
            // event.
            adapter = null;
        }

        public ListViewEvent(AdapterBase adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        /**
         * Returns the user defined tag.
         *
         * @return Tag set by {@link #setTag(Object)} or null.
         */
        public final Object getTag() {
            return tag;
        }

        /**
         * Sets a user defined tag. This is useful for event handling in more complex listviews
         * in which there are more than one adapter related to a view.
         *
         * @see #setAdditionalContext(java.lang.Object)
         */
        public final ListViewEvent setTag(Object tag) {
            // Write-once: only the first non-null tag is kept, and later calls are ignored.
            if (this.tag == null) {
                this.tag = tag;
            }
            return this;
        }

        /**
         * Returns the additional event context.
         *
         * @return Object describing the event in more details. Can also be null, if no additional
         * context is set.
         */
        public final Object getAdditionalContext() {
            return this.additionalContext;
        }

        /**
         * Sets an user defined additional context.
         */
        public final ListViewEvent setAdditionalContext(Object context) {
            // Write-once, like the tag. AdapterEvent fills this in its constructor, so later calls
            // on such an event have no effect.
            if (this.additionalContext == null) {
                this.additionalContext = context;
            }
            return this;
        }

        /**
         * Directly returns the item related to the position as its index in the ListView
         * by calling {@link #getAdapter()} {@code .getItem({@link #getPosition()})}.
         *
         * @return The related item for the object.
         * @see #getPosition()
         * @see #getAdapter()
         */
        public final T getItem() {
            //noinspection unchecked
            return (T) getAdapter().getItem(getPosition());
        }

        /**
         * Directly returns the context of the originating listviews adapter.
         *
         * @return Convenience method for getAdapter().getContext().
         * @see #getAdapter()
         */
        public final Context getContext() {
            return getAdapter().getContext();
        }

        /**
         * Returns the position of the related item.
         *
         * @return Index in the ListView.
         * @see #getItem()
         */
        public final int getPosition() {
            return position;
        }

        /**
         * Returns the adapter.
         *
         * @return List adapter from the ListView for which an event occoured.
         */
        public final AdapterBase getAdapter() {
            return adapter;
        }

        /**
         * Indicates that the event is already consumed. Use this prevent further component who might
         * get the event, taking care of the event.
         *
         * @return true = event is already consumed, no further care need.
         */
        public final boolean isConsumed() {
            return consumed;
        }

        /**
         * Consume the event. After this call, further subscriber will be noticed about this fact.
         *
         * @throws RuntimeException if an event is attempted to be consumed twice.
         */
        public final void consume() {
            // Consumption is one-way. There is no way to reset it.
            if (consumed)
                throw new RuntimeException("An event can not not be consumed twice.");
            consumed = true;
        }

        /**
         * Posts the event onto the event {@link ListViewManager#eventBus}.
         */
        public final void post() {
            LVMLog.d(getClass().getSimpleName(), "Posting LVEvent => " + this);
            eventBus.post(this);
        }

        /**
         * Returns the view of the related item.
         *
         * @return The item view, or null if it is not known.
         */
        public View getItemView() {
            // Returns null here. AdapterEvent returns the clicked view once it has been forwarded.
            return null;
        }

        @Override
        public String toString() {
            return "ListViewEvent{" +
                    "adapter=" + adapter +
                    ", position=" + position +
                    ", tag=" + tag +
                    ", additionalContext=" + ((additionalContext instanceof ListViewEvent) ? "ListViewEvent (recurse)" : additionalContext) +
                    ", consumed=" + consumed +
                    '}';
        }
    }

    /**
     * Base class for all implementations of an Adapter for a ListView.
     */
    public static abstract class AdapterBase<T>
            extends ReadonlyListAdapter<T>
            implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
            View.OnClickListener, View.OnLongClickListener {

        public enum AdapterEventType {
            ONITEMCLICK,
            ONITEMLONGCLICK
        }

        public final static class AdapterEventContext {

            private ListViewEvent event;
            private AdapterView<?> parentAdapterView;
            private View view;
            private int position;
            private long id;
            private AdapterEventType eventType;


            public ListViewEvent getEvent() {
                return event;
            }

            private AdapterEventContext setEvent(ListViewEvent event) {
                this.event = event;
                return this;
            }

            public View getView() {
                return view;
            }


            private AdapterEventContext setView(View view) {
                this.view = view;
                return this;
            }

            public int getPosition() {
                return position;
            }


            private AdapterEventContext setPosition(int position) {
                this.position = position;
                return this;
            }

            public long getId() {
                return id;
            }


            private AdapterEventContext setId(long id) {
                this.id = id;
                return this;
            }

            public AdapterEventType getEventType() {
                return eventType;
            }


            private AdapterEventContext setEventType(AdapterEventType eventType) {
                this.eventType = eventType;
                return this;
            }

            public AdapterView<?> getParentAdapterView() {
                return parentAdapterView;
            }


            private AdapterEventContext setParentAdapterView(AdapterView<?> parentAdapterView) {
                this.parentAdapterView = parentAdapterView;
                return this;
            }

            @Override
            public String toString() {
                return "AdapterEventContext{" +
                        "parentAdapterView=" + parentAdapterView +
                        ", view=" + view +
                        ", position=" + position +
                        ", id=" + id +
                        ", eventType=" + eventType +
                        ", event=" + event.getClass().getSimpleName() +
                        '}';
            }
        }


        public final static class AdapterEvent extends ListViewEvent {

            protected AdapterEvent(AdapterBase adapter, int position) {
                super(adapter, position);
                // The context must be set here, before anything else can claim the write-once
                // slot. getAdapterEventContext() casts whatever is stored there.
                setAdditionalContext(new AdapterEventContext());
                getAdapterEventContext().setPosition(position);
            }

            public static boolean isAdapterEvent(final ListViewEvent event) {
                return (event instanceof AdapterEvent);
            }

            protected AdapterEvent onItemClickForwarded(AdapterView<?> parent, View view, int position, long id) {

                // setEvent(this) links the context back to its event. The context's toString
                // prints only the event's class name, so printing the two does not loop.
                getAdapterEventContext()
                        .setParentAdapterView(parent)
                        .setView(view)
                        .setId(id)
                        .setEventType(AdapterEventType.ONITEMCLICK)
                        .setEvent(this);

                return this;
            }

            protected AdapterEvent onItemLongClickForwarded(AdapterView<?> parent, View view, int position, long id) {

                getAdapterEventContext()
                        .setParentAdapterView(parent)
                        .setView(view)
                        .setId(id)
                        .setEventType(AdapterEventType.ONITEMLONGCLICK)
                        .setEvent(this);

                return this;
            }

            public AdapterEventContext getAdapterEventContext() {
                // Never null for AdapterEvent, because the constructor sets it.
                return (AdapterEventContext) getAdditionalContext();
            }

            @Override
            public View getItemView() {
                return (getAdapterEventContext() != null) ? getAdapterEventContext().getView() : null;
            }
        }


        protected final ListViewDelegateRegistry delegateTypeRegistry;

        protected final List<Class<?>> viewTypes;

        /**
         * Holds the maximum view types the adapter class can take.
         */
        protected int maxViewTypes = 2;

        /**
         * If set to true (default), long click on items are forwarded to the event bus and,
         * afterwards, are consumed (onItemLongClick returns true).
         * If set to false they are also posted but false is returned (which might be comfortable if
         * the the adapters parent might use the event).
         */
        protected boolean consumeItemLongClick;

        protected LayoutInflater inflater = null;

        private BusRegistrationManager busManager;

        private int viewMode = 0;

        public AdapterBase(Context ctx, List<T> data) {
            this(getGlobalListViewDelegateRegistry(), ctx, data);
        }

        public AdapterBase(ListViewDelegateRegistry delegateTypeRegistry, Context ctx, List<T> data) {
            super(ctx);
            this.delegateTypeRegistry = delegateTypeRegistry;
            this.consumeItemLongClick = true;
            inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The adapter is on the bus from construction, before any observer exists. From then
            // on, the observer count switches the registration off and on.
            busManager = new BusRegistrationManager(eventBus, this);
            busManager.registerForEventBus();
            viewTypes = new ArrayList<>();
            // The fallback delegate's class goes in first, so it always gets view type 0. This
            // must happen before setData(), because setData() appends further delegate classes
            // after it.
            viewTypes.add(delegateTypeRegistry.fallbackDelegate().getClass());
            // Must come last, because adjustViewTypes() needs delegateTypeRegistry and viewTypes
            // to be set.
            setData(data);
        }

        public AdapterBase(Context ctx, List<T> data, int viewMode) {
            this(ctx, data);
            // Applied after the full constructor has run, including setData().
            setViewMode(viewMode);
        }

        private static AdapterView<?> getParentAdapterView(View candidate) {
            AdapterView<?> retVal = null;
            View itemView = candidate;

            // Walks up from the clicked view to the nearest AdapterView ancestor.
            while (!(itemView instanceof AdapterView)) {
                ViewParent parent = itemView.getParent();
                // A detached view, such as one that has been recycled, has no parent. In that case
                // null is returned and the click is dropped.
                if (parent == null) {
                    Log.w("ListViewManager", "Item view has no parent. It probably has been recycled.");
                    itemView = null;
                    break;
                }
                if (parent instanceof View) {
                    itemView = (View) parent;
                } else {
                    // The walk reached a non-View parent, such as the window root, without passing
                    // any AdapterView.
                    throw new IllegalStateException("Item not part of a AdapterView.");
                }
            }

            if (itemView != null) {
                retVal = (AdapterView<?>) itemView;
            }
            return retVal;
        }

        private static int getItemPositionOfView(AdapterView<?> listView, View candidate) {
            View itemView = getItemViewOfChild(listView, candidate);
            // indexOfChild counts only the children currently laid out. Adding the first visible
            // position turns this into an adapter-view position that still includes headers. For
            // example, child index 2 with first visible position 10 gives 12.
            int position = listView.indexOfChild(itemView);
            return position + listView.getFirstVisiblePosition();
        }

        private static View getItemViewOfChild(AdapterView<?> listView, View child) {
            View item = child;
            // Precondition: child must lie inside listView. Otherwise the climb reaches a non-View
            // parent or null. onClick and onLongClick make sure of this by calling
            // getParentAdapterView first.
            do {
                ViewParent parent = item.getParent();
                if (parent == listView) {
                    break;
                }
                item = (View) parent;
            } while (true);
            return item;
        }

        public int getViewMode() {
            return this.viewMode;
        }

        public void setViewMode(int mode) {
            viewMode = mode;
        }

        public int getMaxViewTypes() {
            return maxViewTypes-1;
        }

        public void setMaxViewTypes(int maxViewTypes) {
            // The stored value is one more than the requested count, and never below 2;
            // getMaxViewTypes() subtracts the one again. For example, setMaxViewTypes(3) stores 4
            // and getMaxViewTypes() returns 3, while setMaxViewTypes(0) stores 2 and reads back as
            // 1. The extra slot is for the fallback delegate's type at index 0 of viewTypes.
            this.maxViewTypes = Math.max(2, maxViewTypes + 1);
        }

        @Override
        public void setData(List<T> data) {
            adjustViewTypes(data);
            super.setData(data);
        }

        @Override
        public void addData(List<T> data) {
            adjustViewTypes(data);
            super.addData(data);
        }

        @SuppressWarnings("unchecked")
        private void adjustViewTypes(List<T> data) {
            if (data != null)
                for (T obj : data) {
                    Class<?> klass = delegateForItemSafe(delegateTypeRegistry, obj).getClass();
                    if (!viewTypes.contains(klass)) {
                        viewTypes.add(klass);
                    }
                }
        }

        @SuppressWarnings("unchecked")
        @Override
        public final int getItemViewType(int position) {
            // View types are keyed by delegate class, not item class. Items of different classes
            // that share one delegate class therefore share a type and can receive each other's
            // convertViews. adjustViewTypes() has already added the delegate class of every item
            // passed through setData() or addData(), so indexOf finds it for those items.
            return viewTypes.indexOf(delegateForItemSafe(delegateTypeRegistry, getItem(position)).getClass());
        }

        @Override
        public final int getViewTypeCount() {
            // getItemViewType() must stay below this count. Setting maxViewTypes before the
            // adapter is attached leaves room for delegate classes that later addData() calls may
            // add to viewTypes.
            return Math.max(maxViewTypes, viewTypes.size());
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            T item = (T) getItem(position);
            ListViewDelegate lvd = delegateForItemSafe(delegateTypeRegistry, item);
            View view = lvd.viewForItem(this, inflater, item, position, convertView, parent);
            // Listeners are attached only when the delegate built a new view. A recycled
            // convertView that is returned unchanged already has them from when it was created.
            // Only delegates that implement Clickable get click handling.
            if (convertView != view && lvd instanceof ListViewManager.Clickable) {
                view.setFocusable(false);
                view.setOnClickListener(this);
                view.setOnLongClickListener(this);
            }
            return view;
        }

        @Override
        synchronized public void unregisterDataSetObserver(DataSetObserver observer) {
            LVMLog.d(getClass().getSimpleName(),"unregisterDataSetObserver => " + this + " " + observer);
            super.unregisterDataSetObserver(observer);
            // super has already removed the observer, so a count of 0 means this was the last one.
            // The adapter then leaves the shared bus until an observer registers again.
            if (countOfRegisteredObservers() == 0 && busManager.isRegistered()) {
                busManager.unregisterForEventBus();
            }
        }

        @Override
        synchronized public void registerDataSetObserver(DataSetObserver observer) {
            LVMLog.d(getClass().getSimpleName(),"registerDataSetObserver => " + this + " " + observer);
            super.registerDataSetObserver(observer);
            // The first observer to register brings the adapter back onto the shared bus. Both
            // methods are synchronized, so the count check and the bus registration happen as one
            // step per adapter.
            if (countOfRegisteredObservers() > 0 && !busManager.isRegistered()) {
                busManager.registerForEventBus();
            }
        }

        @Override
        public final void onClick(View v) {
            LVMLog.d(getClass().getSimpleName(), "onClick(...) => " + v);
            AdapterView<?> parent = getParentAdapterView(v);
            if (parent != null) {
                // This position still includes headers. onItemClick subtracts them itself, while
                // the id is computed here from the adjusted position.
                int position = getItemPositionOfView(parent, v);
                long id = getItemIdFromNonAdjustedPosition(parent, position);
                onItemClick(parent, v, position, id);
            }
        }

        @Override
        public final boolean onLongClick(View v) {
            LVMLog.d(getClass().getSimpleName(), "onLongClick(...) => " + v);
            AdapterView<?> parent = getParentAdapterView(v);
            boolean consume = false;
            if (parent != null) {
                int position = getItemPositionOfView(parent, v);
                long id = getItemIdFromNonAdjustedPosition(parent, position);
                consume = onItemLongClick(parent, v, position, id);
            }
            return consume;
        }

        /**
         * The position still counts ListView header views, so the headers are subtracted before
         * asking for the id. For example, position 12 with 2 headers gives getItemId(10).
         */
        private long getItemIdFromNonAdjustedPosition(AdapterView<?> parent, int position) {
            int headers = 0;
            if (parent instanceof ListView) {
                ListView listView = (ListView) parent;
                headers = listView.getHeaderViewsCount();
            }
            return getItemId(position - headers);
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ListView reports positions that count its header views, but the adapter's items
            // start after them.
            if (parent instanceof ListView) {
                ListView listView = (ListView) parent;
                position -= listView.getHeaderViewsCount();
            }
            if (position < 0) {
                return;
            }
            new AdapterEvent(this, position).onItemClickForwarded(parent, view, position, id).post();
        }

        @Override
        public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent instanceof ListView) {
                ListView listView = (ListView) parent;
                position -= listView.getHeaderViewsCount();
            }
            new AdapterEvent(this, position).onItemLongClickForwarded(parent, view, position, id).post();
            // The event is posted either way. This flag decides only whether the long click counts
            // as handled here or is passed on to the parent.
            return consumeItemLongClick;
        }

        /**
         * Subclasses should make use of this to filter for events related to them.
         *
         * @return true if the event was posted by this adapter.
         */
        protected final boolean isMyEvent(ListViewEvent event) {
            // The event must carry an adapter. An event made with the no-argument constructor has
            // none, and this call would throw on it.
            return event.adapter.equals(this);
        }

        /**
         * Handles events per default. Forwards them to the default action method, which lets
         * the delegate selected by the ListViewDelegateRegistry handle the event.
         */
        protected final void processByDefaultHandler(final ListViewEvent event) {
            Log.d(getClass().getSimpleName(),"processByDefaultHandler => " + event);
            // A consumed event is skipped, because the delegate's handler may call consume(),
            // which throws on a second call. The delegate is chosen from the item at the event's
            // position.
            if (!event.isConsumed()) {
                final T data = (T) getItem(event.getPosition());
                ListViewDelegate delegate = delegateForItemSafe(delegateTypeRegistry, data);
                delegate.defaultEventHandler(event);
            }
        }

        @SuppressWarnings("unchecked")
        abstract public void eventReceived(final ListViewEvent event);

        /**
         * A BaseAdapter can hold a tag can for arbritary purposes, for instance for holding related
         * entries or usful states.
         */
        protected Object tag;

        public final Object getTag() {
            return this.tag;
        }

        public final void setTag(Object tag) {
            this.tag = tag;
        }

        public final Context getContext() {
            return context;
        }

        @Override
        public String toString() {
            return "AdapterBase{" +
                    "tag=" + tag +
                    ", viewTypes=" + viewTypes +
                    ", maxViewTypes=" + maxViewTypes +
                    ", inflater=" + inflater +
                    ", consumeItemLongClick=" + consumeItemLongClick +
                    ", delegateTypeRegistry=" + delegateTypeRegistry +
                    ", busManager=" + busManager +
                    '}';
        }
    }

    public static final class LVMLog {

        /**
         * Send a {@link Log#DEBUG} log message.
         *
         * @param tag Used to identify the source of a log message.  It usually identifies
         *            the class or activity where the log call occurs.
         * @param msg The message you would like logged.
         */
        public static int d(String tag, String msg) {
            // Returns 0 without logging while verbose logging is off. Callers still build the
            // message string before calling.
            return ((ListViewManager.verboseLogging.get()) ? Log.d(tag, msg) : 0);
        }

        /**
         * Send a {@link Log#DEBUG} log message and log the exception.
         *
         * @param tag Used to identify the source of a log message.  It usually identifies
         *            the class or activity where the log call occurs.
         * @param msg The message you would like logged.
         * @param tr  An exception to log
         */
        public static int d(String tag, String msg, Throwable tr) {
            return ((ListViewManager.verboseLogging.get()) ? Log.d(tag, msg, tr) : 0);
        }

        /**
         * Send an {@link Log#INFO} log message.
         *
         * @param tag Used to identify the source of a log message.  It usually identifies
         *            the class or activity where the log call occurs.
         * @param msg The message you would like logged.
         */
        public static int i(String tag, String msg) {
            return ((ListViewManager.verboseLogging.get()) ? Log.i(tag, msg) : 0);
        }

        /**
         * Send a {@link Log#INFO} log message and log the exception.
         *
         * @param tag Used to identify the source of a log message.  It usually identifies
         *            the class or activity where the log call occurs.
         * @param msg The message you would like logged.
         * @param tr  An exception to log
         */
        public static int i(String tag, String msg, Throwable tr) {
            return ((ListViewManager.verboseLogging.get()) ? Log.i(tag, msg, tr) : 0);

        }
    }

    public interface ListViewDelegateRegistry {

        ListViewDelegate<?> delegateForItem(Object data);

        ListViewDelegate<?> fallbackDelegate();

        /**
         * Used by GlobalFallbackDelegateRegistryWrapper, together with a SizingMode, to compute
         * its size.
         */
        int size();
    }
}
