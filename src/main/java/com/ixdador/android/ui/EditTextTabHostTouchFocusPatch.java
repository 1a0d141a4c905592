/*
 * Makes focus follow touch for text fields and tab hosts. An EditText requests focus from each
 * touch that reaches it. A TabHost clears its focus on every tab change and, each time it is
 * attached to a window, removes itself from its view tree's touch-mode listeners.
 */
package com.ixdador.android.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

public final class EditTextTabHostTouchFocusPatch
{
    public static void apply(EditText editText)
    {
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.requestFocusFromTouch();
                // Returning false leaves the event unconsumed, so the EditText's own touch
                // handling still runs after focus is requested.
                return false;
            }
        });
    }

    public static void apply(final TabHost host) {
        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                host.clearFocus();
            }
        });
        host.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // This runs on every attach, so a re-attached host is removed again and does not
                // react to touch-mode changes.
                host.getViewTreeObserver().removeOnTouchModeChangeListener(host);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }
}
