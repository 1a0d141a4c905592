package com.ixdador.android.db;

/**
 * Columns shared by every row type. The provider filters item URIs on _ID.
 */
public interface IxdadorColumns {
	String _ID = "_id"; // local id
	String ID = "id"; // distributed id
	String JSON = "json";
}
