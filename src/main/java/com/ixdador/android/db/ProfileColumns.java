package com.ixdador.android.db;

/**
 * Columns in the 'profile' table.
 */
public interface ProfileColumns extends IxdadorSyncColumns {

	/**
	 * Name columns added to the shared sync and base columns.
	 */
	String FIRST_NAME = "first_name";
	String LAST_NAME = "last_name";
}
