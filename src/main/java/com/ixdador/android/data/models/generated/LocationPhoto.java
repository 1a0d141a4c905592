/*
 * Gson model of a photo attached to a location. It adds a caption, vote counts, flags, a review
 * status and a Links block of review, location and profile references to the image fields of
 * Photo. Getters and setters that go through checkLinks create Links on demand, so they never
 * dereference a null block. getAuthorId reads the block directly and returns null instead.
 * getPostLocationPhoto copies this photo into PostLocationPhoto, whose OptIn list names id,
 * _destroy and caption. httpGet needs setContentType and setContentId to be called first; the
 * post, put and delete methods have empty bodies.
 */
package com.ixdador.android.data.models.generated;

import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.AuthoredItem;
import com.ixdador.android.data.models.NetAccess;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.Upvotable;
import com.ixdador.android.data.models.collections.ActivityFeed;
import com.ixdador.android.data.models.generated.constraint.Constraint;
import com.ixdador.android.data.models.generated.constraint.String100;
import com.ixdador.android.data.models.review.enums.ReviewStatus;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.dataservice.gson.ExposeOptInOnly;
import com.ixdador.android.net.dataservice.gson.OptIn;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.utils.Objects;

@SuppressWarnings("unused")
public class LocationPhoto extends Photo implements Upvotable, ActivityFeed.Activity, AuthoredItem,
        NetAccess<LocationPhoto, Void> {

    /**
     * Holds the related objects as plain strings under the "links" key.
     */
    public static class Links {
        @SerializedName( "review" ) protected String review ;
        @SerializedName( "location" ) protected String location ;
        @SerializedName( "profile" ) protected String profile ;
    }

    /**
     * Replaces the default equality and hashing with the inherited isEqual and getHashCode
     * helpers.
     */
    public static class Linked extends LocationPhoto implements NetObject.LinkedObject {
        @Override
        public boolean equals(Object obj) {
            return isEqual(this, obj);
        }

        @Override
        public int hashCode() {
            return getHashCode(this);
        }
    }

    @OptIn({"id", "_destroy", "caption"})
    public static final class PostLocationPhoto extends LocationPhoto implements ExposeOptInOnly {}

    /**
     * A nested LocationPhoto read from the "photos" key, kept separate from this object's own
     * fields.
     */
    @SerializedName("photos")
    public LocationPhoto wrapped;

    @SerializedName( "links" ) protected Links links ;
    @SerializedName( "not_useful_tags_count" ) protected Integer notUsefulTagsCount ;
    @SerializedName( "useful_tags_count" ) protected Integer usefulTagsCount ;
    @SerializedName( "caption" ) protected String caption ;
    @SerializedName( "upvotable" ) protected Boolean upvotable ;
    @SerializedName( "upvoted" ) protected Boolean upvoted ;
    @SerializedName( "is_anonymous" ) protected Boolean anonymous ;
    @SerializedName( "upvotes_count" ) protected Integer upvotesCount ;
    @SerializedName( "_destroy" ) protected Boolean destroy ;
    @SerializedName( "writable" ) protected Boolean writable ;
    @SerializedName( "status" ) protected ReviewStatus status ;

    public Integer getNotUsefulTagsCount() { return notUsefulTagsCount; }

    public String getProfile() { checkLinks(); return links.profile; }
    public String getCaption() { return caption; }
    /**
     * The global NetObject.tryToConstrain flag chooses between fitting the value and checking it
     * strictly.
     */
    public void setCaption(String value) { setCaption(value, NetObject.tryToConstrain); }
    /**
     * With tryToFit, the String100 constraint's adjusted value is stored. Otherwise a value the
     * constraint rejects throws ConstraintFailedException and leaves the old caption in place.
     */
    public void setCaption(String value, boolean tryToFit) {
        final String100 constraint = new String100();
        if (tryToFit) {
            this.caption = constraint.getConstrainedValue(value);
        } else {
            if (!constraint.isValidValue(value)) {
                throw new Constraint.ConstraintFailedException(
                        "Value provided did not comply with constraint " +
                                constraint.getClass().getName());
            }
            this.caption = value;
        }
    }

    public Boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(Boolean anonymous) {
        this.anonymous = anonymous;
    }

    public Boolean getDestroy() { return destroy; }
    public void setDestroy(Boolean value) { this.destroy = value; }

    public String getReview() { checkLinks(); return links.review; }
    public void setReview(String review) { checkLinks(); links.review = review; }
    public String getLocation() { checkLinks(); return links.location; }
    /**
     * After this runs, links is non-null, so getProfile, getReview, setReview and getLocation can
     * use it directly and return null for unset entries.
     */
    private void checkLinks() { if (links == null) links = new Links(); }

    public PostLocationPhoto getPostLocationPhoto() {
        PostLocationPhoto post = new PostLocationPhoto();
        // Copies from this photo into the new instance, so later edits to either object do not
        // touch the other's fields.
        post.copyFrom(this, true, false);
        return post;
    }

    public Integer getUsefulTagsCount() { return usefulTagsCount; }

    public ReviewStatus getStatus() {
        return status;
    }

    @Override
    public String getTimelineType() {
        return "location/photo";
    }

    @Override
    public long getTimelineDateTime() {
        return Objects.asMillis(getUpdatedAtDate());
    }

    @Override
    public int getUpvoteCount() {
        return Objects.asInt(upvotesCount);
    }

    @Override
    public boolean canUserUpvote() {
        return Objects.asBool(upvotable);
    }

    @Override
    public boolean hasUserUpvoted() {
        return Objects.asBool(upvoted);
    }

    @Override
    public String getAuthorId() {
        // Unlike getProfile, this does not create Links; it returns null when no links were read.
        return links != null ? links.profile : null;
    }

    /**
     * Transient request parameters that Gson never fills. The caller sets them before httpGet.
     */
    private transient String contentType;
    private transient String contentId;

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    @Override
    public void httpGet(Callback<LocationPhoto> callback) {
        // If the setters were not called, contentType and contentId go to the service as null.
        IxdadorServiceManager.secureServiceInstance.getLocationPhoto(
                contentType, contentId, getId(), callback);
    }

    /**
     * The body is empty, so the callback is never invoked; the same holds for httpPut and
     * httpDelete.
     */
    @Override
    public void httpPost(Callback<Void> callback) {
    }

    @Override
    public void httpPut(Callback<Void> callback) {
    }

    @Override
    public void httpDelete(Callback<Object> callback) {
    }
}
