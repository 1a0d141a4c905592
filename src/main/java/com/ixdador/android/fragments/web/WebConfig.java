package com.ixdador.android.fragments.web;

import android.content.Context;
import android.content.Intent;
import android.support.customtabs.CustomTabsService;

/**
 * Switch for Chrome Custom Tabs. WebChromeIntent pins its intents to Chrome, so custom tabs are
 * used only when Chrome is installed and offers its tabs service; otherwise callers fall back to
 * the app's web screens or a plain VIEW intent.
 */
public class WebConfig {

    public static boolean isChromeTagEnabled(Context context) {
        Intent service = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)
                .setPackage(WebChromeIntent.CUSTOM_TAB_PACKAGE_NAME);
        return !context.getPackageManager().queryIntentServices(service, 0).isEmpty();
    }
}
