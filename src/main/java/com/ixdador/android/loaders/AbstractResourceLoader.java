/*
 * Cursor loader over a content URI made of the data source's base URI plus the prototype's DB
 * path, which also turns each row into a model object with the prototype's readFromDB. Conversion
 * runs on the background thread into loadedResources, and deliverResult publishes that list as
 * resources unless the loader has been reset. The cursor is rewound after conversion so consumers
 * can read it from the start.
 */
package com.ixdador.android.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixdador.android.data.models.DBAccess;
import com.ixdador.android.db.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * @param <T> the managed class
 */
public abstract class AbstractResourceLoader<T extends DBAccess>
        extends AbstractObservableCursorLoader {

    protected final T prototype;
    /**
     * Filled on the background thread; only becomes visible to callers once deliverResult copies
     * it.
     */
    private List<T> loadedResources;
    private List<T> resources;

    protected AbstractResourceLoader(Context context, T prototype) {
        // No projection, selection or sort order, so the query covers every row under the
        // prototype's path.
        super(context, getResourceBaseUri(context, prototype), null, null, null, null);
        this.prototype = prototype;
    }

    protected AbstractResourceLoader(Context context,
            T prototype,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder) {
        super(context,
                getResourceBaseUri(context, prototype),
                projection, selection, selectionArgs,
                sortOrder);
        this.prototype = prototype;
    }

    /**
     * Uri.withAppendedPath appends the DB path as already encoded, so a path containing slashes
     * adds several segments.
     */
    private static <T extends DBAccess> Uri getResourceBaseUri(Context context, T prototype) {
        DataSource ds = DataSource.get(context);
        return Uri.withAppendedPath(ds.getBaseUri(), prototype.getDBPath());

    }

    @Override
    public Cursor loadInBackground() {
        Cursor retVal = super.loadInBackground();
        if (retVal != null) {
            // Sized to the row count; a null cursor yields a null list rather than an empty one.
            loadedResources = new ArrayList<T>(retVal.getCount());
            while (retVal.moveToNext()) {
                loadedResources.add(createResource(retVal));
            }
            // Conversion left the cursor past the last row; moving back before the first row lets
            // consumers iterate with moveToNext and see every row.
            if (retVal.getCount() > 0) {
                retVal.moveToPosition(-1);
            }
        } else {
            loadedResources = null;
        }
        return retVal;
    }

    @Override
    public void deliverResult(Cursor data) {
        // A reset loader publishes null so a stale list is not exposed.
        if (!isReset()) {
            resources = loadedResources;
        } else {
            resources = null;
        }
        super.deliverResult(data);
    }

    public List<T> getResources() {
        return resources;
    }

    private T createResource(Cursor cursor) {
        return (T) prototype.readFromDB(cursor);
    }

}
