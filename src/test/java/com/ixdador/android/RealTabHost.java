package com.ixdador.android;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the framework's own TabHost and TabSpec run (robolectric.properties names these shadows):
 * Robolectric's default ones keep tabs in a list of their own and find the TabWidget only through
 * the activity, so a tab host built in code, as the app's screens build theirs, has none.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
