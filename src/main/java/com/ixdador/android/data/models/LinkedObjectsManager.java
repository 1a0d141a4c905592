/*
 * Keeps one map of linked objects per Activity so that equal objects resolve to a single shared
 * instance. register creates the Activity's map and must come first: before it, add returns false
 * and stores nothing, and query returns null. Any Context is unwrapped through ContextWrapper
 * layers to find its Activity.
 */
package com.ixdador.android.data.models;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Caches linked objects per Activity.
 */
public class LinkedObjectsManager {
    /**
     * Weak keys let an Activity's entry drop once the Activity is no longer referenced elsewhere;
     * access to this outer map is guarded by synchronizing on it.
     */
    private static final WeakHashMap<Context, Map<NetObject.LinkedObject, ? extends NetObject.LinkedObject>>
            LINKED_OBJECTS_CACHE = new WeakHashMap<Context, Map<NetObject.LinkedObject, ? extends NetObject.LinkedObject>>();

    public static void register(Context windowContext) {
        Activity context = checkContext(windowContext);
        if (context == null){
            throw new IllegalArgumentException("Context must either be an Activity or wrap one.");
        }
        synchronized (LINKED_OBJECTS_CACHE) {
            // Calling register again keeps the existing map and its entries.
            Map<NetObject.LinkedObject, NetObject.LinkedObject> linkedObjs = getLinkedObjects(context);
            if (linkedObjs == null) {
                // Inner maps are synchronized, so add and query can use them outside the outer
                // lock.
                linkedObjs = Collections.synchronizedMap(new HashMap<NetObject.LinkedObject, NetObject.LinkedObject>());
                LINKED_OBJECTS_CACHE.put(context, linkedObjs);
            }
        }

    }

    /**
     * Returns the linked objects registered for the activity, or null if there are none.
     */
    private static <T extends NetObject.LinkedObject> Map<NetObject.LinkedObject, T> getLinkedObjects(Activity context) {
        Map<NetObject.LinkedObject, T> linkedObjs;
        if(context == null){
            linkedObjs = null;
        }
        else{
            synchronized (LINKED_OBJECTS_CACHE) {
                linkedObjs = (Map<NetObject.LinkedObject, T>)LINKED_OBJECTS_CACHE.get(context);
            }
        }

        return linkedObjs;
    }

    /**
     * Add a {@link NetObject.LinkedObject} to the cache if there is a context registered.
     */
    public static <T extends NetObject.LinkedObject> boolean add(Context windowContext, T obj) {
        Activity context = checkContext(windowContext);
        boolean addToCache = true;
        Map<NetObject.LinkedObject, T> linkedObjs = getLinkedObjects(context);

        if (linkedObjs == null) {
            addToCache = false;
        }
        else {
            // The object is both key and value; an equal object added later replaces the stored
            // value while the map keeps the first key.
            linkedObjs.put(obj, obj);
        }
        return addToCache;
    }


    public static <T extends NetObject.LinkedObject> T query(Context windowContext, T objectToQuery) {
        Activity context = checkContext(windowContext);
        T linkedObj = null;
        Map<NetObject.LinkedObject, T> linkedObjs = getLinkedObjects(context);

        if (linkedObjs != null)
        {
            // Lookup uses equals and hashCode, so any equal object retrieves the cached instance.
            linkedObj = linkedObjs.get(objectToQuery);
        }
        return linkedObj;
    }

    private static Activity checkContext(Context windowContext)
    {
        Activity context;
        if (windowContext == null){
            context = null;
        }
        else if(windowContext instanceof Activity){
            context = (Activity)windowContext;
        }
        else if (windowContext instanceof ContextWrapper)
        {
            // Recurses through base contexts until it reaches an Activity or a non-wrapper; a
            // chain that ends elsewhere gives null.
            context = checkContext(((ContextWrapper)windowContext).getBaseContext());
        }
        else
        {
            context = null;
        }
        return context;
    }
}
