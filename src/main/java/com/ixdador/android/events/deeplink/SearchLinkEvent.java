/*
 * Holds the data of a search deep link: the source and action come from the constructor, while the
 * search text is set later and URL-decoded on the way in.
 */
package com.ixdador.android.events.deeplink;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Encapuslates the data collected around deep launch of the
 * application.
 *
 */
public class SearchLinkEvent extends BaseLink {

    private String source;
    private String contextBaseID;
    /**
     * Holds the decoded text rather than the raw encoded form, unless decoding failed.
     */
    private String searchContent;

    public SearchLinkEvent(String source, String action) {
        this.setSource(source);
        this.setDeepLinkAction(action);
        // Starts with no context id; only setContextBaseID fills it.
        this.setContextBaseID(null);
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getContextBaseID() {
        return contextBaseID;
    }

    public void setContextBaseID(String contextBaseID) {
        this.contextBaseID = contextBaseID;
    }

    public String getSearchContent() {
        return searchContent;
    }

    /**
     * Decodes as UTF-8, so "red+shoes%21" becomes "red shoes!"; null stays null.
     */
    public void setSearchContent(String searchContent) {
        try {
            this.searchContent = searchContent == null ? null : URLDecoder.decode(searchContent, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            //asssign as it is, something is wrong with encoding decoding...
            this.searchContent = searchContent;
        }
    }


}
