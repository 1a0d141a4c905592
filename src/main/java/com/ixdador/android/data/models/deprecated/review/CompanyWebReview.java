/*
 * Holds a review made of one valence and one free-text passage per rating category, stored in two
 * maps keyed by RatingCategory. The constructor fills both maps with sample values for all three
 * categories, along with the inherited sample name, location and counters.
 * Review.introspectForType uses jsonObjectIsOfType to pick this class for JSON that carries a
 * categoryValences member.
 */
package com.ixdador.android.data.models.deprecated.review;

import com.google.gson.JsonElement;

import java.util.HashMap;

@Deprecated
public class CompanyWebReview extends Review {

    private HashMap<RatingCategory, RatingValence> categoryValences;
    private HashMap<RatingCategory, String> categoryReviews;

    public CompanyWebReview() {
        setName("Hertz Car Sales");
        setLocation("100 Example Street, Springfield");
        setUpvoteCount(4);
        setCommentCount(2);
        categoryValences = new HashMap<>();
        categoryValences.put(RatingCategory.JOB, RatingValence.POSITIVE);
        categoryValences.put(RatingCategory.MANAGEMENT, RatingValence.NEUTRAL);
        categoryValences.put(RatingCategory.INTERVIEW, RatingValence.NEGATIVE);
        categoryReviews = new HashMap<>();
        categoryReviews.put(RatingCategory.JOB, "I really liked working at Hertz, it was based on commision, however, it was more challenging to make ends meet.");
        categoryReviews.put(RatingCategory.MANAGEMENT, "The management team was neither friendly or compassionate with their employees. When I had an issue, they weren\u2019t fully available to help me.");
        categoryReviews.put(RatingCategory.INTERVIEW, "They asked really good questions but didn\u2019t seem like they cared about who they hired.");
    }

    /**
     * Checked only after CompanyReview's reviewText test, so a JSON object with both members is
     * not treated as this type.
     */
    public static boolean jsonObjectIsOfType(JsonElement element) {
        return element.isJsonObject() && element.getAsJsonObject().has("categoryValences");
    }

    /**
     * Returns the live map, not a copy, so changes made through it alter this review.
     */
    public HashMap<RatingCategory, RatingValence> getCategoryValences() {
        return categoryValences;
    }

    public void setCategoryValences(HashMap<RatingCategory, RatingValence> categoryValences) {
        this.categoryValences = categoryValences;
    }

    public HashMap<RatingCategory, String> getCategoryReviews() {
        return categoryReviews;
    }

    public void setCategoryReviews(HashMap<RatingCategory, String> categoryReviews) {
        this.categoryReviews = categoryReviews;
    }
}
