/*
 * Models one work entry, filled by Gson from JSON through the snake_case keys on its fields. It
 * reports itself as WORK and maps the shared display getters of ExperienceEntry onto company
 * fields: the title is the job title, the organization is the company name, and city and state are
 * the company's. Equality and hashing combine these four fields with the inherited description and
 * date fields.
 */
package com.ixdador.android.data.models.experience;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class JobExperienceEntry extends ExperienceEntry {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("company_name")
    @Expose
    private String companyName;
    @SerializedName("company_city")
    @Expose
    private String companyCity;
    @SerializedName("company_state")
    @Expose
    private String companyState;

    /**
     * The type is fixed for this class, which also fixes the company icon shown for the entry.
     */
    @Override
    public ExperienceType getExperienceTypeEnum() {
        return ExperienceType.WORK;
    }

    /**
     * Hashes the same four fields that equals compares, plus the inherited hash, so equal entries
     * hash alike.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(title)
                .append(companyName)
                .append(companyCity)
                .append(companyState)
                .appendSuper(super.hashCode())
                .toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Rejects null and entries of other kinds, even when their dates and description match.
        // The inherited check compares those shared fields first.
        if (!(other instanceof JobExperienceEntry) || !super.equals(other)) {
            return false;
        }

        JobExperienceEntry rhs = ((JobExperienceEntry) other);
        return new EqualsBuilder()
                .append(title, rhs.title)
                .append(companyName, rhs.companyName)
                .append(companyCity, rhs.companyCity)
                .append(companyState, rhs.companyState)
                .appendSuper(super.equals(other))
                .isEquals();
    }

    /**
     * The job title doubles as the shared display title.
     */
    @Override
    public String getExpTitle() {
        return getTitle();
    }

    /**
     * Returns a new empty list on each call, so work entries show no activities, and changes to
     * the list do not reach the entry.
     */
    @Override
    public List<String> getExpActivities() {
        return new ArrayList<>();
    }

    @Override
    public String getExpOrganization() {
        return getCompanyName();
    }

    @Override
    public String getExpCity() {
        return getCompanyCity();
    }

    @Override
    public String getExpState() {
        return getCompanyState();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyCity() {
        return companyCity;
    }

    public void setCompanyCity(String companyCity) {
        this.companyCity = companyCity;
    }

    public String getCompanyState() {
        return companyState;
    }

    public void setCompanyState(String companyState) {
        this.companyState = companyState;
    }
}
