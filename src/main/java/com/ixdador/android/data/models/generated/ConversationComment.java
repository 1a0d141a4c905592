/*
 * Holds one comment or reply on a conversation: Gson fills the annotated fields, and a Links
 * object carries the author, the owning conversation id and, under the JSON key "comment", the
 * parent comment id. A non-empty parent id makes this a reply, which changes how httpPut and
 * httpDelete address the server. Local rows keep the body and conversation id under "content" and
 * "conversation_id". Transient fields hold a draft reply being composed and hashtags cached per
 * body text.
 */
package com.ixdador.android.data.models.generated;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.SampleData;
import com.ixdador.android.data.models.AuthoredItem;
import com.ixdador.android.data.models.CommentWrapper;
import com.ixdador.android.data.models.DBAccess;
import com.ixdador.android.data.models.IxdadorUserContent;
import com.ixdador.android.data.models.NetAccess;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.Tag;
import com.ixdador.android.data.models.Upvotable;
import com.ixdador.android.data.models.collections.ActivityFeed;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.dataservice.gson.ExposeOptInOnly;
import com.ixdador.android.net.dataservice.gson.OptIn;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.net.utils.FormDataUtils;
import com.ixdador.android.utils.Objects;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.mime.MultipartTypedOutput;

public class ConversationComment extends NetObject implements DBAccess, ActivityFeed.Activity,
        AuthoredItem, Upvotable, NetAccess<CommentWrapper, CommentWrapper>, IxdadorUserContent, InlineCommentable {

    /**
     * Created on demand by checkLinks, so link getters return null rather than failing when the
     * server sent none; parentId maps from the JSON name "comment".
     */
    public static class Links {
        @SerializedName("author")
        public String author;
        @SerializedName("conversation")
        public String conversation;
        @SerializedName("replies")
        public ArrayList<String> replies;
        @SerializedName("comment")
        public String parentId;
    }

    /* ConversationComment that serializes only the opted-in fields */
    @OptIn({"body", "is_anonymous"})
    public static final class PostConversationComment extends ConversationComment
            implements ExposeOptInOnly {
    }
    
    @SerializedName("photo")
    protected ConversationPhoto photo;

    public ConversationComment() {
    }

    /**
     * Every link accessor calls this first, so links is non-null after any of them.
     */
    private void checkLinks() {
        if (links == null)
            links = new Links();
    }

    @SerializedName("updated_at")
    protected String updatedAt;
    @SerializedName("is_anonymous")
    protected Boolean anonymous;
    @SerializedName("upvotable")
    protected Boolean upvotable;
    @SerializedName("locked")
    protected Boolean locked;
    @SerializedName("body")
    protected String body;
    @SerializedName("writable")
    protected Boolean writable;
    @SerializedName("upvoted")
    protected Boolean upvoted;
    @SerializedName("upvotes_count")
    protected Integer upvotesCount;
    @SerializedName("links")
    public Links links;
    @SerializedName("tags")
    private ArrayList<String> tags;

    @SerializedName("photo_url")
    private String photoUrl;

    @SerializedName("replies_count")
    private Integer repliesCount;

    /**
     * Parent id for a reply being drafted on this comment; transient, and separate from
     * links.parentId, which records where this comment itself sits.
     */
    private transient String outgoingCommentParentId;

    private transient String outgoingCommentText;
    private transient Uri outgoingCommentselectedImageUri;
    private transient Uri outgoingCommentTempGalleryUri;
    private transient boolean isSelectforPhotoOption;

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getAuthor() {
        checkLinks();
        return links.author;
    }

    public void setAuthor(String value) {
        checkLinks();
        links.author = value;
    }

    public Boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(Boolean value) {
        this.anonymous = value;
    }

    public ConversationPhoto getPhoto() {
        return photo;
    }

    public void setPhoto(ConversationPhoto value) {
        this.photo = value;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String value) {
        this.body = value;
    }

    public Boolean isLocked() {
        return locked;
    }

    public String getConversation() {
        checkLinks();
        return links.conversation;
    }

    public void setConversation(String value) {
        checkLinks();
        links.conversation = value;
    }

    public int getUpvoteCount() {
        return Objects.asInt(upvotesCount);
    }

    public boolean canUserUpvote() {
        return Objects.asBool(upvotable);
    }

    public boolean hasUserUpvoted() {
        return Objects.asBool(upvoted);
    }

    public Boolean isWritable() {
        return writable;
    }

    public String getDBPath() {
        return "comments";
    }

    /**
     * Writes the body and owning conversation id on top of the base fields, each only when
     * non-empty; otherwise the column is absent from the values.
     */
    @Override
    protected void copyIntoContentValues(ContentValues values) {
        super.copyIntoContentValues(values);
        if (!TextUtils.isEmpty(body)) {
            values.put("content", body);
        }

        if (!TextUtils.isEmpty(getConversation())) {
            values.put("conversation_id", getConversation());
        }
    }

    /**
     * Sets body directly, without resetting the hashtag cache; getBodyTags compares against
     * bodyTagsSource, so a changed body is still reparsed on the next call. Columns missing from
     * the cursor give index -1 and are skipped.
     */
    @Override
    protected void assignFields(Cursor cursor) {
        super.assignFields(cursor);

        int contentIdx = cursor.getColumnIndex("content");
        if (contentIdx >= 0) {
            this.body = cursor.getString(contentIdx);
        }

        int convoIdx = cursor.getColumnIndex("conversation_id");
        if (convoIdx >= 0) {
            setConversation(cursor.getString(convoIdx));
        }

    }

    /**
     * Sets the anonymous flag and clears the author link together.
     */
    public void anonymize() {
        anonymous = true;
        setAuthor(null);
    }

    public PostConversationComment getPostComment() {
        PostConversationComment pc = new PostConversationComment();
        pc.copyFrom(this, true, false);
        return pc;
    }

    public String getUserFirstName() {
        return SampleData.randomFirstName();
    }

    public String getUserLastName() {
        return SampleData.randomLastName();
    }

    public String getUserAvatar() {
        return SampleData.randomAvatar();
    }

    //<editor-fold desc="Timeline Merge functions">
    public long getTimelineDateTime() {
        // Comments go on the timeline by update time; with no update date the value is 0.
        Date date = getUpdatedAtDate();
        if (date != null) {
            return date.getTime();
        }
        return 0;
    }

    public String getTimelineType() {
        return "conversation/comment";
    }
    //</editor-fold>

    //<editor-fold desc="Upvoted interface specific functions">

    public String getAuthorId() {
        return getAuthor();
    }
    //</editor-fold>

    //<editor-fold desc="NetAccess">
    @Override
    public void httpGet(Callback<CommentWrapper> callback) {

    }

    /**
     * Posts to the owning conversation with the parent id (null or empty for a top-level comment),
     * passing both the opt-in copy and a multipart body.
     */
    @Override
    public void httpPost(Callback<CommentWrapper> callback) {
        IxdadorServiceManager.postNewComment(getConversation(), getParentId(),
                getPostComment(), getTypedOutput(), callback);
    }

    public MultipartTypedOutput getTypedOutput() {
        return FormDataUtils.getMultiPartRequestBody(this);
    }

    /**
     * A reply is addressed by its parent comment id plus its own id as the reply id; a top-level
     * comment uses its own id as the comment id and null as the reply id. Example: reply r7 under
     * c3 edits (c3, r7); c3 itself edits (c3, null).
     */
    @Override
    public void httpPut(Callback<CommentWrapper> callback) {
        boolean isReply = hasParent();
        String commentId = isReply ? getParentId() : getId();
        String replyId = isReply ? getId() : null;
        IxdadorServiceManager.editComment(getConversation(), commentId, replyId, getPostComment(), callback);
    }

    @Override
    public void httpDelete(Callback<Object> callback) {
        // Uses the same comment and reply id mapping as httpPut.
        boolean isReply = hasParent();
        String commentId = isReply ? getParentId() : getId();
        String replyId = isReply ? getId() : null;
        IxdadorServiceManager.deleteComment(getConversation(), commentId, replyId, callback);
    }
    //</editor-fold>

    //<editor-fold desc="Ixdador UserContent Interface Functions">
    @Override
    public String getContentAuthor() {
        return getAuthor();
    }

    @Override
    public boolean isContentWritable() {
        return Objects.asBool(writable);
    }

    @Override
    public boolean isContentAnonymous() {
        return Objects.asBool(anonymous);
    }

    @Override
    public boolean isContentReportable() {
        return true;
    }

    //</editor-fold>

    //<editor-fold desc="Misc Functions for Outgoing Data">
    public boolean hasParent() {
        // A null or empty parent id both count as top-level.
        return !TextUtils.isEmpty(getParentId());
    }

    public String getParentId() {
        checkLinks();
        return links.parentId;
    }

    public void setParentId(String parentId) {
        checkLinks();
        this.links.parentId = parentId;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public Integer getRepliesCount() {
        return repliesCount;
    }

    public void setRepliesCount(Integer repliesCount) {
        this.repliesCount = repliesCount;
    }

    //</editor-fold>

    private transient List<Tag> bodyTags;
    /**
     * Body text the cached tags came from; getBodyTags reparses whenever body no longer equals it.
     */
    private transient String bodyTagsSource;

    /**
     * Parses hashtags once per body and returns the cached list afterwards. Returns null while
     * body is null.
     */
    public synchronized List<Tag> getBodyTags() {
        // Reads body once into a local so the null check, the comparison and the parse all see the
        // same text.
        String current = body;
        if (current == null) {
            return null;
        }
        // Reparses when nothing is cached or the body changed since the last parse; this also
        // covers assignFields, which sets body without clearing the cache.
        if (bodyTags == null || !current.equals(bodyTagsSource)) {
            bodyTags = Tag.getHashTags(current);
            bodyTagsSource = current;
        }
        return bodyTags;
    }

    @Override
    public void setParentCommentId(String commentId) {
        // Sets the parent id for a draft reply from this comment; null or empty makes
        // isCommentToRoot return true.
        this.outgoingCommentParentId = commentId;
    }

    @Override
    public String getParentCommentId() {
        return this.outgoingCommentParentId;
    }

    @Override
    public boolean isCommentToRoot() {
        return outgoingCommentParentId == null || outgoingCommentParentId.isEmpty();
    }

    public String getOutgoingCommentText() {
        return outgoingCommentText;
    }

    public void setOutgoingCommentText(String outgoingCommentText) {
        this.outgoingCommentText = outgoingCommentText;
    }

    public Uri getOutgoingCommentselectedImageUri() {
        return outgoingCommentselectedImageUri;
    }

    public void setOutgoingCommentselectedImageUri(Uri outgoingCommentselectedImageUri) {
        this.outgoingCommentselectedImageUri = outgoingCommentselectedImageUri;
    }

    public boolean isSelectforPhotoOption() {
        return isSelectforPhotoOption;
    }

    public void setSelectforPhotoOption(boolean selectforPhotoOption) {
        isSelectforPhotoOption = selectforPhotoOption;
    }

    public Uri getOutgoingCommentTempGalleryUri() {
        return outgoingCommentTempGalleryUri;
    }

    public void setOutgoingCommentTempGalleryUri(Uri outgoingCommentTempGalleryUri) {
        this.outgoingCommentTempGalleryUri = outgoingCommentTempGalleryUri;
    }
}
