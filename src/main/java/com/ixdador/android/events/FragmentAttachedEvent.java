/*
 * Holds a support-library Fragment in a final field, and the final getFragment returns it
 * unchanged.
 */
package com.ixdador.android.events;

import android.support.v4.app.Fragment;

public class FragmentAttachedEvent {
    private final Fragment fragment;

    public FragmentAttachedEvent(Fragment fragment) {
        this.fragment = fragment;
    }

    public final Fragment getFragment() {
        return fragment;
    }
}
