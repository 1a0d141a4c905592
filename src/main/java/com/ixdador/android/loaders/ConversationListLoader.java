/*
 * Network loader for one page of conversations, optionally filtered by sorting, keywords and an
 * include value, all set on the prototype.
 */
package com.ixdador.android.loaders;

import android.content.Context;

import com.ixdador.android.data.models.collections.ConversationList;

public class ConversationListLoader extends AbstractNetResourceLoader<ConversationList> {

    /**
     * Passes null for sorting, keywords and include, so only the page is set.
     */
    public ConversationListLoader(Context context, int page) {
        this(context, null, null, null, page);
    }

    public ConversationListLoader(Context context, String sorting,
                                 String keywords, String include, int page) {
        super(context, createPrototype(sorting, keywords, include, page));
    }

    private static ConversationList createPrototype(String sorting,
                                               String keywords, String include, int page) {
        ConversationList cl = new ConversationList();
        cl.setSorting(sorting);
        cl.setKeywords(keywords);
        cl.setInclude(include);
        cl.setPage(page);
        return cl;
    }

}
