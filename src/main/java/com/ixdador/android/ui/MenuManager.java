package com.ixdador.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.MenuItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Dispatches selected {@link MenuItem}s to registered {@link MenuHandlerPair}s, keyed by item id.
 */
public final class MenuManager {

    private static final String TAG = MenuManager.class.getName();
    /**
     * Shared provider whose context is always null. isNullMenuContextProvider matches any
     * NullContextProvider, not only this instance.
     */
    public static final MenuHandlerContextProvider NULL_CONTEXT_PROVIDER = new NullContextProvider();

    /**
     * The context passed to handlers when no other context is given.
     */
    private final Context androidContext;

    /**
     * Maps menu item ids to their registered handler pairs.
     */
    private final Map<Integer, MenuHandlerPair<?>> defaultHandlerPairs;

    /**
     * A HashMap with Integer keys is used instead of a SparseArray, hence the lint suppression.
     */
    @SuppressLint("UseSparseArrays")
    public MenuManager(final Context androidContext) {
        this.androidContext = androidContext;
        this.defaultHandlerPairs = new HashMap<>();
    }

    public static boolean isNullMenuContextProvider(@NonNull final MenuManager.MenuHandlerContextProvider<?> provider) {
        return (provider instanceof NullContextProvider);
    }

    /**
     * Checks whether the given manager is the shared {@link Singleton} instance.
     */
    public static boolean isSingletonMenuManager(@NonNull final MenuManager candidate) {
        return Singleton.isSingletonMenuManager(candidate);
    }

    /**
     * Registers a handler pair for the item id; {@link MenuHandlerPair#FALLBACK} is ignored.
     */
    public synchronized <C> void registerMenuItemHandler(final int itemId, @NonNull final MenuHandlerPair<C> handler) {
        // FALLBACK is never stored, so dispatch never reaches the sentinel, which throws.
        // Registering an id again replaces the earlier pair.
        if (!handler.equals(MenuHandlerPair.FALLBACK)) {
            defaultHandlerPairs.put(itemId, handler);
        }
    }

    public <C> void registerMenuItemHandler(final int itemId, final MenuHandler<C> handler,
                                            final MenuHandlerContextProvider<C> provider) {
        this.registerMenuItemHandler(itemId, new MenuHandlerMerger<>(handler, provider));
    }

    public <C> void registerMenuItemHandler(final int itemId, final MenuHandler<C> handler) {
        // Without a provider, the handler receives a fresh provider whose context is always null.
        this.registerMenuItemHandler(itemId, new MenuHandlerMerger<>(handler, new NullContextProvider<>()));
    }

    /**
     * Always true; whether anything was removed is not reported.
     */
    private boolean unregisterMenuItemHandlerPair(final int id) {
        defaultHandlerPairs.remove(id);
        return true;
    }

    /**
     * Removes the handler for the item id. With a non-null handler, only removes it if it is the registered one.
     */
    public synchronized boolean unregisterMenuItemHandler(final int itemId, final MenuHandlerPair handler) {
        boolean result;
        if (defaultHandlerPairs.containsKey(itemId)) {
            if (handler == null) {
                result = unregisterMenuItemHandlerPair(itemId);
            } else {
                result = handler.equals(defaultHandlerPairs.get(itemId)) && unregisterMenuItemHandlerPair(itemId);
            }
        } else {
            result = true;
        }

        return result;
    }

    public boolean unregisterMenuItemHandler(final int itemId) {
        return this.unregisterMenuItemHandler(itemId, null);
    }

    public boolean onMenuItemSelected(@NonNull final MenuItem item) {
        return onMenuItemSelected(item, this.androidContext);
    }

    public synchronized boolean onMenuItemSelected(@NonNull final MenuItem item, final Context context) {
        // Returns false when no pair is registered for the item's id. The pair is passed as its
        // own context provider.
        final MenuHandlerPair pair = this.defaultHandlerPairs.get(item.getItemId());
        return ((pair != null) && pair.onOptionsItemSelected(item, pair, context));
    }

    private boolean onMenuItemSelected(@NonNull final MenuItem item, final MenuHandlerPair pair, final Context context) {
        // A null or FALLBACK pair from the caller falls back to the registered handler. That
        // fallback uses the same context argument.
        return ((pair != null) && !pair.equals(MenuHandlerPair.FALLBACK))
                ? pair.onOptionsItemSelected(item, pair, context) : onMenuItemSelected(item, context);
    }

    /**
     * Uses the pair supplied by the delegate, falling back to the registered handler when it gives none.
     */
    public boolean onMenuItemSelected(@NonNull final MenuItem item, @NonNull final MenuHandlerDelegate on_the_fly) {
        return onMenuItemSelected(item, on_the_fly.pairForMenuItem(this, item), this.androidContext);
    }

    /**
     * Uses the pair found in the given map, falling back to the registered handler when there is none.
     */
    public boolean onMenuItemSelected(@NonNull final MenuItem item, @NonNull final Map<Integer, MenuHandlerPair<?>> on_the_fly) {
        return onMenuItemSelected(item, on_the_fly.get(item.getItemId()), this.androidContext);
    }

    public boolean onMenuItemSelected(@NonNull final MenuItem item, @NonNull final MenuHandlerDelegate on_the_fly, final Context context) {
        return onMenuItemSelected(item, on_the_fly.pairForMenuItem(this, item), context);
    }

    public boolean onMenuItemSelected(@NonNull final MenuItem item, @NonNull final Map<Integer, MenuHandlerPair<?>> on_the_fly,
                                      final Context context) {
        return onMenuItemSelected(item, on_the_fly.get(item.getItemId()), context);
    }

    /**
     * Synchronized so the map is not read while another thread modifies it.
     */
    private synchronized MenuHandler getDefaultPair(final MenuItem item) {
        // Null when no pair is registered for the item's id.
        return this.defaultHandlerPairs.get(item.getItemId());
    }

    private static final class NullContextProvider<C> implements MenuHandlerContextProvider<C> {

        public NullContextProvider() {
        }

        @Override
        public C getMenuHandlerContext(MenuItem item) {
            return null;
        }
    }

    /**
     * Lazily created application-wide {@link MenuManager}.
     */
    public static final class Singleton {
        private static MenuManager instance;
        private static Context applicationContext;

        /**
         * Only the first non-null context is kept; later calls are ignored. The instance uses
         * whatever context is set when getInstance first runs.
         */
        public static void setContext(final Context context)
        {
            if(applicationContext == null)
                applicationContext = context;
        }

        private static boolean isSingletonMenuManager(MenuManager candidate) {
            // Creates the instance if none exists yet.
            return getInstance().equals(candidate);
        }

        private static MenuManager create() {
            return (instance = new MenuManager(applicationContext));
        }

        public static MenuManager getInstance() {
            return (instance == null) ? create() : instance;
        }

    }

    /**
     * This can be used to simplify creating instances of {@link MenuHandlerMerger} dynamically.
     */
    public static final class MenuHandlerPairUtils {

        public static <C> MenuHandlerPair<C> createHandlerPairWithContextAndDefaultHandler(final MenuManager manager, final MenuItem item,
                                                                                           final MenuHandlerContextProvider<C> provider) {
            // With no pair registered for the item there is nothing to merge, and FALLBACK says so.
            final MenuHandler<C> handler = manager.getDefaultPair(item);
            return (handler == null) ? MenuHandlerPair.FALLBACK : new MenuHandlerMerger<>(handler, provider);
        }

        public static <C> MenuHandlerPair<C> createHandlerPairWithHandlerAndDefaultContext(final MenuManager manager, final MenuItem item,
                                                                                           final MenuHandler<C> handler) {
            // The registered pair can serve as the provider because every MenuHandlerPair is also
            // a MenuHandlerContextProvider.
            return new MenuHandlerMerger<>(handler, (MenuHandlerContextProvider<C>) manager.getDefaultPair(item));
        }
    }

    /**
     * A wrapper class used to combine a {@link MenuHandler} with a {@link MenuHandlerContextProvider}.
     */
    public static final class MenuHandlerMerger<C> implements MenuHandlerPair<C> {
        private final MenuHandler<C> handler;
        private final MenuHandlerContextProvider<C> provider;

        public MenuHandlerMerger(final MenuHandler<C> handler, final MenuHandlerContextProvider<C> provider) {
            this.handler = handler;
            this.provider = provider;
        }

        @Override
        public boolean onOptionsItemSelected(final MenuItem item, final MenuHandlerContextProvider<C> provider, final Context context) {
            // The provider argument is ignored; the wrapped handler always gets this merger's own
            // provider.
            return this.handler.onOptionsItemSelected(item, this.provider, context);
        }

        @Override
        public C getMenuHandlerContext(final MenuItem item) {
            return this.provider.getMenuHandlerContext(item);
        }

    }

    /**
     * Interface used to identify implementations which provide a context for
     * specific {@link MenuItem} instances.
     */
    public interface MenuHandlerContextProvider<C> {
        C getMenuHandlerContext(MenuItem item);
    }

    /**
     * Interface used to encapsulate both {@link MenuHandler} and {@link MenuHandlerContextProvider}
     * implementations.
     */
    public interface MenuHandlerPair<C> extends MenuHandlerContextProvider<C>, MenuHandler<C> {
        /**
         * Sentinel meaning "no pair"; calling any of its methods throws IllegalStateException.
         */
        MenuHandlerPair FALLBACK = new ConstantMenuHandlerPair();
    }

    /**
     * Interface used to delegate the retrieval of a {@link MenuHandlerPair}.
     */
    public interface MenuHandlerDelegate {
        MenuHandlerPair pairForMenuItem(final MenuManager manager, final MenuItem item);
    }

    /**
     * Handles the selection of a {@link MenuItem}.
     */
    public interface MenuHandler<C> {

        boolean onOptionsItemSelected(MenuItem item, final MenuHandlerContextProvider<C> provider, final Context context);

    }

    /**
     * Sentinel pair whose methods must never be called.
     */
    private static class ConstantMenuHandlerPair implements MenuHandlerPair {
        private static String EXCEPTION_MESSAGE = "This method should never be called";

        ConstantMenuHandlerPair() {
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item, MenuHandlerContextProvider context, Context androidContext) {
            throw new IllegalStateException(EXCEPTION_MESSAGE);
        }

        @Override
        public Object getMenuHandlerContext(MenuItem item) {
            throw new IllegalStateException(EXCEPTION_MESSAGE);
        }
    }
}
