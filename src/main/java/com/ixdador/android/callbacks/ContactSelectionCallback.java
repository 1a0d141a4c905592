/*
 * Listener contract with one method, updateCount, taking an int count.
 */
package com.ixdador.android.callbacks;

public interface ContactSelectionCallback {
    public void updateCount(int count);
}
