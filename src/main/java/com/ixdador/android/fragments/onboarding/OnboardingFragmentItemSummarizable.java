package com.ixdador.android.fragments.onboarding;

import com.ixdador.android.data.models.generated.ProfileItem;

import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Defines the interface contract for things that are able to interact with the summary
 */
public interface OnboardingFragmentItemSummarizable {

    // Returns the summary items which ones...
    List<SimpleItem> getSummaryItems();

    // returns TRUE/FALSE if it's a summary item we can speak with
    boolean hasSummaryItems();

    // asks the receiver to prepare for edits... return true if it needs a form update
    boolean prepareToEditSummaryItem(SimpleItem item);

    // asks the receiver to remove the item... return true if processed, false if not
    boolean removeSummaryItem(SimpleItem item);

    // returns how many summary items are available
    int countOfSummaryItems();

    // returns a profile item in respect to the item that was searched for.
    ProfileItem getSummaryItem(SimpleItem originalItem);

    /**
     * Represents what the summary datasource needs to provide as an immutable item.
     */
    static public class SimpleItem {

        /**
         * Only title and subTitle take part in equals and hashCode, so items differing only by id,
         * timeTitle or type compare equal.
         */
        private final String title;
        private final String subTitle;
        private final String id;

        private final String timeTitle;
        private final ProfileItem.ExperienceType experienceType;

        public SimpleItem(String title, String subtitle) {
            this.title = title;
            this.subTitle = subtitle;
            // Derived from the title/subtitle hash, so equal titles and subtitles give equal ids.
            // hashCode is overridable and runs here before any subclass fields are assigned.
            id = getClass().getCanonicalName() + "#" + Integer.toString(hashCode());
            // Items built from title and subtitle alone get an empty time title and the WORK type.
            timeTitle = "";
            experienceType = ProfileItem.ExperienceType.WORK;
        }

        public SimpleItem(String title, String subtitle, String timeTitle, ProfileItem.ExperienceType experienceType, String id)
        {
            this.title = title;
            this.subTitle = subtitle;
            // The id is taken as given and not checked against the hash; keeping it unique is up
            // to the caller.
            this.id = id;
            this.timeTitle = timeTitle;
            this.experienceType = experienceType;
        }

        public String getTitle()
        {
            return title;
        }

        public String getSubTitle()
        {
            return subTitle;
        }

        public String getTimeTitle() { return this.timeTitle; }

        public ProfileItem.ExperienceType getExperienceType() { return experienceType; }

        @Override
        public int hashCode() {
            return new HashCodeBuilder().append(title).append(subTitle).toHashCode();
        }

        @Override
        public boolean equals(Object other) {
            boolean result;
            if (other == this) {
                result = true;
            } else if (!(other instanceof SimpleItem)) {
                result = false;
            } else {
                final SimpleItem castOther = (SimpleItem) other;
                // EqualsBuilder accepts nulls, so two items with null titles and subtitles compare
                // equal.
                result = new EqualsBuilder().append(title, castOther.title).append(subTitle, castOther.subTitle).isEquals();
            }
            return result;
        }

        public String getId() {
            return this.id;
        }
    }
}
