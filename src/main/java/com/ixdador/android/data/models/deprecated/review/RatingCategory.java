/*
 * Lists the three rating categories, each tied to the string resource id of its display name.
 * Declaration order sets the order in which CompanyReview lists categories.
 */
package com.ixdador.android.data.models.deprecated.review;

import com.ixdador.Ixdador1.R;

@Deprecated
public enum RatingCategory {

    JOB(R.string.review_category_job),
    MANAGEMENT(R.string.review_category_management),
    INTERVIEW(R.string.review_category_interview);

    private int categoryNameResId;

    RatingCategory(int categoryNameResId) {
        this.categoryNameResId = categoryNameResId;
    }

    public int getCategoryNameResId() {
        return categoryNameResId;
    }
}
