/*
 * Callback that a host implements to be told when a fragment has been detached.
 */
package com.ixdador.android.activities;

import android.support.v4.app.Fragment;

public interface FragmentCallbackListener {
    void fragmentDetached(Fragment fragment);
}
