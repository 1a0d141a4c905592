/*
 * Adds the constant TYPE, the column name used by the upvote table, to the names inherited from
 * IxdadorSyncColumns.
 */
package com.ixdador.android.db;

public interface UpvoteColumns extends IxdadorSyncColumns {
	String TYPE = "type";
}
