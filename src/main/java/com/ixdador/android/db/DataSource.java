/*
 * Holds the process-wide SQLite helper and the content authority, and wraps query, insert, update,
 * delete and transactions on the writable database. get creates the single instance lazily from
 * resource values, and DataProvider routes every database call through it. Transactions must be
 * begun and ended in pairs on the same thread, because both calls act on the helper's one writable
 * database.
 */
package com.ixdador.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.ixdador.Ixdador1.R;

public class DataSource {

    /**
     * volatile so that the double-checked locking in get never hands out a partly initialised
     * instance.
     */
    private static volatile DataSource DATA_SOURCE;

    /**
     * The first call reads the database name and version from resources and initialises with the
     * application context; later calls return the same instance whatever context is passed.
     */
    public static <D extends DataSource> D get(Context context) {
        if (DATA_SOURCE == null) {
            synchronized (DataSource.class) {
                if (DATA_SOURCE == null) {
                    DataSource obj = new DataSource();
                    int dbVersion = context.getResources().getInteger(R.integer.db_version);
                    String dbName = context.getString(R.string.db_name);
                    obj.init(context.getApplicationContext(), dbName, dbVersion);
                    DATA_SOURCE = obj;
                }
            }
        }
        return (D)DATA_SOURCE;
    }

    private Context mContext;
    private SqlHelper mSqlHelper;
    private String mAuthority;
    private String mContentAuthority;

    public SqlHelper getSqlHelper() {
        return mSqlHelper;
    }

    protected void init(Context context, String dbName, int dbVersion) {
        mContext = context;
        mSqlHelper = createNew(context, dbName, dbVersion);

        mAuthority = mContext.getString(R.string.content_authority);
        mContentAuthority = "content://" + mAuthority;
    }

    public String getAuthority() {
        return mAuthority;
    }

    public String getContentAuthority() {
        return mContentAuthority;
    }

    public String getBasePath() {
        return "";
    }

    public Uri getBaseUri() {
        return Uri.parse(mContentAuthority + getBasePath());
    }

    private SqlHelper createNew(Context context, String dbName, int dbVersion){
        return new SqlHelper(context, dbName, dbVersion);
    }


    /**
     * Builds the query with SQLiteQueryBuilder on the writable database; distinct adds DISTINCT,
     * and strict mode is turned off.
     */
    public Cursor query(Context context, String dataLocation,
                         boolean distinct,
                         String[] projection,
                         String selection,
                         String[] selectionArgs,
                         String groupBy, String having,
                         String sortOrder) {
        SQLiteDatabase db = mSqlHelper.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(dataLocation);
        qb.setStrict(false);
        qb.setDistinct(distinct);
        Cursor cursor = qb.query(db, projection, selection, selectionArgs,
                groupBy, having, sortOrder);
        return cursor;
    }




    public int delete(String table,
                       String where,
                       String[] whereArgs) {
        SQLiteDatabase db = mSqlHelper.getWritableDatabase();
        return db.delete(table, where, whereArgs);
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insert(String data, Object object, ContentValues values) {
        SQLiteDatabase db = mSqlHelper.getWritableDatabase();
        return db.insert(data, null, values);
    }

    public int update(String data, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = mSqlHelper.getWritableDatabase();
        return db.update(data, values, where, whereArgs);
    }

    /**
     * exclusive selects beginTransaction and otherwise the non-exclusive variant; each call must
     * be matched by endTransaction.
     */
    public void beginTransaction(boolean exclusive) {
        SQLiteDatabase db = mSqlHelper.getWritableDatabase();
        if (exclusive)
            db.beginTransaction();
        else db.beginTransactionNonExclusive();
    }

    /**
     * Marks the transaction successful only when success is true; ending without that mark rolls
     * back the outermost transaction.
     */
    public void endTransaction(boolean success){
        SQLiteDatabase db = mSqlHelper.getWritableDatabase();
        if (success) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
    }


    /**
     * Ends an open transaction as failed before closing the helper, then deletes the database file
     * by name and returns whether that deletion worked.
     */
    public boolean deleteDB() {
        if (mSqlHelper.getWritableDatabase().inTransaction())
            endTransaction(false);
        String dbName = mSqlHelper.getDatabaseName();
        mSqlHelper.close();
        return mContext.deleteDatabase(dbName);
    }

}
