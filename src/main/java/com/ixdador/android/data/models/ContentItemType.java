/*
 * Content kinds mapped to plural string resources for display; an id of 0 means no display name,
 * as for MESSAGE_THREAD.
 */
package com.ixdador.android.data.models;

import android.content.Context;

import com.ixdador.Ixdador1.R;

public enum ContentItemType {
    REVIEW (R.plurals.content_type_review),
    CONVERSATION (R.plurals.content_type_conversation),
    PRAISE_OTHER (R.plurals.content_type_praise),
    PRAISE_ME (R.plurals.content_type_praise),
    COMMENT (R.plurals.content_type_comment),
    LOCATION (R.plurals.content_type_location),
    PHOTO(R.plurals.content_type_photo),
    MESSAGE_THREAD(0),
    MESSAGE(R.plurals.content_type_message);

    private final int uiNameResId;

    ContentItemType(int uiNameResId) {
        this.uiNameResId = uiNameResId;
    }

    public String getUiName(Context context) {
        // Singular form by default
        return getUiName(context, 1);
    }

    /**
     * getQuantityString picks the form for count under the locale's plural rules, e.g. count 3
     * selects the plural. PRAISE_OTHER and PRAISE_ME share one resource.
     */
    public String getUiName(Context context, int count) {
        return uiNameResId <= 0? null : context.getResources().getQuantityString(uiNameResId, count);
    }
}
