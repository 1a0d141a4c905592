/*
 * Holds per-class replacement delegates that subclasses put into the map while the object is being
 * constructed. Lookups use an item's exact runtime class, and any unregistered class gets the
 * USE_GLOBAL marker. size counts only the replacements.
 */
package com.ixdador.android.adapters;

import android.content.Context;

import java.util.HashMap;

/**
 * A ListViewDelegateRegistry whose replacement ListViewDelegates are registered by subclasses
 * in {@link #registerReplacementClassDelegates()}. If an item's class has no replacement
 * delegate, then the global delegate is used.
 */
public abstract class DefaultReplacementListViewDelegateRegistry implements ListViewManager.ListViewDelegateRegistry {

    protected final HashMap<Class<?>, ListViewManager.ListViewDelegate<?>> replacementDelegates;
    protected final Context context;

    /**
     * The map is created before the hook runs, so subclasses can fill it. Because the hook runs
     * inside this constructor, subclass fields are not yet initialized when it executes.
     */
    protected DefaultReplacementListViewDelegateRegistry(Context context) {
        this.replacementDelegates = new HashMap<>();
        this.context = context;
        registerReplacementClassDelegates();
    }

    /**
     * Leaves context null for registries that do not need one.
     */
    protected DefaultReplacementListViewDelegateRegistry() {
        this(null);
    }

    protected abstract void registerReplacementClassDelegates();

    /**
     * Wraps a registry so that global delegates fill in, using the IGNORE sizing mode.
     */
    protected static ListViewManager.ListViewDelegateRegistry createWrapped(ListViewManager.ListViewDelegateRegistry registry) {
        return new ListViewManager.GlobalFallbackDelegateRegistryWrapper(registry,
                ListViewManager.GlobalFallbackDelegateRegistryWrapper.SizingMode.IGNORE);
    }

    @Override
    public ListViewManager.ListViewDelegate<?> delegateForItem(Object item) {
        // Matching uses the exact class, so a subclass of a registered class falls back to the
        // global delegate. A null item throws.
        ListViewManager.ListViewDelegate delegate = replacementDelegates.get(item.getClass());
        if (delegate == null) {
            delegate = ListViewManager.GlobalFallbackDelegateRegistryWrapper.USE_GLOBAL;
        }
        return delegate;
    }

    @Override
    public ListViewManager.ListViewDelegate<?> fallbackDelegate() {
        return ListViewManager.GlobalFallbackDelegateRegistryWrapper.USE_GLOBAL;
    }

    @Override
    public int size() {
        return replacementDelegates.size();
    }
}
