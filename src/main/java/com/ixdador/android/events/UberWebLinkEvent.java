package com.ixdador.android.events;

/**
 * Asks MainActivity to run the Uber account-linking web flow from url. When the flow reaches its
 * return address an UberLinkFinishedEvent is posted.
 */
public class UberWebLinkEvent {

    private final String url;
    private final String title;

    public UberWebLinkEvent(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
