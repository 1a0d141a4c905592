package com.ixdador.android.db;

/**
 * Columns in the 'praise' table.
 */
public interface PraiseColumns extends IxdadorSyncColumns {
	/**
	 * The only column added to the shared sync and base columns.
	 */
	String AFFILIATION = "affiliation";
}
