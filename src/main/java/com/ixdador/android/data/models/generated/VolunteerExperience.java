/*
 * Models one volunteer-experience entry of a profile as a Gson-mapped object whose string fields
 * are checked against length constraints each time they are set. Each string setter has a
 * one-argument form that passes the inherited tryToConstrain flag to a two-argument form, which
 * either truncates through the constraint or rejects bad input with ConstraintFailedException. The
 * ProfileItem overrides expose these fields as the generic title, organization, description, city
 * and state lines. Network writes copy the entry into VolunteerForPost, a subclass annotated with
 * the JSON keys to send, and hand it to IxdadorServiceManager with the caller's callback.
 * Single-entry responses are read through ApiWrapper.
 */
package com.ixdador.android.data.models.generated;

import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.generated.constraint.City;
import com.ixdador.android.data.models.generated.constraint.Constraint;
import com.ixdador.android.data.models.generated.constraint.String255;
import com.ixdador.android.data.models.generated.constraint.String4096;
import com.ixdador.android.data.models.generated.enums.State;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.dataservice.gson.ExposeOptInOnly;
import com.ixdador.android.net.dataservice.gson.OptIn;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.utils.NotYetImplementedUtilities;

import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * The type parameter makes the httpGet, httpPost and httpPut callbacks receive an ApiWrapper, from
 * which unwrap yields the entry.
 */
public class VolunteerExperience extends ProfileItem<VolunteerExperience.ApiWrapper> {


    @SerializedName("role")
    protected String role;
    public String getRole() {
        return this.role;
    }
    public void setRole(String value) {
        setRole(value,tryToConstrain);
    }
    /**
     * With canDefault true, a value over 255 characters is cut to its first 255 (a 300-character
     * role keeps characters 0 to 254), and null is stored as null. With canDefault false the same
     * value throws ConstraintFailedException and the field keeps its old value. The other
     * constrained setters here follow this pattern with their own constraint.
     */
    public void setRole(String value, final boolean canDefault) {
        final Constraint<String> constraint = new String255();
        if (canDefault) {
            this.role = constraint.getConstrainedValue(value);
        } else if (constraint.isValidValue(value)) {
            this.role = value;
        } else {
            throw new Constraint.ConstraintFailedException("Value provided did not comply with constraint " + constraint.getClass().getName());
        }
    }

    @SerializedName("cause_name")
    protected String causeName;
    public String getCauseName() {
        return this.causeName;
    }
    public void setCauseName(String value) {
        setCauseName(value,tryToConstrain);
    }
    /**
     * Same 255-character String255 limit as role.
     */
    public void setCauseName(String value, final boolean canDefault) {
        final Constraint<String> constraint = new String255();
        if (canDefault) {
            this.causeName = constraint.getConstrainedValue(value);
        } else if (constraint.isValidValue(value)) {
            this.causeName = value;
        } else {
            throw new Constraint.ConstraintFailedException("Value provided did not comply with constraint " + constraint.getClass().getName());
        }
    }

    @SerializedName("cause_state")
    protected State causeState;
    public State getCauseState() {
        return this.causeState;
    }
    /**
     * No constraint applies to the state, so any enum value or null is stored as given.
     */
    public void setCauseState(State value) {
        this.causeState = value;
    }

    @SerializedName("description")
    protected String description;
    public String getDescription() {
        return this.description;
    }
    public void setDescription(String value) {
        setDescription(value,tryToConstrain);
    }
    /**
     * The limit is 4096 characters, so with canDefault true longer text is truncated to 4096.
     */
    public void setDescription(String value, final boolean canDefault) {
        final Constraint<String> constraint = new String4096();
        if (canDefault) {
            this.description = constraint.getConstrainedValue(value);
        } else if (constraint.isValidValue(value)) {
            this.description = value;
        } else {
            throw new Constraint.ConstraintFailedException("Value provided did not comply with constraint " + constraint.getClass().getName());
        }
    }

    @SerializedName("cause_city")
    protected String causeCity;
    public String getCauseCity() {
        return this.causeCity;
    }
    public void setCauseCity(String value) {
        setCauseCity(value,tryToConstrain);
    }
    /**
     * City caps at 100 characters, so a 120-character city becomes its first 100 when canDefault
     * is true.
     */
    public void setCauseCity(String value, final boolean canDefault) {
        final Constraint<String> constraint = new City();
        if (canDefault) {
            this.causeCity = constraint.getConstrainedValue(value);
        } else if (constraint.isValidValue(value)) {
            this.causeCity = value;
        } else {
            throw new Constraint.ConstraintFailedException("Value provided did not comply with constraint " + constraint.getClass().getName());
        }
    }

    /**
     * Lets generic profile code tell this entry apart from other ProfileItem kinds.
     */
    @Override
    public ExperienceType getExperienceTypeEnum() {
        return ExperienceType.VOLUNTEER;
    }

    /**
     * When the entry is shown as a generic profile item, the cause name serves as the organization
     * line and the role as the title line.
     */
    @Override
    public String getOrganizationTitleLine() {
        return getCauseName();
    }

    @Override
    public String getTitleLine() {
        return getRole();
    }

    @Override
    public String getDescriptionLine() {
        return getDescription();
    }

    @Override
    public String getCityLine() {
        return getCauseCity();
    }

    /**
     * The state line reads causeState and setState below writes the same field, so both sides of
     * the generic state API act on one value.
     */
    @Override
    public State getStateLine() {
        return getCauseState();
    }

    @Override
    public void setState(State state){
        setCauseState(state);
    }
    
    @Override
    public void httpGet(final Callback<VolunteerExperience.ApiWrapper> callback) {
        throw new NotYetImplementedUtilities.NotYetImplementedException("httpGet");
    }

    /**
     * The request body is built from a VolunteerForPost copy, the subclass annotated with the keys
     * to send, rather than from this object.
     */
    @Override
    public void httpPost(final Callback<VolunteerExperience.ApiWrapper> callback){
        final VolunteerExperience.VolunteerForPost cleansedVolunteerExperience = new VolunteerExperience.VolunteerForPost(this);
        IxdadorServiceManager.postNewVolunteer(cleansedVolunteerExperience,callback);
    }

    /**
     * Uses the same copy as httpPost; the id is not part of the copy and is passed to
     * updateVolunteerById as its own argument.
     */
    @Override
    public void httpPut(final Callback<VolunteerExperience.ApiWrapper> callback){
        final VolunteerExperience.VolunteerForPost cleansedVolunteerExperience = new VolunteerExperience.VolunteerForPost(this);
        IxdadorServiceManager.updateVolunteerById(getId(),cleansedVolunteerExperience,callback);
    }

    /**
     * Needs only the id, and the callback here is typed Object rather than ApiWrapper.
     */
    @Override
    public void httpDelete(final Callback<Object> callback) {
        IxdadorServiceManager.deleteVolunteer(getId(),callback);
    }

    /**
     * Checks identity first, then the type and the inherited fields through super.equals, then the
     * five volunteer fields. Two entries are equal only if all of these match, with null matching
     * null.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof VolunteerExperience)
                || !super.equals(obj)) {
            return false;
        }
        final VolunteerExperience rhs = (VolunteerExperience) obj;
        return new EqualsBuilder()
                .append(this.role,rhs.role)
                .append(this.causeName,rhs.causeName)
                .append(this.causeCity,rhs.causeCity)
                .append(this.description,rhs.description)
                .append(this.causeState,rhs.causeState)
                .isEquals();
    }

    /**
     * A response holds the single entry under the key "volunteer_experiences", and unwrap returns
     * that object, or null when the key was absent.
     */
    public static class ApiWrapper extends ProfileItem.ApiWrapper<VolunteerExperience> {
        @SerializedName("volunteer_experiences")
        public VolunteerExperience volunteers;
        @Override
        public VolunteerExperience unwrap() {
            return volunteers;
        }
    }

    public static class ApiListWrapper extends NetObject {
        public List<VolunteerExperience> volunteers;
    }

    /**
     * The listed keys are the five volunteer fields plus the inherited start and end year and
     * month and the is_current flag.
     */
    @OptIn({
            "role",
            "cause_name",
            "description",
            "cause_city",
            "cause_state",
            "start_year",
            "end_year",
            "start_month",
            "end_month",
            "is_current"
    })
    public static class VolunteerForPost extends VolunteerExperience implements ExposeOptInOnly{
        // Each field is copied through its setter, so the constraint checks run again on this new
        // object with its own tryToConstrain flag. When that flag is false, a value that fails
        // throws ConstraintFailedException from this constructor.
        public VolunteerForPost(VolunteerExperience volunteerExperience){
            setRole(volunteerExperience.getRole());
            setCauseName(volunteerExperience.getCauseName());
            setDescription(volunteerExperience.getDescription());
            setCauseCity(volunteerExperience.getCauseCity());
            setCauseState(volunteerExperience.getCauseState());
            setStartYear(volunteerExperience.getStartYear());
            setStartMonth(volunteerExperience.getStartMonth());
            setEndYear(volunteerExperience.getEndYear());
            setEndMonth(volunteerExperience.getEndMonth());
            setIsCurrent(volunteerExperience.isIsCurrent());
        }
    }
}
