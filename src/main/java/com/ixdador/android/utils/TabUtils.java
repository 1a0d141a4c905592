/*
 * Styles every tab of a TabWidget. Each tab view gets the tab-height dimension, the
 * selection-indicator background and 14sp text with a color-state list. The widget then gets zero
 * divider padding, the Roboto-Regular typeface through FontChanger, and a solid gray divider. Tabs
 * that are plain TextViews are styled directly; any other tab is treated as a ViewGroup that holds
 * a title TextView.
 */
package com.ixdador.android.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.ui.FontChanger;

public class TabUtils {

    private static final int TAB_DIVIDER_COLOR_RES_ID = R.color.gray_1;
    private static final int TAB_HEIGHT_RES_ID = R.dimen.tab_height;
    private static final int TAB_SELECTION_INDICATOR_RES_ID = R.drawable.tab_indicator_selector;

    public static void formatTabs(Context context, TabWidget tabWidget){
        int n = tabWidget.getTabCount();
        for (int i = 0; i < n; ++i) {
            // Any tab view that is not a TextView is cast to ViewGroup, so another kind of View
            // would throw ClassCastException.
            if (tabWidget.getChildTabViewAt(i) instanceof TextView) {
                formatTextView(context, (TextView) tabWidget.getChildTabViewAt(i));
            } else {
                formatTab(context, (ViewGroup) tabWidget.getChildTabViewAt(i));
            }
        }
        tabWidget.setDividerPadding(0);
        FontChanger.changeTypeface(context, tabWidget, "Roboto-Regular.ttf");
        tabWidget.setDividerDrawable(new ColorDrawable(context.getResources().getColor(TAB_DIVIDER_COLOR_RES_ID)));
    }

    private static void formatTab(Context context, ViewGroup tab) {
        // Changes the existing layout params, so the tab must already have them, as it does once
        // the widget holds it.
        tab.getLayoutParams().height = context.getResources().getDimensionPixelSize(TAB_HEIGHT_RES_ID);
        tab.setBackgroundResource(TAB_SELECTION_INDICATOR_RES_ID);

        TextView textView = (TextView) tab.findViewById(android.R.id.title);
        formatTextView(context, textView);
        // formatTextView also gave the title the indicator background; clearing it leaves only the
        // tab's own indicator, so it is not drawn twice.
        textView.setBackgroundColor(0); // override the parent background
    }

    private static void formatTextView(Context context, TextView textView) {
        textView.getLayoutParams().height = context.getResources().getDimensionPixelSize(TAB_HEIGHT_RES_ID);

        textView.setBackgroundResource(TAB_SELECTION_INDICATOR_RES_ID);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(context.getResources().getColorStateList(R.color.tab_text_color_selector));
    }
}
