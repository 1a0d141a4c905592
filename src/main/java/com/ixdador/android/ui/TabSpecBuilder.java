/*
 * A fluent wrapper that creates a TabSpec for a tag on the given host. Callers set its indicator
 * and content in a chain, and spec() returns the finished spec for adding to the host.
 */
package com.ixdador.android.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TabHost;

public class TabSpecBuilder {
    private final TabHost host;
    private final TabHost.TabSpec spec;

    public TabSpecBuilder(TabHost view, String tag) {
        host = view;
        spec = host.newTabSpec(tag);
    }

    /**
     * FragmentTabHost is a TabHost, so this constructor does the same as the other one.
     */
    public TabSpecBuilder(FragmentTabHost view, String tag) {
        host = view;
        spec = host.newTabSpec(tag);
    }

    @NonNull
    public TabSpecBuilder setIndicator(CharSequence label) {
        // Sets a label only, with no icon.
        return setIndicator(label, null);
    }

    @NonNull
    public TabSpecBuilder setIndicator(CharSequence label, Drawable icon) {
        spec.setIndicator(label, icon);
        return this;
    }

    @NonNull
    public TabSpecBuilder setIndicator(View view) {
        spec.setIndicator(view);
        return this;
    }

    @NonNull
    public TabSpecBuilder setContent(int viewId) {
        spec.setContent(viewId);
        return this;
    }

    @NonNull
    public TabSpecBuilder setContent(TabHost.TabContentFactory contentFactory) {
        spec.setContent(contentFactory);
        return this;
    }

    @NonNull
    public TabSpecBuilder setContent(Intent activityIntent) {
        spec.setContent(activityIntent);
        return this;
    }

    /**
     * Returns the same spec object on each call, so setter calls made later still change it.
     */
    public final TabHost.TabSpec spec() {
        return spec;
    }
}
