/*
 * Models a volunteer entry that adds a role and a cause to the shared fields and reports itself as
 * VOLUNTEER. Unlike the other two kinds, it returns null from every shared display getter, so its
 * role and cause are reachable only through their own getters.
 */
package com.ixdador.android.data.models.experience;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class OtherExperienceEntry extends ExperienceEntry {

    @SerializedName("role")
    @Expose
    private String role;
    @SerializedName("cause")
    @Expose
    private String cause;

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * Fluent setter that returns this so calls can chain, for example new
     * OtherExperienceEntry().withRole(r).withCause(c).
     */
    public OtherExperienceEntry withRole(String role) {
        this.role = role;
        return this;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public OtherExperienceEntry withCause(String cause) {
        this.cause = cause;
        return this;
    }

    @Override
    public ExperienceType getExperienceTypeEnum() {
        return ExperienceType.VOLUNTEER;
    }

    /**
     * Combines role and cause with the inherited hash of the shared fields.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(role)
                .append(cause)
                .appendSuper(super.hashCode())
                .toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // The shared fields are already compared by the inherited equals here, so the builder
        // below compares only cause and role.
        if (!(other instanceof OtherExperienceEntry) || !super.equals(other)) {
            return false;
        }

        OtherExperienceEntry rhs = ((OtherExperienceEntry) other);
        return new EqualsBuilder()
                .append(cause, rhs.cause)
                .append(role, rhs.role)
                .isEquals();
    }

    /**
     * Returns null rather than the role, so callers using the shared getters must handle null for
     * this kind.
     */
    @Override
    public String getExpTitle() {
        return null;
    }

    /**
     * Returns null, not an empty list as the other kinds do, so iterating the result needs a null
     * check.
     */
    @Override
    public List<String> getExpActivities() {
        return null;
    }

    @Override
    public String getExpOrganization() {
        return null;
    }

    @Override
    public String getExpCity() {
        return null;
    }

    @Override
    public String getExpState() {
        return null;
    }
}
