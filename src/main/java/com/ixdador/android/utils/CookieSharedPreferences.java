package com.ixdador.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.ixdador.Ixdador1.R;

import java.util.Locale;
import java.util.Map;

/**
 * Cookies are kept one per host key in the private preference file "Cookie".
 */
public class CookieSharedPreferences {
    private static final String COOKIE_FILE_KEY = "Cookie";

    /**
     * Save or update cookie.
     * @param host host
     * @param cookie cookie to add or update.
     * @param context activity context.
     */
    public static void saveCookie(final String host, final String cookie, final Context context) {

        final SharedPreferences sharedPref = context.getSharedPreferences(COOKIE_FILE_KEY, Context.MODE_PRIVATE);

        // A null or empty cookie leaves any stored value for this host untouched.
        if (cookie == null || cookie.isEmpty()) {
            Log.d("cookie Added:" + host, "NONE");
        } else {
            SharedPreferences.Editor editor = sharedPref.edit();
            Log.d("cookie Added:" + host, sharedPref.contains(host) ? "UPDATED" : "FIRST ENTRY");
            editor.putString(host, cookie);
            // apply writes to disk asynchronously.
            editor.apply();
        }
    }

    /**
     * Read saved cookie by a given context.
     * @param url url
     * @param context activity context.
     * @return read saved cookie. empty string if no cookie
     */
    public static String readCookie(final String url, final Context context) {
        String cookie = "";

        SharedPreferences sharedPref = context.getSharedPreferences(COOKIE_FILE_KEY, Context.MODE_PRIVATE);
        Map<String, ?> allPref = sharedPref.getAll();

        if (url != null && allPref != null) {

            // Retrieve cookie for specific domain
            final String host = Uri.parse(url).getHost();
            for (String domain : context.getResources().getStringArray(R.array.domains)) {
                if (host != null && (host.equalsIgnoreCase(domain)
                        || host.toLowerCase(Locale.ROOT).endsWith("." + domain.toLowerCase(Locale.ROOT)))) {
                    // Only cookies saved with a host equal to one of these domain strings are
                    // found.
                    if (allPref.get(domain) != null) {
                        cookie = allPref.get(domain).toString();
                    } else {
                        cookie = "";
                    }
                    break;
                }
            }
        }
        Log.d("following cookie -> url", String.valueOf(url));
        Log.d("cookie", cookie.isEmpty()? "NONE" : "FOUND");
        return cookie;
    }

    /**
     * Remove all cookie from persistent store
     * @param activity activity context.
     */
    public static void cleanStore(final Context activity) {
        SharedPreferences sharedPref = activity.getSharedPreferences(COOKIE_FILE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor  = sharedPref.edit();
        // Clears every host at once. The size logged below reflects the in-memory clear.
        editor.clear();
        editor.apply();
        Log.d("cookie cleaned from sys", "" + sharedPref.getAll().size());
    }
}
