/*
 * Models a praise in the second service format: besides the praised profile and the moderated
 * comment it carries a reviewer name, rating, company, location, form type, an affiliation type as
 * text and a profile_id, and implements Serializable. getComment(loggedInUserId) applies the same
 * status rules as Praise. httpPut sends this whole object through praiseUserV2 in a single
 * request; unlike Praise it has no affiliation step, since the affiliation text already sits in
 * the body. Local rows go to "praises_v2", with the enum affiliation type in an "affiliation"
 * column.
 */
package com.ixdador.android.data.models.generated;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.AffiliationType;
import com.ixdador.android.data.models.AuthoredItem;
import com.ixdador.android.data.models.DBAccess;
import com.ixdador.android.data.models.NetAccess;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.review.enums.ReviewStatus;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.dataservice.gson.ExposeOptInOnly;
import com.ixdador.android.net.dataservice.gson.OptIn;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.utils.NotYetImplementedUtilities;
import com.ixdador.android.utils.StringUtils;

import java.io.Serializable;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PraiseV2 extends NetObject implements Serializable,
        DBAccess, NetAccess<PraiseV2, Object>, AuthoredItem {

    /**
     * Sent under the key "praisee_id", yet getAuthorId returns it and getComment treats it as the
     * comment's author.
     */
    @SerializedName("praisee_id")
    protected String profile;

    @SerializedName("full_name")
    protected String full_name;
    @SerializedName("rating")
    protected Integer rating;
    @SerializedName("company_name")
    protected String company_name;
    @SerializedName("location")
    protected String location;
    @SerializedName("form_type")
    private String formType;

    /**
     * Null becomes "", so callers can show it without a check; getCompany_name has no such default
     * and may return null.
     */
    public String getFull_name() {
        return full_name == null ? "" : full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    /**
     * Like getFull_name, a missing location reads as "".
     */
    public String getLocation() {
        return location == null ? "" : location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Integer getRating() {
        return rating;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public String getProfileId() {
        return profile;
    }

    public void setProfileId(String value) {
        profile = value;
    }

    /**
     * An instance of this subclass is marked ExposeOptInOnly with an OptIn of "comment"; httpPut
     * here sends the full object rather than one of these.
     */
    @OptIn("comment")
    public static class PraiseData extends PraiseV2 implements ExposeOptInOnly {
    }

    @SerializedName("comment")
    protected String comment;

    @SerializedName("comment_status")
    protected ReviewStatus commentStatus;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public ReviewStatus getCommentStatus() {
        return commentStatus;
    }

    /**
     * Transient, so it is skipped both by Gson and by Java serialization of this Serializable
     * class.
     */
    protected transient Profile fullProfile;

    public Profile getFullProfile() {
        return fullProfile;
    }

    public void setFullProfile(Profile fullProfile) {
        this.fullProfile = fullProfile;
    }

    /**
     * Same rules as Praise: null comment gives null; missing status, empty profile or empty viewer
     * gives the comment; ARCHIVED or APPROVED give it; PENDING gives it only when the viewer id
     * equals profile; any other status gives "". Example: APPROVED with viewer "p2" returns the
     * comment.
     */
    public String getComment(String loggedInUserId) {
        String result = null;
        if (null == comment) {
            result = null;
        } else if (null == commentStatus || TextUtils.isEmpty(profile)
                || TextUtils.isEmpty(loggedInUserId)) {
            result = comment;
        } else {
            switch (commentStatus) {
                case ARCHIVED:
                case APPROVED:
                    result = comment;
                    break;
                case PENDING:
                    result = loggedInUserId.equals(profile) ? comment : "";
                    break;
                default:
                    result = "";
                    break;
            }
        }
        return result;
    }

    /**
     * The enum form is kept only in the local table; the server sees affiliationTypeValue, and
     * nothing shown here keeps the two in step.
     */
    public transient AffiliationType affiliationType;
    /**
     * Serialized as "affiliation_type", so the affiliation goes out inside the praise body.
     */
    @SerializedName("affiliation_type")
    protected String affiliationTypeValue;

    public String getAffiliationTypeValue() {
        return affiliationTypeValue;
    }

    public void setAffiliationTypeValue(String affiliationTypeValue) {
        this.affiliationTypeValue = affiliationTypeValue;
    }

    /**
     * Sent as "profile_id", a separate value from the "praisee_id" held in profile.
     */
    @SerializedName("profile_id")
    private String thisUserprofile;

    public String getThisUserprofile() {
        return thisUserprofile;
    }

    public void setThisUserprofile(String thisUserprofile) {
        this.thisUserprofile = thisUserprofile;
    }


    public String getFormType() {
        return formType;
    }

    public void setFormType(String formType) {
        this.formType = formType;
    }

    @Override
    public void httpGet(Callback<PraiseV2> callback) {
        IxdadorServiceManager.hasUserPraisedThisUserV2(getProfileId(), callback);
    }

    @Override
    public void httpPost(Callback<Object> callback) {

    }

    @Override
    public void httpPut(final Callback<Object> callback) {
        // Passes each callback straight through, adapting the caller's Callback<Object> to the
        // Callback<NetObject> that praiseUserV2 takes.
        Callback<NetObject> wrapper = new Callback<NetObject>() {

            @Override
            public void preExecute() {
                callback.preExecute();
            }

            @Override
            public void success(NetObject o, Response response) {
                    callback.success(o, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        };
        // Every non-transient field of this object goes into the one request.
        IxdadorServiceManager.praiseUserV2(this, wrapper);
    }

    @Override
    public void httpDelete(Callback<Object> callback) {
        throw new NotYetImplementedUtilities.NotYetImplementedException("httpDelete");
    }


    @Override
    public String getDBPath() {
        return "praises_v2";
    }

    @Override
    protected void copyIntoContentValues(ContentValues values) {
        super.copyIntoContentValues(values);
        // Only a non-null type is written, stored by its enum name so assignFields can read it
        // back with toEnum.
        if (null != affiliationType) {
            values.put("affiliation", affiliationType.name());
        }
    }

    @Override
    protected void assignFields(Cursor cursor) {
        super.assignFields(cursor);

        // A cursor without the column leaves affiliationType unchanged.
        int colIdx = cursor.getColumnIndex("affiliation");
        if (colIdx >= 0) {
            affiliationType = StringUtils.toEnum(AffiliationType.class, cursor.getString(colIdx));
        }
    }

    /**
     * Same shape as Praise.Affiliation but sent through affiliateUserV2; httpPut in this class
     * never creates one.
     */
    public static class Affiliation extends NetObject implements NetAccess<Affiliation, NetObject> {
        @SerializedName("affiliate")
        String profileId;
        @SerializedName("affiliation_type")
        String affiliationType;

        @Override
        public void httpGet(Callback<Affiliation> callback) {
            throw new NotYetImplementedUtilities.NotYetImplementedException("httpGet");
        }

        @Override
        public void httpPost(Callback<NetObject> callback) {
            throw new NotYetImplementedUtilities.NotYetImplementedException("httpPost");
        }

        @Override
        public void httpPut(Callback<NetObject> callback) {
            // The id is moved into its own argument and the field is cleared, so reusing the
            // instance would pass null.
            String affiliationId = profileId;
            profileId = null;
            IxdadorServiceManager.secureServiceInstance.affiliateUserV2(affiliationId, this, callback);
        }

        @Override
        public void httpDelete(Callback<Object> callback) {
            throw new NotYetImplementedUtilities.NotYetImplementedException("httpDelete");
        }
    }

    @Override
    public String getAuthorId() {
        return profile;
    }
}
