/*
 * Holds bundle keys, a view id, a request code and a photo limit shared by the praise and review
 * screens.
 */
package com.ixdador.android.fragments.praiseandreview.praise;

import com.ixdador.Ixdador1.R;

@Deprecated
public class PraiseReviewKeyConstants {
    public static final String PraiseKey = "praise";
    public static final String ReviewKey = "review";

    public static final int REVIEW_IMAGE_PATH = R.id.review_photos;
    public static final int RESULT_LOAD_IMG = 1;
    public static final int MAX_PHOTO_COUNT = 10;
}
