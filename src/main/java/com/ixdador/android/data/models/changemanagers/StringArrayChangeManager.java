/*
 * Tracks a String array against a copy taken at construction and compares element by element;
 * every method synchronizes on the instance.
 */
package com.ixdador.android.data.models.changemanagers;

import java.util.Arrays;

public class StringArrayChangeManager implements ChangeManager {
    protected final String[] originalStringValues;
    protected String[] currentStringValues;

    public StringArrayChangeManager(String... strings) {
        originalStringValues = strings.clone();
        currentStringValues = strings.clone();
    }

    public synchronized void updateValues(String ... strings) {
        // The caller's array is stored without copying, so edits the caller later makes to it are
        // seen by hasChanged.
        currentStringValues = strings;
    }

    @Override
    public synchronized boolean hasChanged() {
        // Element-wise comparison: {"a","b"} against a separate {"a","b"} counts as unchanged, and
        // arrays of different length always differ.
        return !Arrays.equals(originalStringValues, currentStringValues);
    }

    @Override
    public synchronized void revert() {
        currentStringValues = originalStringValues;
    }

    @Override
    public synchronized ChangeManager generateManagerWithCurrentData() {
        return new StringArrayChangeManager(currentStringValues.clone());
    }
}
