/*
 * Page-number paging metadata: total and pages come from JSON, while the transient currentPage
 * counts pages already taken and drives nextPage and isLastPage.
 */
package com.ixdador.android.data.models;

import com.google.gson.annotations.Expose;
import com.ixdador.android.utils.Objects;

public class Meta implements MetaForwardPagination<Integer> {
    @Expose
    private Number total;
    @Expose
    private Integer pages;
    private transient int currentPage = 0;

    public int getTotal() {
        return Objects.asInt(total);
    }

    public void setTotal(Number total) {
        this.total = total;
    }

    public int getPages() {
        return Objects.asInt(pages);
    }

    public void setPages(Integer pages) {
        this.pages = pages;
    }

    @Override
    public Integer nextPage() {
        return currentPage + 1;
    }

    /**
     * An unknown page count never ends paging.
     */
    @Override
    public boolean isLastPage() {
        return (pages != null && pages <= currentPage);
    }

    /**
     * Takes the other Meta's page count as the current page; for example, 3 makes nextPage return
     * 4.
     */
    @Override
    public void sync(MetaForwardPagination<?> syncWith) {
        currentPage = (syncWith != null) ? ((Meta) syncWith).getPages() : 0;
    }
}
