/*
 * Identifies one upvoted target by a kind and an id, where the JSON carries that id in one of
 * several kind-specific fields. Reading the id or the kind runs determineTypeAndId, which, while
 * no kind is set, picks the first non-null typed field and copies it into the base id. Setting the
 * id or the kind runs determineTypedIds the other way: it clears sibling fields and writes the
 * base id into the field for that kind. Equality and hashing use the resolved id and kind.
 */
package com.ixdador.android.data.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.collections.ActivityFeed;
import com.ixdador.android.utils.Objects;

import java.util.Date;

public class UpvotableItem extends NetObject implements ActivityFeed.Activity, AuthoredItem
{
	/**
	 * Each path doubles as the JSON name and as toString, so COMMENT yields "upvote/comments" from
	 * getTimelineType.
	 */
	public static enum Type
	{
		@SerializedName("conversations")
		CONVERSATION("conversations"), @SerializedName("comments")
		COMMENT("comments"), @SerializedName("reviews")
		REVIEW("reviews"), @SerializedName("items")
		REVIEW_ITEM("items"), @SerializedName("photos")
		PHOTO("photos"), @SerializedName("locations")
		LOCATION("locations");

		private final String	path;

		private Type(String path)
		{
			this.path = path;
		}

		@Override
		public String toString()
		{
			return path;
		}
	}

	/**
	 * Typed ids. The one matching {@link #type} holds the id of the upvoted item; see {@link #determineTypeAndId()}.
	 */
	@SerializedName("review")
	private String				reviewId;

	@SerializedName("item")
	private String				itemId;

	@SerializedName("comment")
	private String				commentId;

	@SerializedName("photo")
	private String				photoId;

	@SerializedName("location")
	private String				locationId;

	@SerializedName("conversation")
	private String				conversationId;

	/**
	 * This tells us if this is a reviewId, commentId, etc.
	 */
	private transient Type		type;

	/**
	 * Reset to null whenever determineTypedIds runs with a kind set; getDescription returns it as
	 * is.
	 */
	protected transient String	description;

	/**
	 * If the id is set explicitly we need to populate the typed-ids in the JSON accordingly.
	 */
	private void determineTypedIds()
	{
		// Nothing is written until a kind is known, so a setId before setType takes effect in the
		// typed fields only when setType runs.
		if (type != null)
		{
			description = null;

			String id = super.getId();

			// REVIEW and LOCATION have no case here, so for them the typed fields stay as they
			// were.
			switch (type)
			{
			case CONVERSATION:
				reviewId = null;
				photoId = null;
				commentId = null;
				conversationId = id;
				break;
			case COMMENT:
				reviewId = null;
				photoId = null;
				commentId = id;
				break;
			case REVIEW_ITEM:
				photoId = null;
				conversationId = null;
				commentId = null;
				itemId = id;
				break;
			case PHOTO:
				reviewId = null;
				photoId = null;
				conversationId = null;
				commentId = null;
				photoId = id;
				break;
			}
		}
	}

	@Override
	public String getId()
	{
		// Resolves the kind first so an id that arrived only in a typed JSON field is copied into
		// the base id before it is read.
		determineTypeAndId();
		return super.getId();
	}

	public void setId(String id)
	{
		super.setId(id);
		determineTypedIds();
	}

	@Override
	public String getTimelineType()
	{
		return "upvote/" + getType().toString();
	}

	@Override
	public long getTimelineDateTime()
	{
		Date creationDate = getCreatedAtDate();
		// An item with no creation date sorts as time 0.
		return creationDate != null ? creationDate.getTime() : 0;
	}

	public Type getType()
	{
		determineTypeAndId();
		return type;
	}

	public void setType(Type type)
	{
		this.type = type;
		determineTypedIds();
	}

	public String getReviewId()
	{
		return reviewId;
	}

	public String getLocationId()
	{
		return locationId;
	}

	public String getConversationId()
	{
		return conversationId;
	}

	private void determineTypeAndId()
	{
		// Runs only while the kind is unset, and once set it is never recomputed. The check order
		// decides between several filled fields: with both item and comment present, the result is
		// REVIEW_ITEM.
		if (type == null)
		{
			if (itemId != null)
			{
				type = Type.REVIEW_ITEM;
				super.setId(itemId);
			}
			else if (commentId != null)
			{
				type = Type.COMMENT;
				super.setId(commentId);
			}
			else if (conversationId != null)
			{
				type = Type.CONVERSATION;
				super.setId(conversationId);
			}
			else if (photoId != null)
			{
				type = Type.PHOTO;
				super.setId(photoId);
			}
		}
	}

	@Override
	public int hashCode()
	{
		// Goes through the getters so lazy resolution happens first, matching what equals
		// compares.
		return Objects.hash(getId(), getType());
	}

	@Override
	public boolean equals(Object other)
	{
		// The same instance is equal without resolving anything; otherwise both sides resolve
		// their id and kind before comparing.
		boolean result = true;
		if (other != this)
		{
			if (!(other instanceof UpvotableItem))
			{
				result = false;
			}
			else
			{
				UpvotableItem rhs = (UpvotableItem) other;
				if (!(Objects.equals(getId(), rhs.getId())) || !Objects.equals(getType(), rhs.getType()))
				{
					result = false;
				}
			}
		}
		return result;
	}

	public String getAuthorId()
	{
		return null;
	}

	public String getDescription(Context context, Object... args)
	{
		return description;
	}

}
