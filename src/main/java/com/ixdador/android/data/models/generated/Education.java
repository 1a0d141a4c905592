/*
 * Holds one education entry of a profile and moves it to and from the service. Text setters send
 * values through constraint types (String255, String4096, City). Depending on a boolean that
 * defaults to the inherited tryToConstrain flag, they either adjust a value or throw. The
 * ProfileItem overrides present the school and program fields as generic title, description, city
 * and state lines. Writes go through EducationForPost, a copy whose @OptIn list names the JSON
 * fields, while ApiWrapper and ApiListWrapper receive single and list responses under the
 * "educations" key.
 */
package com.ixdador.android.data.models.generated;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.generated.constraint.City;
import com.ixdador.android.data.models.generated.constraint.Constraint;
import com.ixdador.android.data.models.generated.constraint.String255;
import com.ixdador.android.data.models.generated.constraint.String4096;
import com.ixdador.android.data.models.generated.enums.DegreeLevel;
import com.ixdador.android.data.models.generated.enums.State;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.dataservice.gson.ExposeOptInOnly;
import com.ixdador.android.net.dataservice.gson.OptIn;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.utils.NotYetImplementedUtilities;
import com.ixdador.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;

public class Education extends ProfileItem<Education.ApiWrapper> {
	@SerializedName("degree_level") protected DegreeLevel degreeLevel;
	@SerializedName("program_name") protected String programName;
	@SerializedName("description") protected String description;
	@SerializedName("school_city") protected String schoolCity;
	@SerializedName("school_name") protected String schoolName;
	@SerializedName("school_state") protected State schoolState;
	
	public String getProgramName() {
		return programName;
	}
	
	/**
	 * The inherited tryToConstrain flag decides whether the value is adjusted or rejected.
	 */
	public void setProgramName(String value) {
		setProgramName(value, tryToConstrain);
	}

	/**
	 * With canDefault true, the result of String255's getConstrainedValue is stored. With false,
	 * the value is stored unchanged only if isValidValue accepts it; otherwise
	 * ConstraintFailedException is thrown and programName keeps its old value. A new constraint
	 * object is built on every call.
	 */
	public void setProgramName(String value,boolean canDefault) {
		String255 constrainedType = new String255();
		if (canDefault) {
			programName = constrainedType.getConstrainedValue(value);
		} else {
			if (!constrainedType.isValidValue(value))
				throw new Constraint.ConstraintFailedException("Value provided did not comply with constraint " + constrainedType.getClass().getName());
			programName = value;
		}
	}
	
	public String getSchoolName() {
		return schoolName;
	}
	
	public void setSchoolName(String value) {
		setSchoolName(value, tryToConstrain);
	}

	public void setSchoolName(String value,boolean canDefault) {
		String255 constrainedType = new String255();
		if (canDefault) {
			schoolName = constrainedType.getConstrainedValue(value);
		} else {
			if (!constrainedType.isValidValue(value))
				throw new Constraint.ConstraintFailedException("Value provided did not comply with constraint " + constrainedType.getClass().getName());
			schoolName = value;
		}
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String value) {
		setDescription(value, tryToConstrain);
	}

	/**
	 * Checks against String4096, the longer type used only for the description, with the same
	 * adjust-or-throw choice as the other text setters.
	 */
	public void setDescription(String value,boolean canDefault) {
		String4096 constrainedType = new String4096();
		if (canDefault) {
			description = constrainedType.getConstrainedValue(value);
		} else {
			if (!constrainedType.isValidValue(value))
				throw new Constraint.ConstraintFailedException("Value provided did not comply with constraint " + constrainedType.getClass().getName());
			description = value;
		}
	}
	
	public String getSchoolCity() {
		return schoolCity;
	}
	
	public void setSchoolCity(String value) {
		setSchoolCity(value, tryToConstrain);
	}

	/**
	 * Uses the City constraint type in place of a length type; otherwise the two paths match the
	 * other text setters.
	 */
	public void setSchoolCity(String value,boolean canDefault) {
		City constrainedType = new City();
		if (canDefault) {
			schoolCity = constrainedType.getConstrainedValue(value);
		} else {
			if (!constrainedType.isValidValue(value))
				throw new Constraint.ConstraintFailedException("Value provided did not comply with constraint " + constrainedType.getClass().getName());
			schoolCity = value;
		}
	}
	
	public State getSchoolState() {
		return schoolState;
	}
	
	/**
	 * The enum fields, school state and degree level, are assigned with no constraint check.
	 */
	public void setSchoolState(State value) {
		schoolState = value;
	}
	
	public DegreeLevel getDegreeLevel() {
		return degreeLevel;
	}
	
	public void setDegreeLevel(DegreeLevel value) {
		degreeLevel = value;
	}
	
	// ProfileItem methods
	@Override
	public ExperienceType getExperienceTypeEnum() {
		return ExperienceType.EDUCATION;
	}

	/**
	 * Joins the degree level's string value and the program name with ", ", skipping a null degree
	 * or an empty program name; when both are missing, an empty list is handed to the join helper.
	 */
	@Override
	public String getOrganizationTitleLine() {
		List<String> retVal = new ArrayList<String>();
		if (degreeLevel != null)
			retVal.add(degreeLevel.getStringValue());
		if (!TextUtils.isEmpty(programName))
			retVal.add(programName);
		return StringUtils
				.separateItemsAsStringsWith(
						", ",
						retVal)
				.toString();
	}

	@Override
	public String getTitleLine() {
		return getSchoolName();
	}

	@Override
	public String getDescriptionLine() {
		return getDescription();
	}

	@Override
	public String getCityLine() {
		return getSchoolCity();
	}

	@Override
	public State getStateLine() {
		return getSchoolState();
	}

	/**
	 * Routes the generic state setter to the school state, so callers working through ProfileItem
	 * change the same field that getStateLine reads.
	 */
	@Override
	public void setState(State state) {
		setSchoolState(state);
	}
	
	public static class ApiWrapper extends ProfileItem.ApiWrapper<Education> {
		public Education educations;

		@Override
		public Education unwrap() {
			return educations;
		}
	}
	
	public static class ApiListWrapper extends NetObject {
		public List<Education> educations;
	}

	@Override
	public void httpGet(Callback<ApiWrapper> callback) {
		throw new NotYetImplementedUtilities.NotYetImplementedException("httpGet");
	}

	/**
	 * Posts an EducationForPost copy rather than this object, handing the callback to the service
	 * call for the wrapped response.
	 */
	@Override
	public void httpPost(Callback<ApiWrapper> callback) {
		EducationForPost educationForPost = new EducationForPost(this);
		IxdadorServiceManager.postNewEducation(educationForPost, callback);
	}

	/**
	 * Builds the same copy as httpPost and sends it with this entry's id, so the existing record
	 * is updated.
	 */
	@Override
	public void httpPut(Callback<ApiWrapper> callback) {
		EducationForPost educationForPost = new EducationForPost(this);
		IxdadorServiceManager.updateEducationById(getId(), educationForPost, callback);
	}

	@Override
	public void httpDelete(Callback<Object> callback) {
		IxdadorServiceManager.deleteEducation(getId(), callback);
	}

    /**
     * True only when the superclass equality also holds and all six education fields match;
     * EqualsBuilder treats two nulls as equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean retVal = false;
        if (obj == this) {
            retVal = true;
        } else if (obj instanceof Education && super.equals(obj)) {
            Education p = (Education)obj;
            retVal = new EqualsBuilder()
                            .append(schoolCity, p.schoolCity)
                            .append(schoolName, p.schoolName)
                            .append(schoolState, p.schoolState)
                            .append(description, p.description)
                            .append(degreeLevel, p.degreeLevel)
                            .append(programName, p.programName)
                            .isEquals();
        }
        return retVal;
    }

	/**
	 * The opt-in list covers the six education fields plus the inherited start and end year and
	 * month and is_current; the id is not listed, and httpPut passes it separately.
	 */
	@OptIn({"program_name","school_name","description","school_city","school_state","degree_level","start_year","end_year","start_month","end_month","is_current"})
	public static class EducationForPost extends Education implements ExposeOptInOnly {
		// Copies through the one-argument setters, so each text value goes through the constraint
		// path again under this copy's tryToConstrain flag. A value can be adjusted, or can throw
		// ConstraintFailedException, before anything is sent.
		public EducationForPost(Education source) {
			setProgramName(source.getProgramName());
			setSchoolName(source.getSchoolName());
			setDescription(source.getDescription());
			setSchoolCity(source.getSchoolCity());
			setSchoolState(source.getSchoolState());
			setDegreeLevel(source.getDegreeLevel());
			setStartYear(source.getStartYear());
			setStartMonth(source.getStartMonth());
			setEndYear(source.getEndYear());
			setEndMonth(source.getEndMonth());
			setIsCurrent(source.isIsCurrent());
		}
	}
}
