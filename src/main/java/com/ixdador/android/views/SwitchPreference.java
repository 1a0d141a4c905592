package com.ixdador.android.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's switch row for the framework settings screen (R.xml.settings_preferences). It is the
 * framework SwitchPreference under the app's own name, so settings code casts to one type.
 */
public class SwitchPreference extends android.preference.SwitchPreference {

    public SwitchPreference(Context context) {
        super(context);
    }

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
