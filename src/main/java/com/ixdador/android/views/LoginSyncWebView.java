/*
 * Installs a WebView client that keeps cookies in step between the app and web pages. Every
 * finished page and every overridden navigation goes through WebUtils.processCookies. Navigations
 * are then reloaded by the client itself with a Cookie header read from CookieSharedPreferences. A
 * link with the ixdador scheme switches the client into session mode: it loads the login URL, and
 * later navigations are handed to proceedToApp.
 */
package com.ixdador.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.net.utils.WebUtils;
import com.ixdador.android.utils.CookieSharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * To sync the App's session cookies with ixdador website cookies.
 */
@Deprecated
public class LoginSyncWebView {

    /**
     * Must be assigned before startSync, which installs its client on it.
     */
    WebView invisibleWebView;
    /**
     * Stored by startSync so the callbacks can build the login URL from string resources.
     */
    private Context sourceContext;
    private static String loginAction = "/login";
    /**
     * Only ever set to true, so after the first ixdador link every later overridden navigation
     * goes to proceedToApp.
     */
    private boolean isCallToGetSessionCookie = false;
    /**
     * The last ixdador link seen by shouldOverrideUrlLoading; empty until one arrives.
     */
    private String urlDefferedInytentAction = "";

    public void startSync(Context context) {
        sourceContext = context;
        invisibleWebView.setWebViewClient(new WebViewClient() {

            boolean isBusy;

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Both interception overloads only log the URL and return the default, so requests
                // load unchanged. The string form serves older platforms and the request form
                // serves newer ones.
                Log.d("INTERCEPT", url);
                return super.shouldInterceptRequest(view, url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                Log.d("INTERCEPT", request.getUrl().toString());
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                WebUtils.processCookies(url);

                // Every finished page except the login endpoint is handed on, together with the
                // ixdador: URL saved earlier.
                if (!url.contains(sourceContext.getString(R.string.server_end_point) + loginAction)) {
                    proceedToApp(view, urlDefferedInytentAction);
                }

                isBusy = false;
                // Success is logged for every finished page, including the login endpoint.
                Analytics.getInstance().logWebRequestSuccess(Uri.parse(url));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                boolean shouldContinue = false;

                Log.d("cookie for URL LOADED", url);
                WebUtils.processCookies(url);

                // A ixdador: link is saved for later and answered by loading the login URL with
                // the stored cookie. Returning true stops the WebView from trying to open the
                // custom scheme itself.
                if ("ixdador".equals(Uri.parse(url).getScheme())) {
                    urlDefferedInytentAction = url;
                    isCallToGetSessionCookie = true;
                    shouldContinue = true;

                    // The login URL is the server endpoint from resources plus /login, the same
                    // string that onPageFinished skips.
                    String urlSessionAcrossWeb = sourceContext.getString(R.string.server_end_point) + loginAction;
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Cookie", CookieSharedPreferences.readCookie(urlSessionAcrossWeb, sourceContext));
                    view.loadUrl(urlSessionAcrossWeb, headers);
                } else if (isCallToGetSessionCookie) {
                    shouldContinue = true;
                    proceedToApp(view, url);
                } else {
                    // Ordinary links are reloaded with the stored cookie for that URL, so the
                    // request carries the app session.
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Cookie", CookieSharedPreferences.readCookie(url, sourceContext));
                    shouldContinue = true;
                    view.loadUrl(url, headers);
                }

                // Every branch sets this to true, so the WebView never loads a URL on its own and
                // this client issues every load.
                return shouldContinue;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The error path logs the failing URL and makes no retry.
                Analytics.getInstance().logWebRequestFailure(Uri.parse(failingUrl));
                isBusy = false;

            }
        });

    }

    private void proceedToApp(WebView view, String url) {}

}
