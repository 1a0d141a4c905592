/*
 * Lets a fragment fill in a toolbar header view on the UI thread.
 */
package com.ixdador.android.fragments;

import android.support.annotation.UiThread;
import android.view.View;

public interface FragmentHeader {
    @UiThread
    void fixHeader(View view);
}
