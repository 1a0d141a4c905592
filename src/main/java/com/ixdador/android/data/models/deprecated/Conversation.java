/*
 * Deprecated model of a conversation post that Gson fills from JSON and that copies its content
 * into and out of a database row under the "conversations" path. Its hashtags are derived lazily
 * from the content and cached. The synchronized setter and getter keep that cache in step with the
 * content: any real change clears the cache, and the next getTags call recomputes it.
 */
package com.ixdador.android.data.models.deprecated;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.DBAccess;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.Tag;
import com.ixdador.android.utils.Objects;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class Conversation extends NetObject implements DBAccess {

	public Conversation() { super(); }

	@Expose
	private String conversationContent;

	/**
	 * Cache of hashtags parsed from the content. It is transient, so Gson never reads or writes
	 * it, and null means not yet computed.
	 */
	private transient List<Tag> tags = null;

	private ArrayList<com.ixdador.android.data.models.generated.LocationPhoto> photos;

	@Override
	public String getDBPath() {return "conversations";}
	@Override
	protected void copyIntoContentValues(ContentValues values) {
		super.copyIntoContentValues(values);
		if(!TextUtils.isEmpty(conversationContent))
			values.put("content", conversationContent);
	}

	@Override
	protected void assignFields(Cursor cursor) {
		super.assignFields(cursor);
		final int colIdx = cursor.getColumnIndex("content");
		// Goes through setConversationContent rather than the field, so loaded content that
		// differs from the current value also clears the tag cache.
		if(colIdx>=0)
			setConversationContent(cursor.getString(colIdx));
	}

	@Expose
	@SerializedName("user_id")
	public String userId; 

	@Expose
	@SerializedName("user_firstname")
	public String userFirstname; 

	@Expose
	@SerializedName("user_lastname")
	public String userLastname; 

	@Expose
	@SerializedName("user_avatar")
	public String userAvatar; 

	@Expose
	public String conversationTitle; 

	@Expose
	public Integer upvoteCount; 


	public String getConversationContent() {
		return conversationContent;
	}

	public synchronized void setConversationContent(String conversationContent) {
		// Assigns and clears the cache only when the value differs. Setting the same text keeps
		// the cached tags, while setting null over existing text clears both.
		if(this.conversationContent==null || !this.conversationContent.equals(conversationContent)) {
			this.conversationContent = conversationContent;
			this.tags = null;
		}
	}

	public synchronized List<Tag> getTags() {
		// Parsed on the first call after a content change and reused until the content changes
		// again; with null content nothing is parsed and null is returned.
		if(this.tags==null && this.conversationContent!=null)
			this.tags = Tag.getHashTags(this.conversationContent);
		return this.tags;
	}

	public ArrayList<com.ixdador.android.data.models.generated.LocationPhoto> getPhotos() {return photos;}

	public void setPhotos(ArrayList<com.ixdador.android.data.models.generated.LocationPhoto> photos) {this.photos = photos;}

	public String getConversationTitle() {return conversationTitle;}

	public void setConversationTitle(String conversationTitle) {this.conversationTitle = conversationTitle;}

	public String getUserFirstname() {
		return userFirstname;
	}

	public void setUserFirstname(String userFirstname) {
		this.userFirstname = userFirstname;
	}

	public String getUserLastname() {
		return userLastname;
	}

	public void setUserLastname(String userLastname) {
		this.userLastname = userLastname;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public Integer getUpvoteCount() {
		return upvoteCount;
	}

	public void setUpvoteCount(Integer upvoteCount) {
		this.upvoteCount = upvoteCount;
	}




	/**
	 * Get this user's full name from the first and last name.
	 * @return the user name
	 */
	public String getUserName() {
		// Joins first and last name with one space. A null part appears as the text "null", so a
		// missing last name yields the first name followed by " null".
		return this.getUserFirstname() + " " + this.getUserLastname();
	}

	@Override
	public int hashCode() {
		// Covers the same eight values that equals compares. The title, photos and tags are left
		// out, so two conversations differing only there are equal and hash alike.
		return Objects.hash(
				getCreatedAt(),
				getUpdatedAt(),
				userId,
				userFirstname,
				userLastname,
				userAvatar,
				upvoteCount,
				conversationContent
				);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof Conversation)) {
			return false;
		}
		Conversation rhs = (Conversation) other;
		return (
				Objects.equals(getCreatedAt(), rhs.getCreatedAt())
				&&
				Objects.equals(getUpdatedAt(), rhs.getUpdatedAt())
				&&
				Objects.equals(userId, rhs.userId)
				&&
				Objects.equals(userFirstname, rhs.userFirstname)
				&&
				Objects.equals(userLastname, rhs.userLastname)
				&&
				Objects.equals(userAvatar, rhs.userAvatar)
				&&
				Objects.equals(upvoteCount, rhs.upvoteCount)
				&&
				Objects.equals(conversationContent, rhs.conversationContent)
				);
	}
}
