/*
 * Base for deep-link events, holding only the deep-link action string with a plain getter and
 * setter.
 */
package com.ixdador.android.events.deeplink;

public abstract class BaseLink {

    private  String deepLinkAction;
    public String getDeepLinkAction() {
        return deepLinkAction;
    }
    public void setDeepLinkAction(String deepLinkAction) {
        this.deepLinkAction = deepLinkAction;
    }
}
