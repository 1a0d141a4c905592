/*
 * Work-experience entry in a profile. Setters for company name, title, city and description pass
 * each value through a constraint (String255, City or String4096). They either fit the value or
 * reject it, depending on NetObject.tryToConstrain or an explicit flag. The ProfileItem line
 * getters map onto these fields for display. httpPost and httpPut copy the entry into
 * PositionForPost, whose OptIn list names the request keys, and send it through
 * IxdadorServiceManager with the reply typed as ApiWrapper. unwrap takes the position out of the
 * "positions" field. httpGet throws, and delete sends only the id.
 */
package com.ixdador.android.data.models.generated;

import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.NetAccess;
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

@SuppressWarnings( "unused" )
public class Position extends ProfileItem<Position.ApiWrapper>
        implements NetAccess<Position.ApiWrapper, Position.ApiWrapper> {

    /**
     * Reply shape for a single position: the entry sits in the positions field, and unwrap returns
     * it, or null when absent.
     */
    public static class ApiWrapper extends ProfileItem.ApiWrapper<Position> {

        public Position positions;

        @Override
        public Position unwrap() {
            return positions;
        }
    }


    @OptIn({"company_name", "title", "description", "company_city",
    "company_state", "start_year", "end_year",
    "start_month", "end_month", "is_current"})
    public static class PositionForPost extends Position implements ExposeOptInOnly {
        // Copies through the setters, so each text value is run through its constraint again under
        // the current tryToConstrain setting. In strict mode, an invalid value in the source
        // throws here. Id and location are not copied, and location is not in the OptIn list
        // either.
        public PositionForPost(Position toTransfer) {
            setCompanyName(toTransfer.getCompanyName());
            setTitle(toTransfer.getTitle());
            setDescription(toTransfer.getDescription());
            setCompanyCity(toTransfer.getCompanyCity());
            setCompanyState(toTransfer.getCompanyState());
            setStartMonth(toTransfer.getStartMonth());
            setStartYear(toTransfer.getStartYear());
            setEndMonth(toTransfer.getEndMonth());
            setEndYear(toTransfer.getEndYear());
            setIsCurrent(toTransfer.isIsCurrent());
        }
    }

    /**
     * Reply shape for several positions, listed under the "positions" field.
     */
    public static class ApiListWrapper extends NetObject {
        public List<Position> positions;
    }

    @SerializedName( "company_name" ) protected String companyName ;
    @SerializedName( "title" ) protected String title ;
    @SerializedName( "description" ) protected String description ;
    @SerializedName( "company_city" ) protected String companyCity ;
    @SerializedName( "company_state" ) protected State companyState ;
    /**
     * A plain string with no constraint, set only through setLocation.
     */
    @SerializedName( "location" ) protected String location ;

    public State getCompanyState() { return companyState; }
    public void setCompanyState(State state) { this.companyState = state; }
    public String getCompanyName(){
        return companyName;
    }
    /**
     * Each one-argument text setter uses the global NetObject.tryToConstrain flag to choose fit or
     * strict mode.
     */
    public void setCompanyName(String value) { setCompanyName(value, NetObject.tryToConstrain); }
    /**
     * With tryToFit, String255's adjusted value is stored. Otherwise a rejected value throws
     * ConstraintFailedException and leaves the old name in place.
     */
    public void setCompanyName(String value, boolean tryToFit) {
        final String255 constraint = new String255();
        if (tryToFit) {
            this.companyName = constraint.getConstrainedValue(value);
        } else {
            if (!constraint.isValidValue(value)) {
                throw new Constraint.ConstraintFailedException(
                        "Value provided did not comply with constraint " +
                                constraint.getClass().getName());
            }
            this.companyName = value;
        }
    }

    public String getCompanyCity() {
        return companyCity;
    }

    public void setCompanyCity(String value) { setCompanyCity(value, NetObject.tryToConstrain); }
    /**
     * Same fit-or-throw logic as the other text setters, but checked by the City constraint.
     */
    public void setCompanyCity(String value, boolean tryToFit) {
        final City constraint = new City();
        if (tryToFit) {
            this.companyCity = constraint.getConstrainedValue(value);
        } else {
            if (!constraint.isValidValue(value)) {
                throw new Constraint.ConstraintFailedException(
                        "Value provided did not comply with constraint " +
                                constraint.getClass().getName());
            }
            this.companyCity = value;
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) { setDescription(value, NetObject.tryToConstrain); }
    /**
     * Same fit-or-throw logic, checked by String4096; this is the only text field here with that
     * constraint.
     */
    public void setDescription(String value, boolean tryToFit) {
        final String4096 constraint = new String4096();
        if (tryToFit) {
            this.description = constraint.getConstrainedValue(value);
        } else {
            if (!constraint.isValidValue(value)) {
                throw new Constraint.ConstraintFailedException(
                        "Value provided did not comply with constraint " +
                                constraint.getClass().getName());
            }
            this.description = value;
        }
    }

    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) { setTitle(value, NetObject.tryToConstrain); }
    public void setTitle(String value, boolean tryToFit) {
        final String255 constraint = new String255();
        if (tryToFit) {
            this.title = constraint.getConstrainedValue(value);
        } else {
            if (!constraint.isValidValue(value)) {
                throw new Constraint.ConstraintFailedException(
                        "Value provided did not comply with constraint " +
                                constraint.getClass().getName());
            }
            this.title = value;
        }
    }

    /**
     * The title line is the company name, while getOrganizationTitleLine returns the job title, so
     * the naming is crossed on purpose for display.
     */
    @Override
    public String getTitleLine() {
        return getCompanyName();
    }

    @Override
    public String getDescriptionLine() {
        return getDescription();
    }

    @Override
    public ProfileItem.ExperienceType getExperienceTypeEnum() {
        return ProfileItem.ExperienceType.WORK;
    }

    @Override
    public String getOrganizationTitleLine() {
        return getTitle();
    }

    @Override
    public String getCityLine() {
        return getCompanyCity();
    }

    @Override
    public State getStateLine() {
        return getCompanyState();
    }

    /**
     * Routes the generic ProfileItem state setter to the company state.
     */
    @Override
    public void setState(State state) {
        setCompanyState(state);
    }

    @Override
    public void httpGet(Callback<Position.ApiWrapper> callback) {
        throw new NotYetImplementedUtilities.NotYetImplementedException("httpGet");
    }

    @Override
    public void httpPost(Callback<Position.ApiWrapper> callback) {
        // Each call builds a fresh copy from the current fields, so the request reflects this
        // object at the moment of the call.
        final PositionForPost forPost = new PositionForPost(this);
        IxdadorServiceManager.postNewPosition(forPost, callback);
    }

    @Override
    public void httpPut(Callback<Position.ApiWrapper> callback) {
        final PositionForPost forPost = new PositionForPost(this);
        // The id comes from this object because the PositionForPost copy does not carry it.
        IxdadorServiceManager.updatePositionById(getId(), forPost, callback);
    }

    @Override
    public void httpDelete(Callback<Object> callback) {
        IxdadorServiceManager.deletePosition(getId(), callback);
    }

    /**
     * Equality needs ProfileItem's equals to hold and then compares six fields of this class; two
     * nulls count as equal. Example: two positions that pass super.equals and differ only in
     * location are not equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        boolean ret = false;
        // Because this is an instanceof test, a PositionForPost can equal a Position whenever
        // super.equals agrees and the six fields match.
        if (obj instanceof Position && super.equals(obj)) {
            Position that = (Position) obj;
            ret = new EqualsBuilder()
                    .append(this.companyCity, that.companyCity)
                    .append(this.companyName, that.companyName)
                    .append(this.companyState, that.companyState)
                    .append(this.description, that.description)
                    .append(this.title, that.title)
                    .append(this.location, that.location)
                    .isEquals();
        }
        return ret;
    }
}
