package com.ixdador.android.activities;

/**
 * Interface for when we need to intercept and do something with the back button event.
 */
public interface OnBackPressedListener {
    /**
     * @return true if the back pressed event consumed.
     */
    public boolean onBackPressed();
}
