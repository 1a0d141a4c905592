/*
 * Models a message between profiles and moves it between three forms: Gson-mapped JSON fields,
 * local database rows written by copyIntoContentValues and read back by assignFields, and an
 * outgoing request body built as PostMessage by httpPost. Sender, recipient and thread ids live in
 * a nested Links object, so their accessors and clone go through it. Equality uses the server id
 * when both sides have one and otherwise the local DB key. GenericMessageList and Wrapper hold
 * list and single-message responses, and the list's unread counting treats a missing read flag as
 * unread.
 */
package com.ixdador.android.data.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.dataservice.gson.ExposeOptInOnly;
import com.ixdador.android.net.dataservice.gson.OptIn;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.utils.NotYetImplementedUtilities;
import com.ixdador.android.utils.Objects;

import java.util.ArrayList;
import java.util.Date;

@Deprecated
public class Message extends NetObject implements DatedItem, DBAccess, NetAccess<Message, Message.Wrapper> {
    @SerializedName("subject")
    private String subject;
    @SerializedName("body")
    private String text;
    @SerializedName("read")
    private Boolean read;
    @SerializedName("resume_url")
    private String attachmentUrl;
    @SerializedName("offer")
    private Integer offer;
    @SerializedName("offer_type")
    private SalaryThreshold.Type offerType;

    /**
     * Explicit attachment flag, set when a row is read back; while it is null, hasAttachment works
     * the answer out from the attachment URL instead.
     */
    private transient Boolean hasAttachment;

    public static Pagination getPaginationPrototype(String primarySortOrder) {
        return new Pagination("messages", primarySortOrder);
    }

    /**
     * Asks the sync framework for an immediate, user-initiated sync of the app's content authority
     * on the account from AccountUtils, passing 256 (1 << 8) under the _sync_target_ extra.
     */
    public static void requestMessageSync(Context context) {
        final String authority = context.getString(R.string.content_authority);
        final Bundle params = new Bundle();
        params.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        params.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        params.putLong("_sync_target_", 1 << 8);
        ContentResolver.requestSync(AccountUtils.getAccount(context), authority, params);
    }

    /**
     * Holds the ids from the JSON links object; it starts as an empty object so the id setters
     * have something to write into on a newly built message, and clone replaces it with a copy.
     */
    @SerializedName("links")
    private Links links = new Links();

    public String getSenderProfileId() {
        return links.senderId;
    }

    public void setSenderProfileId(String senderProfileId) {
        this.links.senderId = senderProfileId;
    }

    public String getRecipientProfileId() {
        return links.recipientId;
    }

    public void setRecipientProfileId(String recipientProfileId) {
        this.links.recipientId = recipientProfileId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Boolean isRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    /**
     * Always false here, so copyIntoContentValues stores replied as 0.
     */
    public Boolean hasBeenRepliedTo() {
        return false;
    }

    // Intentionally does nothing; the replied state is not kept
    public void setHasBeenRepliedTo(Boolean hasBeenRepliedTo) {
    }

    public String getMessageThreadId() {
        return links.threadId;
    }

    public void setMessageThreadId(String messageThreadId) {
        this.links.threadId = messageThreadId;
    }

    /**
     * Local row key of the thread this message belongs to; -1 means none and keeps
     * message_thread_id out of the stored values.
     */
    public long messageThreadDBKey = -1;

    /**
     * The explicit flag wins; otherwise a null URL gives null, an empty URL gives false and any
     * other URL gives true.
     */
    public Boolean hasAttachment() {
        return (hasAttachment != null)
                ? hasAttachment
                : ((attachmentUrl != null) ? Boolean.valueOf(!TextUtils.isEmpty(attachmentUrl)) : null);
    }

    public void setHasAttachment(boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    /**
     * super.clone copies fields shallowly, so Links is cloned too; without that, the sender,
     * recipient and thread setters on the copy would also change the original.
     */
    @Override
    public Message clone() {
        Message clone = (Message) super.clone();
        clone.links = links.clone();
        return clone;
    }

    @Override
    public String getDBPath() {
        return "messages";
    }

    public Integer getOffer() {
        return offer;
    }

    public void setOffer(Integer offer) {
        this.offer = offer;
    }

    public SalaryThreshold.Type getOfferType() {
        return offerType;
    }

    public void setOfferType(SalaryThreshold.Type type) {
        this.offerType = type;
    }

    /**
     * Only non-null fields are put, so a missing value adds no key to the row values; read is the
     * exception and is always written.
     */
    @Override
    protected void copyIntoContentValues(ContentValues values) {
        super.copyIntoContentValues(values);

        if (messageThreadDBKey >= 0)
            values.put("message_thread_id", messageThreadDBKey);

        if (getSenderProfileId() != null)
            values.put("sender_id", getSenderProfileId());

        if (getRecipientProfileId() != null)
            values.put("recipient_id", getRecipientProfileId());

        if (getSubject() != null)
            values.put("subject", getSubject());

        if (getText() != null)
            values.put("text", getText());

        if (getMessageThreadId() != null)
            values.put("thread_id", getMessageThreadId());

        if (hasAttachment() != null)
            values.put("has_attachment", hasAttachment() ? 1 : 0);

        if (getAttachmentUrl() != null)
            values.put("attachment", getAttachmentUrl());

        // Only an explicit true is stored as 1; a null read state is stored as unread (0),
        // as GenericMessageList counts null as unread.
        values.put("read", ((isRead() != null) && isRead()) ? 1 : 0);

        if (hasBeenRepliedTo() != null)
            values.put("replied", hasBeenRepliedTo() ? 1 : 0);
    }

    /**
     * Each column is read only when it is present in the cursor, since getColumnIndex returns -1
     * otherwise, so a narrow projection leaves the other fields as they were. Reading
     * has_attachment sets the explicit flag, which then overrides the URL-based answer.
     */
    @Override
    protected void assignFields(Cursor cursor) {
        super.assignFields(cursor);

        int index;
        index = cursor.getColumnIndex("message_thread_id");
        if (index >= 0)
            messageThreadDBKey = cursor.getLong(index);
        index = cursor.getColumnIndex("sender_id");
        if (index >= 0)
            setSenderProfileId(cursor.getString(index));
        index = cursor.getColumnIndex("recipient_id");
        if (index >= 0)
            setRecipientProfileId(cursor.getString(index));
        index = cursor.getColumnIndex("subject");
        if (index >= 0)
            setSubject(cursor.getString(index));
        index = cursor.getColumnIndex("text");
        if (index >= 0)
            setText(cursor.getString(index));
        index = cursor.getColumnIndex("thread_id");
        if (index >= 0)
            setMessageThreadId(cursor.getString(index));
        index = cursor.getColumnIndex("has_attachment");
        if (index >= 0)
            setHasAttachment(cursor.getInt(index) != 0);
        index = cursor.getColumnIndex("attachment");
        if (index >= 0)
            setAttachmentUrl(cursor.getString(index));
        index = cursor.getColumnIndex("read");
        if (index >= 0)
            setRead(cursor.getInt(index) != 0);
        index = cursor.getColumnIndex("replied");
        if (index >= 0)
            setHasBeenRepliedTo(cursor.getInt(index) != 0);
    }

    @Override
    public void httpGet(Callback<Message> callback) {
        throw new NotYetImplementedUtilities.NotYetImplementedException("httpGet");
    }

    /**
     * Sends only the fields PostMessage lists; the reply arrives as a Wrapper with the message
     * under data.
     */
    @Override
    public void httpPost(Callback<Message.Wrapper> callback) {
        IxdadorServiceManager.secureServiceInstance.postMessage(new PostMessage(this), callback);
    }

    @Deprecated
    @OptIn({"type", "recipient", "subject", "body", "thread", "resume_url", "offer", "offer_type"})
    public static class PostMessage implements ExposeOptInOnly {
        @SerializedName("type")
        private String type = SINGLE_THREAD;
        @SerializedName("recipient")
        private String recipient;
        @SerializedName("subject")
        private String subject;
        @SerializedName("body")
        private String body;
        @SerializedName("thread")
        private String thread;
        @SerializedName("resume_url")
        private String resumeUrl;
        @SerializedName("offer")
        private Integer offer;
        @SerializedName("offer_type")
        private SalaryThreshold.Type offerType;

        private static final String SINGLE_THREAD = "single_threaded_message";

        // Values are copied at construction, so later changes to the message do not reach this
        // body.
        public PostMessage(Message message) {
            recipient = message.getRecipientProfileId();
            thread = message.getMessageThreadId();
            subject = message.subject;
            body = message.text;
            resumeUrl = message.getAttachmentUrl();
            offer = message.getOffer();
            offerType = message.getOfferType();
        }
    }

    @Override
    public void httpPut(Callback<Message.Wrapper> callback) {
        throw new NotYetImplementedUtilities.NotYetImplementedException("httpPut");
    }

    @Override
    public void httpDelete(Callback<Object> callback) {
        throw new NotYetImplementedUtilities.NotYetImplementedException("httpDelete");
    }

    /**
     * A message has a single timestamp, so the updated-at value that DatedItem needs reads and
     * writes the created-at value.
     */
    @Override
    public String getUpdatedAt() {
        return getCreatedAt();
    }

    @Override
    public void setUpdatedAt(String updateAt) {
        super.setCreatedAt(updateAt);
    }

    /**
     * Ids take priority: when both ids are non-empty they decide alone, and DB keys are compared
     * only otherwise. For example, ids a and b with DB key 5 each are unequal, while an empty id
     * and a, each with DB key 5, are equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = true;

        if (this == o) {
            // No-op
        } else if (!(o instanceof Message)) {
            result = false;
        } else {
            Message that = (Message) o;

            if (!TextUtils.isEmpty(this.getId()) && !TextUtils.isEmpty(that.getId())) {
                result = this.getId().equals(that.getId());
            } else if (this.getDBKey() >= 0 && that.getDBKey() >= 0
                    && Objects.compare(this.getDBKey(), that.getDBKey()) == 0) {
                // No-op
            } else {
                result = false;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Constant, because a message matched by id can also equal one matched only by DB key.
        return 0;
    }

    /**
     * Envelope for a single-message response, with the message under data.
     */
    public static class Wrapper {
        @SerializedName("data")
        Message data;

        public Wrapper(Message message) {
            data = message;
        }

        public Message getData() {
            return data;
        }
    }

    /**
     * List response with the messages under data and page info under meta.
     */
    public static class GenericMessageList {
        @SerializedName("data")
        private ArrayList<Message> messages;
        @SerializedName("meta")
        private Meta meta;

        public ArrayList<Message> getMessages() {
            return messages;
        }

        public Meta getMeta() {
            return meta;
        }

        /**
         * True when the list has messages, the first one is unread and it was created after the
         * given date.
         */
        public boolean messageSinceLastUpdate(Date granularity) {
            return (messages != null && !messages.isEmpty() && firstMessageUnread()
                    && granularity.before(messages.get(0).getCreatedAtDate()));
        }

        /**
         * getUnreadCount() > 0 is checked first, which also keeps get(0) from running on a null or
         * empty list.
         */
        public boolean firstMessageUnread() {
            return getUnreadCount() > 0 && (messages.get(0).read == null || !messages.get(0).read);
        }

        /**
         * Returns an empty string rather than null when there are no messages.
         */
        public String getDateOfFirstMessage() {
            if (messages != null && !messages.isEmpty()) {
                return messages.get(0).getCreatedAt();
            }
            return "";
        }

        /**
         * A null read flag counts as unread; for example, flags true, null and false give 2.
         */
        public int getUnreadCount() {
            int unread = 0;
            if (messages != null && !messages.isEmpty()) {
                for (Message m : messages) {
                    if (m.read == null || !m.read)
                        unread++;
                }
            }
            return unread;
        }
    }

    /**
     * Ids from the JSON links object, reached only through the Message accessors and clone.
     */
    public static class Links implements Cloneable {
        @SerializedName("sender")
        private String senderId;
        @SerializedName("recipient")
        private String recipientId;
        @SerializedName("thread")
        private String threadId;

        public Links clone() {
            Links clone = null;
            try {
                clone = (Links) super.clone();
                // Objects held are immutable
            } catch (CloneNotSupportedException e) {
            }
            return clone;
        }
    }
}
