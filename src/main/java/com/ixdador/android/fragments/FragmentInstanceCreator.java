/*
 * Factory that produces a new fragment instance of type T.
 */
package com.ixdador.android.fragments;

import android.support.v4.app.Fragment;

public interface FragmentInstanceCreator<T extends Fragment> {
    T create();
}
