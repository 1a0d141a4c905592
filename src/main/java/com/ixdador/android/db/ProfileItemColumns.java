package com.ixdador.android.db;

/**
 * Columns in the 'profile_item' table.
 */
public interface ProfileItemColumns extends IxdadorSyncColumns {
	/**
	 * Extra columns added to the shared sync and base columns.
	 */
	String CONTENT = "content";
	String OWNER_ID = "owner_id";
	String PROFILE_ITEM_TYPE = "profile_item_type";
}
