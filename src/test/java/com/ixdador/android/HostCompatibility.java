package com.ixdador.android;

import android.compat.Compatibility;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCompatibility;

/**
 * Android's compat-change switches (robolectric.properties names this shadow). A device turns on
 * SharedPreferences' "clear() reaches listeners as a null key" only for apps targeting Android 11
 * or later; Robolectric turns it on for every app, so this app (targetSdkVersion 22) would get a
 * null key no device sends it.
 */
@Implements(value = Compatibility.class, isInAndroidSdk = false)
public class HostCompatibility extends ShadowCompatibility {
    private static final long CALLBACK_ON_CLEAR_CHANGE = 119147584L;

    @Implementation
    protected static boolean isChangeEnabled(long changeId) {
        if (changeId == CALLBACK_ON_CLEAR_CHANGE) {
            return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.Q;
        }
        return ShadowCompatibility.isChangeEnabled(changeId);
    }
}
