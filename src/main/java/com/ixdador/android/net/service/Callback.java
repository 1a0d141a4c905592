package com.ixdador.android.net.service;

/**
 * Runs before the request is sent; IxdadorCallback calls it from its own constructor.
 */
public interface Callback<T> extends retrofit.Callback<T> {

    void preExecute();
}
