/*
 * Base for timeline entries (work, education, volunteer) that share start and end month and year,
 * an is_current flag, an owner id and a temp id. Year and month setters go through Year and Month
 * constraints, either coercing a value or throwing. Rows go to "profile_items" with a
 * "profile_item_type" column naming the ExperienceType, which readFromDB uses to pick Position,
 * Education or VolunteerExperience. Two newest-first orderings exist: the static comparator, which
 * compares fields step by step, and compareTo, which reduces each item to one long from
 * getOrdinal.
 */
package com.ixdador.android.data.models.generated;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.data.models.DBAccess;
import com.ixdador.android.data.models.NetAccess;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.generated.constraint.Constraint;
import com.ixdador.android.data.models.generated.constraint.Month;
import com.ixdador.android.data.models.generated.constraint.Year;
import com.ixdador.android.data.models.generated.enums.State;
import com.ixdador.android.logging.Log;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.utils.Objects;

import java.util.Comparator;

import org.apache.commons.lang.builder.EqualsBuilder;

public abstract class ProfileItem<T extends NetObject> extends NetObject implements NetAccess<T, T>, DBAccess, Comparable<ProfileItem<T>> {

    /**
     * Concrete item whose network methods and setState do nothing and whose line getters and
     * experience type return null.
     */
    public static final class Prototype extends ProfileItem<NetObject> {

        @Override
        public void httpGet(Callback<NetObject> callback) {
        }

        @Override
        public void httpPost(Callback<NetObject> callback) {
        }

        @Override
        public void httpPut(Callback<NetObject> callback) {
        }

        @Override
        public void httpDelete(Callback<Object> callback) {
        }

        @Override
        public ExperienceType getExperienceTypeEnum() {
            return null;
        }

        @Override
        public String getOrganizationTitleLine() {
            return null;
        }

        @Override
        public String getTitleLine() {
            return null;
        }

        @Override
        public String getCityLine() {
            return null;
        }

        @Override
        public State getStateLine() {
            return null;
        }

        @Override
        public String getDescriptionLine() {
            return null;
        }

        @Override
        public void setState(State state) {

        }

    }

    /**
     * Each constant carries its list icon, its onboarding icon and the concrete class that
     * newInstance creates for it.
     */
    public enum ExperienceType {

        WORK(R.drawable.ic_company, R.drawable.ic_company_create, Position.class),
        EDUCATION(R.drawable.ic_education, R.drawable.ic_education_create, Education.class),
        VOLUNTEER(R.drawable.ic_volunteer,R.drawable.ic_volunteer_create, VolunteerExperience.class)
        ;

        int iconId;
        int onboardingIconId;
        Class clazz;

        ExperienceType(int iconId, int onboardingIconId, Class clazz) {
            this.iconId = iconId;
            this.onboardingIconId = onboardingIconId;
            this.clazz = clazz;
        }

        public int getIconId() {
            return iconId;
        }

        public int getOnboardingIconId() {
            return onboardingIconId;
        }

        public Class getClazz() {
            return clazz;
        }
    }

    /**
     * Newest first. An item counts as ongoing when isCurrent is true or endYear is null; ongoing
     * items come before ended ones, ongoing items sort by start year and then start month,
     * descending, and ended items by end year and then end month, descending. Example: o1 current
     * from 2019, o2 ended 2021 gives -1, so o1 comes first.
     */
    public static Comparator<ProfileItem> comparator =
            new Comparator<ProfileItem>() {
                @Override
                public int compare(ProfileItem o1, ProfileItem o2) {
                    int result = 0;
                    try {
                        // Items equal under equals compare as 0 before any field is unboxed.
                        if (o1.equals(o2)) {
                            result = 0;
                        } else if ((null != o1.isCurrent && o1.isCurrent)
                                || null == o1.endYear) {
                            if ((null != o2.isCurrent && o2.isCurrent)
                                    || null == o2.endYear) {
                                if (o1.startYear.intValue() > o2.startYear.intValue()) {
                                    result = -1;
                                } else {
                                    if (o1.startYear.intValue() == o2.startYear.intValue()) {
                                        if (o1.startMonth.intValue() > o2.startMonth.intValue()) {
                                            result = -1;
                                        } else if (o1.startMonth != o2.startMonth) {
                                            result = 1;
                                        }
                                    } else {
                                        result = 1;
                                    }
                                }
                            } else {
                                result = -1;
                            }
                        } else if ((null != o2.isCurrent && o2.isCurrent)
                                || null == o2.endYear) {
                            result = 1;
                        } else {
                            if (o1.endYear.intValue() > o2.endYear.intValue()) {
                                result = -1;
                            } else if (o1.endYear.intValue() == o2.endYear.intValue()) {
                                if (o1.endMonth.intValue() > o2.endMonth.intValue()) {
                                    result = -1;
                                } else if (o1.endMonth != o2.endMonth) {
                                    result = 1;
                                }
                            } else {
                                result = 1;
                            }
                        }
                    } catch (NullPointerException npe) {
                        Log.e("PROFILE ERROR", "YOU'VE GOT SOME BOGUS TIMELINE DATA");
                    }
                    return result;
                }

            };
    @SerializedName("is_current")
    protected Boolean isCurrent;
    @SerializedName("end_month")
    protected Integer endMonth;
    @SerializedName("start_month")
    protected Integer startMonth;
    @SerializedName("end_year")
    protected Integer endYear;
    @SerializedName("start_year")
    protected Integer startYear;
    /**
     * Transient, so it stays out of JSON; it is stored only in the "owner_id" column.
     */
    protected transient String ownerId = null;
    /**
     * Not transient, unlike ownerId, so Gson serializes it with the other fields.
     */
    protected String tempId = null;


    public abstract String getTitleLine();
    public abstract String getCityLine();
    public abstract State getStateLine();
    public abstract String getDescriptionLine();
    public abstract void setState(State state);
    public abstract ExperienceType getExperienceTypeEnum();
    public abstract String getOrganizationTitleLine();

    /**
     * Returns a fresh instance of the class matching the type, the same classes
     * ExperienceType.getClazz names; a null type throws when the switch unboxes it.
     */
    public static ProfileItem newInstance(ExperienceType experienceType) {
        ProfileItem result = null;
        switch (experienceType) {
            case WORK:
                result = new Position();
                break;
            case EDUCATION:
                result = new Education();
                break;
            case VOLUNTEER:
                result = new VolunteerExperience();
                break;
            default:
                break;
        }
        return result;
    }

    public Integer getStartYear() {
        return startYear;
    }

    /**
     * Uses the inherited tryToConstrain flag to choose between coercing and rejecting.
     */
    public void setStartYear(Integer value) {
        setStartYear(value, tryToConstrain);
    }
    /**
     * With canDefault the Year constraint's constrained value is stored, whatever it makes of the
     * input; without it an invalid value throws ConstraintFailedException and the field keeps its
     * old value.
     */
    public void setStartYear(Integer value, boolean canDefault) {
        Year constraint = new Year();
        if (canDefault) {
            startYear = constraint.getConstrainedValue(value);
        } else {
            if (constraint.isValidValue(value)) {
                startYear = value;
            } else {
                throw new Constraint.ConstraintFailedException("Value provided did not comply with constraint "+constraint.getClass().getName());
            }
        }
    }

    public Integer getStartMonth() {
        return startMonth;
    }

    public void setStartMonth(Integer value) {
        setStartMonth(value, tryToConstrain);
    }
    /**
     * Same choice as setStartYear, checked against the Month constraint.
     */
    public void setStartMonth(Integer value, boolean canDefault) {
        Month constraint = new Month();
        if (canDefault) {
            startMonth = constraint.getConstrainedValue(value);
        } else {
            if (constraint.isValidValue(value)) {
                startMonth = value;
            } else {
                throw new Constraint.ConstraintFailedException("Value provided did not comply with constraint "+constraint.getClass().getName());
            }
        }
    }

    public Integer getEndMonth() {
        return endMonth;
    }

    public void setEndMonth(Integer value) {
        setEndMonth(value, tryToConstrain);
    }
    /**
     * Month constraint; when canDefault is false an invalid value throws and endMonth is left
     * untouched.
     */
    public void setEndMonth(Integer value, boolean canDefault) {
        Month constraint = new Month();
        if (canDefault) {
            endMonth = constraint.getConstrainedValue(value);
        } else {
            if (constraint.isValidValue(value)) {
                endMonth = value;
            } else {
                throw new Constraint.ConstraintFailedException("Value provided did not comply with constraint "+constraint.getClass().getName());
            }
        }
    }

    public Boolean isIsCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(Boolean value) {
        isCurrent = value;
    }

    public Integer getEndYear() {
        return endYear;
    }

    public void setEndYear(Integer value) {
        setEndYear(value, tryToConstrain);
    }
    /**
     * Year constraint; with canDefault the stored value is the constrained one, otherwise invalid
     * input throws.
     */
    public void setEndYear(Integer value, boolean canDefault) {
        Year constraint = new Year();
        if (canDefault) {
            endYear = constraint.getConstrainedValue(value);
        } else {
            if (constraint.isValidValue(value)) {
                endYear = value;
            } else {
                throw new Constraint.ConstraintFailedException("Value provided did not comply with constraint "+constraint.getClass().getName());
            }
        }
    }


    @Override
    public String getDBPath() {
        return "profile_items";
    }

    /**
     * Only owner_id is restored here, and only when the cursor has that column.
     */
    @Override
    protected void assignFields(Cursor cursor) {
        super.assignFields(cursor);

        int colIdx = cursor.getColumnIndex("owner_id");
        if (colIdx >= 0) {
            setOwnerId(cursor.getString(colIdx));
        }
    }

    /**
     * Equal when the same object, or when the object is a ProfileItem, the inherited equals
     * agrees, and all five date fields match.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj == this) {
            result = true;
        } else if (obj instanceof ProfileItem && super.equals(obj)) {
            ProfileItem that = (ProfileItem) obj;
            result = new EqualsBuilder().
                  append(this.startMonth, that.startMonth)
                    .append(this.startYear, that.startYear)
                    .append(this.endMonth , that.endMonth)
                    .append(this.endYear, that.endYear)
                    .append(this.isCurrent, that.isCurrent)
                    .isEquals();
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields equals compares, so equal items get equal hashes.
        return Objects.hash(startMonth, startYear, endMonth, endYear, isCurrent);
    }

    @Override
    protected void copyIntoContentValues(ContentValues values) {
        super.copyIntoContentValues(values);
        // Calls name() on getExperienceTypeEnum(), so each subclass must return a type here;
        // readFromDB depends on this column.
        values.put("profile_item_type", getExperienceTypeEnum().name());

          // Stored even when null, so the column is always written.
          values.put("owner_id", ownerId);
    }

    /**
     * Reads the stored type name and delegates to the inherited readFromDB(c, Class) for the
     * matching concrete class; ExperienceType.valueOf throws IllegalArgumentException for a name
     * that is not a constant.
     */
    @Override
    public NetObject readFromDB(Cursor c) {
        NetObject result = null;
        ProfileItem.ExperienceType itemType = null;
        int colIdx = c.getColumnIndex("profile_item_type");
        if (colIdx >= 0) {
            itemType = ProfileItem.ExperienceType.valueOf(c.getString(colIdx));
        }
        switch (itemType) {
            case WORK:
                result = readFromDB(c, Position.class);
                break;
            case EDUCATION:
                result = readFromDB(c, Education.class);
                break;
            case VOLUNTEER:
                result = readFromDB(c, VolunteerExperience.class);
                break;
            default:

                break;
        }
        return result;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * An abstract NetObject holding a value of type T that subclasses return from unwrap().
     */
    public static abstract class ApiWrapper<T extends Object> extends NetObject {

        public abstract T unwrap();
    }

    public String getTempId() {
        return tempId;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    /**
     * A null argument sorts before this item (returns 1); otherwise the result of Objects.compare
     * on the two ordinals is negated, reversing its order.
     */
    @Override
    public int compareTo(ProfileItem<T> another) {
        return null == another ? 1 : -Objects.compare(getOrdinal(), another.getOrdinal());
    }

    // Sort key: end date first (current items count as latest), then start date
    private long getOrdinal() {
        long sy = Objects.asLong(startYear);
        long sm = Objects.asLong(startMonth);
        long ly = Objects.asBool(isCurrent) ? 10000 : Objects.asLong(endYear);
        long lm = Objects.asLong(endMonth);
        return (100 * ly + lm) * 1000000 + (100 * sy + sm);
    }

}
