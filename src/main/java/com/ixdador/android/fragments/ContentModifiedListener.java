/*
 * Lets a fragment refresh after the content it shows changed elsewhere.
 */
package com.ixdador.android.fragments;

public interface ContentModifiedListener {
    void contentModified();
}
