package com.ixdador.android.utils;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

public final class CollectionUtils {

    /**
     * Removes the first matching object from the collection. This collection can be a list.
     * @param coll Could be a list.
     * @param nameObject object to remove
     * @param comparator Custom comparator used for matching;
     *                   if null, then standard <code>equals</code> method will be used
     * @param <E> class type
     * @return true if an element was removed
     */
    public static <E> boolean remove(final Collection<E> coll, final Object nameObject,
                                     final Comparator<? super E> comparator) {
        // Only the equals branch uses rv. The comparator branch returns as soon as it removes the
        // first match.
        final boolean rv;
        if (comparator != null) {
            @SuppressWarnings("unchecked")
            final E target = (E) nameObject;
            rv = false;
            for (Iterator<E> i = coll.iterator(); i.hasNext();) {
                // The comparator always gets the target first and the collection element second.
                if (comparator.compare(target, i.next()) == 0) {
                    i.remove();
                    return true;
                }
            }
        } else {
            rv = coll.remove(nameObject);
        }
        return rv;
    }

    /**
     * Removes the objects of another collection from the collection. This collection can be a list.
     * @param coll Could be a list.
     * @param otherColl objects to remove
     * @param comparator Custom comparator used for matching;
     *                   if null, then standard <code>equals</code> method will be used
     * @param <E> class type
     * @return true if any element was removed
     */
    public static <E> boolean removeAll(final Collection<E> coll, final Collection<E> otherColl,
                                        final Comparator<? super E> comparator) {
        boolean rv;
        if (comparator == null) {
            rv = coll.removeAll(otherColl);
        } else {
            rv = false;
            // The strategy depends on size. When coll is not larger, every element of coll
            // matching anything in otherColl is removed. Otherwise only one match is removed per
            // item of otherColl. For example, coll [a,a,a,b] with otherColl [a] loses a single a.
            final boolean searchOther = coll.size() <= otherColl.size();
            if (searchOther) {
                for (Iterator<E> i = coll.iterator(); i.hasNext(); ) {
                    if (contains(otherColl, i.next(), comparator)) {
                        i.remove();
                        rv = true;
                    }
                }
            } else {
                for (E item : otherColl) {
                    // remove is called before the rv check, so an earlier success never skips a
                    // removal.
                    if (remove(coll, item, comparator) || rv) rv = true;
                }
            }
        }
        return rv;
    }

    public static <E> boolean contains(final Collection<E> coll, final Object eType,
                                       final Comparator<? super E> comparator) {
        final boolean rv;
        if (comparator != null) {
            @SuppressWarnings("unchecked")
            final E target = (E) eType;
            rv = false;
            for (Iterator<E> i = coll.iterator(); i.hasNext(); ) {
                if (comparator.compare(target, i.next()) == 0) return true;
            }
        } else {
            rv = coll.contains(eType);
        }
        return rv;
    }

    /**
     * Finds the first item that matches the given object
     * @param coll Could be a list.
     * @param nameObject object to find
     * @param comparator Custom comparator used for matching;
     *                   if null, then standard <code>equals</code> method will be used
     * @return the matching item, or null if none matches
     */
    public static <E> E find(final Collection<E> coll, final Object nameObject,
                             final Comparator<? super E> comparator) {
        // Null means no match, but also a matched null element; the two cannot be told apart.
        E rv = null;
        final boolean standardEquals = comparator == null;
        @SuppressWarnings("unchecked")
        final E target = (E) nameObject;
        for (E item : coll) {
            // Without a comparator, nameObject is compared to each element through Objects.equals.
            if (standardEquals ? Objects.equals(nameObject, item) : comparator.compare(target, item) == 0) {
                rv = item;
                break;
            }
        }
        return rv;
    }
}
