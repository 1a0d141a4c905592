/*
 * Base class for PageableFlowLayout adapters. It keeps the Context and an optional selection
 * listener, and lets subclasses report a selected view through notifySelectionChanged.
 */
package com.ixdador.android.adapters;

import android.content.Context;
import android.view.View;

import com.ixdador.android.views.PageableFlowLayout;

public abstract class IxdadorFlowLayoutAdapter implements PageableFlowLayout.FlowLayoutAdapter {
    private SelectionChangedListener selectionChangedListener;
    private Context context;

    protected IxdadorFlowLayoutAdapter(Context context){
        this.context = context;
    }

    public void setSelectionChangedListener(SelectionChangedListener selectionChangedListener) {
        this.selectionChangedListener = selectionChangedListener;
    }

    /**
     * Does nothing when no listener has been set.
     */
    public void notifySelectionChanged(View v) {
        if (selectionChangedListener != null)
            selectionChangedListener.selectionChanged(v);
    }

    public Context getContext() {
        return context;
    }

    public static interface SelectionChangedListener {
        public void selectionChanged(View v);
    }
}
