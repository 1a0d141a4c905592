package com.ixdador.android;

import android.app.Application;
import android.support.customtabs.CustomTabsService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * The app's own Application (the manifest's IxdadorApplication) on a host with no browser that
 * offers custom tabs (robolectric.properties names this shadow): Robolectric binds any service, a
 * device without one refuses. A shadow of Application, which IxdadorApplication.onCreate reaches
 * first, rather than a subclass of the app: the bus finds only the @Subscribe methods a listener's
 * own class declares, so a subclass would lose all of the Application's.
 */
@Implements(Application.class)
public class TestIxdadorApplication extends ShadowApplication {
    @Implementation
    protected void onCreate() {
        declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
    }
}
