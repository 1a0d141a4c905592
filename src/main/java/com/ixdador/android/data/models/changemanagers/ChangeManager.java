/*
 * Contract for tracking edits: detect a change, roll back, and start a fresh manager from the
 * current data.
 */
package com.ixdador.android.data.models.changemanagers;

public interface ChangeManager {
    boolean hasChanged();

    void revert();

    ChangeManager generateManagerWithCurrentData();
}
