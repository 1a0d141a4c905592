package com.ixdador.android.events.deeplink;

/**
 * Encapuslates the data collected around deep launch of the
 * application.
 *
 */
public class DeepLinkLaunchEvent extends BaseLink {

    private String source;
    private String contextBaseID;

    /**
     * Use this form for actions that need no context id. contextBaseID is set to null explicitly.
     */
    public DeepLinkLaunchEvent(String source, String action) {
        this.setSource(source);
        this.setDeepLinkAction(action);
        this.setContextBaseID(null);
    }

    /**
     * Use this form when the action needs an id to pick its target. The id is stored undecoded.
     */
    public DeepLinkLaunchEvent(String source, String action, String actionSpecificID) {
        this.setSource(source);
        this.setDeepLinkAction(action);

        // This is the identifier for the events that require a context based id implementation to
        // identify the context so that appropriate action can be taken.

        this.setContextBaseID(actionSpecificID);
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

}
