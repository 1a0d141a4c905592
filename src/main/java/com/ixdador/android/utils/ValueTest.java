/*
 * A one-method predicate that tells whether a value of type T passes a test.
 */
package com.ixdador.android.utils;

public interface ValueTest<T> {
    boolean evaluate(T object);
}
