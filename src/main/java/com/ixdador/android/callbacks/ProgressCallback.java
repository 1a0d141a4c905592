/*
 * Listener with two int calls, one for a maximum and one for the current progress count.
 */
package com.ixdador.android.callbacks;

public interface ProgressCallback {
    public void setMaxProgress(int maxProgress);
    public void updateProgressCount(int progress);
}
