/*
 * Carries the outgoing URL; the constructor stores it through setUrl, which a holder can call
 * again later.
 */
package com.ixdador.android.events;

public class UberLinkFinishedEvent {

    private String url;

    public UberLinkFinishedEvent(String outgoingURL) {
        this.setUrl(outgoingURL);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
