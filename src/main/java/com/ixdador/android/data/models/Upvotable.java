package com.ixdador.android.data.models;

/**
 * Item a user can upvote. Upvote.getUpvoteInfo layers local upvote state on top of these values.
 */
public interface Upvotable
{
	public String	getId();

	/**
	 * 
	 * @return the raw number of upvotes that this upvotable object has. We need to distinguish the number of raw upvotes from the number of upvotes
	 *         that are felt by users after consulting {@link UpvotesManager} because the later number will be inaccurate if the server doesn't know that
	 *         an upvote currently exists at this instance.
	 */
	public int getUpvoteCount();

	/**
	 * Whether the current user had already upvoted, before any local change is applied.
	 */
	public boolean hasUserUpvoted();

	public boolean canUserUpvote();
}
