/*
 * Meta that tracks a current page, copying total and pages from another Meta, or using 0 when that
 * Meta is null.
 */
package com.ixdador.android.data.models;

import com.google.gson.annotations.Expose;

public class SyncMeta extends Meta {
    @Expose
    private int page;

    public SyncMeta(Meta meta, int page) {
        setTotal(meta!=null ? meta.getTotal() : 0);
        setPages(meta!=null ? meta.getPages() : 0);
        this.page=page;
    }

    @Override
    public void sync(MetaForwardPagination<?> partner) {

    }

    @Override
    public Integer nextPage() {
        return page+1;
    }

    @Override
    public boolean isLastPage() {
        return getPages()<=page;
    }
}
