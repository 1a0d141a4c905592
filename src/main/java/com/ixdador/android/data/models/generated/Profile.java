/*
 * Holds one user profile as read from the JSON service: Gson fills the annotated fields, and the
 * setters for text, location, salary and link fields pass values through constraint objects that
 * either coerce or reject them. The profile owns three child lists (positions, educations,
 * volunteer experiences). Their getters, setIsDirty and updateDB stamp each child with this
 * profile's id before use, and updateDB saves every child before the profile row. Only first and
 * last name are mapped to and from local database columns. Network reads go through the service
 * manager and return wrapped in ApiWrapper, while PostProfile narrows what is exposed to a short
 * opt-in list of keys.
 */
package com.ixdador.android.data.models.generated;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.data.models.DBAccess;
import com.ixdador.android.data.models.NetAccess;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.SalaryThreshold;
import com.ixdador.android.data.models.collections.PraiseList;
import com.ixdador.android.data.models.generated.constraint.City;
import com.ixdador.android.data.models.generated.constraint.Constraint;
import com.ixdador.android.data.models.generated.constraint.FacebookUrl;
import com.ixdador.android.data.models.generated.constraint.GoogleplusUrl;
import com.ixdador.android.data.models.generated.constraint.LinkedinUrl;
import com.ixdador.android.data.models.generated.constraint.PreferredSalaryMax;
import com.ixdador.android.data.models.generated.constraint.PreferredSalaryMin;
import com.ixdador.android.data.models.generated.constraint.String100;
import com.ixdador.android.data.models.generated.constraint.String255;
import com.ixdador.android.data.models.generated.constraint.String4096;
import com.ixdador.android.data.models.generated.constraint.TwitterUrl;
import com.ixdador.android.data.models.generated.constraint.Zipcode;
import com.ixdador.android.data.models.generated.enums.EmploymentStatus;
import com.ixdador.android.data.models.generated.enums.JobCategory;
import com.ixdador.android.data.models.generated.enums.JobSearchStatus;
import com.ixdador.android.data.models.generated.enums.PreferredCareerLevel;
import com.ixdador.android.data.models.generated.enums.PreferredSalaryType;
import com.ixdador.android.data.models.generated.enums.State;
import com.ixdador.android.data.models.generated.enums.UsEmploymentStatus;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.dataservice.gson.ExposeOptInOnly;
import com.ixdador.android.net.dataservice.gson.OptIn;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.utils.NotYetImplementedUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Extends NetObject for the id, dirty flag and database plumbing it inherits; DBAccess and
 * NetAccess tie it to the local store and to the service calls below, with ApiWrapper as the GET
 * result type.
 */
public class Profile extends NetObject implements DBAccess, NetAccess<Profile.ApiWrapper, NetObject>
{
	/**
	 * Gson maps each SerializedName key onto the field under it; a key absent from the response
	 * leaves an object field null, so callers of these getters must handle null.
	 */
	@SerializedName("first_name")
	protected String firstName;
	@SerializedName("last_name")
	protected String lastName;
	@SerializedName("traits")
	protected ArrayList<String> traits;
	@SerializedName("job_search_status")
	protected JobSearchStatus jobSearchStatus;
	@SerializedName("preferred_industries")
	protected ArrayList<JobCategory> preferredIndustries;
	@SerializedName("city")
	protected String city;
	@SerializedName("state")
	protected State state;
	@SerializedName("zip_code")
	protected String zipCode;
	@SerializedName("preferred_location")
	protected String preferredLocation;
	@SerializedName("willing_to_relocate")
	protected Boolean willingToRelocate;
	@SerializedName("points")
	protected Integer points;
	@SerializedName("preferred_salary_min")
	protected Integer preferredSalaryMin;
	@SerializedName("preferred_salary_max")
	protected Integer preferredSalaryMax;
	@SerializedName("preferred_salary_type")
	protected PreferredSalaryType preferredSalaryType;
	@SerializedName("educations")
	protected ArrayList<Education> educations;
	@SerializedName("volunteer_experiences")
	protected ArrayList<VolunteerExperience> volunteerExperiences;
	@SerializedName("positions")
	protected ArrayList<Position> positions;
	@SerializedName("employment_status")
	protected EmploymentStatus employmentStatus;
	@SerializedName("us_employment_status")
	protected UsEmploymentStatus usEmploymentStatus;
	@SerializedName("preferred_career_level")
	protected PreferredCareerLevel preferredCareerLevel;
	@SerializedName("facebook_url")
	protected String facebookUrl;
	@SerializedName("linkedin_url")
	protected String linkedinUrl;
	@SerializedName("googleplus_url")
	protected String googleplusUrl;
	@SerializedName("twitter_url")
	protected String twitterUrl;
	@SerializedName("completeness")
	protected Double completeness;
	@SerializedName("headline")
	protected String headline;
	@SerializedName("ixdador_url")
	protected String ixdadorUrl;
	@SerializedName("resume_url")
	protected String resumeUrl;
	@SerializedName("avatar_url")
	protected String avatarUrl;
	@SerializedName("reviews_count")
	protected Integer reviewsCount;
	@SerializedName("conversations_count")
	protected Integer conversationsCount;
	@SerializedName("praises_count")
	protected Integer praisesCount;
	@SerializedName("preferred_employment_types")
	protected ArrayList<String> preferredEmploymentTypes;
	@SerializedName("display_onboarding")
	protected Boolean displayOnboarding;
	@SerializedName("followed")
	protected Boolean followed;
	@SerializedName("notes")
	protected String notes;
	@SerializedName("username")
	protected String username;
	@SerializedName("summary")
	protected String summary;
	@SerializedName("display_name")
	protected String displayName;
	/**
	 * The JSON keys differ from the field names here: offer_salary_type feeds salaryType and
	 * offer_threshold feeds offerThreshold, and both keys are in PostProfile's opt-in list.
	 */
	@SerializedName("offer_salary_type")
	protected SalaryThreshold.Type salaryType;
	@SerializedName("offer_threshold")
	protected Integer offerThreshold;

	/**
	 * A primitive boolean, unlike the nullable Boolean flags above, so a missing key leaves it
	 * false rather than null.
	 */
	@SerializedName("uber_driver")
	private boolean uber_driver;

	@SerializedName("uber_driver_status")
	private String uber_driver_status;

	@SerializedName("uber_photo")
	private String uber_photo;

	@SerializedName("uber_rating")
	private String uber_rating;

	/**
	 * Returns the boxed flag as stored, so it is null when the server sent no followed key;
	 * unboxing that into a boolean throws NullPointerException.
	 */
	public Boolean isFollowed()
	{
		return followed;
	}

	public void setFollowed(Boolean followed)
	{
		this.followed = followed;
	}

	/**
	 * Short-circuits: with no authenticated account it returns false without reading the stored
	 * user id; otherwise it calls equals on the given id, so the id argument must be non-null.
	 */
	public static boolean isMyProfileId(String id, Context context)
	{
		return AccountUtils.isAuthenticated(context) &&
		id.equals(AccountUtils.getUserId(context));
	}

	/**
	 * Builds an empty profile carrying only the signed-in user's id and lets readFromDB load the
	 * matching row; the cast assumes readFromDB hands back a Profile.
	 */
	public static Profile myProfile(Context context)
	{
		Profile p = new Profile();
		p.setId(AccountUtils.getUserId(context));
		return (Profile) p.readFromDB(context);
	}

	public PreferredCareerLevel getPreferredCareerLevel() 
	{
		return preferredCareerLevel;
	}

	public void setPreferredCareerLevel(PreferredCareerLevel value) 
	{
		this.preferredCareerLevel = value;
	}

	public String getNotes() 
	{
		return notes;
	}

	public void setNotes(String value) 
	{
		// Each one-argument constrained setter passes the inherited tryToConstrain flag, so
		// whether a bad value is coerced or rejected is set by that flag, not by the caller.
		setNotes(value, tryToConstrain);
	}

	/**
	 * Pattern shared by every constrained setter: with canDefault true, the result of the
	 * constraint's getConstrainedValue is stored instead of the raw value; with canDefault false,
	 * the raw value is stored only if isValidValue accepts it. Otherwise ConstraintFailedException
	 * is thrown before assignment and the field keeps its old value.
	 */
	public void setNotes(String value, boolean canDefault) 
	{
		final String4096 s = new String4096();
		if(canDefault)	{
			this.notes = s.getConstrainedValue(value);
		}
		else {
			if(!s.isValidValue(value)) { throw new Constraint.ConstraintFailedException("Value provided did not comply with constraint " + s.getClass().getName()); }
			this.notes = value;
		}
	}

	public PreferredSalaryType getPreferredSalaryType() 
	{
		return preferredSalaryType;
	}

	public void setPreferredSalaryType(PreferredSalaryType value) 
	{
		this.preferredSalaryType = value;
	}

	public Boolean isDisplayOnboarding() 
	{
		return displayOnboarding;
	}

	public void setDisplayOnboarding(Boolean value) 
	{
		this.displayOnboarding = value;
	}

	public Integer getPreferredSalaryMax() 
	{
		return preferredSalaryMax;
	}

	public void setPreferredSalaryMax(Integer value) 
	{
		setPreferredSalaryMax(value, tryToConstrain);
	}

	/**
	 * Each salary bound is checked on its own by its constraint class; these setters do not
	 * compare the two bounds with each other.
	 */
	public void setPreferredSalaryMax(Integer value, boolean canDefault) 
	{
		final PreferredSalaryMax s = new PreferredSalaryMax();
		if(canDefault)	{
			this.preferredSalaryMax = s.getConstrainedValue(value);
		}
		else {
			if(!s.isValidValue(value)) { throw new Constraint.ConstraintFailedException("Value provided did not comply with constraint " + s.getClass().getName()); }
			this.preferredSalaryMax = value;
		}
	}

	public String getCity() 
	{
		return city;
	}

	public void setCity(String value) 
	{
		setCity(value, tryToConstrain);
	}

	public void setCity(String value, boolean canDefault) 
	{
		final City s = new City();
		if(canDefault)	{
			this.city = s.getConstrainedValue(value);
		}
		else {
			if(!s.isValidValue(value)) { throw new Constraint.ConstraintFailedException("Value provided did not comply with constraint " + s.getClass().getName()); }
			this.city = value;
		}
	}

	public Double getCompleteness() 
	{
		return completeness;
	}

	public void setCompleteness(Double value) 
	{
		this.completeness = value;
	}

	public String getZipCode() 
	{
		return zipCode;
	}

	public void setZipCode(String value) 
	{
		setZipCode(value, tryToConstrain);
	}

	/**
	 * Same coerce-or-throw choice as setNotes, with Zipcode as the rule applied to the value.
	 */
	public void setZipCode(String value, boolean canDefault) 
	{
		final Zipcode s = new Zipcode();
		if(canDefault)	{
			this.zipCode = s.getConstrainedValue(value);
		}
		else {
			if(!s.isValidValue(value)) { throw new Constraint.ConstraintFailedException("Value provided did not comply with constraint " + s.getClass().getName()); }
			this.zipCode = value;
		}
	}

	public Integer getPoints() 
	{
		return points;
	}

	public void setPoints(Integer value) 
	{
		this.points = value;
	}

	public State getState() 
	{
		return state;
	}

	public void setState(State value) 
	{
		this.state = value;
	}

	public String getIxdadorUrl() 
	{
		return ixdadorUrl;
	}

	public void setIxdadorUrl(String value) 
	{
		this.ixdadorUrl = value;
	}

	public String getResumeUrl() 
	{
		return resumeUrl;
	}

	public void setResumeUrl(String value) 
	{
		this.resumeUrl = value;
	}

	public EmploymentStatus getEmploymentStatus() 
	{
		return employmentStatus;
	}

	public void setEmploymentStatus(EmploymentStatus value) 
	{
		this.employmentStatus = value;
	}

	public String getGoogleplusUrl() 
	{
		return googleplusUrl;
	}

	public void setGoogleplusUrl(String value) 
	{
		setGoogleplusUrl(value, tryToConstrain);
	}

	/**
	 * Each link setter has its own constraint class, one per site, and follows the same
	 * coerce-or-throw choice as setNotes.
	 */
	public void setGoogleplusUrl(String value, boolean canDefault) 
	{
		final GoogleplusUrl s = new GoogleplusUrl();
		if(canDefault)	{
			this.googleplusUrl = s.getConstrainedValue(value);
		}
		else {
			if(!s.isValidValue(value)) { throw new Constraint.ConstraintFailedException("Value provided did not comply with constraint " + s.getClass().getName()); }
			this.googleplusUrl = value;
		}
	}

	public Integer getConversationsCount() 
	{
		return conversationsCount;
	}

	public void setConversationsCount(Integer value) 
	{
		this.conversationsCount = value;
	}

	public String getFirstName() 
	{
		return firstName;
	}

	public void setFirstName(String value) 
	{
		setFirstName(value, tryToConstrain);
	}

	/**
	 * First and last name share the String100 rule. assignFields also goes through the
	 * one-argument form, so names read back from the database pass the same rule.
	 */
	public void setFirstName(String value, boolean canDefault) 
	{
		final String100 s = new String100();
		if(canDefault)	{
			this.firstName = s.getConstrainedValue(value);
		}
		else {
			if(!s.isValidValue(value)) { throw new Constraint.ConstraintFailedException("Value provided did not comply with constraint " + s.getClass().getName()); }
			this.firstName = value;
		}
	}

	public String getHeadline() 
	{
		return headline;
	}

	public void setHeadline(String value) 
	{
		setHeadline(value, tryToConstrain);
	}

	/**
	 * Headline and preferred location share String255; notes and summary share String4096.
	 */
	public void setHeadline(String value, boolean canDefault) 
	{
		final String255 s = new String255();
		if(canDefault)	{
			this.headline = s.getConstrainedValue(value);
		}
		else {
			if(!s.isValidValue(value)) { throw new Constraint.ConstraintFailedException("Value provided did not comply with constraint " + s.getClass().getName()); }
			this.headline = value;
		}
	}

	public String getTwitterUrl() 
	{
		return twitterUrl;
	}

	public void setTwitterUrl(String value) 
	{
		setTwitterUrl(value, tryToConstrain);
	}

	public void setTwitterUrl(String value, boolean canDefault) 
	{
		final TwitterUrl s = new TwitterUrl();
		if(canDefault)	{
			this.twitterUrl = s.getConstrainedValue(value);
		}
		else {
			if(!s.isValidValue(value)) { throw new Constraint.ConstraintFailedException("Value provided did not comply with constraint " + s.getClass().getName()); }
			this.twitterUrl = value;
		}
	}

	public String getSummary() 
	{
		return summary;
	}

	public void setSummary(String value) 
	{
		setSummary(value, tryToConstrain);
	}

	public void setSummary(String value, boolean canDefault) 
	{
		final String4096 s = new String4096();
		if(canDefault)	{
			this.summary = s.getConstrainedValue(value);
		}
		else {
			if(!s.isValidValue(value)) { throw new Constraint.ConstraintFailedException("Value provided did not comply with constraint " + s.getClass().getName()); }
			this.summary = value;
		}
	}

	public String getFacebookUrl() 
	{
		return facebookUrl;
	}

	public void setFacebookUrl(String value) 
	{
		setFacebookUrl(value, tryToConstrain);
	}

	public void setFacebookUrl(String value, boolean canDefault) 
	{
		final FacebookUrl s = new FacebookUrl();
		if(canDefault)	{
			this.facebookUrl = s.getConstrainedValue(value);
		}
		else {
			if(!s.isValidValue(value)) { throw new Constraint.ConstraintFailedException("Value provided did not comply with constraint " + s.getClass().getName()); }
			this.facebookUrl = value;
		}
	}

	public Boolean isWillingToRelocate() 
	{
		return willingToRelocate;
	}

	public void setWillingToRelocate(Boolean value) 
	{
		this.willingToRelocate = value;
	}

	public UsEmploymentStatus getUsEmploymentStatus() 
	{
		return usEmploymentStatus;
	}

	public void setUsEmploymentStatus(UsEmploymentStatus value) 
	{
		this.usEmploymentStatus = value;
	}

	public String getLastName() 
	{
		return lastName;
	}

	public void setLastName(String value) 
	{
		setLastName(value, tryToConstrain);
	}

	public void setLastName(String value, boolean canDefault) 
	{
		final String100 s = new String100();
		if(canDefault)	{
			this.lastName = s.getConstrainedValue(value);
		}
		else {
			if(!s.isValidValue(value)) { throw new Constraint.ConstraintFailedException("Value provided did not comply with constraint " + s.getClass().getName()); }
			this.lastName = value;
		}
	}

	public String getDisplayName() 
	{
		return displayName;
	}

	/**
	 * Display name, username and the count fields use plain setters with no constraint, so any
	 * value, null included, is stored as given.
	 */
	public void setDisplayName(String value) 
	{
		this.displayName = value;
	}

	public Integer getPreferredSalaryMin() 
	{
		return preferredSalaryMin;
	}

	public void setPreferredSalaryMin(Integer value) 
	{
		setPreferredSalaryMin(value, tryToConstrain);
	}

	public void setPreferredSalaryMin(Integer value, boolean canDefault) 
	{
		final PreferredSalaryMin s = new PreferredSalaryMin();
		if(canDefault)	{
			this.preferredSalaryMin = s.getConstrainedValue(value);
		}
		else {
			if(!s.isValidValue(value)) { throw new Constraint.ConstraintFailedException("Value provided did not comply with constraint " + s.getClass().getName()); }
			this.preferredSalaryMin = value;
		}
	}

	public String getAvatarUrl() 
	{
		return avatarUrl;
	}

	public void setAvatarUrl(String value) 
	{
		this.avatarUrl = value;
	}

	public String getPreferredLocation() 
	{
		return preferredLocation;
	}

	public void setPreferredLocation(String value) 
	{
		setPreferredLocation(value, tryToConstrain);
	}

	public void setPreferredLocation(String value, boolean canDefault) 
	{
		final String255 s = new String255();
		if(canDefault)	{
			this.preferredLocation = s.getConstrainedValue(value);
		}
		else {
			if(!s.isValidValue(value)) { throw new Constraint.ConstraintFailedException("Value provided did not comply with constraint " + s.getClass().getName()); }
			this.preferredLocation = value;
		}
	}

	public JobSearchStatus getJobSearchStatus() 
	{
		return jobSearchStatus;
	}

	public void setJobSearchStatus(JobSearchStatus value) 
	{
		this.jobSearchStatus = value;
	}

	public String getLinkedinUrl() 
	{
		return linkedinUrl;
	}

	public void setLinkedinUrl(String value) 
	{
		setLinkedinUrl(value, tryToConstrain);
	}

	public void setLinkedinUrl(String value, boolean canDefault) 
	{
		final LinkedinUrl s = new LinkedinUrl();
		if(canDefault)	{
			this.linkedinUrl = s.getConstrainedValue(value);
		}
		else {
			if(!s.isValidValue(value)) { throw new Constraint.ConstraintFailedException("Value provided did not comply with constraint " + s.getClass().getName()); }
			this.linkedinUrl = value;
		}
	}

	public Integer getPraisesCount() 
	{
		return praisesCount;
	}

	public void setPraisesCount(Integer value) 
	{
		this.praisesCount = value;
	}

	public String getUsername() 
	{
		return username;
	}

	public void setUsername(String value) 
	{
		this.username = value;
	}

	public Integer getReviewsCount() 
	{
		return reviewsCount;
	}

	public void setReviewsCount(Integer value) 
	{
		this.reviewsCount = value;
	}

	public ArrayList<String> getTraits() 
	{
		return traits;
	}

	/**
	 * Checks every item against String4096 before touching the field, so the replacement is all or
	 * nothing: one failing item throws and the old list stays. This path throws on a bad item
	 * regardless of tryToConstrain. A null list skips the loop and is stored as null, and a
	 * non-null list is stored as the caller's own instance.
	 */
	public void setTraits(ArrayList<String> value) 
	{
		final String4096 s = new String4096();
		if(value != null)	{
			for(String t : value)	{
				if(!s.isValidValue(t)) { throw new Constraint.ConstraintFailedException("An item of the list provided provided did not comply with constraint " + s.getClass().getName()); }
			}
		}
		this.traits = value;
	}

	public ArrayList<Education> getEducations() 
	{

		// Each call stamps every education with this profile's current id before returning, so
		// children read through the getter carry the right owner even when the id was set after
		// they were added.
		if(educations != null) {
			for (Education p : educations) {
				p.setOwnerId(getId());
			}
		}
		return educations;
	}

	public void setEducations(ArrayList<Education> value) 
	{
		// Stores the list without stamping owner ids; that happens later in the getter, setIsDirty
		// or updateDB.
		educations = value;
	}

	public ArrayList<JobCategory> getPreferredIndustries()
	{
		return preferredIndustries;
	}

	public void setPreferredIndustries(ArrayList<JobCategory> value) 
	{
		this.preferredIndustries = value;
	}

	public ArrayList<VolunteerExperience> getVolunteerExperiences() 
	{
		// Same owner stamping on each call as getEducations.
		if(volunteerExperiences != null) {
			for (VolunteerExperience p : volunteerExperiences) {
				p.setOwnerId(getId());
			}
		}
		return volunteerExperiences;
	}

	public void setVolunteerExperiences(ArrayList<VolunteerExperience> value) 
	{
		volunteerExperiences = value;
	}

	public ArrayList<Position> getPositions() {
		// Same owner stamping on each call as getEducations.
		if (positions != null) {
			for (Position p : positions) {
				p.setOwnerId(getId());
			}
		}
		return positions;
	}

	public void setPositions(ArrayList<Position> value) 
	{
		positions = value;
	}

	public ArrayList<String> getPreferredEmploymentTypes() 
	{
		return preferredEmploymentTypes;
	}

	public void setPreferredEmploymentTypes(ArrayList<String> value) 
	{
		this.preferredEmploymentTypes = value;
	}

	/**
	 * Transient, so Gson's default exclusion keeps it out of both parsing and serialization; it is
	 * filled only through setPraisers.
	 */
	protected transient PraiseList.Praisers praisers;

	@Override
	public void httpGet(Callback<ApiWrapper> callback)
	{
		// Fetches by this profile's id; the callback receives the ApiWrapper envelope, and
		// getProfiles on it yields the parsed profile.
		IxdadorServiceManager.secureServiceInstance.getProfileById(this.getId(), callback);
	}

	@Override
	public void httpPost(Callback<NetObject> callback)
	{
		throw new NotYetImplementedUtilities.NotYetImplementedException("httpPost");
	}

	@Override
	public void httpPut(Callback<NetObject> callback)
	{
		// Updates send this whole object through updateMyProfile.
		IxdadorServiceManager.updateMyProfile(this, callback);
	}

	@Override
	public void httpDelete(Callback<Object> callback)
	{
		throw new NotYetImplementedUtilities.NotYetImplementedException("httpDelete");
	}

	@Override
	protected void copyIntoContentValues(ContentValues values) {
		// Adds only first and last name to what the superclass writes. TextUtils.isEmpty is true
		// for both null and an empty string, so in either case no key is put for that column.
		super.copyIntoContentValues(values);
		if(!TextUtils.isEmpty(getFirstName())) {
			values.put("first_name", getFirstName());
		}
		if(!TextUtils.isEmpty(getLastName())) {
			values.put("last_name", getLastName());
		}
	}

	@Override
	protected void assignFields(Cursor cursor)
	{
		super.assignFields(cursor);
		// getColumnIndex returns -1 when the cursor lacks the column, so a query that omits a name
		// column leaves that field as it was.
		int colIdx = cursor.getColumnIndex("first_name");
		if (colIdx >= 0) {
			setFirstName(cursor.getString(colIdx));
		}
		colIdx = cursor.getColumnIndex("last_name");
		if (colIdx >= 0) {
			setLastName(cursor.getString(colIdx));
		}
	}

	/**
	 * Builds a fresh list on each call from positions, then educations, then volunteer
	 * experiences, and sorts it with ProfileItem.comparator. Collections.sort is stable, so items
	 * the comparator ranks equal keep that source order. Sorting the new list leaves the profile's
	 * own lists untouched, though the items in it are shared.
	 */
	public List<ProfileItem> getMergedExperienceTimeline() {
		List<ProfileItem> mergedExperienceTimeline = new ArrayList<>();
		if(mergedExperienceTimeline.isEmpty()) {
			if (positions != null) {
				mergedExperienceTimeline.addAll(positions);
			}
			if (educations != null) {
				mergedExperienceTimeline.addAll(educations);
			}
			if (volunteerExperiences != null) {
				mergedExperienceTimeline.addAll(volunteerExperiences);
			}
			Collections.sort(mergedExperienceTimeline, ProfileItem.comparator);
		}
		return mergedExperienceTimeline;
	}

	/**
	 * Sums the three child list sizes and counts a null list as zero: two positions, no educations
	 * list and one volunteer entry give 3.
	 */
	public int getProfileItemCount() {
		int count = 0;
		if(positions != null) {
			count += positions.size();
		}
		if(educations != null) {
			count += educations.size();
		}
		if(volunteerExperiences != null) {
			count += volunteerExperiences.size();
		}
		return count;
	}

	/**
	 * Transient like praisers, so Gson neither reads nor writes it; it only holds what
	 * setJobPriority puts there.
	 */
	protected transient String jobPriority;

	public String getJobPriority() {
		return jobPriority;
	}

	public void setJobPriority(String jobPriority) {
		this.jobPriority = jobPriority;
	}

	@Override
	public boolean equals(Object other) {
		boolean result;
		if(other == this){
			result = true;
		}
		else if(!(other instanceof Profile)){
			result = false;
		}
		else {
			final Profile rhs = (Profile)other;
			result = new EqualsBuilder()
			.append(getFirstName(), rhs.getFirstName())
			.append(getLastName(), rhs.getLastName())
			.append(this.city, rhs.city)
			.append(this.state, rhs.state)
			.append(this.points, rhs.points)
			.append(this.praisesCount, rhs.praisesCount)
			.append(this.traits, rhs.traits)
			.append(this.positions, rhs.positions)
			.append(this.educations, rhs.educations)
			.append(this.volunteerExperiences, rhs.volunteerExperiences)
			.isEquals();
		}
		return result;
	}

	@Override
	public int hashCode() {
		// All these fields are mutable, so changing one after the profile is placed in a
		// hash-based collection changes its hash code.
		return new HashCodeBuilder()
		.append(getFirstName())
		.append(getLastName())
		.append(this.city)
		.append(this.state)
		.append(this.points)
		.append(this.praisesCount)
		.append(this.traits)
		.append(this.positions)
		.append(this.educations)
		.append(this.volunteerExperiences)
		.toHashCode();
	}

	@Override
	public void setIsDirty(Boolean isDirty, boolean recursive)
	{
		// Sets this object's own flag first; a recursive call then pushes the same flag down to
		// every child with recursive true, and positions and volunteer experiences also get this
		// profile's id on the way.
		super.setIsDirty(isDirty, recursive);
		if(recursive)
		{
			if(positions != null) {
				for (Position p : positions) {
					p.setOwnerId(getId());
					p.setIsDirty(isDirty, true);
				}
			}
			if(volunteerExperiences != null) {
				for (VolunteerExperience p : volunteerExperiences) {
					p.setOwnerId(getId());
					p.setIsDirty(isDirty, true);
				}
			}
			if(educations != null) {
				for (Education p : educations) {
					p.setIsDirty(isDirty, true);
				}
			}
		}
	}

	/**
	 * Saves only this profile's row by calling the superclass updateDB directly, skipping the
	 * child saves that the override below performs.
	 */
	public <T extends NetObject> T updateNoRecursive(Context context, boolean notifyChange, boolean readBack, boolean copyNulls) {
		return super.updateDB(context, notifyChange, readBack, copyNulls);
	}

	@Override
	public <T extends NetObject> T updateDB(Context context, boolean notifyChange, boolean readBack, boolean copyNulls) {
		// Children are saved before the profile. Each child gets this profile's id as owner, has
		// its dirty flag cleared without recursion, and is written with false for both remaining
		// flags, so child writes neither notify nor read back. The id must already be set, since
		// every child row takes it as owner.
		if(positions != null) {
			for (Position p : positions) {
				p.setOwnerId(getId());
				p.setIsDirty(false, false);
				p.updateDB(context, false, false);
			}
		}
		if(volunteerExperiences != null) {
			for (VolunteerExperience p : volunteerExperiences) {
				p.setOwnerId(getId());
				p.setIsDirty(false, false);
				p.updateDB(context, false, false);
			}
		}
		if(educations != null) {
			for (Education p : educations) {
				p.setOwnerId(getId());
				p.setIsDirty(false, false);
				p.updateDB(context, false, false);
			}
		}
		// The profile's own row is written last with the caller's flags, and its result is
		// returned.
		return super.updateDB(context, notifyChange, readBack, copyNulls);
	}

	@Override
	public String getDBPath() {
		return "profiles";
	}

	/**
	 * Envelope for the GET response, in which the profile sits under the JSON key profiles;
	 * getProfiles returns null when that key is missing.
	 */
	public static class ApiWrapper extends NetObject
	{
		@SerializedName("profiles")
		Profile profiles;
		public Profile getProfiles() { return profiles; }
	}

	/**
	 * Replaces Profile's field-by-field equality with the isEqual and getHashCode helpers, keeping
	 * equals and hashCode paired through the same mechanism.
	 */
	public static class Linked extends Profile implements LinkedObject
	{
		@Override
		public boolean equals(Object other) {
			return isEqual(this, other);
		}

		@Override
		public int hashCode() {
			return getHashCode(this);
		}
	}

	/**
	 * OptIn names JSON keys rather than field names, six in all; ExposeOptInOnly marks this
	 * subclass for the opt-in handling that reads that list.
	 */
	@OptIn({"first_name","last_name", "traits", "job_search_status", "offer_salary_type", "offer_threshold"})
	public static final class PostProfile extends Profile implements ExposeOptInOnly { }

	public boolean isMyProfile(Context context)
	{
		// Passes this profile's id to isMyProfileId, so the same authentication check and id
		// comparison apply.
		return isMyProfileId(getId(), context);
	}

	public PraiseList.Praisers getPraisers()
	{
		return praisers;
	}

	public void setPraisers(PraiseList.Praisers praisers)
	{
		this.praisers = praisers;
	}

	/**
	 * Sends the item to the list matching its experience type, creating that list first when it is
	 * null, and casts it to the concrete class. A type that no case matches leaves the profile
	 * unchanged; an item whose class does not fit its type throws ClassCastException.
	 */
	public void addOrUpdateProfileItem(final ProfileItem profileItem) {
		switch (profileItem.getExperienceTypeEnum()) {
			case WORK:
				if (positions == null) {
					positions = new ArrayList<>();
				}
				addProfileItem((Position)profileItem, positions);
				break;
			case EDUCATION:
				if (educations == null) {
					educations = new ArrayList<>();
				}
				addProfileItem((Education)profileItem, educations);
				break;
			case VOLUNTEER:
				if (volunteerExperiences == null) {
					volunteerExperiences = new ArrayList<>();
				}
				addProfileItem((VolunteerExperience)profileItem, volunteerExperiences);
				break;
		}
	}

	/**
	 * An item with neither id nor temp id counts as new: it gets a random UUID temp id and is
	 * appended. Otherwise an entry matching by id or by temp id is removed and the item appended,
	 * so an update moves to the end: with [A id 1, B id 2], adding B' with id 2 yields [A, B'].
	 */
	public <T extends ProfileItem> void addProfileItem(T object, List<T> list) {
		if(list == null) {
			list = new ArrayList<>();
		}
		if(object.getId() == null && object.getTempId() == null) {
			object.setTempId(UUID.randomUUID().toString());
			list.add(object);
		} else {
			T positionToMove = null;
			// The loop keeps overwriting positionToMove, so when several entries match, only the
			// last match is removed.
			for(T p : list) {
				if((p.getId() != null && p.getId().equals(object.getId())) ||
						(p.getTempId() != null && p.getTempId().equals(object.getTempId()))) {
					positionToMove = p;
				}
			}
			if(positionToMove != null) {
				list.remove(positionToMove);
			}
			list.add(object);
		}
	}

	public SalaryThreshold.Type getSalaryType() {
		return salaryType;
	}

	public void setSalaryType(SalaryThreshold.Type salaryType) {
		this.salaryType = salaryType;
	}

	public Integer getOfferThreshold() {
		return offerThreshold;
	}

	public void setOfferThreshold(Integer offerThreshold) {
		this.offerThreshold = offerThreshold;
	}

	public String getUber_photo() {
		return uber_photo;
	}

	public void setUber_photo(String uber_photo) {
		this.uber_photo = uber_photo;
	}

	public String getUber_rating() {
		return uber_rating;
	}

	public void setUber_rating(String uber_rating) {
		this.uber_rating = uber_rating;
	}

	/**
	 * Returns the primitive flag, which stays false unless the JSON set it or setUber_driver
	 * changed it.
	 */
	public boolean isUber_driver() {
		return uber_driver;
	}

	public void setUber_driver(boolean uber_driver) {
		this.uber_driver = uber_driver;
	}

	public String getUber_driver_status() {
		return uber_driver_status;
	}

	public void setUber_driver_status(String uber_driver_status) {
		this.uber_driver_status = uber_driver_status;
	}
}
