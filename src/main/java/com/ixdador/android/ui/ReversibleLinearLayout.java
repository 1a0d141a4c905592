/*
 * A LinearLayout whose children can be flipped into the opposite order by switching between two
 * order modes.
 */
package com.ixdador.android.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ReversibleLinearLayout extends LinearLayout {
    public enum OrderMode {
        Normal,
        Reversed,
    }

    private OrderMode orderMode = OrderMode.Normal;

    public ReversibleLinearLayout(Context context) {
        super(context);
    }

    public ReversibleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReversibleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ReversibleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public final synchronized OrderMode getOrderMode() {
        return orderMode;
    }

    /**
     * With only two modes, any change of mode reverses the current children, so A, B, C becomes C,
     * B, A. Setting the mode already in effect does nothing, and children added later are not
     * reordered.
     */
    public final synchronized void setOrderMode(OrderMode mode) {
        if (orderMode != mode) {
            final int childCount = getChildCount();
            // The children are copied out first because removeAllViews detaches them. Each one is
            // re-added with the layout params it already carried.
            final ArrayList<View> childList = new ArrayList<>();
            for (int i = 0; i < childCount; i++) {
                childList.add(getChildAt(i));
            }

            removeAllViews();

            for (int i = childList.size() - 1; i >= 0; i--) {
                addView(childList.get(i));
            }

            orderMode = mode;
        }
    }
}
