/*
 * Static array helpers: a membership test on sorted int arrays, four join overloads that build a
 * new array of a fitting runtime type, and a helper that hands back a hash-backed view of a
 * collection.
 */
package com.ixdador.android.utils;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;

public class ArrayUtils {

    private static final ValueTest<Integer> BINARY_SEARCH_IS_FOUND = new ValueTest<Integer>() {
        @Override
        public boolean evaluate(final Integer value) {
            // Arrays.binarySearch returns a negative insertion point when the key is absent, so
            // any index of 0 or more means found.
            return value >= 0;
        }
    };

    @SuppressWarnings("UnnecessaryUnboxing")
    public static boolean hasElement(final int[] haystack, final int needle) {
        return BINARY_SEARCH_IS_FOUND.evaluate(
                Arrays.binarySearch(haystack, needle));
    }

    public static <T> T[] join(final T t, final T[] ts) {
        @SuppressWarnings("unchecked")
        final T[] rv = (T[]) Array.newInstance(ts.getClass().getComponentType(), ts.length + 1);
        rv[0] = t;
        for (int i = 0, ii = 1; ts.length > i; ++i, ++ii) {
            rv[ii] = ts[i];
        }
        return rv;
    }
    public static <T> T[] join(final T[] ts, final T t) {
        @SuppressWarnings("unchecked")
        final T[] rv = (T[]) Array.newInstance(ts.getClass().getComponentType(), ts.length + 1);
        for (int i = 0, ii = 0; ts.length > i; ++i, ++ii) {
            rv[ii] = ts[i];
        }
        rv[rv.length - 1] = t;
        return rv;
    }

    public static <T> T[] join(final T t, final T ts) {
        Class<?> componentType = t.getClass();
        while (ts != null && !componentType.isInstance(ts)) componentType = componentType.getSuperclass();
        @SuppressWarnings("unchecked")
        final T[] rv = (T[]) Array.newInstance(componentType, 2);
        rv[0] = t;
        rv[1] = ts;
        return rv;
    }

    public static <T> T[] join(final T[] t, final T[] ts) {
        @SuppressWarnings("unchecked")
        final T[] rv = (T[]) Array.newInstance(t.getClass().getComponentType(), t.length + ts.length);
        for (int i = 0, ii = 0; t.length > i; ++i, ++ii) {
            rv[ii] = t[i];
        }
        // The second copy starts at t.length; for example, lengths 2 and 3 give a length-5 array
        // with ts at indexes 2 to 4.
        for (int i = 0, ii = rv.length - ts.length; ts.length > i; ++i, ++ii) {
            rv[ii] = ts[i];
        }
        return rv;
    }

    public static <T> Collection<T> asHashedCollection(final Collection<T> collection) {
        if (collection instanceof HashMap
            || collection instanceof HashSet
            || collection instanceof Hashtable
            ) return collection;
        // Keys of a HashMap drop duplicates, so [a, b, a] becomes a two-element set.
        final Map<T, T> tmpMap = new HashMap<>();
        for (final T pType: collection) tmpMap.put(pType, null);
        return tmpMap.keySet();
    }

}
