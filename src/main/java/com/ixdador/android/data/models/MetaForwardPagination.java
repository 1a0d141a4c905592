/*
 * Forward-only paging contract: next page key, end test, and state sync.
 */
package com.ixdador.android.data.models;

public interface MetaForwardPagination<T> {
    T nextPage();

    boolean isLastPage();

    void sync(MetaForwardPagination<?> syncWith);
}
