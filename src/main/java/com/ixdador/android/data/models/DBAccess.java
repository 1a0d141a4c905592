package com.ixdador.android.data.models;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

/**
 * Implemented by POJOs that can be written to/ read from the database.
 */
public interface DBAccess {
    /**
     * returns the path to the DB object.
     */
    public String getDBPath();

    public long getDBKey();

    /**
     * Reads this object from its database.
     */
    public <T extends NetObject> T readFromDB(Context context);

    /**
     * Retrieves all objects of this type from the database.
     */
    public <T extends NetObject> List<T> readAllFromDB(Context context);

    /**
     * Marks this object for deletion.
     */
    public boolean markForDeletionDB(Context context);

    /**
     * Reads an object from the given cursor.
     */
    public <T extends NetObject> T readFromDB(Cursor cursor);

    public boolean deleteDB(Context context);
    /**
     * Updates this stored object in the database.
     */
    public <T extends NetObject> T updateDB(Context context, boolean notify, boolean async);
}
