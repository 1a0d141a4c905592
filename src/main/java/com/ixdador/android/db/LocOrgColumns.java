/*
 * Column names for location rows; these do not include the sync columns.
 */
package com.ixdador.android.db;

public interface LocOrgColumns extends IxdadorColumns {
    String NAME = "name";
}
