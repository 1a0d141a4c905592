/*
 * Declares providers for base frame parameters and for amended content of type T.
 */
package com.ixdador.android.fragments;

import com.ixdador.android.activities.BaseFrameParameters;

public interface SubFragmentContentProvider<T> {

    BaseFrameParameters provideBaseFrameParameters();

    T provideAmendedContent();
}
