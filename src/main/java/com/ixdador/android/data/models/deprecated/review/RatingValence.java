/*
 * Ranks review valences by numeric weight, from POSITIVE at 3 down to UNRATED at 0.
 * CompanyReviewAttribute averages these weights.
 */
package com.ixdador.android.data.models.deprecated.review;

@Deprecated
public enum RatingValence {
    POSITIVE(3),
    NEUTRAL(2),
    NEGATIVE(1),
    UNRATED(0);

    private final int valenceValue;

    RatingValence(int valenceValue) {
        this.valenceValue = valenceValue;
    }

    /**
     * Searches linearly by weight; any value outside 0 to 3, such as 5 or -1, falls back to
     * NEUTRAL.
     */
    public static RatingValence valenceForValue(int valenceValue) {
        for (RatingValence valence : values()) {
            if (valence.getValenceValue() == valenceValue) {
                return valence;
            }
        }
        return NEUTRAL;
    }

    public int getValenceValue() {
        return valenceValue;
    }
}
