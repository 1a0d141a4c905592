/*
 * Lists the reviewer's association states, each tied to a string resource for its title, and maps
 * a displayed title back to its constant.
 */
package com.ixdador.android.data.models.deprecated.review;

import android.content.Context;

import com.ixdador.Ixdador1.R;

@Deprecated
public enum  ReviewAssociation {
    CURRENT (R.string.employee_status_current),
    FORMER (R.string.employee_status_former),
    NEVER (R.string.employee_status_never);

    private int titleResId;

    ReviewAssociation(int titleResId) {
        this.titleResId = titleResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    /**
     * Compares the localized text of each title with the given string. Returns null when none
     * matches, including for a null title, and returns the last match if titles coincide.
     */
    public static ReviewAssociation associationForTitle(Context context, String title) {
        ReviewAssociation reviewAssociation = null;
        for (ReviewAssociation association : ReviewAssociation.values()) {
            if (context.getString(association.getTitleResId()).equals(title)) {
                reviewAssociation = association;
            }
        }
        return reviewAssociation;
    }
}
