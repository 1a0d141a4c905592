/*
 * Turns a StringEnum class into display-ready lists. It calls the enum's static values()
 * reflectively, wraps each constant in a ToStringEnumWrapper whose toString is the constant's
 * getStringValue, and hands the wrappers to an ArrayAdapter or flattens them to strings. The
 * sorting variants order the wrapper list with the given comparator first, and the others keep
 * declaration order. Overloads without a layout id use the platform's simple spinner item.
 */
package com.ixdador.android.data.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.ixdador.android.data.models.generated.enums.StringEnum;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class EnumUtils {

    private static final int DEFAULT_LAYOUT_ID = android.R.layout.simple_spinner_item;

    /**
     * Invokes values() through reflection with the class as receiver, which a static method
     * ignores. Returns null if the class has no public values() or the call throws.
     */
    protected static <T extends StringEnum> List<ToStringEnumWrapper<T>> getWrapper(Class<T> e) {
        try {
            T[] vals =(T[]) e.getMethod("values").invoke(e);
            List<ToStringEnumWrapper<T>> returnWrapper = ToStringEnumWrapper.fromValues(vals);

            return returnWrapper;
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e1) {
            // not an enum with values(); fall through to null
        }
        return null;
    }


    public static<T extends StringEnum> ArrayAdapter<ToStringEnumWrapper<T>> createArrayAdapter(Context context
            , Class<T> e) {
        return createArrayAdapter(context, DEFAULT_LAYOUT_ID, e);
    }

    public static<T extends StringEnum> ArrayAdapter<ToStringEnumWrapper<T>> createArrayAdapter(Context context,
                                                                                                int layoutId, Class<T> e) {
        return new ArrayAdapter<ToStringEnumWrapper<T>>(context,
                layoutId, getWrapper(e));
    }

    public static<T extends StringEnum> List<String> getAllStrings(Context context
            , Class<T> e, Comparator<ToStringEnumWrapper<T>> sortedBy ) {
        // getWrapper builds a new list, so sorting it in place leaves the enum untouched.
        List<ToStringEnumWrapper<T>> list = getWrapper(e);
        Collections.sort(list, sortedBy);
        ArrayList<String> allStrings = new ArrayList<>();
        for (ToStringEnumWrapper<T> wrapper : list) {
            allStrings.add(wrapper.toString());
        }
        return allStrings ;

    }

    public static<T extends StringEnum> ArrayAdapter<ToStringEnumWrapper<T>> createArrayAdapter(Context context
                ,  Class<T> e, Comparator<ToStringEnumWrapper<T>> sortedBy) {
        return createArrayAdapter(context, DEFAULT_LAYOUT_ID, e, sortedBy);
    }

    public static<T extends StringEnum> ArrayAdapter<ToStringEnumWrapper<T>> createArrayAdapter(Context context,
                            int layoutId, Class<T> e, Comparator<ToStringEnumWrapper<T>> sortedBy) {
        List<ToStringEnumWrapper<T>> list = getWrapper(e);
        Collections.sort(list, sortedBy);
        return new ArrayAdapter<ToStringEnumWrapper<T>>(context,
                layoutId, list);
    }

    /**
     * Compares display strings with String.compareTo, which is case-sensitive by character code,
     * so "Zebra" sorts before "apple".
     */
    public static class AlphabeticalComparator<T extends StringEnum>
            implements Comparator<ToStringEnumWrapper<T>> {

        @Override
        public int compare(ToStringEnumWrapper<T> lhs, ToStringEnumWrapper<T> rhs) {
            return lhs.toString().compareTo(rhs.toString());
        }
    }

    /**
     * Keeps the constant reachable through getValue while the adapter shows its string, so a
     * selected row maps back to its constant.
     */
    protected static class ToStringEnumWrapper<T extends  StringEnum> {

        private final T value;
        protected ToStringEnumWrapper(T value) {
            this.value = value;
        }

        /**
         * Both fromValues overloads keep input order and create one wrapper per element,
         * duplicates included.
         */
        public static <T extends StringEnum> List<ToStringEnumWrapper<T>> fromValues(T[] values) {
            List<ToStringEnumWrapper<T>> returnList = new ArrayList<>(values.length);
            for (T v :  values) {
                returnList.add(new ToStringEnumWrapper<T>(v));
            }
            return returnList;
        }

        public static <T extends StringEnum> List<ToStringEnumWrapper<T>> fromValues(List<T> values) {
            List<ToStringEnumWrapper<T>> returnList = new ArrayList<>(values.size());
            for (T v :  values) {
                returnList.add(new ToStringEnumWrapper<T>(v));
            }
            return returnList;
        }

        public final T getValue() {
            return value;
        }


        /**
         * Final, so every wrapper displays getStringValue. ArrayAdapter uses toString for each
         * row's text.
         */
        @Override
        public final String toString() {
            return value.getStringValue();
        }
    }
}
