/*
 * Lets callers show or hide a loading indicator and ask its state.
 */
package com.ixdador.android.fragments;

public interface RefreshLoadingCallback {
    void setShowLoading(boolean showLoading);

    boolean isLoadingShown();
}
