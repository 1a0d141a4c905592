/*
 * Keeps a baseline and a working copy of one value so callers can detect edits and roll back;
 * subclasses choose how copies are made by overriding duplicateObject.
 */
package com.ixdador.android.data.models.changemanagers;

public abstract class BaseChangeManager<T> implements ChangeManager {
    protected final T original;
    protected T current;

    public BaseChangeManager(T object) {
        // duplicateObject runs here before any subclass constructor body, so overrides cannot rely
        // on their own instance fields being set yet.
        original = duplicateObject(object);
        current = duplicateObject(object);
    }

    protected T duplicateObject(T object) {
        return object;
    }

    @Override
    public boolean hasChanged() {
        // A null baseline always counts as changed; otherwise the answer rests on T's equals,
        // which without an override is identity.
        return original == null || !original.equals(current);
    }

    @Override
    public void revert() {
        current = duplicateObject(original);
    }

    public T getCurrent() {
        return current;
    }
}
