/*
 * Callback through which web clients report load progress and request URL loads.
 */
package com.ixdador.android.component;

public interface ClientProgressStub {

    void setProgress(int progress);

    void loadUrl(String url);
}
