/*
 * Creates and upgrades the app's SQLite schema through SQLiteOpenHelper. The framework calls
 * onConfigure (API 16 and up), then onCreate for a new database or onUpgrade when the stored
 * version is lower, then onOpen. Each table is built by appending column definitions to a
 * StringBuilder and running one CREATE TABLE statement. message_thread and message share their
 * trailing columns through appendMessageColumns. Foreign keys are switched on per connection, in
 * onConfigure or in onOpen depending on the API level, and the cascade from comment to
 * conversation relies on that.
 */
package com.ixdador.android.db;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.ixdador.android.logging.Log;

/**
 * Builds the app's SQLite schema. A fresh install gets every table from onCreate, while an
 * existing install gets the tables added in each version step through onUpgrade, plus the contact
 * table if it is missing.
 */
public class SqlHelper extends SQLiteOpenHelper {

	private final Context mContext;

	/**
	 * Passing a null CursorFactory gives the default cursors. The version given here is compared
	 * with the stored one when the database is first opened, and that comparison decides between
	 * onCreate and onUpgrade.
	 */
	public SqlHelper(Context context, String databaseName, int version) {
		super(context, databaseName, null, version);
		mContext = context;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		Log.d("db", db.getPath());

		createDatabase(db, db.getVersion());
	}

	/**
	 * Applies one version step at a time. Going from 1 to 4 runs steps 2, 3 and 4, and a step with
	 * no case in updateDataBase does nothing. The contact table is then created if it does not
	 * exist yet.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The framework runs onUpgrade inside a transaction and stores newVersion only if the
		// method returns normally. An exception from any step therefore leaves the database at its
		// old version.
		for (int nextVersion = oldVersion + 1; nextVersion <= newVersion; ++nextVersion)
			updateDataBase(db, nextVersion);
		// This runs after the loop rather than as a version case, so any upgrade adds contact to a
		// database that lacks it. Because the statement uses IF NOT EXISTS, it does nothing when
		// the table is already there.
		createContactsTables(db, newVersion);
	}

	// Enables foreign key constraints on API level 16 and above
	@TargetApi(16)
	@Override
	public void onConfigure(SQLiteDatabase db) {
		super.onConfigure(db);
		// SQLite enforces FOREIGN KEY clauses only when they are enabled for the connection.
		// onConfigure runs before onCreate, onUpgrade and onOpen, and this call may not be made
		// inside a transaction.
		db.setForeignKeyConstraintsEnabled(true);
	}

	// enable ON DELETE CASCADE on older API levels
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);

		if (Build.VERSION.SDK_INT < 16) { // apiLevel < 16
			db.execSQL("PRAGMA foreign_keys=ON;");
		}
	}

	/**
	 * Creates every table for a fresh database in one pass, with conversation created before
	 * comment, which references it. It uses the same create helpers as updateDataBase, so fresh
	 * installs and upgrades get identical table definitions.
	 */
	private void createDatabase(SQLiteDatabase db, int newVersion) {
		createProfileTable(db, newVersion);
		createConversationTable(db, newVersion);
		createCommentsTable(db, newVersion);
		createLocOrgTable(db, newVersion);
		createProfileItemTable(db, newVersion);
		createPraiseTable(db, newVersion);
		createUpvoteTable(db, newVersion);
		createPaginationTable(db, newVersion);
		createMessageTables(db, newVersion);
		createPraiseV2Table(db, newVersion);
		createContactsTables(db, newVersion);
	}

	/**
	 * _id is the local row key assigned by SQLite; AUTOINCREMENT keeps it from reusing ids of
	 * deleted rows. id is a separate text column, and is_dirty becomes 0 when an insert leaves it
	 * out.
	 */
	private void createProfileTable(SQLiteDatabase db, int newVersion) {
		StringBuilder sqlString = new StringBuilder();

		sqlString.append("CREATE TABLE ").append("profile").append(" (").append("_id")
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(",").append("id").append(" TEXT")
				.append(",").append("first_name").append(" TEXT").append(",")
				.append("last_name").append(" TEXT").append(",").append("json")
				.append(" TEXT").append(",").append("updated_at").append(" INTEGER")
				.append(",").append("is_dirty").append(" INTEGER DEFAULT 0");

		sqlString.append(");");

		db.execSQL(sqlString.toString());
	}

	private void createProfileItemTable(SQLiteDatabase db, int newVersion) {
		StringBuilder sqlString = new StringBuilder();

		// profile_item has the same shape as profile, minus the name columns, plus
		// profile_item_type, owner_id and a deleted flag that defaults to 0.
		sqlString.append("CREATE TABLE ").append("profile_item").append(" (")
				.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(",")
				.append("id").append(" TEXT").append(",").append("profile_item_type")
				.append(" TEXT").append(",").append("owner_id").append(" TEXT").append(",")
				.append("json").append(" TEXT").append(",")
				.append("updated_at").append(" INTEGER").append(",")
				.append("is_dirty").append(" INTEGER DEFAULT 0").append(",")
				.append("deleted").append(" INTEGER DEFAULT 0");

		sqlString.append(");");

		db.execSQL(sqlString.toString());
	}

	private void createPraiseTable(SQLiteDatabase db, int newVersion) {
		StringBuilder sqlString = new StringBuilder();

		sqlString.append("CREATE TABLE ").append("praise").append(" (").append("_id")
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(",").append("id").append(" TEXT")
				.append(",").append("affiliation").append(" TEXT").append(",").append("json")
				.append(" TEXT").append(",").append("updated_at").append(" INTEGER").append(",")
				.append("is_dirty").append(" INTEGER DEFAULT 0");

		sqlString.append(");");

		db.execSQL(sqlString.toString());
	}

	private void createPraiseV2Table(SQLiteDatabase db, int newVersion) {
		StringBuilder sqlString = new StringBuilder();

		// praise_v2 has the same columns as praise under another table name. It is created both on
		// fresh installs and by upgrade step 4.
		sqlString.append("CREATE TABLE ").append("praise_v2").append(" (").append("_id")
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(",").append("id").append(" TEXT")
				.append(",").append("affiliation").append(" TEXT").append(",").append("json")
				.append(" TEXT").append(",").append("updated_at").append(" INTEGER").append(",")
				.append("is_dirty").append(" INTEGER DEFAULT 0");

		sqlString.append(");");

		db.execSQL(sqlString.toString());
	}

	private void createLocOrgTable(SQLiteDatabase db, int newVersion) {
		StringBuilder sqlString = new StringBuilder();
		// Unlike profile and praise, loc_org has no updated_at or is_dirty column.
		sqlString.append("CREATE TABLE ").append("loc_org").append(" (").append("_id")
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(",").append("id").append(" TEXT")
				.append(",").append("name").append(" TEXT").append(",").append("json")
				.append(" TEXT");

		sqlString.append(");");

		db.execSQL(sqlString.toString());
	}

	private void createConversationTable(SQLiteDatabase db, int newVersion) {

		StringBuilder sqlString = new StringBuilder();

		sqlString.append("CREATE TABLE ").append("conversation").append(" (")
				.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(",")
				.append("id").append(" TEXT").append(",").append("content")
				.append(" TEXT").append(",").append("json").append(" TEXT");

		sqlString.append(");");

		db.execSQL(sqlString.toString());
	}

	private void createCommentsTable(SQLiteDatabase db, int newVersion) {

		StringBuilder sqlString = new StringBuilder();

		// The foreign key makes SQLite delete a comment row when the conversation row whose _id
		// equals its conversation_id is deleted. This only happens while foreign keys are enabled
		// for the connection.
		sqlString.append("CREATE TABLE ").append("comment").append(" (").append("_id")
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(",").append("id").append(" TEXT")
				.append(",").append("conversation_id").append(" TEXT").append(",")
				.append("content").append(" TEXT").append(",").append("json")
				.append(" TEXT").append(",").append("is_dirty").append(" INTEGER DEFAULT 0").append(",")
				.append("deleted").append(" INTEGER DEFAULT 0").append(",").append("FOREIGN KEY(")
				.append("conversation_id").append(") REFERENCES ").append("conversation")
				.append("(").append("_id").append(") ON DELETE CASCADE");

		sqlString.append(");");

		db.execSQL(sqlString.toString());
	}

	private void createUpvoteTable(SQLiteDatabase db, int newVersion) {
		StringBuilder sqlString = new StringBuilder();

		// The type column name comes from UpvoteColumns.TYPE, so changing that constant changes
		// the name this statement creates.
		sqlString.append("CREATE TABLE ").append("upvote").append(" (").append("_id")
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(",").append("id").append(" TEXT")
				.append(",").append(UpvoteColumns.TYPE).append(" TEXT").append(",")
				.append("updated_at").append(" INTEGER").append(",")
				.append("is_dirty").append(" INTEGER DEFAULT 0").append(",")
				.append("deleted").append(" INTEGER DEFAULT 0");

		sqlString.append(");");

		db.execSQL(sqlString.toString());
	}

	private void createPaginationTable(SQLiteDatabase db, int newVersion) {
		StringBuilder sqlString = new StringBuilder();

		// path is the primary key, so a second row with the same path fails the uniqueness check.
		// All three columns are NOT NULL, and this table has no _id column.
		sqlString.append("CREATE TABLE ").append("pagination").append(" (")
				.append("path").append(" TEXT PRIMARY KEY NOT NULL").append(",")
				.append("sorting_order").append(" TEXT NOT NULL").append(",")
				.append("page_data").append(" TEXT NOT NULL");

		sqlString.append(");");

		db.execSQL(sqlString.toString());
	}

	private void createMessageTables(SQLiteDatabase db, int newVersion) {
		StringBuilder sqlString = new StringBuilder();

		// head is NOT NULL. The shared message columns come next, followed by deleted and
		// marked_read, which only the thread table has.
		sqlString.append("CREATE TABLE ").append("message_thread").append(" (")
				.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(",")
				.append("id").append(" TEXT").append(",")
				.append("head").append(" TEXT NOT NULL").append(",")
				.append("top_message_id").append(" TEXT").append(",")
				.append("count").append(" INTEGER").append(",")
				.append("is_reported").append(" INTEGER");

		appendMessageColumns(sqlString).append(",").append("deleted")
				.append(" INTEGER DEFAULT 0").append(",").append("marked_read")
				.append(" INTEGER DEFAULT 0");
		sqlString.append(");");

		db.execSQL(sqlString.toString());

		// Clears the builder so the message statement does not start with the text of the thread
		// statement that was just executed.
		sqlString.setLength(0);
		// message_thread_id is a plain INTEGER with no foreign key clause, so SQLite does not
		// remove messages when their thread row is deleted.
		sqlString.append("CREATE TABLE ").append("message").append(" (").append("_id")
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(",").append("message_thread_id")
				.append(" INTEGER").append(",").append("id").append(" TEXT").append(",")
				.append("thread_id").append(" TEXT");

		appendMessageColumns(sqlString).append(");");

		db.execSQL(sqlString.toString());
	}

	private void createContactsTables(SQLiteDatabase db, int newVersion) {
		StringBuilder sqlString = new StringBuilder();

		// IF NOT EXISTS lets both createDatabase and onUpgrade call this without failing.
		// contact_id and contact_name are NOT NULL, and the remaining columns may be null.
		sqlString.append("CREATE TABLE IF NOT EXISTS ").append("contact").append(" (").append("_id")
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(",").append("contact_id")
				.append(" TEXT NOT NULL").append(",").append("contact_name").append(" TEXT NOT NULL")
				.append(",").append("contact_phone").append(" TEXT").append(",")
				.append("contact_email").append(" TEXT").append(",")
				.append("contact_wphone").append(" TEXT").append(",")
				.append("contact_wemail").append(" TEXT").append(",")
				.append("contact_wplace").append(" TEXT");

		sqlString.append(");");

		db.execSQL(sqlString.toString());
	}

	/**
	 * The text starts with a comma, so the caller must already have appended at least one column.
	 * It returns the same builder so calls can be chained, and both message tables receive these
	 * eleven columns from it.
	 */
	private StringBuilder appendMessageColumns(StringBuilder sb) {
		return sb.append(",").append("sender_id").append(" TEXT").append(",")
				.append("recipient_id").append(" TEXT").append(",").append("subject")
				.append(" TEXT").append(",").append("text").append(" TEXT").append(",")
				.append("has_attachment").append(" INTEGER").append(",")
				.append("attachment").append(" TEXT").append(",").append("read")
				.append(" INTEGER DEFAULT 0").append(",").append("replied")
				.append(" INTEGER DEFAULT 0").append(",").append("json").append(" TEXT").append(",")
				.append("updated_at").append(" INTEGER").append(",")
				.append("is_dirty").append(" INTEGER DEFAULT 0");
	}

	/**
	 * Only steps 2 and 4 create anything. Both use plain CREATE TABLE, so running a step against a
	 * database that already has its tables throws SQLiteException.
	 */
	private void updateDataBase(SQLiteDatabase db, int updateToVersion) {
		switch (updateToVersion) {
		case 2:
			// A version-1 database gains pagination, message_thread and message here.
			createPaginationTable(db, updateToVersion);
			createMessageTables(db, updateToVersion);

			break;
		case 4:
			createPraiseV2Table(db, updateToVersion);
			break;
		}
	}
}
