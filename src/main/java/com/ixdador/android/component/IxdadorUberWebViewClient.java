/*
 * Variant of IxdadorWebViewClient for the Uber linking flow. It resets progress when a page starts
 * and routes intercepted requests between the WebView and OkHttp using the inherited
 * urlShouldBeHandledByWebView test. It reloads navigations itself with stored cookies and the
 * WebView user agent, and builds the URL prefix for linking redirects from string resources.
 */
package com.ixdador.android.component;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.net.utils.WebUtils;
import com.ixdador.android.utils.ApplicationUtils;
import com.ixdador.android.utils.CookieSharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class IxdadorUberWebViewClient extends IxdadorWebViewClient {


    public IxdadorUberWebViewClient(ClientProgressStub callback) {
        super(callback);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        callbackProgress.setProgress(0);
        super.onPageStarted(view, url, favicon);

    }

    @NonNull
    public String getUberInterceptPrefix() {
        // Concatenates the server end point resource and the redirect resource in that order,
        // resolving both through the application context on every call.
        return IxdadorApplication.getAppContext().getString(R.string.server_end_point_uber_linking) + IxdadorApplication.getAppContext().getString(R.string.uber_linking_redirect_to_intercept);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Math.min keeps substring in range, so a 1000-character URL logs its first 400 characters
        // and a 30-character one logs whole.
        Log.d("INTERCEPT",url.substring(0, Math.min(url.length(), 400)));
        return urlShouldBeHandledByWebView(url)? super.shouldInterceptRequest(view, url) : handleRequestViaOkHttp(view, url);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(@NonNull WebView view, @NonNull WebResourceRequest request) {
        Log.d("INTERCEPT", request.getUrl().toString().substring(0, Math.min(request.getUrl().toString().length(), 400)));
        return urlShouldBeHandledByWebView(request.getUrl().toString())? super.shouldInterceptRequest(view, request) : handleRequestViaOkHttp(view, request.getUrl().toString());
    }

    // Reload the URL with the stored cookies and the WebView user agent
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("cookie for URL LOADED", url);
        callbackProgress.setProgress(0);

        WebUtils.processCookies(url);
        Map<String, String> nuHeaders;
        nuHeaders = new HashMap<String, String>();
        nuHeaders.put("Cookie", CookieSharedPreferences.readCookie(url, IxdadorApplication.getAppContext()));

        nuHeaders.put("User-Agent", ApplicationUtils.getWebViewUserAgent());
        view.loadUrl(url, nuHeaders);
        // Returning true tells the WebView the app took over this navigation, since loadUrl above
        // already started it with the custom headers.
        return true;
    }
}
