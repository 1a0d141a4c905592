/*
 * Deprecated model of a comment that moves between JSON (through Gson annotations), a local
 * database row and memory. copyIntoContentValues writes it into ContentValues for the "comments"
 * path, and assignFields reads it back from a Cursor. Each calls the NetObject version first, so
 * that version's values travel with the comment's own. Equality and hashing cover the author,
 * upvote count, timestamps and text, but not the conversation link.
 */
package com.ixdador.android.data.models.deprecated;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.DBAccess;
import com.ixdador.android.data.models.NetObject;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@Deprecated public class Comment extends NetObject implements DBAccess {

	public Comment() {}

	@Override
	public String getDBPath() {return "comments";}
	@Override
	protected void copyIntoContentValues(ContentValues values) {
		super.copyIntoContentValues(values);
		// Null or empty content is left out of the values entirely rather than written as an empty
		// column.
		if(!TextUtils.isEmpty(commentContent))
			values.put("content", commentContent);
		// -1 is the unset marker, so a comment never linked to a conversation writes no
		// conversation_id column.
		if(this.conversationId>=0)
			values.put("conversation_id", Long.valueOf(conversationId));
	}

	@Override
	protected void assignFields(Cursor cursor) {
		super.assignFields(cursor);
		int colIdx;
		// getColumnIndex returns -1 when a column is absent from the cursor; the field then keeps
		// its current value instead of failing.
		colIdx = cursor.getColumnIndex("content");
		if(colIdx>=0)
			this.commentContent = cursor.getString(colIdx);
		colIdx = cursor.getColumnIndex("conversation_id");
		if(colIdx>=0)
			this.conversationId = cursor.getLong(colIdx);
	}

	@Override
	public int hashCode() {
		// Uses the same eight values as equals, so equal comments hash alike. conversationId is
		// left out, so two comments differing only in that id are equal.
		return new HashCodeBuilder()
		.append(this.getCreatedAt())
		.append(this.getUpdatedAt())
		.append(this.userId)
		.append(this.userFirstname)
		.append(this.userLastname)
		.append(this.userAvatar)
		.append(this.upvoteCount)
		.append(this.commentContent)
		.toHashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof Comment)) {
			return false;
		}
		Comment rhs = (Comment) other;
		// EqualsBuilder treats two nulls as equal, so comments with the same unset fields still
		// compare equal.
		return new EqualsBuilder()
		.append(this.getCreatedAt(), rhs.getCreatedAt())
		.append(this.getUpdatedAt(), rhs.getUpdatedAt())
		.append(this.userId, rhs.userId)
		.append(this.userFirstname, rhs.userFirstname)
		.append(this.userLastname, rhs.userLastname)
		.append(this.userAvatar, rhs.userAvatar)
		.append(this.upvoteCount, rhs.upvoteCount)
		.append(this.commentContent, rhs.commentContent)
		.isEquals();
	}

	@Expose
	@SerializedName("user_id")
	protected String userId;

	@Expose
	@SerializedName("user_firstname")
	protected String userFirstname; 

	@Expose
	@SerializedName("user_lastname")
	protected String userLastname; 

	@Expose
	@SerializedName("user_avatar")
	protected String userAvatar; 

	/**
	 * There is no SerializedName here, so under Gson's default naming the Java field name is used
	 * as the JSON key.
	 */
	@Expose
	protected Integer upvoteCount; 

	@Expose
	protected String commentContent;

	/**
	 * Transient, so Gson neither reads nor writes it. It travels only through the conversation_id
	 * column, with -1 meaning unset.
	 */
	protected transient long conversationId = -1;
	
	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the userFirstname
	 */
	public String getUserFirstname() {
		return userFirstname;
	}

	/**
	 * @param userFirstname the userFirstname to set
	 */
	public void setUserFirstname(String userFirstname) {
		this.userFirstname = userFirstname;
	}

	/**
	 * @return the userLastname
	 */
	public String getUserLastname() {
		return userLastname;
	}

	/**
	 * @param userLastname the userLastname to set
	 */
	public void setUserLastname(String userLastname) {
		this.userLastname = userLastname;
	}

	/**
	 * @return the userAvatar
	 */
	public String getUserAvatar() {
		return userAvatar;
	}

	/**
	 * @param userAvatar the userAvatar to set
	 */
	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	/**
	 * @return the upvoteCount
	 */
	public Integer getUpvoteCount() {
		return upvoteCount;
	}

	/**
	 * @param upvoteCount the upvoteCount to set
	 */
	public void setUpvoteCount(Integer upvoteCount) {
		this.upvoteCount = upvoteCount;
	}

	/**
	 * @return the commentContent
	 */
	public String getCommentContent() {
		return commentContent;
	}

	/**
	 * @param commentContent the commentContent to set
	 */
	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}
	/**
	 * @return the conversationId
	 */
	public long getConversationId() {
		return conversationId;
	}
	/**
	 * @param conversationId the conversationId to set
	 */
	public void setConversationId(long conversationId) {
		this.conversationId = conversationId;
	}

}
