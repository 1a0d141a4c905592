/*
 * Generic interface for an object that supplies its content of type T.
 */
package com.ixdador.android.activities;

public interface IxdadorContentHost<T> {

    T getContent();
}
