/*
 * Represents a message thread in one mailbox view by reusing Message: the thread id takes the
 * place of the message id, the inherited id holds the top message's id, and the thread-id
 * accessors are turned off. Rows go to message_threads with a head column naming the view, and
 * getIdSelection matches on both id and head, so one thread id can have a row per view. Local
 * state such as count, report flag and read action is transient and is not serialized.
 */
package com.ixdador.android.data.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.utils.Objects;

public class MessageThread extends Message {
    /**
     * Mailbox views; selection is a WHERE fragment such as head = 'SENT' built from the constant's
     * name.
     */
    public enum Type {
        INBOX, CONVERSATION, SENT;

        public final String selection = "head = '" + name() + "'";
    }

    private transient Type head;
    private transient Integer messageCount;
    private transient Boolean markAsReported;
    private transient Type typeToBeShown = Type.INBOX;
    private transient ReadStatus markReadAction;

    /**
     * getIdSelection binds these placeholders to getId() and head.name().
     */
    private static final String ID_SELECTION = "(id = ?) AND (head = ?)";

    /**
     * Stored by ordinal in marked_read (DO_NOTHING 0, MARK_READ 1, MARK_UNREAD 2), so reordering
     * the constants changes what stored rows mean.
     */
    public enum ReadStatus {
        DO_NOTHING, MARK_READ, MARK_UNREAD
    }

    public MessageThread() {
        // Intended left blank
    }

    /**
     * The thread id is taken from the top message after copyFrom, and the top message's own id
     * becomes the top-message id; the count starts at 1 even when topMessage is null.
     */
    public MessageThread(Message topMessage, Type type) {
        if (topMessage != null) {
            copyFrom(topMessage, false, false);
            setId(topMessage.getMessageThreadId());
            setTopMessageId(topMessage.getId());
        }
        messageCount = 1;
        head = type;
        typeToBeShown = type;
    }

    /**
     * Gives each view its own pagination key, for example message_threads_INBOX.
     */
    public static Pagination getPaginationPrototype(String primarySortOrder, Type forType) {
        return new Pagination("message_threads_" + forType.name(), primarySortOrder);
    }

    /**
     * Message.equals and getIdSelection call this, so threads are identified by their thread id.
     */
    @Override
    public String getId() {
        return super.getMessageThreadId();
    }

    @Override
    public void setId(String id) {
        super.setMessageThreadId(id);
    }

    public String getTopMessageId() {
        return super.getId();
    }

    public void setTopMessageId(String topMessageId) {
        super.setId(topMessageId);
    }

    public Integer getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(Integer messageCount) {
        this.messageCount = messageCount;
    }

    public Type getHead() {
        return head;
    }

    public void setHead(Type head) {
        this.head = head;
    }

    public Boolean isMarkAsReported() {
        return markAsReported;
    }

    public void setMarkAsReported(Boolean isReported) {
        this.markAsReported = isReported;
    }

    public ReadStatus getMarkReadAction() {
        return markReadAction;
    }

    public void setMarkReadAction(ReadStatus action) {
        this.markReadAction = action;
    }

    /**
     * Returning null and ignoring writes keeps Message from storing thread_id for a thread, since
     * getId and setId reach the thread id through the base accessors.
     */
    @Override
    public String getMessageThreadId() {
        return null;
    }

    @Override
    public void setMessageThreadId(String messageThreadId) {
    }

    @Override
    public String getDBPath() {
        return "message_threads";
    }

    /**
     * Resetting the key first keeps the Message pass from writing message_thread_id, since a
     * thread row does not point to another thread.
     */
    @Override
    protected void copyIntoContentValues(ContentValues values) {
        messageThreadDBKey = -1;
        super.copyIntoContentValues(values);

        if (getTopMessageId() != null)
            values.put("top_message_id", getTopMessageId());

        if (getMessageCount() != null)
            values.put("count", getMessageCount());

        if (getHead() != null)
            values.put("head", getHead().name());

        if (isMarkAsReported() != null)
            values.put("is_reported", isMarkAsReported() ? 1 : 0);

        if (getMarkReadAction() != null)
            values.put("marked_read", markReadAction.ordinal());
    }

    /**
     * head must be empty or a Type name, as valueOf throws on any other text; marked_read is
     * turned back into a ReadStatus by ordinal.
     */
    @Override
    protected void assignFields(Cursor cursor) {
        super.assignFields(cursor);
        messageThreadDBKey = -1;

        int index = cursor.getColumnIndex("top_message_id");
        if (index >= 0)
            setTopMessageId(cursor.getString(index));
        index = cursor.getColumnIndex("count");
        if (index >= 0)
            setMessageCount(cursor.getInt(index));
        index = cursor.getColumnIndex("head");
        if (index >= 0) {
            String dbHeadValue = cursor.getString(index);
            setHead(TextUtils.isEmpty(dbHeadValue) ? null : Type.valueOf(dbHeadValue));
        }
        index = cursor.getColumnIndex("is_reported");
        if (index >= 0)
            setMarkAsReported(cursor.getInt(index) != 0);
        index = cursor.getColumnIndex("deleted");
        if (index >= 0)
            setIsMarkedForDeletion(cursor.getInt(index) != 0);
        index = cursor.getColumnIndex("marked_read");
        if (index >= 0)
            setMarkReadAction(ReadStatus.values()[cursor.getInt(index)]);
    }

    /**
     * With a head set, the row is found by thread id and view; without one, the base selection is
     * used.
     */
    @Override
    protected Pair<String, String[]> getIdSelection() {
        return (head != null) ? new Pair<String, String[]>(ID_SELECTION, new String[] {
                getId(), head.name()
        }) : super.getIdSelection();
    }

    @NonNull
    public Type getTypeToBeShown() {
        return typeToBeShown;
    }

    /**
     * A null argument falls back to INBOX.
     */
    public void setTypeToBeShown(Type typeToBeShown) {
        this.typeToBeShown = (typeToBeShown == null) ? Type.INBOX : typeToBeShown;
    }

    @Override
    public void httpDelete(Callback<Object> callback) {
        IxdadorServiceManager.deleteMessageThread(getId(), callback);
    }

    /**
     * Needs base equality, which here compares thread ids through the overridden getId, plus the
     * same head.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = true;

        if (this == o) {
            // No-op
        } else if (!(o instanceof MessageThread)) {
            result = false;
        } else {
            MessageThread that = (MessageThread) o;

            if (!super.equals(that) || this.head != that.head) {
                result = false;
            }
        }

        return result;
    }

    /**
     * The base hash is constant, so the result depends only on head, which equal threads share.
     */
    @Override
    public int hashCode() {
        int baseHashCode = super.hashCode();
        return Objects.combinedHash(baseHashCode, (head != null ? head.hashCode() : 0));
    }
}
