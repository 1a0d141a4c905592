/*
 * Change manager for NetObject values whose baseline and working copies both come from
 * POJOUtils.copy, at construction and again on revert.
 */
package com.ixdador.android.data.models.changemanagers;

import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.net.dataservice.gson.POJOUtils;

public abstract class BaseNetObjectChangeManager<T extends NetObject> extends BaseChangeManager<T> {
    public BaseNetObjectChangeManager(T object) {
        super(object);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected T duplicateObject(T object) {
        return (T) POJOUtils.copy(object);
    }
}
