/*
 * Abstract base for the three kinds of experience entry, holding what they share: a description,
 * start and end month and year, and a current flag, each read by Gson from its JSON key.
 * Subclasses supply a fixed ExperienceType and map their own fields onto the getExp* getters, so
 * display code can handle any entry alike. The static comparator orders entries for display.
 * equals and hashCode here cover the shared fields, and the subclass versions build on them.
 */
package com.ixdador.android.data.models.experience;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.data.models.NetObject;

import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public abstract class ExperienceEntry extends NetObject {

    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("start_year")
    @Expose
    private Integer startYear;
    @SerializedName("start_month")
    @Expose
    private Integer startMonth;
    @SerializedName("end_year")
    @Expose
    private Integer endYear;
    @SerializedName("end_month")
    @Expose
    private Integer endMonth;
    @SerializedName("is_current")
    @Expose
    private Boolean isCurrent;

    private ExperienceType experienceTypeEnum;

    /**
     * The kind of entry. Each constant carries the drawable resource id of its icon, read through
     * getIconId.
     */
    public enum ExperienceType {
        WORK(R.drawable.ic_company),
        EDUCATION(R.drawable.ic_education),
        VOLUNTEER(R.drawable.ic_volunteer);

        int iconId;

        ExperienceType(int iconId) {
            this.iconId = iconId;
        }

        public int getIconId() {
            return iconId;
        }
    }

    /**
     * Each subclass returns one fixed constant: WORK, EDUCATION or VOLUNTEER.
     */
    public abstract ExperienceType getExperienceTypeEnum();

    public void setExperienceTypeEnum(ExperienceType experienceTypeEnum) {
        this.experienceTypeEnum = experienceTypeEnum;
    }

    // Current entries first (newest start first), then the rest by newest end date.
    public static Comparator<ExperienceEntry> comparator = new Comparator<ExperienceEntry>() {
            // Returns a negative number when lhs sorts first. Entries that are equal by equals
            // compare as 0 before any date is read, and an entry whose isCurrent is null counts as
            // not current. Example: if both are current, lhs starting 2020/3 and rhs starting
            // 2019/5 gives -1, so lhs comes first. If neither is current and both end in 2018,
            // with months 6 and 4, lhs gets -1 for its later end.
            @Override
            public int compare(ExperienceEntry lhs, ExperienceEntry rhs) {

                if(lhs.equals(rhs)) {
                    return 0;
                }

                // The dates compared in this branch are unboxed, so current entries need startYear
                // and startMonth set, or a NullPointerException is thrown.
                if(lhs.isCurrent != null && lhs.isCurrent) {
                    if(rhs.isCurrent != null && rhs.isCurrent) {
                        if(lhs.startYear > rhs.startYear) {
                            return -1;
                        }

                        // intValue() compares the values. Using == on two Integer objects compares
                        // references, which can be false for equal years outside the small cached
                        // range.
                        if(lhs.startYear.intValue() == rhs.startYear.intValue()) {
                            if(lhs.startMonth > rhs.startMonth) {
                                return -1;
                            }

                            if(lhs.startMonth.intValue() == rhs.startMonth.intValue()) {
                                return 0;
                            }

                            return 1;
                        }

                        return 1;

                    }

                    // Only lhs is current, so it sorts ahead of rhs.
                    return -1;
                }

                // Only rhs is current, so it sorts ahead of lhs.
                if(rhs.isCurrent != null && rhs.isCurrent) {
                    return 1;
                }

                // From here neither entry is current, so both need endYear and endMonth set to be
                // unboxed.
                if(lhs.endYear > rhs.endYear) {
                    return -1;
                }

                if(lhs.endYear.intValue() == rhs.endYear.intValue()) {
                    if(lhs.endMonth > rhs.endMonth) {
                        return -1;
                    }

                    if(lhs.endMonth.intValue() == rhs.endMonth.intValue()) {
                        return 0;
                    }

                    return 1;
                }

                // lhs ended in an earlier year, so it sorts after rhs.
                return 1;
            }
        };


    /**
     * Builds the text from every field by reflection, including subclass and inherited fields.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * Hashes the six shared fields and the parent hash. Subclasses fold this value into their own
     * hash through appendSuper.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(description)
                .append(startYear)
                .append(startMonth)
                .append(endYear)
                .append(endMonth)
                .append(isCurrent)

                .appendSuper(super.hashCode())
                .toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // The parent part must match before any shared field is compared. Each subclass calls this
        // method first in its own equals.
        if (!(other instanceof ExperienceEntry) || !super.equals(other)) {
            return false;
        }

        ExperienceEntry rhs = ((ExperienceEntry) other);
        return new EqualsBuilder()
                .append(description, rhs.description)
                .append(startYear, rhs.startYear)
                .append(startMonth, rhs.startMonth)
                .append(endYear, rhs.endYear)
                .append(endMonth, rhs.endMonth)
                .append(isCurrent, rhs.isCurrent)
                .isEquals();
    }

    /**
     * Display getters that each subclass maps onto its own fields. The volunteer subclass returns
     * null from all five.
     */
    public abstract String getExpTitle();

    public abstract List<String> getExpActivities();

    public abstract String getExpOrganization();

    public abstract String getExpCity();

    public abstract String getExpState();


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getStartYear() {
        return startYear;
    }

    public void setStartYear(Integer startYear) {
        this.startYear = startYear;
    }

    public Integer getStartMonth() {
        return startMonth;
    }

    public void setStartMonth(Integer startMonth) {
        this.startMonth = startMonth;
    }

    public Integer getEndYear() {
        return endYear;
    }

    public void setEndYear(Integer endYear) {
        this.endYear = endYear;
    }

    public Integer getEndMonth() {
        return endMonth;
    }

    public void setEndMonth(Integer endMonth) {
        this.endMonth = endMonth;
    }

    public Boolean getIsCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(Boolean isCurrent) {
        this.isCurrent = isCurrent;
    }

}
