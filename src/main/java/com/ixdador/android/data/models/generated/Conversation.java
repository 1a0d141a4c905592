/*
 * Holds one conversation as the server sends it: Gson fills the annotated fields, while author,
 * location, comments and replies live in a nested Links object that checkLinks creates on first
 * access. copyIntoContentValues and assignFields carry the body to and from a local row under the
 * "content" column. The http methods hand IxdadorServiceManager either a multipart body or an
 * opt-in PostConversation copy. Transient fields hold client-only state: a draft comment being
 * composed, hashtags parsed from the body, and comments and replies attached after loading, from
 * which the most recent comment and its newest reply are picked.
 */
package com.ixdador.android.data.models.generated;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.AuthoredItem;
import com.ixdador.android.data.models.ConversationWrapper;
import com.ixdador.android.data.models.DBAccess;
import com.ixdador.android.data.models.IxdadorUserContent;
import com.ixdador.android.data.models.NetAccess;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.Tag;
import com.ixdador.android.data.models.Upvotable;
import com.ixdador.android.data.models.collections.ActivityFeed;
import com.ixdador.android.data.models.generated.constraint.Constraint;
import com.ixdador.android.data.models.generated.enums.ConversationType;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.dataservice.gson.ExposeOptInOnly;
import com.ixdador.android.net.dataservice.gson.OptIn;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.net.utils.FormDataUtils;
import com.ixdador.android.utils.Objects;

import java.util.ArrayList;
import java.util.List;

import retrofit.mime.MultipartTypedOutput;

/**
 * Server model of a conversation. Gson reads and writes the annotated fields, local storage uses
 * the "conversations" path, and IxdadorServiceManager does the network calls. Transient fields
 * hold client-only state that Gson never serializes.
 */
public class Conversation extends NetObject implements DBAccess, ActivityFeed.Activity,
        Upvotable, AuthoredItem,
        NetAccess<Conversation, ConversationWrapper>, IxdadorUserContent, InlineCommentable {

    /**
     * Link fields nested under the JSON "links" key; the outer getters reach them only after
     * checkLinks, so they read as null, not as a NullPointerException, when the server sent no
     * links.
     */
    public static class Links {
        @SerializedName("replies")
        protected ArrayList<String> replies;
        @SerializedName("location")
        protected String location;
        @SerializedName("comments")
        protected ArrayList<String> comments;
        @SerializedName("author")
        protected String author;
    }

    /**
     * Hands equality and hashing to isEqual and getHashCode instead of relying on the Object
     * defaults.
     */
    public static class Linked extends Conversation implements LinkedObject {
        @Override
        public boolean equals(Object that) {
            return isEqual(this, that);
        }

        @Override
        public int hashCode() {
            return getHashCode(this);
        }
    }

    /**
     * The OptIn list names the four JSON keys kept for requests, and ExposeOptInOnly tags the
     * class for opt-in serialization; getPostConversation fills one for plain edits.
     */
    @OptIn({"conversation_type", "subject", "body", "is_anonymous"})
    public static final class PostConversation extends Conversation
            implements ExposeOptInOnly {
    }

    @SerializedName("updated_at")
    protected String updatedAt;
    @SerializedName("upvotable")
    protected Boolean upvotable;
    @SerializedName("locked")
    protected Boolean locked;
    @SerializedName("writable")
    protected Boolean writable;
    @SerializedName("tags")
    protected java.util.ArrayList<String> tags;
    @SerializedName("subject")
    protected String subject;
    @SerializedName("longitude")
    protected Double longitude;
    @SerializedName("body")
    protected String body;
    @SerializedName("upvoted")
    protected Boolean upvoted;
    @SerializedName("conversation_type")
    protected ConversationType conversationType;
    @SerializedName("upvotes_count")
    protected Integer upvotesCount;
    @SerializedName("photo")
    protected ConversationPhoto photo;
    @SerializedName("is_anonymous")
    protected Boolean anonymous;
    @SerializedName("latitude")
    protected Double latitude;

    @SerializedName("comments_count")
    private Integer commentCount;

    /**
     * Server total of comments plus replies; getCommentsAndRepliesCount unboxes it through
     * Objects.asInt.
     */
    @SerializedName("comments_and_replies_count")
    private Integer CommentAndRepliesCount;

    /**
     * This field has no SerializedName, so Gson uses the field name group_id itself as the JSON
     * key; Expose also keeps it for Gson setups that only handle Expose-marked fields.
     */
    @Expose
    private String group_id;

    @SerializedName("group_name")
    private String groupName;

    @SerializedName("group_web_url")
    private String groupUrl;

    @SerializedName("photo_url")
    private String photoUrl;

    /**
     * Parent comment id of the draft being written; null or empty means the draft targets the
     * conversation itself, as isCommentToRoot reports. Transient, so Gson neither reads nor writes
     * it.
     */
    private transient String outgoingCommentParentId;
    /**
     * Draft text and image choices for the inline comment composer; like the other transient
     * fields, they never reach the server through Gson.
     */
    private transient String outgoingCommentText;
    private transient Uri outgoingCommentselectedImageUri;
    private transient Uri outgoingCommentTempGalleryUri;
    private transient boolean isSelectforPhotoOption;

    /**
     * Hashtags parsed from body; filled lazily by getBodyTags and reset to null by setBody when
     * the text changes.
     */
    private transient List<Tag> bodyTags;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String value) {
        // Uses the inherited tryToConstrain flag to choose between clamping the value and checking
        // it strictly.
        setSubject(value, tryToConstrain);
    }

    /**
     * With conditioned true, the value passes through String255.getConstrainedValue and is stored
     * with no further check. Otherwise it must pass isValidValue, or a ConstraintFailedException
     * is thrown and subject keeps its old value.
     */
    public void setSubject(String value, boolean conditioned) {
        com.ixdador.android.data.models.generated.constraint.String255 constraint = new com.ixdador.android.data.models.generated.constraint.String255();
        if(conditioned) {
            
                this.subject = constraint.getConstrainedValue(value);
                return;
            
        }

        if (constraint.isValidValue(value)) {
            this.subject = value;
        } else {
            throw new Constraint.ConstraintFailedException("Value provided did not comply with constraint " + constraint.getClass().getName());
        }
    }

    /**
     * Target for JSON that nests a conversation under a "conversations" key.
     */
    @SerializedName("conversations")
    public com.ixdador.android.data.models.generated.Conversation wrapped;
    @SerializedName("links")
    public com.ixdador.android.data.models.generated.Conversation.Links links;
    
    
    
    
    
    public Conversation() {
    }

    /**
     * Creates an empty Links on demand; every link getter and setter calls it first, so links is
     * non-null after any of them.
     */
    private void checkLinks() {
        if (links == null)
            links = new Links();
    }

    public void setParentCommentId(String commentId) {
        setOutgoingCommentParentId(commentId);
    }

    public String getParentCommentId() {
        return getOutgoingCommentParentId();
    }

    /**
     * True when no parent comment id is set or it is empty, so a new comment goes to the
     * conversation rather than being a reply.
     */
    public boolean isCommentToRoot() {
        return getOutgoingCommentParentId() == null || getOutgoingCommentParentId().isEmpty();
    }

    
    public String getAuthor() {
        checkLinks();
        return links.author;
    }

    public void setAuthor(String value) {
        checkLinks();
        links.author = value;
    }
    

    public com.ixdador.android.data.models.generated.ConversationPhoto getPhoto() {
        return photo;
    }

    public void setPhoto(com.ixdador.android.data.models.generated.ConversationPhoto value) {
        this.photo = value;
    }

    public String getBody() {
        return body;
    }

    /**
     * Synchronized with getBodyTags so the cache reset and the lazy parse cannot interleave. The
     * cache is cleared only when the text differs, so setting the same body keeps the parsed tags;
     * setting null while body is already null still clears them.
     */
    public synchronized void setBody(String body) {
        if (this.body == null || !this.body.equals(body)) {
            this.body = body;
            this.bodyTags = null;
        }
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(ConversationType value) {
        this.conversationType = value;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public Boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(Boolean value) {
        this.anonymous = value;
    }

    public Boolean isWritable() {
        return writable;
    }

    public Integer getUpvotesCount() {
        return upvotesCount;
    }

    
    public String getLocation() {
        checkLinks();
        return links.location;
    }
    
    public void setLocation(String value) {
        checkLinks();
        links.location = value;
    }

    public Boolean isLocked() {
        return locked;
    }

    
    public java.util.ArrayList<String> getComments() {
        checkLinks();
        return links.comments;
    }
    
    public void setComments(java.util.ArrayList<String> value) {
        checkLinks();
        links.comments = value;
    }
    
    
    public java.util.ArrayList<String> getReplies() {
        checkLinks();
        return links.replies;
    }

    /**
     * Unboxes the server count through Objects.asInt so callers work with a primitive.
     */
    public int getCommentsAndRepliesCount() {
        return Objects.asInt(getCommentAndRepliesCount());
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public java.util.ArrayList<String> getTags() {
        return tags;
    }

    /**
     * Parses on the first call after the body is set or changed, then returns the cached list;
     * returns null while body is null. Example: after setBody("a #b") the first call runs
     * Tag.getHashTags, and later calls return that same list until setBody receives different
     * text.
     */
    public synchronized List<Tag> getBodyTags() {
        if(bodyTags == null && body != null) {
            bodyTags = Tag.getHashTags(body);
        }
        return bodyTags;
    }

    public String getDBPath() {
        return "conversations";
    }

    /**
     * Adds the body as the "content" column on top of the base fields; a null or empty body leaves
     * the column out instead of writing an empty value.
     */
    @Override
    protected void copyIntoContentValues(ContentValues values) {
        super.copyIntoContentValues(values);
        
        if (!TextUtils.isEmpty(body)) {
            values.put("content", body);
        }
        
    }

    /**
     * Reads "content" back through setBody so a changed body also drops the cached hashtags.
     * getColumnIndex returns -1 when the cursor lacks the column, and body is then left as it was.
     */
    @Override
    protected void assignFields(Cursor cursor) {
        super.assignFields(cursor);
        
        int contentIdx = cursor.getColumnIndex("content");
        if(contentIdx >= 0) {
            setBody(cursor.getString(contentIdx));
        }
        
    }

    @Override
    public String getContentAuthor() {
        return getAuthor();
    }

    @Override
    public boolean isContentAnonymous() {
        return Objects.asBool(isAnonymous());
    }

    @Override
    public boolean isContentReportable() {
        return true;
    }

    @Override
    public boolean isContentWritable() {
        return Objects.asBool(isWritable());
    }

    /**
     * Sets the anonymous flag and clears the author link in one step.
     */
    public void anonymize() {
        anonymous = true;
        setAuthor(null);
    }

    /**
     * A photo with no server id counts as newly attached; httpPut uses this to choose a multipart
     * request.
     */
    public boolean isPhotoUpdated() {
        return photo != null && TextUtils.isEmpty(photo.getId());
    }


    public MultipartTypedOutput getTypedOutput() {
        return FormDataUtils.getMultiPartRequestBody(this);
    }

    /**
     * Copies this conversation into a PostConversation through copyFrom, so the request carries
     * only the opted-in fields.
     */
    public PostConversation getPostConversation() {
        PostConversation pc = new PostConversation();
        pc.copyFrom(this, true, false);
        return pc;
    }
    
    
    
    
    
    
    
    /**
     * Stores the comment and, if its updated-at date is later than the current most recent one,
     * makes it the most recent. The first comment added always becomes the most recent; on equal
     * dates the earlier one stays.
     */
    public void addIncludedComment(ConversationComment comment) {
        if(isMostRecentComment(comment)) {
            mostRecentComment = comment;
        }
        getIncludedComments().add(comment);
    }

    /**
     * after is strict, so a tie returns false. Once a most recent comment exists, both comments
     * need a non-null updated-at date here.
     */
    private boolean isMostRecentComment(ConversationComment comment) {
        return mostRecentComment == null ? true :
                comment.getUpdatedAtDate().after(mostRecentComment.getUpdatedAtDate());
    }

    /**
     * Replies are only stored; getMostRecentRelevantReply later finds the newest one under the
     * most recent comment.
     */
    public void addIncludedReply(ConversationComment comment) {
        getIncludedReplies().add(comment);
    }

    /**
     * Created lazily, so callers always get a list they can add to.
     */
    public List<ConversationComment> getIncludedComments() {
        if(includedComments == null) {
            includedComments = new ArrayList<>();
        }
        return includedComments;
    }

    public List<ConversationComment> getIncludedReplies() {
        if(includedReplies == null) {
            includedReplies = new ArrayList<>();
        }
        return includedReplies;
    }

    public ConversationComment getMostRecentComment() {
        return mostRecentComment;
    }

    /**
     * Keeps, among included replies whose parent id equals the most recent comment's id, the one
     * with the latest updated-at date, and caches it in mostRecentReply. Once found, the cached
     * reply is returned on every later call, even after more replies are added. Returns null
     * without caching when there is no most recent comment, no reply, or no match. Example:
     * comment c1, replies r1 (t=1) and r2 (t=5) under c1 and r3 under c2 gives r2.
     */
    public ConversationComment getMostRecentRelevantReply() {
        if(mostRecentReply != null) {
            return mostRecentReply;
        }
        if(mostRecentComment == null || includedReplies == null || includedReplies.isEmpty()) {
            return null;
        } else {
            for(int index = 0; index < includedReplies.size(); index++) {
                ConversationComment reply = includedReplies.get(index);
                if(mostRecentComment.getId().equals(reply.getParentId())) {
                    // before is strict, so among replies with equal dates the first in list order
                    // wins.
                    if(mostRecentReply == null || mostRecentReply.getUpdatedAtDate().before(reply.getUpdatedAtDate())) {
                        mostRecentReply = reply;
                    }
                }

            }
            return mostRecentReply;
        }
    }

    /**
     * Filled by addIncludedComment and addIncludedReply after loading; transient, so Gson never
     * serializes them.
     */
    private transient List<ConversationComment> includedComments;
    private transient List<ConversationComment> includedReplies;
    private transient ConversationComment mostRecentComment;
    private transient ConversationComment mostRecentReply;

    //<editor-fold desc="Timeline Merge functions">
    public String getTimelineType() {
        return "conversations";
    }

    /**
     * Conversations go on the timeline by creation time, while comments use their update time.
     */
    public long getTimelineDateTime() {
        return Objects.asMillis(getCreatedAtDate());
    }
    //</editor-fold>

    //<editor-fold desc="Upvoted interface specific functions">
    public int getUpvoteCount() {
        return Objects.asInt(upvotesCount);
    }

    public boolean canUserUpvote() {
        return Objects.asBool(upvotable);
    }

    public boolean hasUserUpvoted() {
        return Objects.asBool(upvoted);
    }

    public String getAuthorId() {
        return getAuthor();
    }
    //</editor-fold>

    //<editor-fold desc="NetAccess Defaults">
    public void httpGet(Callback<Conversation> callback) {
        IxdadorServiceManager.getConversation(getId(), callback);
    }

    /**
     * Sends the conversation as multipart form data; if FormDataUtils returns null, no request is
     * made and the callback is never called.
     */
    public void httpPost(Callback<ConversationWrapper> callback) {
        final MultipartTypedOutput body = getTypedOutput();
        if(body != null) {
            IxdadorServiceManager.postNewConversation(body, callback);
        }
    }

    /**
     * A newly attached photo forces a multipart edit; otherwise only the opted-in fields go as a
     * PostConversation. In the multipart case, a null body means no request and no callback.
     */
    public void httpPut(Callback<ConversationWrapper> callback) {
        if(isPhotoUpdated()) { // a new photo is sent as multipart form data
            final MultipartTypedOutput body = getTypedOutput();
            if(body != null) {
                IxdadorServiceManager.editConversation(getId(), body, callback);
            }
        } else {
            IxdadorServiceManager.editConversation(getId(), getPostConversation(), callback);
        }
    }

    public void httpDelete(Callback<Object> callback) {
        IxdadorServiceManager.deleteConversation(getId(), callback);
    }
    //</editor-fold>

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupUrl() {
        return groupUrl;
    }

    public void setGroupUrl(String groupUrl) {
        this.groupUrl = groupUrl;
    }


    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    @Override
    public String getOutgoingCommentText() {
        return outgoingCommentText;
    }



    @Override
    public void setOutgoingCommentText(String outgoingCommentText) {
        this.outgoingCommentText = outgoingCommentText;
    }

    @Override
    public Uri getOutgoingCommentselectedImageUri() {
        return outgoingCommentselectedImageUri;
    }

    @Override
    public void setOutgoingCommentselectedImageUri(Uri outgoingCommentselectedImageUri) {
        this.outgoingCommentselectedImageUri = outgoingCommentselectedImageUri;
    }

    @Override
    public boolean isSelectforPhotoOption() {
        return isSelectforPhotoOption;
    }

    @Override
    public void setSelectforPhotoOption(boolean selectforPhotoOption) {
        isSelectforPhotoOption = selectforPhotoOption;
    }

    public Uri getOutgoingCommentTempGalleryUri() {
        return outgoingCommentTempGalleryUri;
    }

    public void setOutgoingCommentTempGalleryUri(Uri outgoingCommentTempGalleryUri) {
        this.outgoingCommentTempGalleryUri = outgoingCommentTempGalleryUri;
    }

    /**
     * Private storage behind setParentCommentId and getParentCommentId.
     */
    private String getOutgoingCommentParentId() {
        return outgoingCommentParentId;
    }

    private void setOutgoingCommentParentId(String outgoingCommentParentId) {
        this.outgoingCommentParentId = outgoingCommentParentId;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    public Integer getCommentAndRepliesCount() {
        return CommentAndRepliesCount;
    }

    public void setCommentAndRepliesCount(Integer commentAndRepliesCount) {
        CommentAndRepliesCount = commentAndRepliesCount;
    }
}
