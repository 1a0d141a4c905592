/*
 * Holds a review that rates named attributes. Each rating is kept in a two-level map from rating
 * category to valence to a set of attribute strings. The constructor fills the map with every
 * attribute from the app's three string-array resources, all at the default UNRATED valence.
 * Callers later replace the ratings wholesale through updateAttributeRatings. Reads flatten the
 * map back into CompanyReviewAttribute lists, ordered by category and then by valence declaration
 * order. They leave out UNRATED entries unless asked, and skip categories that the review's
 * association rules out. Equality and hashing cover the inherited fields plus text, ratings,
 * captions and the anonymous flag.
 */
package com.ixdador.android.data.models.deprecated.review;

import com.google.gson.JsonElement;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@Deprecated
public class CompanyReview extends Review {

    private String reviewText;
    /**
     * Maps category to valence to attribute names. Every category and valence key is created in
     * the constructor and never removed, so the lookups below assume both levels exist. Only the
     * innermost sets change.
     */
    private HashMap<RatingCategory, HashMap<RatingValence, Set<String>>> ratedAttrsMap;
    private ArrayList<String> captions;
    private boolean isAnonymous;

    /**
     * Seeds fixed sample values for the inherited name, location and counters, plus four sample
     * captions. reviewText starts null and isAnonymous starts false.
     */
    public CompanyReview() {
        setName("Hertz Car Sales");
        setLocation("100 Example Street, Springfield");
        setUpvoteCount(4);
        setCommentCount(2);
        reviewText = null;
        captions = new ArrayList<>();
        captions.add("This is a great workplace!");
        captions.add("Love working here");
        captions.add("Can't wait to get promoted");
        captions.add("This is hell");

        // Job attributes
        HashMap<RatingValence, Set<String>> jobAttrs = new LinkedHashMap<>();
        for (RatingValence valence : RatingValence.values()) {
            jobAttrs.put(valence, new HashSet<String>());
        }

        // Management attributes
        HashMap<RatingValence, Set<String>> managementAttrs = new LinkedHashMap<>();
        for (RatingValence valence : RatingValence.values()) {
            managementAttrs.put(valence, new HashSet<String>());
        }

        // Interview attributes
        HashMap<RatingValence, Set<String>> interviewAttrs = new LinkedHashMap<>();
        for (RatingValence valence : RatingValence.values()) {
            interviewAttrs.put(valence, new HashSet<String>());
        }

        ratedAttrsMap = new HashMap<>();
        ratedAttrsMap.put(RatingCategory.JOB, jobAttrs);
        ratedAttrsMap.put(RatingCategory.MANAGEMENT, managementAttrs);
        ratedAttrsMap.put(RatingCategory.INTERVIEW, interviewAttrs);
        // Runs last because it clears and refills the sets built above. It reads string arrays
        // through the application context, so construction needs that context to be available.
        updateAttributeRatings(getAssortedUnratedAttributes());
    }

    /**
     * Recognises this subtype in raw JSON by the presence of a reviewText member.
     * Review.introspectForType runs this check before the web-review test, so an object carrying
     * both keys maps here.
     */
    public static boolean jsonObjectIsOfType(JsonElement element) {
        return element.isJsonObject() && element.getAsJsonObject().has("reviewText");
    }

    private static List<String> getJobAttributes() {
        return Arrays.asList(IxdadorApplication.getAppContext().getResources().getStringArray(R.array.job_review_attributes));
    }

    private static List<String> getManagementAttributes() {
        return Arrays.asList(IxdadorApplication.getAppContext().getResources().getStringArray(R.array.management_review_attributes));
    }

    private static List<String> getInterviewAttributes() {
        return Arrays.asList(IxdadorApplication.getAppContext().getResources().getStringArray(R.array.interview_review_attributes));
    }

    public ArrayList<CompanyReviewAttribute> getAssortedRatedAttributes() {
        return getAssortedRatedAttributes(false);
    }

    /**
     * Concatenates the category lists in enum order: JOB, MANAGEMENT, INTERVIEW. On a fresh
     * instance every attribute is UNRATED, so the no-argument form returns an empty list, while
     * passing true returns all of them.
     */
    public ArrayList<CompanyReviewAttribute> getAssortedRatedAttributes(boolean includeUnrated) {
        ArrayList<CompanyReviewAttribute> assortedAttrs = new ArrayList<>();
        for (RatingCategory category : RatingCategory.values()) {
            if (isCategoryValid(category)) {
                assortedAttrs.addAll(getRatedAttributes(category, includeUnrated));
            }
        }
        return assortedAttrs;
    }

    public ArrayList<CompanyReviewAttribute> getRatedJobAttributes() {
        return getRatedAttributes(RatingCategory.JOB);
    }

    public ArrayList<CompanyReviewAttribute> getRatedManagementAttributes() {
        return getRatedAttributes(RatingCategory.MANAGEMENT);
    }

    public ArrayList<CompanyReviewAttribute> getRatedInterviewAttributes() {
        return getRatedAttributes(RatingCategory.INTERVIEW);
    }

    public ArrayList<CompanyReviewAttribute> getRatedAttributes(RatingCategory category) {
        return getRatedAttributes(category, false);
    }

    /**
     * Builds new attribute objects from the stored strings, so editing the returned list or its
     * items leaves this review unchanged until they are passed back to updateAttributeRatings.
     * Valences come out in enum order: POSITIVE, NEUTRAL, NEGATIVE, UNRATED.
     */
    public ArrayList<CompanyReviewAttribute> getRatedAttributes(RatingCategory category, boolean includeUnrated) {
        ArrayList<CompanyReviewAttribute> ratedAttrs = new ArrayList<>();
        for (RatingValence valence : RatingValence.values()) {
            if (valence != RatingValence.UNRATED || includeUnrated) {
                for (String attr : ratedAttrsMap.get(category).get(valence)) {
                    ratedAttrs.add(new CompanyReviewAttribute(attr, category, valence));
                }
            }
        }
        return ratedAttrs;
    }

    /**
     * Replaces rather than merges: every set is emptied first, so any attribute missing from
     * ratedAttrs drops out entirely. Null items are skipped, and every other item needs a category
     * and a valence that exist as map keys. An attribute given twice under different valences ends
     * up in both sets.
     */
    public void updateAttributeRatings(Collection<CompanyReviewAttribute> ratedAttrs) {
        clearRatedAttributes();
        for (CompanyReviewAttribute attr : ratedAttrs) {
            if (attr != null) {
                ratedAttrsMap.get(attr.getCategory()).get(attr.getValence()).add(attr.getAttribute());
            }
        }
    }

    private void clearRatedAttributes() {
        for (RatingCategory category : RatingCategory.values()) {
            for (RatingValence valence : RatingValence.values()) {
                ratedAttrsMap.get(category).get(valence).clear();
            }
        }
    }

    /**
     * Pairs every resource attribute with CompanyReviewAttribute's default valence, grouped JOB,
     * MANAGEMENT, INTERVIEW.
     */
    private ArrayList<CompanyReviewAttribute> getAssortedUnratedAttributes() {
        ArrayList<CompanyReviewAttribute> assortedAttrs = new ArrayList<>();
        RatingValence defaultValence = CompanyReviewAttribute.getDefaultValence();

        for (String attr : getJobAttributes()) {
            assortedAttrs.add(new CompanyReviewAttribute(attr, RatingCategory.JOB, defaultValence));
        }

        for (String attr : getManagementAttributes()) {
            assortedAttrs.add(new CompanyReviewAttribute(attr, RatingCategory.MANAGEMENT, defaultValence));
        }

        for (String attr : getInterviewAttributes()) {
            assortedAttrs.add(new CompanyReviewAttribute(attr, RatingCategory.INTERVIEW, defaultValence));
        }

        return assortedAttrs;
    }

    /**
     * A review whose association is NEVER exposes only INTERVIEW. Any other association, including
     * null, allows every category.
     */
    private boolean isCategoryValid(RatingCategory category) {
        if (getReviewAssociation() != ReviewAssociation.NEVER) {
            return true;
        }
        return category == RatingCategory.INTERVIEW;
    }

    public String getReviewText() {
        return reviewText;
    }

    public void setReviewText(String reviewText) {
        this.reviewText = reviewText;
    }

    public ArrayList<String> getCaptions() {
        return captions;
    }

    public void setCaptions(ArrayList<String> captions) {
        this.captions = captions;
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }

    public void setAnonymous(boolean anonymous) {
        isAnonymous = anonymous;
    }

    /**
     * Combines the inherited hash with this class's four fields, the same fields compared in
     * equals, which keeps the two consistent.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder().
                appendSuper(super.hashCode()).
                append(reviewText).
                append(ratedAttrsMap).
                append(captions).
                append(isAnonymous).
                toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof CompanyReview)) {
            return false;
        }
        CompanyReview rhs = (CompanyReview) other;
        return new EqualsBuilder().
                appendSuper(super.equals(other)).
                append(reviewText, rhs.reviewText).
                append(ratedAttrsMap, rhs.ratedAttrsMap).
                append(captions, rhs.captions).
                append(isAnonymous, rhs.isAnonymous).
                isEquals();
    }
}
