package com.ixdador.android.utils;

import java.util.Arrays;
import java.util.Date;

/**
 * Null-safe helpers for comparing, hashing and unboxing values (java.util.Objects needs API 19
 * and lacks the unboxing helpers).
 */
public final class Objects {
    private Objects() {
    }

    public static boolean equals(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }

    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }

    public static int hashCode(Object o) {
        return o != null ? o.hashCode() : 0;
    }

    public static String toString(Object o) {
        return String.valueOf(o);
    }

    public static int compare(long x, long y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    public static int compare(int x, int y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    /** null counts as false. */
    public static boolean asBool(Boolean b) {
        return b != null && b;
    }

    /** null counts as 0. */
    public static int asInt(Number n) {
        return n != null ? n.intValue() : 0;
    }

    /** null counts as 0. */
    public static long asLong(Number n) {
        return n != null ? n.longValue() : 0L;
    }

    /** null counts as 0 (the epoch). */
    public static long asMillis(Date d) {
        return d != null ? d.getTime() : 0L;
    }

    /** Folds a second hash into a first one, the way the Java collections do. */
    public static int combinedHash(int first, int second) {
        return 31 * first + second;
    }
}
