package com.ixdador.android.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.logging.Log;
import com.ixdador.android.net.dataservice.gson.POJOUtils;

import retrofit.client.Response;

/**
 * Keeps the last first-page response of a few lists in SharedPreferences, so their screens can
 * show it at once while the network request runs. Stored as "<class name>|<json>", the form
 * Pagination uses.
 */
public class DataCache {
    private static final String TAG = "DataCache";
    private static final String PREFS_NAME = "DATA_CACHE";

    public enum DATA_TYPES {
        MY_GROUPS_LIST, DISCOVER_GROUPS_LIST, CONVERSATION_LIST
    }

    private static SharedPreferences getPrefs() {
        return IxdadorApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Replaces the stored response of the type with data. The response's body was already read
     * into data, so nothing of it is kept.
     */
    public static void replaceAddRequest(DATA_TYPES type, Object data, Response response) {
        String value = data != null ? data.getClass().getName() + '|' + POJOUtils.toSerializable(data) : null;
        getPrefs().edit().putString(type.name(), value).apply();
    }

    /** The stored response of the type, or null when there is none. */
    public static Object getLastRequest(DATA_TYPES type) {
        String value = getPrefs().getString(type.name(), null);
        if (TextUtils.isEmpty(value))
            return null;
        int separatorPos = value.indexOf('|');
        try {
            Class<?> clazz = DataCache.class.getClassLoader().loadClass(value.substring(0, separatorPos));
            return POJOUtils.fromSerializable(value.substring(separatorPos + 1), clazz);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "Exception thrown.", e);
            return null;
        }
    }

    /** Forgets every stored response (on logout). */
    public static void clearSharedPrefCache() {
        getPrefs().edit().clear().apply();
    }
}
