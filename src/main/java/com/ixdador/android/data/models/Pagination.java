/*
 * Stores one pagination record per resource path in a content provider, at a URI made of the base
 * URI plus "pagination/<path>". setResourcePath keeps that provider path in step with the resource
 * path. setData and getData pack a MetaForwardPagination into the single page_data string as its
 * class name, a pipe, then its serialized form. updateDB, readFromDB and deleteDB all address the
 * row through that URI, and each write either runs at once through the ContentResolver or is
 * queued as a ContentProviderOperation when batch is set.
 */
package com.ixdador.android.data.models;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ixdador.android.db.DataProvider;
import com.ixdador.android.db.DataSource;
import com.ixdador.android.logging.Log;
import com.ixdador.android.net.dataservice.gson.POJOUtils;

public class Pagination extends NetObject implements DBAccess {
    private String resourcePath;
    private String dbPath;
    /**
     * Holds "className|serialized" so the page state can be rebuilt as its concrete subtype.
     */
    private String data;
    public String sortOrder;

    public Pagination() {
    }

    public Pagination(String path, String sortOrder) {
        setResourcePath(path);
        this.sortOrder = sortOrder;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    /**
     * Example: "reviews" gives a dbPath of "pagination/reviews", while null or "" gives plain
     * "pagination", so every path-less record addresses the same URI.
     */
    public void setResourcePath(String resourcePath){
        this.resourcePath=resourcePath;

        if(!TextUtils.isEmpty(resourcePath)) {
            StringBuilder sb = new StringBuilder("pagination");
            sb.append('/').append(resourcePath);
            this.dbPath =sb.toString();
        } else
            this.dbPath ="pagination";
    }

    @Override
    public long getDBKey() {
        return -1;
    }

    @Override
    public void setDbKey(long key) {

    }

    @Override
    public String getId() {
        return getResourcePath();
    }

    @Override
    public void setId(String id) {
        setResourcePath(id);
    }

    @Override
    public String getDBPath() {
        return dbPath;
    }

    /**
     * Splits data at its first pipe. The left part is loaded as a class through this class's
     * loader, and the right part is deserialized into it by POJOUtils.fromSerializable. T is fixed
     * by the caller through unchecked casts, so a mismatched T fails only where the result is
     * used.
     */
    public <T extends MetaForwardPagination<?>> T getData() {
        T retVal = null;
        if(!TextUtils.isEmpty(data)) {
            int separatorPos=data.indexOf('|');
            String classname=data.substring(0, separatorPos);
            Class<? extends MetaForwardPagination<?>> clazz0=null;

            try {
                clazz0= (Class<? extends MetaForwardPagination<?>>) getClass().getClassLoader().loadClass(classname);
            } catch (ClassNotFoundException e) {
                Log.w("Pagination", "Exception thrown.", e);
                data=null;
                return retVal;
            }

            final Class<T> clazz=(Class<T>)clazz0;
            final String json=data.substring(separatorPos+1);
            retVal= POJOUtils.fromSerializable(json, clazz);
        }
        return retVal;
    }

    public void setData(MetaForwardPagination<?> data) {
        // Stored as the fully qualified class name, '|', then the POJOUtils.toSerializable output;
        // null clears the stored state.
        this.data = data != null ? data.getClass().getName() + '|' + POJOUtils.toSerializable(data) : null;
    }

    @Override
    public <T extends NetObject> T updateDB(Context context, boolean notifySyncAdapter, boolean runInBatch) {
        T retVal=(T)this;
        Uri uri= Uri.withAppendedPath(DataSource.get(context).getBaseUri(), getDBPath());
        // The existence check runs at once even in batch mode, so it reflects the provider's state
        // before any queued operations apply.
        boolean exists=loadPathKey(context, uri);
        ContentValues cv=new ContentValues();
        copyIntoContentValues(cv);
        // Done before the operation is built, so whatever DataProvider adds to cv is part of the
        // write.
        if (notifySyncAdapter)
            DataProvider.requestToNotifySyncAdapter(cv);

        ContentResolver cr=context.getContentResolver();
        if(!exists) {
            if(batch!=null) {
                ContentProviderOperation op=ContentProviderOperation.newInsert(uri).withValues(cv).build();
                batch.add(op);
            }
            else {
                Uri newUri = cr.insert(uri, cv);
                if (newUri ==null)
                    retVal=null;
            }
        } else {
            if(batch!=null) {
                ContentProviderOperation op=ContentProviderOperation.newUpdate(uri).withValues(cv).build();
                batch.add(op);
            }
            else {
                int num = cr.update(uri, cv, null, null);
                if (num != 1) {
                    retVal=null;
                }
            }
        }

        return retVal;
    }

    /**
     * Returns true when the query yields at least one row. A null cursor counts as absent, and a
     * non-null cursor is always closed.
     */
    private boolean loadPathKey(Context context, Uri uri) {
        boolean retVal=false;
        ContentResolver cr= context.getContentResolver();
        Cursor cursor=cr.query(uri,null, null, null, null);
        if(cursor!=null) {
            if (cursor.moveToNext()) {
                retVal=true;
            }
            cursor.close();
        }

        return retVal;
    }

    @Override
    public boolean markForDeletionDB(Context context) {
        return true;
    }

    @Override
    public <T extends NetObject> T readFromDB(Context context) {
        // Returns null when the cursor is null or empty; only the first row is used.
        T retVal=null;
        Uri uri= Uri.withAppendedPath(DataSource.get(context).getBaseUri(), getDBPath());
        ContentResolver cr= context.getContentResolver();
        Cursor cursor=cr.query(uri,null, null, null, null);
        if(cursor!=null) {
            if(cursor.moveToNext())
                retVal=readFromDB(cursor);
            cursor.close();
        }
        return retVal;
    }

    @Override
    public <T extends NetObject> T readFromDB(Cursor cursor) {
        T retVal=(T)clone();
        retVal.assignFields(cursor);
        return retVal;
    }

    @Override
    public boolean deleteDB(Context context) {
        // A batched delete is queued and reports true; a direct delete succeeds only when exactly
        // one row goes.
        boolean success=true;
        ContentResolver cr= context.getContentResolver();
        Uri uri=Uri.withAppendedPath(DataSource.get(context).getBaseUri(), getDBPath());
        if(batch!=null) {
            ContentProviderOperation op= ContentProviderOperation.newDelete(uri).build();
            batch.add(op);
        }
        else {
            int rowsDeleted=cr.delete(uri,null, null);
            success=(rowsDeleted==1);
        }
        return success;
    }

    @Override
    protected void copyIntoContentValues(ContentValues contentValues) {
        if(resourcePath!=null)
            contentValues.put("path", resourcePath);
        if(sortOrder!=null)
            contentValues.put("sorting_order", sortOrder);
        if(data!=null)
            contentValues.put("page_data", data);
    }

    @Override
    protected void assignFields(Cursor cursor) {
        int indx = cursor.getColumnIndex("path");
        if (indx >= 0)
            resourcePath=cursor.getString(indx);

        indx = cursor.getColumnIndex("sorting_order");
        if (indx >= 0)
            sortOrder=cursor.getString(indx);

        indx = cursor.getColumnIndex("page_data");
        if (indx >= 0)
            data=cursor.getString(indx);
    }
}
