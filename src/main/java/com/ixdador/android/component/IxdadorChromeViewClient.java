/*
 * Forwards WebView load progress to a ClientProgressStub: each onProgressChanged call runs the
 * default handling, then passes the same 0–100 value to the callback.
 */
package com.ixdador.android.component;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class IxdadorChromeViewClient extends WebChromeClient {


    ClientProgressStub callbackContainer;

    public IxdadorChromeViewClient(ClientProgressStub callback) {
        callbackContainer = callback;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        callbackContainer.setProgress(newProgress);
    }
}
