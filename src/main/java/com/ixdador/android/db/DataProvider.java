/*
 * Exposes the app's SQLite tables through a content provider. A UriMatcher turns each URI into a
 * code, a SparseArray turns that code into a table name, and every read or write goes to the
 * shared DataSource. Codes from 101 up mean the URI ends in a row _id, which is ANDed into the
 * selection, while the pagination URI keys its rows by the last path segment instead. Inserts and
 * updates on sync-tracked tables set is_dirty, and callers can ask for a network sync on the
 * change notification by putting a marker key into the values. Inside applyBatch all operations
 * share one transaction, and notifications are collected, deduplicated and sent only after it
 * ends.
 */
package com.ixdador.android.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ixdador.android.logging.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

/**
 * The data provider does not know the data sources it serves nor does it have any gears to handle/process/understand the data
 * it serves to the outside world.
 */
public class DataProvider extends ContentProvider {

	private static final String TAG = "DataProvider";
	/**
	 * Returns -1 for a URI that matches no pattern; uriMatchTableNames has no entry for -1, so
	 * such a URI resolves to a null table.
	 */
	private final UriMatcher URI_MATCHER = new UriMatcher(-1);
	/**
	 * Maps match codes to table names and is filled in onCreate; a resource's list code and item
	 * code point at the same table, so only the code decides whether a row _id is added.
	 */
	private final SparseArray<String> uriMatchTableNames = new SparseArray<String>();

	/**
	 * Codes below 101 name whole tables, and each item code is its list code plus 100, e.g.
	 * comment list 3 and comment item 103.
	 */
	private static final int URI_MATCH_PROFILE_LIST = 1;
	private static final int URI_MATCH_CONVERSATION_LIST = 2;
	private static final int URI_MATCH_COMMENT_LIST = 3;
	private static final int URI_MATCH_LOCORG_LIST = 4;

	private static final int URI_MATCH_PRAISE_LIST = 6;
	/**
	 * Registered for the praises_v2 path both with and without a trailing number; being below 101,
	 * both forms take the list branch.
	 */
	private static final int URI_MATCH_PRAISE_V2 = 10;
	private static final int URI_MATCH_UPVOTE_LIST = 7;

	private static final int URI_MATCH_PROFILE_ITEM_LIST = 5;

	private static final int URI_MATCH_MESSAGE_THREAD_LIST = 8;

	private static final int URI_MATCH_MESSAGE_LIST = 9;

	/**
	 * Codes at or above this value are treated as item URIs whose last path segment is a row _id;
	 * tableQuery, tableUpdate and tableDelete branch on this threshold.
	 */
	private static final int URI_MATCH_ITEM_FIRST = 101;

	private static final int URI_MATCH_PROFILE 		= 101;
	private static final int URI_MATCH_CONVERSATION = 102;
	private static final int URI_MATCH_COMMENT 		= 103;
	private static final int URI_MATCH_LOCORG 		= 104;

	private static final int URI_MATCH_PRAISE 		= 106;
	private static final int URI_MATCH_UPVOTE 		= 107;

	private static final int URI_MATCH_MESSAGE_THREAD = 108;

	private static final int URI_MATCH_MESSAGE 		  = 109;

	private static final int URI_MATCH_PROFILE_ITEM = 105;

	/**
	 * Sits above the item threshold, but query, insert, update and delete each handle pagination
	 * before reaching any table branch.
	 */
	private static final int URI_MATCH_PAGINATION = 200;

	/**
	 * Registered only with a numeric segment, so it always takes the item branch.
	 */
	private static final int URI_MATCH_PHONE_CONTACTS = 110;

	/**
	 * Marker key callers put into ContentValues to ask for a network sync; it is stripped before
	 * the values reach SQLite, so it never becomes a column.
	 */
	private static final String COLUMN_INSTRUCTION_NOTIFY_SYNC_ADAPTER = "_column_instruction_notify_sync_adapter_";

	/**
	 * Only the key is checked later, so the stored value does not matter; the notification for
	 * this write is then sent with syncToNetwork set to true.
	 */
	public static void requestToNotifySyncAdapter(ContentValues cv){
		cv.put(COLUMN_INSTRUCTION_NOTIFY_SYNC_ADAPTER, true);
	}

	/**
	 * Reads and removes the marker in one step; it must run before the values are written, or
	 * SQLite would be handed an unknown column.
	 */
	private static boolean shouldNotifySyncAdapter(ContentValues cv){
		boolean retVal = cv.containsKey(COLUMN_INSTRUCTION_NOTIFY_SYNC_ADAPTER);
		cv.remove(COLUMN_INSTRUCTION_NOTIFY_SYNC_ADAPTER);
		return retVal;
	}

	private Context mContext;
	private Uri mBaseMediaUri;
	private DataSource mDataSource;
	private ContentResolver mContentResolver;
	/**
	 * Set when any operation in the current batch asks for a sync; every queued notification is
	 * then sent with sync.
	 */
	private boolean batchSyncToNetwork;
	/**
	 * Non-null only while applyBatch runs; notifyChange queues URIs here instead of sending them.
	 */
	private LinkedList<Uri> batchNotifications = null;

	@Override
	public boolean onCreate() {
		mContext = getContext();
		mDataSource = DataSource.get(mContext);
		mBaseMediaUri = mDataSource.getBaseUri();
		mContentResolver = mContext.getContentResolver();

		// Must follow DataSource.get, because the matcher is built from the DataSource authority.
		initUriMatcher();

		uriMatchTableNames.put(URI_MATCH_PROFILE_ITEM, IxdadorTables.PROF_ITEM_TABLE);
		uriMatchTableNames.put(URI_MATCH_PROFILE_ITEM_LIST, IxdadorTables.PROF_ITEM_TABLE);
		uriMatchTableNames.put(URI_MATCH_PROFILE, IxdadorTables.PROFILE_TABLE);
		uriMatchTableNames.put(URI_MATCH_PROFILE_LIST, IxdadorTables.PROFILE_TABLE);
		uriMatchTableNames.put(URI_MATCH_CONVERSATION, IxdadorTables.CONVERSATION_TABLE);
		uriMatchTableNames.put(URI_MATCH_CONVERSATION_LIST, IxdadorTables.CONVERSATION_TABLE);
		uriMatchTableNames.put(URI_MATCH_COMMENT, IxdadorTables.COMMENT_TABLE);
		uriMatchTableNames.put(URI_MATCH_COMMENT_LIST, IxdadorTables.COMMENT_TABLE);
		uriMatchTableNames.put(URI_MATCH_LOCORG, IxdadorTables.LOCORG_TABLE);
		uriMatchTableNames.put(URI_MATCH_LOCORG_LIST, IxdadorTables.LOCORG_TABLE);
		uriMatchTableNames.put(URI_MATCH_PRAISE_LIST, IxdadorTables.PRAISE_TABLE);
		uriMatchTableNames.put(URI_MATCH_PRAISE_V2, IxdadorTables.PRAISE_TABLE_V2);
		uriMatchTableNames.put(URI_MATCH_PRAISE, IxdadorTables.PRAISE_TABLE);
		uriMatchTableNames.put(URI_MATCH_UPVOTE_LIST, IxdadorTables.UPVOTE_TABLE);
		uriMatchTableNames.put(URI_MATCH_UPVOTE, IxdadorTables.UPVOTE_TABLE);
		uriMatchTableNames.put(URI_MATCH_MESSAGE_THREAD_LIST, IxdadorTables.MESSAGE_THREAD_TABLE);
		uriMatchTableNames.put(URI_MATCH_MESSAGE_THREAD, IxdadorTables.MESSAGE_THREAD_TABLE);
		uriMatchTableNames.put(URI_MATCH_MESSAGE_LIST, IxdadorTables.MESSAGE_TABLE);
		uriMatchTableNames.put(URI_MATCH_MESSAGE, IxdadorTables.MESSAGE_TABLE);
		uriMatchTableNames.put(URI_MATCH_PAGINATION, IxdadorTables.PAGINATION_TABLE);
		uriMatchTableNames.put(URI_MATCH_PHONE_CONTACTS, IxdadorTables.CONTACTS_TABLE);

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int uriMatch = URI_MATCHER.match(uri);
		String table;
		Cursor cursor = null;

		// Pagination rows are found by the path column: the last URI segment is SQL-escaped and
		// ANDed with any caller selection, e.g. selection x=1 on .../pagination/feed becomes (x=1)
		// AND (path = 'feed').
		if (uriMatch == URI_MATCH_PAGINATION) {
			String path = uri.getLastPathSegment();
			String and = "(" + PaginationColumns.PATH + " = " + DatabaseUtils.sqlEscapeString(path) + ")";
			String newSelection = TextUtils.isEmpty(selection) ?
					and : "(" + selection + ") AND " + and;
			cursor = mDataSource.query(mContext, IxdadorTables.PAGINATION_TABLE, true,
					projection, newSelection, selectionArgs, null, null, sortOrder);
		} else {
			// An unmatched URI gives code -1 and a null table, which makes tableQuery return a
			// null cursor.
			table = uriMatchTableNames.get(uriMatch);
			cursor = tableQuery(table, uriMatch, uri, projection, selection, selectionArgs, sortOrder);
		}
		return cursor;
	}

	private Cursor tableQuery(String table, int uriMatch, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {

		Cursor cursor = null;
		if (TextUtils.isEmpty(table))
			return cursor;
		else if (uriMatch >= URI_MATCH_ITEM_FIRST) {  // uri with an _id in the last path component
			// The _id clause is ANDed with the caller's selection, e.g. .../comments/42 with no
			// selection queries (_id = 42); item queries run as DISTINCT.
			String and = "(" + IxdadorColumns._ID + " = " + uri.getLastPathSegment() + ")";
			String newSelection = TextUtils.isEmpty(selection) ?
					and : "(" + selection + ") AND " +  and;
			cursor = mDataSource.query(mContext, table, true, projection, newSelection, selectionArgs, null, null, sortOrder);
		}
		else cursor = mDataSource.query(mContext, table, false, projection, selection, selectionArgs, null, null, sortOrder);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Each operation can read earlier results through the results array passed to apply, which is
	 * why results are filled strictly in order.
	 */
	@Override
	public synchronized ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {

		// runs all operations in one transaction and sends the collected notifications afterwards
		batchNotifications = new LinkedList<Uri>();
		// Reset for each batch; a single operation asking for sync turns it on for the whole
		// batch.
		batchSyncToNetwork = false;
		final int numOperations = operations.size();
		final ContentProviderResult[] results = new ContentProviderResult[numOperations];
		// The per-row transactions that tableUpdate and tableDelete open nest inside this one, so
		// their changes are committed only when this outer transaction ends.
		SQLiteDatabase db = mDataSource.getSqlHelper().getWritableDatabase();
		db.beginTransaction();
		try {
			for (int i = 0; i < numOperations; i++) {
				try {
					// apply calls back into this provider's insert, update, delete or query.
					results[i] = operations.get(i).apply(this, results, i);

				} catch (OperationApplicationException e) {
					// A failing operation is logged and leaves a null result; the loop goes on and
					// the transaction is still marked successful.
					Log.w(TAG, "applyBatch failed for an operation.", e);
					results[i] = null;
				}
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			LinkedList<Uri> copy = batchNotifications;
			// Cleared before sending so that notifyChange delivers each URI directly instead of
			// queueing it again; the send runs even when the transaction threw.
			batchNotifications = null;
			for (Uri _uri: copy) {
				this.notifyChange(_uri, batchSyncToNetwork);
			}
		}

		return results;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Read first so the marker is gone before the values reach any insert.
		final boolean shouldNotifySyncAdapter = shouldNotifySyncAdapter(values);
		int uriMatch = URI_MATCHER.match(uri);
		Uri returnUri = null;
		switch(uriMatch){
			case URI_MATCH_PAGINATION: {
				// The last segment of .../pagination/<key> is stored as the row's path, and a
				// missing sorting order is stored as an empty string.
				String path = uri.getLastPathSegment();
				values.put(PaginationColumns.PATH, path);
				String sortingOrder = values.getAsString(PaginationColumns.SORTING_ORDER);
				if (sortingOrder == null)
					values.put(PaginationColumns.SORTING_ORDER, "");
				long rowId = mDataSource.insert(IxdadorTables.PAGINATION_TABLE, null, values);
				// Returns the request URI itself on success rather than one with a row id, and
				// sends no change notification.
				returnUri = rowId < 0 ? null : uri;
				break;
			}

			// Sync-tracked resources get is_dirty = 1 on every insert; conversations, locations,
			// upvotes and contacts are inserted without it.
			case URI_MATCH_COMMENT_LIST:
			case URI_MATCH_PRAISE_V2:
			case URI_MATCH_PRAISE_LIST:
			case URI_MATCH_PROFILE_ITEM_LIST:
			case URI_MATCH_PROFILE_LIST:
			case URI_MATCH_MESSAGE_THREAD_LIST:
			case URI_MATCH_MESSAGE_LIST:
			case URI_MATCH_COMMENT:
			case URI_MATCH_PROFILE_ITEM:
			case URI_MATCH_PROFILE:
			case URI_MATCH_PRAISE:
			case URI_MATCH_MESSAGE_THREAD:
			case URI_MATCH_MESSAGE: {
				values.put(IxdadorSyncColumns.IS_DIRTY, 1);
				// falls through: these also need the insert and notification
			}

			default:
			{
				// Unknown codes give a null table, so tableInsert returns null and nothing is
				// notified.
				final String table = uriMatchTableNames.get(uriMatch);
				Uri newUri = tableInsert(table, uri, values);
				if (newUri != null) {
					// Notifies the URI that was passed in, not newUri with the appended row id.
					notifyChange(uri, shouldNotifySyncAdapter);
				}
				returnUri = newUri;
			}
		}

		return returnUri;
	}


	/**
	 * Returns the given URI with the new row id appended, e.g. .../comments and row 7 give
	 * .../comments/7, or null when the table is empty or null or the insert returns -1.
	 */
	public Uri tableInsert(String table, Uri uri, ContentValues values) {
		Uri newUri = null;
		if (!TextUtils.isEmpty(table)) {
			long rowId = mDataSource.insert(table, null, values);
			if (rowId >= 0) newUri = ContentUris.withAppendedId(uri, rowId);
		}
		return newUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selArgs) {
		int uriMatch = URI_MATCHER.match(uri);
		int count = 0;
		// Pagination rows are not removed: their page data is blanked through update, whose
		// pagination branch sends no notification.
		if (uriMatch == URI_MATCH_PAGINATION) {
			ContentValues cv = new ContentValues();
			cv.put(PaginationColumns.DATA, "");
			count = update(uri, cv, selection, selArgs);
		} else {
			String table = uriMatchTableNames.get(uriMatch);
			count = tableDelete(table, uriMatch, uri, selection, selArgs);
			// Notifies only when rows were removed, and never with a network sync.
			if (count > 0)
				notifyChange(uri, false);
		}

		return count;
	}

	/**
	 * Returns -1 for an unknown table and the number of deleted rows otherwise; the strategy
	 * depends on the URI kind and on whether a selection is given.
	 */
	private int tableDelete(String table, int uriMatch, Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		if (TextUtils.isEmpty(table)) {
			count = -1;
		} else if (uriMatch >= URI_MATCH_ITEM_FIRST){
			// Item URI: deletes the single row whose _id is the last path segment.
			String and = "(" + IxdadorColumns._ID + " = " + uri.getLastPathSegment() + ")";
			count = mDataSource.delete(table, and, selectionArgs);
		} else if (TextUtils.isEmpty(selection)) {
			// A list URI with no selection removes every row of the table.
			count = mDataSource.delete(table, null, null);
		} else {
			// With a selection the matching _ids are collected first and each row is deleted by id
			// in one exclusive transaction, summing the counts, e.g. 3 matches give 3 single-row
			// deletes and a count of 3.
			Collection<Long> ids = getIds(table, uri, selection, selectionArgs);
			if (!ids.isEmpty()) {
				String[] args = new String[1];
				String s = IxdadorColumns._ID + " = ?";
				boolean success = false;
				mDataSource.beginTransaction(true);
				try {
					for (Long id : ids) {
						args[0] = id.toString();
						count += mDataSource.delete(table, s, args);
					}
					success = true;
				} finally {
					// Commits only when the loop finished; an exception leaves success false, so
					// the work is rolled back.
					mDataSource.endTransaction(success);
				}
			}
		}

		return count;
	}


	@Override
	public int update(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {

		// _id is never written by an update, so a row keeps its identity.
		values.remove(IxdadorColumns._ID);
		final boolean shouldNotifySyncAdapter = shouldNotifySyncAdapter(values);

		// The marker is already gone here, so values that held only the marker or only _id count
		// as empty and nothing is written.
		if (values.size() == 0) return 0;

		int uriMatch = URI_MATCHER.match(uri);
		String table;
		int count = 0;
		switch(uriMatch){
			case URI_MATCH_PAGINATION: {
				String path = uri.getLastPathSegment();
				// The path key comes from the URI and cannot be changed through values; this
				// branch returns without sending a notification.
				values.remove(PaginationColumns.PATH);
				String and = "(" + PaginationColumns.PATH + " = " + DatabaseUtils.sqlEscapeString(path) + ")";
				String newSelection = TextUtils.isEmpty(selection) ?
						and : "(" + selection + ") AND " + and;
				count = mDataSource.update(IxdadorTables.PAGINATION_TABLE,
						values, newSelection, selectionArgs);
				return count;
			}

			case URI_MATCH_COMMENT_LIST:
			case URI_MATCH_PRAISE_V2:
			case URI_MATCH_PRAISE_LIST:
			case URI_MATCH_PROFILE_ITEM_LIST:
			case URI_MATCH_PROFILE_LIST:
			case URI_MATCH_MESSAGE_THREAD_LIST:
			case URI_MATCH_MESSAGE_LIST:
			case URI_MATCH_COMMENT:
			case URI_MATCH_PROFILE_ITEM:
			case URI_MATCH_PROFILE:
			case URI_MATCH_PRAISE:
			case URI_MATCH_MESSAGE_THREAD:
			case URI_MATCH_MESSAGE: {
				// Setting deleted to a nonzero value forces is_dirty to 0; any other update marks
				// the row dirty unless the caller already supplied is_dirty.
				boolean is_deleting = values.containsKey(IxdadorSyncColumns.MARKED_FOR_DELETION)
						&& values.getAsInteger(IxdadorSyncColumns.MARKED_FOR_DELETION) != 0;
				if (!is_deleting) {
					if (!values.containsKey(IxdadorSyncColumns.IS_DIRTY)) {
						values.put(IxdadorSyncColumns.IS_DIRTY, 1);
					}
				} else {
					values.put(IxdadorSyncColumns.IS_DIRTY, 0);  // deleted so not dirty anymore
				}

				// falls through: these also need the update and notification
			}

			default: {
				// An unknown code makes tableUpdate return -1, which is not above 0, so no
				// notification is sent.
				table = uriMatchTableNames.get(uriMatch);
				count = tableUpdate(table, uriMatch, uri, values, selection, selectionArgs);
				if (count > 0) {
					// Skips the notification when is_dirty is the only value written, e.g. an
					// update of just {is_dirty: 0} changes the flag without notifying observers.
					if(values.size() > 1 || !values.containsKey(IxdadorSyncColumns.IS_DIRTY))
						notifyChange(uri, shouldNotifySyncAdapter);
				}
			}
		}

		return count;
	}

	/**
	 * Returns -1 for an unknown table. Matching _ids are read first, from the URI's _id for item
	 * URIs or from the selection for list URIs, where an empty selection matches every row; each
	 * row is then updated by id in one exclusive transaction and the counts are summed.
	 */
	private int tableUpdate(String table, int uriMatch, Uri uri,
			ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;
		if (TextUtils.isEmpty(table)) {
			count = -1;
		} else {
			Collection<Long> ids;
			if (uriMatch >= URI_MATCH_ITEM_FIRST){
				String newSelection = "(" + IxdadorColumns._ID + " = " + uri.getLastPathSegment() + ")";
				ids = getIds(table, uri, newSelection, selectionArgs);
			} else {
				ids = getIds(table, uri, selection, selectionArgs);
			}

			if (!ids.isEmpty()) {
				String[] args = new String[1];
				String s = IxdadorColumns._ID + " = ?";

				boolean success = false;
				mDataSource.beginTransaction(true);
				try {
					for (Long id: ids) {
						args[0] = id.toString();
						if (values.size() > 0) {
							count += mDataSource.update(table, values, s, args);
						}
					}
					success = true;
				} finally {
					mDataSource.endTransaction(success);
				}
			}
		}

		return count;
	}



	///////////////////////////////////////////////////////////////////////////




	public DataSource getDataSource() {
		return mDataSource;
	}

	public Uri getBaseMediaUri() {
		return mDataSource.getBaseUri();
	}

	/**
	 * Each resource is registered as <path>/# for one row and <path> for its list, under the
	 * DataSource authority; # matches only a numeric segment and * matches any single segment.
	 */
	private void initUriMatcher() {
		String p[];
		String authority = mDataSource.getAuthority();

		p = new String[]{ IxdadorTables.PRAISE_PATH, "#" };
		URI_MATCHER.addURI(authority, TextUtils.join("/", p), URI_MATCH_PRAISE);

		p = new String[]{ IxdadorTables.PRAISE_PATH };
		URI_MATCHER.addURI(authority, TextUtils.join("/", p), URI_MATCH_PRAISE_LIST);

		p = new String[]{ IxdadorTables.PRAISE_PATH_V2, "#" };
		URI_MATCHER.addURI(authority, TextUtils.join("/", p), URI_MATCH_PRAISE_V2);//there is no list

		p = new String[]{ IxdadorTables.PRAISE_PATH_V2 };
		URI_MATCHER.addURI(authority, TextUtils.join("/", p), URI_MATCH_PRAISE_V2);//there is no list



		p = new String[]{ IxdadorTables.PROF_ITEMS_PATH, "#" };
		URI_MATCHER.addURI(authority, TextUtils.join("/", p), URI_MATCH_PROFILE_ITEM);
		p = new String[]{ IxdadorTables.PROF_ITEMS_PATH };
		URI_MATCHER.addURI(authority, TextUtils.join("/", p), URI_MATCH_PROFILE_ITEM_LIST);


		p = new String[]{ IxdadorTables.PROFILES_PATH, "#" };
		URI_MATCHER.addURI(authority, TextUtils.join("/", p), URI_MATCH_PROFILE);
		p = new String[]{ IxdadorTables.PROFILES_PATH };
		URI_MATCHER.addURI(authority, TextUtils.join("/", p), URI_MATCH_PROFILE_LIST);


		p = new String[]{ IxdadorTables.CONVERSATION_PATH, "#" };
		URI_MATCHER.addURI(authority, TextUtils.join("/", p), URI_MATCH_CONVERSATION);
		p = new String[]{ IxdadorTables.CONVERSATION_PATH };
		URI_MATCHER.addURI(authority, TextUtils.join("/", p), URI_MATCH_CONVERSATION_LIST);


		p = new String[]{ IxdadorTables.COMMENTS_PATH, "#" };
		URI_MATCHER.addURI(authority, TextUtils.join("/", p), URI_MATCH_COMMENT);
		p = new String[]{ IxdadorTables.COMMENTS_PATH };
		URI_MATCHER.addURI(authority, TextUtils.join("/", p), URI_MATCH_COMMENT_LIST);


		p = new String[]{ IxdadorTables.LOCORG_PATH, "#" };
		URI_MATCHER.addURI(authority, TextUtils.join("/", p), URI_MATCH_LOCORG);
		p = new String[]{ IxdadorTables.LOCORG_PATH};
		URI_MATCHER.addURI(authority, TextUtils.join("/", p), URI_MATCH_LOCORG_LIST);


		p = new String[]{ IxdadorTables.UPVOTE_PATH, "#" };
		URI_MATCHER.addURI(authority, TextUtils.join("/", p), URI_MATCH_UPVOTE);
		p = new String[]{ IxdadorTables.UPVOTE_PATH};
		URI_MATCHER.addURI(authority, TextUtils.join("/", p), URI_MATCH_UPVOTE_LIST);

		p = new String[]{ IxdadorTables.MESSAGE_THREAD_PATH, "#" };
		URI_MATCHER.addURI(authority, TextUtils.join("/", p), URI_MATCH_MESSAGE_THREAD);
		p = new String[]{ IxdadorTables.MESSAGE_THREAD_PATH};
		URI_MATCHER.addURI(authority, TextUtils.join("/", p), URI_MATCH_MESSAGE_THREAD_LIST);

		p = new String[]{ IxdadorTables.MESSAGE_PATH, "#" };
		URI_MATCHER.addURI(authority, TextUtils.join("/", p), URI_MATCH_MESSAGE);
		p = new String[]{ IxdadorTables.MESSAGE_PATH };
		URI_MATCHER.addURI(authority, TextUtils.join("/", p), URI_MATCH_MESSAGE_LIST);

		p = new String[]{ IxdadorTables.PAGINATION_PATH, "*" };
		// Any key is accepted after pagination/, and it becomes the row's path value.
		URI_MATCHER.addURI(authority, TextUtils.join("/", p), URI_MATCH_PAGINATION);

		p = new String[]{ IxdadorTables.CONTACTS_PATH, "#" };
		URI_MATCHER.addURI(authority, TextUtils.join("/", p), URI_MATCH_PHONE_CONTACTS);
	}

	/**
	 * Outside a batch the URI is notified at once. Inside one, a trailing numeric segment is cut
	 * off so item and list changes merge, e.g. .../comments/42 becomes .../comments, and each
	 * resulting URI is queued only once.
	 */
	private synchronized void notifyChange(Uri uri, boolean syncToNetwork) {
		if (batchNotifications != null) {
			String seg = uri.getLastPathSegment();
			if (TextUtils.isDigitsOnly(seg)) {
				String uriStr = uri.toString();
				// Drops the segment plus the slash before it, hence the extra minus one.
				String base = uriStr.substring(0, uriStr.length() - seg.length() - 1);
				uri = Uri.parse(base);
			}
			if (!batchNotifications.contains(uri))
				batchNotifications.add(uri);
			// One sync request is enough to make every URI in the batch notify with sync.
			if (syncToNetwork) {
				batchSyncToNetwork = true;
			}
		} else
			mContentResolver.notifyChange(uri, null, syncToNetwork);
	}

	private static final String[] ID_PROJECTION = new String[] {
			IxdadorColumns._ID
	};

	/**
	 * Returns the distinct _ids that match selection, read from column 0 of ID_PROJECTION, and
	 * closes the cursor; a null cursor gives an empty list.
	 */
	private Collection<Long> getIds(String table, Uri uri, String selection, String[] selectionArgs) {
		ArrayList<Long> ids = new ArrayList<Long>();
		Cursor cur = mDataSource.query(mContext, table, true,
				ID_PROJECTION, selection, selectionArgs, null, null,
				null);
		if (cur != null) {
			while (cur.moveToNext()){
				ids.add(cur.getLong(0));
			}
			cur.close();
		}
		return ids;
	}

}
