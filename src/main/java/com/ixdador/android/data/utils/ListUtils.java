/*
 * Builds new lists that join two lists, or a list and one item, leaving the inputs unchanged.
 */
package com.ixdador.android.data.utils;

import java.util.ArrayList;
import java.util.List;

public final class ListUtils {

    public static<T> List<T> concatList(List<T> list1, List<T> list2) {
        // Capacity is preset to the combined size. A null list argument throws
        // NullPointerException at size().
        ArrayList<T> ret = new ArrayList<>(list1.size() + list2.size());
        ret.addAll(list1);
        ret.addAll(list2);
        return ret;
    }

    public static<T> List<T> concatList(List<T> list1, T item) {
        ArrayList<T> ret = new ArrayList<>(list1.size() + 1);
        ret.addAll(list1);
        ret.add(item);
        return ret;
    }

    public static<T> List<T> concatList(T item, List<T> list1) {
        ArrayList<T> ret = new ArrayList<>(list1.size() + 1);
        ret.add(item);
        ret.addAll(list1);
        return ret;
    }
}
