package com.squareup.picasso;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the app's Picasso singleton and manages its memory cache. It lives in Picasso's package
 * to read the cache's keys, which only that package can see.
 */
public final class PicassoManagement {
    private static LruCache cache;

    private PicassoManagement() {
    }

    /** Installs a Picasso with a memory cache sized by Picasso's default for this device. */
    public static void build(Context context) {
        cache = new LruCache(context);
        Picasso picasso = new Picasso.Builder(context).memoryCache(cache).build();
        synchronized (Picasso.class) {
            // Assigned directly rather than through setSingletonInstance, which refuses a second
            // instance when the Application is created again in one process (as under Robolectric).
            Picasso.singleton = picasso;
        }
    }

    /** Empties the memory cache. */
    public static void clearCache(Context context) {
        cache.clear();
    }

    /**
     * Evicts the least recently used images until the cache holds at most maxBytes. Picasso keys
     * start with the image's uri and a newline; clearKeyUri drops every entry of that uri.
     */
    public static void clearCache(Context context, int maxBytes) {
        synchronized (cache) {
            List<String> eldestFirst = new ArrayList<>(cache.map.keySet());
            for (int i = 0; i < eldestFirst.size() && cache.size() > maxBytes; i++) {
                String key = eldestFirst.get(i);
                int uriEnd = key.indexOf('\n');
                if (uriEnd >= 0) {
                    cache.clearKeyUri(key.substring(0, uriEnd));
                }
            }
        }
    }
}
