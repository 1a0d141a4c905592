package com.ixdador.android.data.models.review.enums;

public enum ReviewRating {
    /**
     * UNRATED carries a null ratingValue, so callers must null-check before unboxing it.
     */
    POSITIVE(1.0), NEGATIVE(0.0), NEUTRAL(0.5), UNRATED(null);

    public static final Double NEGATIVE_UPPER_BOUND = 0.33;
    public static final Double POSITIVE_LOWER_BOUND = 0.66;

    public final Double ratingValue;

    ReviewRating(Double ratingValue) {
        this.ratingValue = ratingValue;
    }

    /**
     * use the upper/lower bounds to return an EnumValue from a value.
     * A null value returns the default rating (UNRATED)
     *
     * @param ratingValue the value
     * @return the EnumValue
     */
    public static ReviewRating getRatingForValue(Double ratingValue) {
        // Bounds are half-open: 0.2 gives NEGATIVE, 0.33 and 0.5 give NEUTRAL, and 0.66 or more
        // gives POSITIVE.
        return ratingValue == null ? ReviewRating.getDefaultRating() :
                ratingValue < NEGATIVE_UPPER_BOUND ? NEGATIVE :
                        ratingValue < POSITIVE_LOWER_BOUND ? NEUTRAL : POSITIVE;

    }

    /**
     * Obtain a rating for unrated reviews
     *
     * @return UNRATED
     */
    public static ReviewRating getDefaultRating() {
        return UNRATED;
    }
}
