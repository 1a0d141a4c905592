/*
 * Plain holder for a frame's title text, navigation item text and navigation icon. All three are
 * set together in the constructor and can be changed through setters; values are stored as given,
 * null included.
 */
package com.ixdador.android.activities;

import android.graphics.drawable.Drawable;

public class BaseFrameParameters {

    private String titleText;
    private String navigationItemText;

    public BaseFrameParameters(String title, String navigationText, Drawable drawable) {
        titleText = title;
        navigationItemText = navigationText;
        navigationIcon = drawable;
    }

    /**
     * Declared after the constructor but assigned by it, like the other two fields.
     */
    private Drawable navigationIcon;

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public String getNavigationItemText() {
        return navigationItemText;
    }

    public void setNavigationItemText(String navigationItemText) {
        this.navigationItemText = navigationItemText;
    }

    public Drawable getNavigationIcon() {
        return navigationIcon;
    }

    public void setNavigationIcon(Drawable navigationIcon) {
        this.navigationIcon = navigationIcon;
    }
}
