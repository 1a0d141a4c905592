package com.ixdador.android.data.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Pair;

import com.google.gson.annotations.SerializedName;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.utils.NotYetImplementedUtilities;
import com.ixdador.android.utils.Objects;

/**
 * When marking or unmarking an Upvotable Item such as a Review Item, Conversation, Comment, etc we will be adding a row to the Upvotes.
 */
public class Upvote extends NetObject implements DatedItem, DBAccess, NetAccess<Upvote, Object>
{
	public static interface UpvoteUdatedListener
	{
		/**
		 * 
		 * @param upvote
		 *        The upvote that was updated.
		 */
		public void onUpdated(Upvote upvote);
	}

	/**
	 * The "upvotes" key holds the upvoted item. This Upvote's id, type and created-at all live in
	 * it, and the setters create it on demand.
	 */
	@SerializedName("upvotes")
	private UpvotableItem	upvote;

	/**
	 * Writes the given upvotes and unupvotes to the local DB in the background.
	 */
	private static class UpvoteUpdater extends AsyncTask<Upvote, Void, Boolean>
	{
		private final Context	appContext	= IxdadorApplication.getAppContext();

		@Override
		protected Boolean doInBackground(Upvote... params)
		{
			for (Upvote upvoteUnupvote : params)
			{
				upvoteUnupvote.updateDB(appContext, true, true);
			}

			return null;
		}
	}

	/**
	 * Unmark an upvote for deletion.
	 * 
	 * @param type
	 *        The type that we want to create/update
	 * @param id
	 *        The id of the upvoted item.
	 */
	public static void addUpvote(UpvotableItem.Type type, String id)
	{
		// The row is marked dirty so it gets synced later. The write is asynchronous, so
		// getLocalUpvoteState sees it only after UpvotesManager processes the reloaded rows.
		Upvote newUpvote = new Upvote();
		newUpvote.setType(type);
		newUpvote.setId(id);
		newUpvote.setIsMarkedForDeletion(false);
		newUpvote.setIsDirty(true, false);
		new UpvoteUpdater().execute(newUpvote);
	}

	/**
	 * Mark an upvote for deletion.
	 * 
	 * @param type
	 *        The type that we want to create/update
	 * @param id
	 *        The id of the upvoted item.
	 */
	public static void removeUpvote(UpvotableItem.Type type, String id)
	{
		Upvote removeUpvote = new Upvote();
		removeUpvote.setType(type);
		removeUpvote.setId(id);
		// An unupvote is stored as a row marked for deletion rather than removed, so isAdded
		// reports false for it.
		removeUpvote.setIsMarkedForDeletion(true);
		removeUpvote.setIsDirty(true, false);
		new UpvoteUpdater().execute(removeUpvote);
	}

	/**
	 * 
	 * @param type
	 * @param upvotable
	 *        The upvotable that will be upvoted or unupvoted as the case may be.
	 */
	public static void toggleUpvote(UpvotableItem.Type type, Upvotable upvotable)
	{
		String id = upvotable.getId();

		// Local state wins over the item's own flag. hasUserUpvoted is consulted only when there
		// is no local row.
		int localUpvoteState = UpvotesManager.get(IxdadorApplication.getAppContext()).getLocalUpvoteState(type, id);
		boolean isCurrentlyUpvoted;

		switch (localUpvoteState)
		{
		case UpvotesManager.ADDED_UPVOTABLE:
			isCurrentlyUpvoted = true;
			break;
		case UpvotesManager.REMOVED_UPVOTABLE:
			isCurrentlyUpvoted = false;
			break;
		default:
		case UpvotesManager.NO_UPVOTABLE:
			isCurrentlyUpvoted = upvotable.hasUserUpvoted();
			break;
		}

		if (isCurrentlyUpvoted)
		{
			removeUpvote(type, id);
		}
		else if (upvotable.canUserUpvote() || upvotable.hasUserUpvoted())
		{
			addUpvote(type, id);
		}
	}

	/**
	 * 
	 * 
	 * @param type
	 *        The local upvote key that was used to store this upvote
	 * @param id
	 * @param hasUserUpvoted
	 *        The default value for whether the user has upvoted this item
	 * @param upvoteCount
	 *        The default upvote count for this upvotable item.
	 * @return A pair.first is a boolean that indicates that the user upvoted this item. pair.second is the adjusted upvote count.
	 */
	public static Pair<Boolean, Integer> getUpvoteInfo(UpvotableItem.Type type, String id, boolean hasUserUpvoted, int upvoteCount)
	{
		// Adjusts the count so the user's vote is never counted twice. For example, with a count
		// of 10: ADDED and not yet upvoted gives 11, ADDED and already upvoted stays 10, REMOVED
		// and upvoted gives 9, REMOVED and not upvoted stays 10.
		int localUpvoteState = UpvotesManager.get(IxdadorApplication.getAppContext()).getLocalUpvoteState(type, id);
		Pair<Boolean, Integer> result;

		switch (localUpvoteState)
		{
		case UpvotesManager.ADDED_UPVOTABLE:
			result = new Pair<Boolean, Integer>(true, hasUserUpvoted ? upvoteCount : upvoteCount + 1);
			break;
		case UpvotesManager.REMOVED_UPVOTABLE:
			result = new Pair<Boolean, Integer>(false, hasUserUpvoted ? upvoteCount - 1 : upvoteCount);
			break;
		default:
		case UpvotesManager.NO_UPVOTABLE:
			result = new Pair<Boolean, Integer>(hasUserUpvoted, upvoteCount);
			break;
		}

		return result;
	}

	/**
	 * 
	 * @param type
	 *        The local upvote key that was used to store this upvote
	 * @param upvotable
	 *        The upvotable item.
	 * @return A pair.first is a boolean that indicates that the user upvoted this item. pair.second is the adjusted upvote count.
	 */
	public static Pair<Boolean, Integer> getUpvoteInfo(UpvotableItem.Type type, Upvotable upvotable)
	{
		return getUpvoteInfo(type, upvotable.getId(), upvotable.hasUserUpvoted(), upvotable.getUpvoteCount());
	}

	@Override
	public String getId()
	{
		// Null until an id, type or creation time has been set.
		return upvote != null ? upvote.getId() : null;
	}

	@Override
	public void setId(String id)
	{
		if (upvote == null)
		{
			upvote = new UpvotableItem();
		}
		upvote.setId(id);
	}

	public UpvotableItem.Type getType()
	{
		return upvote != null ? upvote.getType() : null;
	}

	public void setType(UpvotableItem.Type type)
	{
		if (upvote == null)
		{
			upvote = new UpvotableItem();
		}
		upvote.setType(type);
	}

	@Override
	public String getCreatedAt()
	{
		return upvote != null ? upvote.getCreatedAt() : null;
	}

	@Override
	public void setCreatedAt(String createdAt)
	{
		if (upvote == null)
		{
			upvote = new UpvotableItem();
		}
		upvote.setCreatedAt(createdAt);
	}

	/**
	 * 
	 * @return true if this upvote object represents "Upvote" and false if it represents "Unupvote"
	 */
	public boolean isAdded()
	{
		return !isMarkedForDeletion();
	}

	@Override
	public String getUpdatedAt()
	{
		// Upvotes have no separate update time.
		return getCreatedAt();
	}

	@Override
	public String getDBPath()
	{
		return "upvotes";
	}

	@Override
	protected void copyIntoContentValues(ContentValues values)
	{
		super.copyIntoContentValues(values);
		if (upvote != null)
		{
			UpvotableItem.Type type = getType();

			if (type != null)
			{
				// Stores the enum name, such as "COMMENT", which assignFields reads back with
				// valueOf. Renaming a constant makes valueOf throw IllegalArgumentException on
				// older rows.
				values.put("type", type.name());
			}
		}
	}

	/**
	 * Also restores the type from its column.
	 */
	@Override
	protected void assignFields(Cursor cursor)
	{
		super.assignFields(cursor);

		int colIdx = cursor.getColumnIndex("type");

		// Skipped when the cursor has no type column.
		if (colIdx >= 0)
		{
			setType(UpvotableItem.Type.valueOf(cursor.getString(colIdx)));
		}
	}

	/**
	 * Upvotes don't keep their JSON in the DB.
	 */
	@Override
	protected boolean storeJSonInDB()
	{
		return false;
	}

	@Override
	public void httpGet(Callback<Upvote> callback)
	{
		UpvotableItem.Type type = getType();

		// Comments, items and photos are addressed under their parent collections: conversations,
		// reviews and locations. Types without a case do nothing, and a null type throws. The same
		// holds for httpPut and httpDelete.
		switch (type)
		{
		case CONVERSATION:
			IxdadorServiceManager.secureServiceInstance.getUpvote(UpvotableItem.Type.CONVERSATION, getId(), callback);
			break;
		case COMMENT:
			IxdadorServiceManager.secureServiceInstance.getUpvotedItem(UpvotableItem.Type.CONVERSATION, UpvotableItem.Type.COMMENT, getId(), callback);
			break;
		case REVIEW_ITEM:
			IxdadorServiceManager.secureServiceInstance.getUpvotedItem(UpvotableItem.Type.REVIEW, UpvotableItem.Type.REVIEW_ITEM, getId(), callback);
			break;
		case PHOTO:
			IxdadorServiceManager.secureServiceInstance.getUpvotedItem(UpvotableItem.Type.LOCATION, UpvotableItem.Type.PHOTO, getId(), callback);
			break;
		}
	}

	@Override
	public void httpPost(Callback<Object> callback)
	{
		throw new NotYetImplementedUtilities.NotYetImplementedException("httpPost");
	}

	@Override
	public void httpPut(Callback<Object> callback)
	{
		UpvotableItem.Type type = getType();

		switch (type)
		{
		case CONVERSATION:
			// This upvote is sent as the request body.
			IxdadorServiceManager.secureServiceInstance.addUpvote(UpvotableItem.Type.CONVERSATION, getId(), this, callback);
			break;
		case COMMENT:
			IxdadorServiceManager.secureServiceInstance.addUpvotedItem(UpvotableItem.Type.CONVERSATION, UpvotableItem.Type.COMMENT, getId(), this,
					callback);
			break;
		case REVIEW_ITEM:
			IxdadorServiceManager.secureServiceInstance.addUpvotedItem(UpvotableItem.Type.REVIEW, UpvotableItem.Type.REVIEW_ITEM, getId(), this, callback);
			break;
		case PHOTO:
			IxdadorServiceManager.secureServiceInstance.addUpvotedItem(UpvotableItem.Type.LOCATION, UpvotableItem.Type.PHOTO, getId(), this, callback);
			break;
		}
	}

	@Override
	public void httpDelete(Callback<Object> callback)
	{
		UpvotableItem.Type type = getType();

		switch (type)
		{
		case CONVERSATION:
			IxdadorServiceManager.secureServiceInstance.removeUpvote(UpvotableItem.Type.CONVERSATION, getId(), callback);
			break;
		case COMMENT:
			IxdadorServiceManager.secureServiceInstance.removeUpvotedItem(UpvotableItem.Type.CONVERSATION, UpvotableItem.Type.COMMENT, getId(), callback);
			break;
		case REVIEW_ITEM:
			IxdadorServiceManager.secureServiceInstance.removeUpvotedItem(UpvotableItem.Type.REVIEW, UpvotableItem.Type.REVIEW_ITEM, getId(), callback);
			break;
		case PHOTO:
			IxdadorServiceManager.secureServiceInstance.removeUpvotedItem(UpvotableItem.Type.LOCATION, UpvotableItem.Type.PHOTO, getId(), callback);
			break;
		}
	}

	/**
	 * Equal only when the items match and both are upvotes or both are unupvotes. A toggled upvote
	 * is therefore unequal, which UpvotesManager relies on to report the change.
	 */
	@Override
	public boolean equals(Object o)
	{
		boolean result = false;

		if (o instanceof Upvote)
		{
			Upvote upv = (Upvote) o;

			if (Objects.equals(upvote, upv.upvote))
			{
				result = isAdded() == upv.isAdded();
			}
		}

		return result;
	}

	@Override
	public int hashCode()
	{
		Boolean i = isAdded() ? Boolean.TRUE : Boolean.FALSE;

		// Hashes the same two parts that equals compares.
		return Objects.hash(upvote, i);
	}

}
