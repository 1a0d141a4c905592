/*
 * Models one education entry, filled by Gson from JSON using the snake_case keys on its fields. It
 * reports itself as EDUCATION and maps the shared display getters of ExperienceEntry onto its
 * school fields: the title is the program name, the organization is the school name, and city and
 * state are the school's. Degree level is stored but not surfaced through any shared getter.
 * Equality and hashing combine these five fields with the inherited description and date fields.
 */
package com.ixdador.android.data.models.experience;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class EducationExperienceEntry extends ExperienceEntry {

    @SerializedName("program_name")
    @Expose
    private String programName;
    @SerializedName("school_name")
    @Expose
    private String schoolName;
    @SerializedName("school_city")
    @Expose
    private String schoolCity;
    @SerializedName("school_state")
    @Expose
    private String schoolState;
    @SerializedName("degree_level")
    @Expose
    private String degreeLevel;

    /**
     * The type is fixed per subclass, so an entry's kind and icon follow from its class alone, not
     * from any stored value.
     */
    @Override
    public ExperienceType getExperienceTypeEnum() {
        return ExperienceType.EDUCATION;
    }

    /**
     * Hashes the same five fields that equals compares, then folds in the inherited hash, so equal
     * entries get equal hashes.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(programName)
                .append(schoolName)
                .append(schoolCity)
                .append(schoolState)
                .append(degreeLevel)
                .appendSuper(super.hashCode())
                .toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // The instanceof test rejects null and entries of another kind, even when their shared
        // fields match. The inherited check then compares description and dates before the school
        // fields are read.
        if (!(other instanceof EducationExperienceEntry) || !super.equals(other)) {
            return false;
        }

        EducationExperienceEntry rhs = ((EducationExperienceEntry) other);
        return new EqualsBuilder()
                .append(programName, rhs.programName)
                .append(schoolName, rhs.schoolName)
                .append(schoolCity, rhs.schoolCity)
                .append(schoolState, rhs.schoolState)
                .append(degreeLevel, rhs.degreeLevel)
                .appendSuper(super.equals(other))
                .isEquals();
    }

    /**
     * For display, the program name serves as the title, and the school name below serves as the
     * organization.
     */
    @Override
    public String getExpTitle() {
        return getProgramName();
    }

    /**
     * Returns a new empty list on each call, so education entries show no activities. A caller
     * that adds to the list changes nothing in the entry.
     */
    @Override
    public List<String> getExpActivities() {
        return new ArrayList<>();
    }

    @Override
    public String getExpOrganization() {
        return getSchoolName();
    }

    @Override
    public String getExpCity() {
        return getSchoolCity();
    }

    @Override
    public String getExpState() {
        return getSchoolState();
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSchoolCity() {
        return schoolCity;
    }

    public void setSchoolCity(String schoolCity) {
        this.schoolCity = schoolCity;
    }

    public String getSchoolState() {
        return schoolState;
    }

    public void setSchoolState(String schoolState) {
        this.schoolState = schoolState;
    }

    public String getDegreeLevel() {
        return degreeLevel;
    }

    public void setDegreeLevel(String degreeLevel) {
        this.degreeLevel = degreeLevel;
    }
}
