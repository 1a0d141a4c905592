/*
 * Represents one named attribute paired with a rating category and a valence, and averages the
 * valences of a group of attributes. Equality and hashing use all three fields, which stay mutable
 * through setters.
 */
package com.ixdador.android.data.models.deprecated.review;

import java.util.Collection;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@Deprecated
public class CompanyReviewAttribute {

    private String attribute;
    private RatingCategory category;
    private RatingValence valence;

    private static final RatingValence DEFAULT_VALENCE = RatingValence.UNRATED;

    public static RatingValence getDefaultValence() {
        return DEFAULT_VALENCE;
    }

    /**
     * Empty input yields NEUTRAL, and a single item returns its own valence. Otherwise the valence
     * weights are summed and integer-divided, which truncates. For example, POSITIVE plus NEGATIVE
     * gives 4/2 = 2, NEUTRAL, and POSITIVE plus NEUTRAL gives 5/2 = 2, also NEUTRAL. UNRATED
     * counts as 0 and pulls the result down: POSITIVE plus UNRATED gives 3/2 = 1, NEGATIVE.
     */
    public static RatingValence getAverageValence(Collection<CompanyReviewAttribute> attrs) {
        RatingValence valence;
        int count = attrs.size();

        switch (count) {
            case 0: {
                valence = RatingValence.NEUTRAL;
                break;
            }
            case 1: {
                valence = attrs.iterator().next().getValence();
                break;
            }
            default: {
                int sum = 0;
                for (CompanyReviewAttribute attr : attrs) {
                    sum += attr.getValence().getValenceValue();
                }
                valence = RatingValence.valenceForValue(sum / count);
            }
        }

        return valence;
    }

    public CompanyReviewAttribute(String attribute, RatingCategory category, RatingValence valence) {
        this.attribute = attribute;
        this.category = category;
        this.valence = valence;
    }

    /**
     * Leaves valence null rather than DEFAULT_VALENCE. CompanyReview's map lookup needs a valence,
     * so set one before passing such an item to updateAttributeRatings.
     */
    public CompanyReviewAttribute(String attribute, RatingCategory category) {
        this(attribute, category, null); // Default valence is not set
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public RatingCategory getCategory() {
        return category;
    }

    public void setCategory(RatingCategory category) {
        this.category = category;
    }

    public RatingValence getValence() {
        return valence;
    }

    public void setValence(RatingValence valence) {
        this.valence = valence;
    }

    /**
     * Because the setters change hashed fields, altering an instance while it sits in a hash-based
     * collection leaves it filed under its old hash.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder().
                append(attribute).
                append(category).
                append(valence).
                toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof CompanyReviewAttribute)) {
            return false;
        }
        CompanyReviewAttribute rhs = (CompanyReviewAttribute) other;
        return new EqualsBuilder().
                append(attribute, rhs.attribute).
                append(category, rhs.category).
                append(valence, rhs.valence).
                isEquals();
    }
}
