/*
 * Sync bookkeeping columns; DataProvider sets is_dirty and clears it when deleted is nonzero.
 */
package com.ixdador.android.db;

public interface IxdadorSyncColumns extends IxdadorColumns {
	String UPDATED_AT = "updated_at";
	String MARKED_FOR_DELETION = "deleted";
	String IS_DIRTY = "is_dirty";
	String MARKED_READ = "marked_read";
}
