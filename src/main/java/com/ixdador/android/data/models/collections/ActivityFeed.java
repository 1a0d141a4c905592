/*
 * Models one page of the user's own activity feed as parsed by Gson, together with the request
 * that fetches it. Each entry in "data" is an Activity whose concrete class is picked from its
 * JSON "type" value by ActivityTypeGSonAdapter, using the class-to-type pairs in
 * CLASS_TYPE_TUPLES, with an UnexpectedActivity set as the adapter's null object. The upvote
 * subclasses build a localized description on first request from linked objects looked up through
 * the Context, then cache it. Paging state sits in transient fields that only feed httpGet; the
 * other HTTP methods throw.
 */
package com.ixdador.android.data.models.collections;

import android.content.Context;
import android.util.Pair;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.data.models.LinkedObjectsManager;
import com.ixdador.android.data.models.MetaCursor;
import com.ixdador.android.data.models.MetaForwardPagination;
import com.ixdador.android.data.models.NetAccess;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.TimelineItem;
import com.ixdador.android.data.models.UpvotableItem;
import com.ixdador.android.data.models.generated.Conversation;
import com.ixdador.android.data.models.generated.ConversationComment;
import com.ixdador.android.data.models.generated.LocationOrganization;
import com.ixdador.android.data.models.generated.LocationPhoto;
import com.ixdador.android.data.models.generated.Organization;
import com.ixdador.android.data.models.generated.Praise;
import com.ixdador.android.data.models.review.NetCollection;
import com.ixdador.android.data.models.review.Review;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.dataservice.gson.RuntimeTypeAdapterFactory;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.utils.NotYetImplementedUtilities;

import java.util.ArrayList;
import java.util.List;

public class ActivityFeed extends NetObject implements NetAccess<ActivityFeed, Void>, NetCollection<String> {
    /**
     * Each pair maps an activity class to the "type" string the server sends for it; the raw Pair
     * array is assigned to the generic type unchecked, and registration follows array order.
     */
    private static Pair<Class<ActivityFeed.Activity>, String>[] CLASS_TYPE_TUPLES;

    static {
        CLASS_TYPE_TUPLES = new Pair[] {
                new Pair(ConversationComment.class, "conversation_comments"),
                new Pair(Review.class, "reviews"),
                new Pair(LocationPhoto.class, "location_photos"),
                new Pair(Conversation.class, "conversations"),
                new Pair(ActivityFeed.UpvotePhoto.class, "location_photo_upvotes"),
                new Pair(ActivityFeed.UpvoteReview.class, "review_item_upvotes"),
                new Pair(ActivityFeed.UpvoteConversation.class, "conversation_upvotes"),
                new Pair(ActivityFeed.UpvoteComment.class, "conversation_comment_upvotes"),
                new Pair(ActivityFeed.ActivityPraise.class, "praisees"),
        };
    }

    /**
     * Placeholder activity with no id, no timeline type and a zero timestamp, handed to the type
     * adapter as its null object.
     */
    public static class UnexpectedActivity implements Activity {
        @Override
        public String getId() {
            return null;
        }

        @Override
        public String getTimelineType() {
            return null;
        }

        @Override
        public long getTimelineDateTime() {
            return 0;
        }
    }

    public static class UpvotePhoto extends UpvotableItem {
        /**
         * Goes from getLocationId to the linked location to its organizations, and params[0] must
         * be supplied as the first format argument. The text is built once and cached in
         * description, so later calls return it even when context or params differ.
         */
        @Override
        public String getDescription(Context context, Object ... params) {
            if (description == null) {
                List<? extends Organization> organizations = getLinkedOrganizations(context, getLinkedLocation(context, getLocationId()));
                // Fallback shown when the location or its organizations cannot be found.
                String organization = "???";

                if (organizations != null) {
                    // A throwaway LocationOrganization is filled with the found organizations only
                    // so its getName can produce the display name.
                    LocationOrganization lo = new LocationOrganization();
                    lo.organizations = new ArrayList<>(organizations);
                    organization = lo.getName();
                }

                description = context.getString(R.string.activity_feed_upvote_photo, params[0], organization);
            }

            return description;
        }
    }

    public static class UpvoteReview extends UpvotableItem {
        /**
         * Same as UpvotePhoto but one step longer: getReviewId to getLinkedReview, then that
         * item's location and organizations.
         */
        @Override
        public String getDescription(Context context, Object ... params) {
            if (description == null) {
                List<? extends Organization> organizations = getLinkedOrganizations(context, getLinkedLocation(context, getLinkedReview(context, getReviewId())));
                String organization = "???";

                if (organizations != null) {
                    LocationOrganization lo = new LocationOrganization();
                    lo.organizations = new ArrayList<>(organizations);
                    organization = lo.getName();
                }

                description = context.getString(R.string.activity_feed_upvote_review, params[0], organization);
            }

            return description;
        }
    }

    public static class UpvoteConversation extends UpvotableItem {
        @Override
        public String getDescription(Context context, Object ... params) {
            if (description == null) {
                // Looks up the linked conversation using this item's own id; a null result gives
                // "???" as the subject.
                Conversation.Linked linked = new Conversation.Linked();
                linked.setId(getId());
                linked = LinkedObjectsManager.<Conversation.Linked>query(context, linked);

                String subject = (linked != null) ? linked.getSubject() : "???";

                description = context.getString(R.string.activity_feed_upvote_conversation, params[0], subject);
            }

            return description;
        }
    }

    public static class UpvoteComment extends UpvotableItem {
        @Override
        public String getDescription(Context context, Object ... params) {
            if (description == null) {
                // Here the lookup uses getConversationId, so the subject is that of the
                // conversation containing the comment.
                Conversation.Linked linked = new Conversation.Linked();
                linked.setId(getConversationId());
                linked = LinkedObjectsManager.<Conversation.Linked>query(context, linked);

                String subject = (linked != null) ? linked.getSubject() : "???";

                description = context.getString(R.string.activity_feed_upvote_comment, params[0], subject);
            }

            return description;
        }
    }

    private static final class ActivityTypeGSonAdapter extends RuntimeTypeAdapterFactory<Activity> {
        private ActivityTypeGSonAdapter() {
            super(Activity.class, "type");

            setNullObject(new UnexpectedActivity());

            for (Pair<Class<Activity>, String> tuple : CLASS_TYPE_TUPLES) {
                registerSubtype(tuple.first, tuple.second);
            }
        }
    }

    public static int getSupportedActivityTypes() {
        // Nine registered pairs plus one, so this returns 10, counted from the array at runtime.
        return CLASS_TYPE_TUPLES.length + 1;
    }

    public static class ActivityPraise extends Praise {

    }

    @JsonAdapter(ActivityTypeGSonAdapter.class)
    public interface Activity extends TimelineItem {

    }

    /**
     * Filled by Gson from the response's "data" array, with each entry built as the subtype its
     * type selects.
     */
    @SerializedName("data")
    private ArrayList<Activity> activities;
    @SerializedName("linked")
    private ArrayList<LinkedObject> linkedObjects;

    @Expose
    private MetaCursor meta;

    /**
     * transient keeps the cursor and page size out of Gson parsing, so they are request inputs
     * only; pageCursor stays null and pageSize 0 until set.
     */
    private transient String pageCursor;
    private transient int pageSize;

    public List<Activity> getActivities() {
        return activities;
    }

    public List<LinkedObject> getLinkedObjects() {
        return linkedObjects;
    }

    public String getPage() {
        return pageCursor;
    }

    public void setPage(String page) {
        pageCursor = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * meta is declared as MetaCursor and returned as the forward-pagination view that
     * NetCollection expects.
     */
    @Override
    public MetaForwardPagination<String> getMetaTag() {
        return meta;
    }

    /**
     * Sends the current cursor and page size; the parsed feed arrives through the callback.
     */
    @Override
    public void httpGet(Callback<ActivityFeed> callback) {
        IxdadorServiceManager.secureServiceInstance.getMyActivityFeed(pageCursor, pageSize, callback);
    }

    @Override
    public void httpPost(Callback<Void> callback) {
        throw new NotYetImplementedUtilities.NotYetImplementedException("httpPost");
    }

    @Override
    public void httpPut(Callback<Void> callback) {
        throw new NotYetImplementedUtilities.NotYetImplementedException("httpPut");
    }

    @Override
    public void httpDelete(Callback<Object> callback) {
        throw new NotYetImplementedUtilities.NotYetImplementedException("httpDelete");
    }
}
