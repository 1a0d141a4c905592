/*
 * Builds Custom Tabs intents that open a URL in one fixed browser package, sending the app's web
 * user agent and the cookie stored for that URL as extra request headers. It also binds to that
 * browser's Custom Tabs service and warms it up. The one-argument getChromeIntent adds slide
 * animations, a toolbar color, a hidden title, the new-task flag and a fixed URL bar, while the
 * overload with server headers builds a plain intent and only adds headers. The static client and
 * session stay null until doInitCustomTabs has been called and its connection callback has fired.
 */
package com.ixdador.android.fragments.web;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.content.ContextCompat;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.utils.ApplicationUtils;
import com.ixdador.android.utils.CookieSharedPreferences;

import java.util.Map;

public class WebChromeIntent {

    /**
     * Used both as the intent's target package and for the service binding, so the warmed-up
     * browser is the same one that opens the tab.
     */
    public static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";
    /**
     * Set only in the connection callback, so it is null until binding completes; doWarmUp relies
     * on that order.
     */
    private static CustomTabsClient chromeServiceClient = null;
    /**
     * Created in doWarmUp from the connected client; null before the service connects.
     */
    private static CustomTabsSession customTabsSession = null;

    public static CustomTabsIntent getChromeIntent(String url) {
        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
        intentBuilder.setStartAnimations(IxdadorApplication.getAppContext(),
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
        intentBuilder.setExitAnimations(IxdadorApplication.getAppContext(),
                android.R.anim.slide_out_right,
                android.R.anim.slide_in_left);
        intentBuilder.setToolbarColor(ContextCompat.getColor(
                IxdadorApplication.getAppContext(),
                R.color.action_bar_background));
        intentBuilder.setShowTitle(false);

        CustomTabsIntent customTabIntent = intentBuilder.build();
        // With the package set, the intent resolves only to that browser; if it is not installed,
        // starting the intent throws ActivityNotFoundException instead of offering another app.
        customTabIntent.intent.setPackage(CUSTOM_TAB_PACKAGE_NAME);
        // setFlags replaces every flag the builder put on the intent; NEW_TASK lets it be started
        // from the application context, which is not an Activity.
        customTabIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Headers travel in the Browser.EXTRA_HEADERS bundle; the Cookie value is whatever
        // CookieSharedPreferences has stored for this exact URL.
        Bundle headers = new Bundle();
        headers.putString("User-Agent", ApplicationUtils.getWebViewUserAgent());
        headers.putString("Cookie", CookieSharedPreferences.readCookie(url, IxdadorApplication.getAppContext()));
        customTabIntent.intent.putExtra(android.provider.Browser.EXTRA_HEADERS, headers);
        customTabIntent.intent.putExtra(CustomTabsIntent.EXTRA_ENABLE_URLBAR_HIDING, false);

        return customTabIntent;
    }

    /**
     * Copies the server headers first and then writes User-Agent and Cookie, so those two keys
     * always overwrite same-named entries from the map; a null map throws at keySet().
     */
    public static CustomTabsIntent getChromeIntent(String url, Map<String, String> headersFromServer) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        CustomTabsIntent customTabsIntent = builder.build();

        Bundle bundle = new Bundle();
        for (String key : headersFromServer.keySet()) {
            bundle.putString(key, headersFromServer.get(key));
        }
        bundle.putString("User-Agent", ApplicationUtils.getWebViewUserAgent());
        bundle.putString("Cookie", CookieSharedPreferences.readCookie(url, IxdadorApplication.getAppContext()));
        customTabsIntent.intent.putExtra(android.provider.Browser.EXTRA_HEADERS, bundle);

        return customTabsIntent;
    }

    /**
     * Binding is asynchronous: this returns at once, and only the later callback stores the client
     * and runs doWarmUp; a disconnect leaves the stored client unchanged.
     */
    public static void doInitCustomTabs(Context pContext) {
        CustomTabsServiceConnection mConnection;
        mConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                chromeServiceClient = client;
                doWarmUp();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        CustomTabsClient.bindCustomTabsService(pContext, CUSTOM_TAB_PACKAGE_NAME, mConnection);
    }

    /**
     * Precondition: chromeServiceClient is non-null, which holds because this is only called from
     * the connection callback.
     */
    private static void doWarmUp() {
        // Warm up the browser and open a session once the service is connected
        chromeServiceClient.warmup(0);
        customTabsSession = chromeServiceClient.newSession(null);
    }

}
