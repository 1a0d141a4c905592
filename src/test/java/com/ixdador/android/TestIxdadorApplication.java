package com.ixdador.android;

import android.support.customtabs.CustomTabsService;

import com.ixdador.android.application.IxdadorApplication;

import org.robolectric.Shadows;

/**
 * The app's own Application (robolectric.properties names this class), run on a host with no
 * browser that offers custom tabs: Robolectric binds any service, a device without one refuses.
 */
public class TestIxdadorApplication extends IxdadorApplication {
    @Override
    public void onCreate() {
        Shadows.shadowOf(this).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        super.onCreate();
    }
}
