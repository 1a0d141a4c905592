/*
 * Adapts the generated Profile model to an older accessor style: each user-prefixed getter and
 * setter delegates to the generated accessor, and each with-method sets the same value and returns
 * this for chaining. Identity rests on first and last name alone, which equals and hashCode both
 * use so the two agree. For local storage it layers first_name and last_name columns over whatever
 * the superclass writes and reads, calling the superclass first in both directions. ApiWrapper
 * holds a single Profile under the field name profiles.
 */
package com.ixdador.android.data.models.deprecated;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.DBAccess;
import com.ixdador.android.data.models.Praise;
import com.ixdador.android.data.models.experience.EducationExperienceEntry;
import com.ixdador.android.data.models.experience.ExperienceEntry;
import com.ixdador.android.data.models.experience.JobExperienceEntry;
import com.ixdador.android.data.models.generated.enums.State;
import com.ixdador.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

@Deprecated
public class Profile extends com.ixdador.android.data.models.generated.Profile
        implements DBAccess {

    @Expose
    @SerializedName("job_priority")
    private String jobPriority;
    private transient List<ExperienceEntry> mergedExperienceTimeline = new ArrayList<ExperienceEntry>();


    public String getUserFirstname() {
        return getFirstName();
    }

    public void setUserFirstname(String userFirstname) {
        setFirstName(userFirstname);
    }

    /**
     * Same effect as setUserFirstname but returns this, so calls such as new
     * Profile().withUserFirstname(a).withUserLastname(b) can be chained.
     */
    public Profile withUserFirstname(String userFirstname){
        this.setFirstName(userFirstname);
        return this;
    }

    public String getUserLastname() {
        return getLastName();
    }

    public void setUserLastname(String userLastname) {
        setLastName(userLastname);
    }

    public Profile withUserLastname(String userLastname){
        this.setLastName(userLastname);
        return this;
    }

    public String getUserAvatar() {
        return getAvatarUrl();
    }

    public void setUserAvatar(String userAvatar) {
        setAvatarUrl(userAvatar);
    }

    public Profile withUserAvatar(String userAvatar){
        this.setAvatarUrl(userAvatar);
        return this;
    }

    public String getUserCity() {
        return getCity();
    }

    public void setUserCity(String userCity) {
        setCity(userCity);
    }

    public Profile withUserCity(String userCity){
        this.setCity(userCity);
        return this;
    }

    public State getUserState() {
        return getState();
    }

    public void setUserState(State userState) {
        setState(userState);
    }

    public Profile withUserState(State userState){
        this.setState(userState);
        return this;
    }

    public List<Praise> getPraises() {
        List<Praise> praises = new ArrayList<Praise>();
        Praise praise = new Praise();
        praise.setUserAvatar("http://www.eaneurology.org/uploads/tx_efnsusr/default_avatar.jpg");
        praise.setUserId("KwCjjqEOJFsLdZb503ta0UsT");
        praises.add(praise);
        return praises;
    }

    public void setPraises(List<Praise> praises) {
        //Nothing. Stub.
    }

    public Profile withPraises(List<Praise> praises){
        //stub. nothing to do here
        return this;
    }

    /**
     * Unboxes getPoints(), so that value must not be null here; the int result is widened to long.
     */
    public long getUserPoints() {
        return getPoints().intValue();
    }

    /**
     * The cast keeps only the low 32 bits, so for example 2147483648L is stored as -2147483648.
     */
    public void setUserPoints(long userPoints) {
        setPoints((int) userPoints);
    }

    public Profile withUserPoints(long userPoints){
        this.setPoints((int) userPoints);
        return this;
    }

    @Override
    public ArrayList<String> getTraits() {
        // Returns the field itself, unlike setTraits, which copies.
        return traits;
    }


    /**
     * Copies the argument into a new ArrayList so later changes to the caller's list do not reach
     * this profile; a null argument throws NullPointerException from the ArrayList constructor.
     */
    public void setTraits(List<String> traits) {
        this.traits = new ArrayList<String>(traits);
    }

    public Profile withTraits(List<String> traits){
        this.traits = new ArrayList<String>(traits);
        return this;
    }

    public List<String> getSkills() {
        return null; // Do nothing
    }


    public void setSkills(List<String> skills) {
        // Do nothing
    }

    public Profile withSkills(List<String> skills){
        return this; //Do nothing
    }

    public List<JobExperienceEntry> getJobEntries() {
        return null; //Do nothing
    }

    public void setJobEntries(List<JobExperienceEntry> jobEntries) {
        // Do nothing
    }

    public Profile withExperienceEntries(List<JobExperienceEntry> experienceEntries){
        return this; //Do nothing
    }

    public List<EducationExperienceEntry> getEduEntries() {
        return null; //Do nothing
    }

    public void setEduEntries(List<EducationExperienceEntry> eduEntries) {
        // Do nothing
    }

    public Profile withEduEntries(List<EducationExperienceEntry> eduEntries){
        return this; //Do nothing
    }

    @Override
    public String getJobPriority() {
        return null; //Do nothing
    }

    @Override
    public void setJobPriority(String jobPriority) {
        // Do nothing
    }

    public Profile withJobPriority(String jobPriority){
        return this;
    }		

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public int hashCode() {
        // Hashes only first and last name, matching equals, so profiles with the same names share
        // a hash whatever their other fields hold.
        return new HashCodeBuilder().append(this.getUserFirstname()).append(this.getUserLastname()).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        // Null, or any object that is not this Profile subclass, including a plain generated
        // Profile, is unequal; otherwise only the names are compared, and EqualsBuilder counts two
        // null names as equal.
        if (other == this)
            return true;
        else if (!(other instanceof Profile))
            return false;
        else {
            Profile rhs = (Profile) other;
            return new EqualsBuilder().append(this.getUserFirstname(), rhs.getUserFirstname())
                    .append(this.getUserLastname(), rhs.getUserLastname()).isEquals();
        }
    }

    /**
     * @return preferred displayed username
     */
    public String getProfileName() {
        // Passes null as the first argument and a fixed label as the last; how the names are
        // combined is decided inside StringUtils.getFullName.
        return StringUtils.getFullName(null, this.getUserFirstname(), this.getUserLastname(), "Ixdador User");
    }

    public static class ApiWrapper {

        /**
         * Package-private with no setter, so it is assigned only by code in this package or
         * through reflection.
         */
        Profile profiles;

        public Profile getProfiles() {
            return profiles;
        }

    }

    @Override
    public String getDBPath() {
        return "profiles";
    }

    @Override
    protected void copyIntoContentValues(ContentValues recipient) {
        // Superclass values go in first, so the name keys put below overwrite any same-named keys
        // the superclass wrote.
        super.copyIntoContentValues(recipient);

        // Null or empty names are left out, so the key is absent from recipient rather than
        // holding null or an empty string.
        if (!TextUtils.isEmpty(getFirstName())) {
            recipient.put("first_name", getFirstName());
        }

        if (!TextUtils.isEmpty(getLastName())) {
            recipient.put("last_name", getLastName());
        }

    }

    @Override
    protected void assignFields(Cursor source) {
        super.assignFields(source);

        // getColumnIndex returns -1 for a column the cursor lacks, so a missing column leaves the
        // current name in place instead of failing.
        int colIdx = source.getColumnIndex("first_name");
        if (colIdx >= 0) {
            setFirstName(source.getString(colIdx));
        }

        colIdx = source.getColumnIndex("last_name");
        if (colIdx >= 0) {
            setLastName(source.getString(colIdx));
        }

    }

}
