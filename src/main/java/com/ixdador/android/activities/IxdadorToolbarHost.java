/*
 * Gives access to a host's toolbar, title view and navigation button so other code can style them.
 */
package com.ixdador.android.activities;

import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.TextView;

public interface IxdadorToolbarHost {

    public Toolbar getToolbar();

    public TextView getTitleView();

    public Button getMenuNavigationItem();
}
