/*
 * Copies the WebView cookies for each domain in the domains string-array resource into
 * CookieSharedPreferences, logging the start and end with the current URL. On API levels below 21
 * it then creates the CookieSyncManager singleton, and on all levels it tells CookieManager to
 * accept cookies.
 */
package com.ixdador.android.net.utils;

import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.utils.CookieSharedPreferences;

public class WebUtils {

    public static final String USER_AGENT_WEB_KEY = "User-Agent";
    public static final String USER_AGENT_WEB = "IxdadorMobileApp";
    public static final String COOKIE_KEY = "Cookie";
    public static final int LOG_LEN = 200;
    public static final boolean WEBCLIENT_LOADING = true;


    // Process all cookies and store them into map cookie shared preferences
    public static void processCookies(final String currentUrl) {

        String []cookieDomains =  IxdadorApplication.getAppContext().getResources().getStringArray(R.array.domains);
        // Only the first LOG_LEN characters are logged, so a 500-character URL is cut to 200 and a
        // shorter one is logged whole; currentUrl must not be null.
        Log.d("cookie fetch START",currentUrl.substring(0,Math.min(currentUrl.length(),LOG_LEN)));

        for(String domain:cookieDomains) {
            // getCookie returns null for a domain with no cookies, and that null is passed to
            // saveCookie as is.
            String cookiesAfterPageFinished = (CookieManager.getInstance().getCookie(domain));
            CookieSharedPreferences.saveCookie(domain,cookiesAfterPageFinished,IxdadorApplication.getAppContext());
        }
        Log.d("cookie fetch END",currentUrl.substring(0,Math.min(currentUrl.length(),LOG_LEN)));

        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(IxdadorApplication.getAppContext());
        }
        cookieManager.setAcceptCookie(true);
    }

}
