/*
 * Lets a profile screen save a profile and toggle a waiting spinner.
 */
package com.ixdador.android.fragments;

public interface ProfileSaver {
    void showWaitingSpinner(boolean enabled);
    void saveProfile();
}
