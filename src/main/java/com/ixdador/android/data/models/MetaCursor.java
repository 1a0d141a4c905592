/*
 * Cursor-based paging metadata: paging ends when the next_page URL is absent, and nextPage parses
 * that URL and returns its page_cursor parameter.
 */
package com.ixdador.android.data.models;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

public class MetaCursor implements MetaForwardPagination<String> {
    @SerializedName("next_page")
    private String nextPageUrlStr;
    private transient Uri nextPageUrl;
    private transient String currentPageUrlStr;

    /**
     * The parsed Uri is cached after the first call that finds a URL.
     */
    public String nextPage() {
        checkUri();
        return (nextPageUrl != null) ? nextPageUrl.getQueryParameter("page_cursor") : null;
    }

    private void checkUri() {
        if (nextPageUrl == null) {
            nextPageUrl = (nextPageUrlStr != null) ? Uri.parse(nextPageUrlStr) : null;
        }
    }

    @Override
    public boolean isLastPage() {
        return (nextPageUrlStr == null);
    }

    @Override
    public void sync(MetaForwardPagination<?> syncWith) {
        currentPageUrlStr = (syncWith != null) ? ((MetaCursor) syncWith).nextPageUrlStr : null;
    }
}
