/*
 * Reports a sync of profile items, identified by their database keys, with an optional Retrofit
 * error.
 */
package com.ixdador.android.events;

import java.util.List;

import retrofit.RetrofitError;

public class ProfileItemSyncedEvent {

    private List<Long> itemDbKeys;
    private RetrofitError error;

    public ProfileItemSyncedEvent(List<Long> itemDbKeys) {
        this.itemDbKeys = itemDbKeys;
    }

    public ProfileItemSyncedEvent(List<Long> itemDbKeys, RetrofitError error) {
        this.itemDbKeys = itemDbKeys;
        this.error = error;
    }

    public List<Long> getItemDbKeys() {
        return itemDbKeys;
    }

    /**
     * Null when the event was built with the one-argument constructor.
     */
    public RetrofitError getError() {
        return error;
    }

}
