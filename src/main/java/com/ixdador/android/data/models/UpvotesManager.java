package com.ixdador.android.data.models;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.content.Loader;

import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.bus.EventBus;
import com.ixdador.android.loaders.AbstractResourceLoader;
import com.ixdador.android.utils.CollectionUtils;
import com.ixdador.android.utils.Objects;
import com.squareup.otto.Produce;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Tracks the locally stored upvotes and posts a {@link ChangedEvent} for each one that was added, changed or removed.
 */
public class UpvotesManager implements Loader.OnLoadCompleteListener<Cursor>
{
	/**
	 * deleted is true when the upvote disappeared from the loaded rows.
	 */
	public static class ChangedEvent
	{
		public final Upvote upvote;
		public final boolean deleted;

		ChangedEvent(Upvote upvote, boolean deleted)
		{
			this.upvote = upvote;
			this.deleted = deleted;
		}
	}

	/**
	 * Matches on type and id only, ignoring added or removed. It returns 1 for any mismatch, so it
	 * only finds matches and cannot sort.
	 */
	private static class UnchangedUpvoteEquality implements Comparator<Upvote>
	{

		@Override
		public int compare(Upvote lhs, Upvote rhs)
		{
			return Objects.equals(lhs.getType(), rhs.getType()) && Objects.equals(lhs.getId(), rhs.getId()) ? 0 : 1;
		}

	}

	private static class UpvotesLoader extends AbstractResourceLoader<Upvote>
	{

		UpvotesLoader(Context context)
		{
			super(context, new Upvote());
		}

	}

	private final EventBus bus;

    private boolean thereAreUnsyncedUpvotes;
	private final UpvotesLoader loader;
	private final Set<Upvote> previousUpvotes = new HashSet<Upvote>();
	private final Set<Upvote> currentUpvotes = new HashSet<Upvote>();
	private final Runnable startProcessChanged = new Runnable()
	{

		@Override
		public void run()
		{
			processChanged();
		}
	};
	private final Handler handler = new Handler();
	private final UnchangedUpvoteEquality unchangedUpvoteEquality = new UnchangedUpvoteEquality();

	private static UpvotesManager UPVOTES_MANAGER;

	private UpvotesManager(Context context)
	{
		bus = IxdadorApplication.getBus();
		bus.register(this);
		loader = new UpvotesLoader(context);
		loader.registerListener(0, this);
		loader.startLoading();
	}

	public static UpvotesManager get(Context context)
	{
		if (UPVOTES_MANAGER == null)
		{
			// Uses the application context, since this single instance is kept for the life of the
			// process.
			UPVOTES_MANAGER = new UpvotesManager(context.getApplicationContext());
		}
		return UPVOTES_MANAGER;
	}

	public EventBus getBus()
	{
		return bus;
	}

	/**
	 * Values returned by getLocalUpvoteState.
	 */
	public static final int	ADDED_UPVOTABLE				= 1;
	public static final int	REMOVED_UPVOTABLE			= 0;
	public static final int NO_UPVOTABLE				= -1;

	/**
	 * @param type
	 * @param id
	 * @return If we have upvoted this type/id we return {@link #ADDED_UPVOTABLE}. If we have unupvoted this type id then we return
	 *         {@link #REMOVED_UPVOTABLE}. Otherwise we return {@link #NO_UPVOTABLE}.
	 */
	public int getLocalUpvoteState(UpvotableItem.Type type, String id)
	{
		// We just need the testUpvote's id and Type to do this properly.
		Upvote testUpvote = new Upvote();
		testUpvote.setId(id);
		testUpvote.setType(type);

		// A linear search, because the match ignores the added state that the set's hashing
		// includes.
		Upvote upvote = CollectionUtils.find(currentUpvotes, testUpvote, unchangedUpvoteEquality);

		return upvote == null ? NO_UPVOTABLE : upvote.isAdded() ? ADDED_UPVOTABLE : REMOVED_UPVOTABLE;
	}

	/**
	 * Set up current upvotes
	 */
	boolean processChanged()
	{
		// Rebuilt from the loader's rows on every pass. It stays empty when the loader has none.
		currentUpvotes.clear();

		if (loader.getResources() != null)
		{
			currentUpvotes.addAll(loader.getResources());
		}
		
		
		// Do we have any dirty upvotes?
		boolean hasDirtyRows = false;
		
		for(Upvote upvote : currentUpvotes)
		{
			if (upvote.isDirty())
			{
				hasDirtyRows = true;
				
			}
		}

		// Now for previous upvotes that were deleted.
		Set<Upvote> toDelete = new HashSet<Upvote>();
		toDelete.addAll(previousUpvotes);
		// Compares by type and id only, so an upvote that merely flipped to an unupvote is not
		// reported as deleted.
		CollectionUtils.removeAll(toDelete, currentUpvotes, unchangedUpvoteEquality);

		if (!toDelete.isEmpty())
		{
			for (Upvote deservesDeletion : toDelete)
			{
				bus.post(new ChangedEvent(deservesDeletion, true));
			}
		}

		// Now for new and edited upvotes
		Set<Upvote> toUpSert = new HashSet<Upvote>();
		toUpSert.addAll(currentUpvotes);
		// Uses Upvote.equals, which includes the added state, so a flip shows up here as a change.
		toUpSert.removeAll(previousUpvotes);
		
		if (!toUpSert.isEmpty())
		{
			for (Upvote deservesAdmiration : toUpSert)
			{
				bus.post(new ChangedEvent(deservesAdmiration, false));
			}
		}

		// This snapshot is the baseline for the next diff.
		previousUpvotes.clear();
		previousUpvotes.addAll(currentUpvotes);
		
		return hasDirtyRows;
	}

	@Override
	public void onLoadComplete(Loader<Cursor> loader, Cursor data)
	{
		// This happens on the UI thread.
		thereAreUnsyncedUpvotes = processChanged();
	}

	@Produce
	public ChangedEvent produceChangedEvent()
	{
		// Otto calls producers when a subscriber registers. Clearing the snapshot makes the next
		// pass post every current upvote as a change, so the new subscriber catches up. Removing
		// pending callbacks keeps at most one pass queued. Returning null posts nothing directly.
		if (!currentUpvotes.isEmpty())
		{
			previousUpvotes.clear();
			handler.removeCallbacks(startProcessChanged);
			handler.post(startProcessChanged);
		}

		return null;
	}
}
