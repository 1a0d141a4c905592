/*
 * Holds helpers and tab descriptor interfaces for TabHost screens. styleTabHost gives every
 * existing tab view an equal share of the width at a fixed height. It also applies the tab
 * indicator background and a gray divider, and can route taps to a callback along with the tab's
 * position.
 */
package com.ixdador.android.ui;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.ixdador.Ixdador1.R;

public class TabHostUtils {
    public interface FragmentTabEnum extends TabEnum<FragmentTabHost> {
        Class<? extends Fragment> getFragmentClass();
    }

    /**
     * Describes one tab: its title, its tag, and how to add it to a host of type T.
     */
    public interface TabEnum<T> {
        String getTitle(Resources res);
        void addTab(T host);
        String getTag();
    }

    public static void styleTabHost(@NonNull TabHost tabHost) {
        styleTabHost(tabHost, null);
    }

    public static void styleTabHost(
            @NonNull final TabHost tabHost,
            final OnClickListener onClickHandler) {
        // A zero width with weight 1 splits the row equally between the tabs; every tab view
        // shares this one params object.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                tabHost.getResources().getDimensionPixelSize(R.dimen.tab_height));
        layoutParams.weight = 1.0F;
        final TabWidget tabWidget = tabHost.getTabWidget();
        final int childCount = tabWidget.getChildCount();
        // Only tabs that already exist are styled, so call this after adding them. Each child is
        // cast to LinearLayout.
        for (int i = 0; childCount > i; i++) {
            final int position = i;
            final LinearLayout tabView = (LinearLayout) tabHost.getTabWidget().getChildAt(i);
            tabView.setLayoutParams(layoutParams);
            tabView.setBackgroundResource(R.drawable.tab_indicator_selector);
            if (onClickHandler != null) {
                // Setting this listener replaces the one already on the tab view, so the handler
                // decides what a tap does. The position is copied for each tab to pass to the
                // callback.
                tabView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickHandler.onClick(tabHost, v, position);
                    }
                });
            }
        }
        //noinspection deprecation
        tabWidget.setDividerDrawable(new ColorDrawable(tabHost.getResources().getColor(R.color.gray_1)));
    }

    public interface OnClickListener {
        void onClick(TabHost tabHost, View view, int position);
    }
}
