/*
 * Declares one callback asking the implementer to open a titled URL.
 */
package com.ixdador.android.fragments.web;

public interface WebMasterCallback {

    void launchWebFragment(String title, String url);

}
