/*
 * Opens the web-based login change page through the shared WebViewActivity launch path and gives
 * its toolbar a back icon.
 */
package com.ixdador.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.utils.DroidUtils;

import java.util.Map;

/**
 * Shows the web based login change page
 */
public class ChangeLoginActivity extends WebViewActivity {

    public static void launchWebView(Context context, String url, Map<String, String> httpHeaders) {
        // Passing this class makes the shared launcher start this activity instead of the base
        // one.
        WebViewActivity.launchWebView(context, url, httpHeaders, ChangeLoginActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Placed after super.onCreate so the inherited setup runs before the icon is replaced.
        DroidUtils.setNavigationIcon(this, toolbar, R.drawable.ic_back, 0);
    }
}
