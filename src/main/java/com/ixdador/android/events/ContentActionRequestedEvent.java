/*
 * Describes an action requested on a piece of content: the content id, its ContentItemType, the
 * ContentAction, and whether the request is awaiting confirmation. All four values are set by the
 * constructors and only read afterwards.
 */
package com.ixdador.android.events;

import com.ixdador.android.data.models.ContentAction;
import com.ixdador.android.data.models.ContentItemType;

public class ContentActionRequestedEvent {

    private String contentId;
    private ContentItemType itemType;
    private ContentAction action;
    private boolean awaitingConfirmation;

    public ContentActionRequestedEvent(String contentId, ContentItemType contentType, ContentAction action) {
        // The three-argument form delegates with awaiting set to false, so such a request reports
        // isAwaitingConfirmation as false.
        this(contentId, contentType, action, false);
    }

    public ContentActionRequestedEvent(String contentId, ContentItemType contentType, ContentAction action, boolean awaiting) {
        this.contentId = contentId;
        this.itemType = contentType;
        this.action = action;
        this.awaitingConfirmation = awaiting;
    }

    public String getContentId() {
        return contentId;
    }

    public ContentItemType getItemType() {
        return itemType;
    }

    public ContentAction getAction() {
        return action;
    }

    public boolean isAwaitingConfirmation() {
        return awaitingConfirmation;
    }
}
