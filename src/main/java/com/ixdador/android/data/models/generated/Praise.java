/*
 * Models a praise given to a profile: the profile id, a comment with its moderation status, and an
 * affiliation type that lives only in the local "praises" table. getComment(loggedInUserId) uses
 * the status to decide what a viewer may read. httpGet asks the service whether the profile was
 * already praised. httpPut runs two requests in order: it sends a PraiseData copy through
 * praiseUser, then, after that succeeds, sends an Affiliation for the same profile, and only that
 * second success reaches the caller.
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

import retrofit.RetrofitError;
import retrofit.client.Response;

public class Praise extends NetObject
        implements DBAccess, NetAccess<Praise, Object>, AuthoredItem {

    /**
     * Sent under the JSON key "profile"; getAuthorId returns it and getComment compares it with
     * the viewer's id.
     */
    @SerializedName("profile")
    protected String profile;

    @SerializedName("comment")
    protected String comment;

    public String getProfileId() {
        return profile;
    }

    public void setProfileId(String value) {
        profile = value;
    }

    /**
     * httpPut sends an instance of this subclass, marked ExposeOptInOnly with an OptIn of
     * "comment", holding only the copied profile id and comment.
     */
    @OptIn("comment")
    public static class PraiseData extends Praise implements ExposeOptInOnly {
    }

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
     * Gson skips transient fields, so this profile never comes from or goes to JSON; it stays null
     * until setFullProfile is called.
     */
    protected transient Profile fullProfile;

    public Profile getFullProfile() {
        return fullProfile;
    }

    public void setFullProfile(Profile fullProfile) {
        this.fullProfile = fullProfile;
    }

    /**
     * Null comment gives null; a missing status, empty profile or empty viewer id gives the raw
     * comment; ARCHIVED or APPROVED give the comment; PENDING gives it only to its author; any
     * other status gives "". Example: PENDING, profile "p1", viewer "p2" returns "".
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
     * Transient, so it is not part of the JSON; it reaches the server only as the affiliation step
     * of httpPut and is kept locally in the "affiliation" column.
     */
    public transient AffiliationType affiliationType;

    @Override
    public void httpGet(Callback<Praise> callback) {
        IxdadorServiceManager.hasUserPraisedThisUser(getProfileId(), callback);
    }

    @Override
    public void httpPost(Callback<Object> callback) {

    }

    @Override
    public void httpPut(final Callback<Object> callback) {
        // The same wrapper serves both requests, because it passes itself to affiliation.httpPut,
        // so each of its methods can run once per stage.
        Callback<NetObject> wrapper = new Callback<NetObject>() {
            // False during the praise request and true during the affiliation request; it tells
            // the two stages apart.
            private volatile boolean httpPutPraiseSuccessful = false;

            @Override
            public void preExecute() {
                // Forwarded only for the first stage, so the caller sees one preExecute for the
                // whole chain.
                if (!httpPutPraiseSuccessful) {
                    callback.preExecute();
                }
            }

            @Override
            public void success(NetObject o, Response response) {
                // The praise request's success starts the affiliation request instead of
                // finishing; the affiliation request's success is what the caller receives.
                if (!httpPutPraiseSuccessful) {
                    httpPutPraiseSuccessful = true;
                    Praise.Affiliation affiliation = new Praise.Affiliation();
                    affiliation.profileId = getProfileId();
                    affiliation.affiliationType = StringUtils.toEnumString(affiliationType);
                    affiliation.httpPut(this);
                } else {
                    callback.success(o, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failure in either stage is forwarded, and the chain stops there.
                callback.failure(error);
            }
        };
        PraiseData praiseToPut = new PraiseData();
        praiseToPut.setProfileId(getProfileId());
        praiseToPut.setComment(getComment());
        IxdadorServiceManager.praiseUser(praiseToPut, wrapper);
    }

    @Override
    public void httpDelete(Callback<Object> callback) {
        throw new NotYetImplementedUtilities.NotYetImplementedException("httpDelete");
    }

    @Override
    public String getDBPath() {
        return "praises";
    }

    @Override
    protected void copyIntoContentValues(ContentValues values) {
        super.copyIntoContentValues(values);
        if (null != affiliationType) {
            values.put("affiliation", affiliationType.name());
        }
    }

    @Override
    protected void assignFields(Cursor cursor) {
        super.assignFields(cursor);

        // The column is optional; when it is absent, affiliationType keeps its current value.
        int colIdx = cursor.getColumnIndex("affiliation");
        if (colIdx >= 0) {
            affiliationType = StringUtils.toEnum(AffiliationType.class, cursor.getString(colIdx));
        }
    }

    /**
     * Request body for the affiliation step; the affiliation type travels as the text
     * StringUtils.toEnumString made.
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
            // The id is passed as its own argument and the field is cleared before the object goes
            // out; a second call on the same instance would pass null.
            String affiliationId = profileId;
            profileId = null;
            IxdadorServiceManager.secureServiceInstance.affiliateUser(affiliationId, this, callback);
        }

        @Override
        public void httpDelete(Callback<Object> callback) {
            throw new NotYetImplementedUtilities.NotYetImplementedException("httpDelete");
        }
    }

    /**
     * The same profile field that getComment checks against the viewer.
     */
    @Override
    public String getAuthorId() {
        return profile;
    }

}
