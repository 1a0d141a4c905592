/*
 * Static access to the app's default SharedPreferences, keyed by string resources resolved through
 * the context given to init. init must run before any static call except getShared(Context), since
 * the rest read PREFS. Each put or remove runs inside a transaction: if none is open, putHandler
 * opens one, writes and applies it at once; between beginTransaction and endTransaction writes
 * collect in one shared editor that endTransaction applies, commits or drops.
 */
package com.ixdador.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import java.util.Set;

public class Preferences {
	private final Context ctxt;
	private final SharedPreferences shared;
	/**
	 * Set once by init and reused; holding the application context avoids keeping an Activity
	 * alive.
	 */
	private static Preferences PREFS;
	/**
	 * The single open editor, shared by every caller; null when no transaction is open.
	 */
	private static SharedPreferences.Editor transaction;
	
	private Preferences(final Context context) {
		this.ctxt = context;
		this.shared = PreferenceManager.getDefaultSharedPreferences(context);
	}

	private String getKey(@StringRes int resId) {
		return this.ctxt.getString(resId);
	}

	public static void init(Context context) {
		if (PREFS == null) {
			// Later calls are ignored, so the first context passed wins.
			PREFS = new Preferences(context.getApplicationContext());
		}
	}

	public static SharedPreferences getShared() { return PREFS.shared; }
	public static SharedPreferences getShared(final Context context) {
		// Reads the default preferences straight from the given context, so it works before init.
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getPreference(@StringRes int resId, String defaultValue) {
		return PREFS.shared.getString(PREFS.getKey(resId), defaultValue);
	}

	public static int getPreference(@StringRes int resId, int defaultValue) {
		return PREFS.shared.getInt(PREFS.getKey(resId), defaultValue);
	}

	public static long getPreference(@StringRes int resId, long defaultValue) {
		return PREFS.shared.getLong(PREFS.getKey(resId), defaultValue);
	}

	public static boolean getPreference(@StringRes int resId, boolean defaultValue) {
		return PREFS.shared.getBoolean(PREFS.getKey(resId), defaultValue);
	}

	public static float getPreference(@StringRes int resId, float defaultValue) {
		return PREFS.shared.getFloat(PREFS.getKey(resId), defaultValue);
	}
	
	public static boolean hasPreference(@StringRes int resId) {
		return PREFS.shared.contains(PREFS.getKey(resId));
	}

	private static synchronized void putHandler(@NonNull Runnable runnable) {
		// A write inside an open transaction joins it and is persisted only when the caller ends
		// it; otherwise this call opens, writes and applies on its own.
		boolean startsTransaction = transaction == null;
		if (startsTransaction) beginTransaction();
		runnable.run();
		// Applied asynchronously, as with endTransaction(true, false).
		if (startsTransaction) endTransaction(true, false);
	}
	public static void putPreferenceString(
			@StringRes final int resId, final String value) {
		putHandler(new Runnable() {
			@Override public void run() {
				transaction.putString( PREFS.getKey(resId), value );
			};
		});
	}
	public static void putPreferenceStringSet(
			@StringRes final int resId, final Set<String> values) {
		putHandler(new Runnable() {
			@Override public void run() {
				transaction.putStringSet( PREFS.getKey(resId), values );
			};
		});
	}
	public static void putPreferenceInt(
			@StringRes final int resId, final int value) {
		putHandler(new Runnable() {
			@Override public void run() {
				transaction.putInt( PREFS.getKey(resId), value );
			};
		});
	}
	public static void putPreferenceLong(
			@StringRes final int resId, final long value) {
		putHandler(new Runnable() {
			@Override public void run() {
				transaction.putLong( PREFS.getKey(resId), value );
			};
		});
	}
	public static void putPreferenceFloat(
			@StringRes final int resId, final float value) {
		putHandler(new Runnable() {
			@Override public void run() {
				transaction.putFloat( PREFS.getKey(resId), value );
			};
		});
	}
	public static void putPreferenceBoolean(
			@StringRes final int resId, final boolean value) {
		putHandler(new Runnable() {
			@Override public void run() {
				transaction.putBoolean( PREFS.getKey(resId), value );
			};
		});
	}
	public static void removePreference(@StringRes final int resId) {
		putHandler(new Runnable() {
			@Override public void run() {
				transaction.remove( PREFS.getKey(resId) );
			};
		});
	}

	public static void beginTransaction() {
		if (transaction != null) {
			throw new IllegalStateException("You cannot have more than one transaction at a time open.");
		}
		// Throws NullPointerException if init has not run.
		transaction = PREFS.shared.edit();
	}
	public static void endTransaction() {
		endTransaction(true);
	}
	public static void endTransaction(boolean commit) { 
		endTransaction(commit, false); 
	}
	/**
	 * @param commit If true, all changes in this transaction will be
	 * committed to persistence. If false, all changes will be rolled back.
	 * @param synchronize applies only when commit == true.  If synchronize == true,
	 *  this method commit data to persistence, else it will schedule the changes to 
	 *  be applied.
	 * */
	public static void endTransaction(boolean commit, boolean synchronize) {
		if (commit) {
			// commit writes before returning; apply returns at once and writes in the background.
			if (synchronize) transaction.commit();
			else transaction.apply();
		}
		else {
			// The editor is dropped below without commit or apply, so none of its edits reach
			// storage.
			rollbackTransaction(false);
		}
		// Cleared in every case, so a new transaction can begin.
		transaction = null; 
	}
	public static void rollbackTransaction(boolean terminate){
		transaction.clear();
		if (terminate) {
			// Without terminate the editor stays the open transaction.
			transaction = null;
		}
	}
}
