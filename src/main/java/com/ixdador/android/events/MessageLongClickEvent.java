/*
 * Pairs a long-pressed message id, passed in as adapterId, with its list item view, which
 * BaseClickEvent holds weakly.
 */
package com.ixdador.android.events;

import android.view.View;

public class MessageLongClickEvent extends BaseClickEvent {

    String messageId;

    public MessageLongClickEvent(String adapterId, View listItemView) {
        super(listItemView);
        this.messageId = adapterId;
    }

    public String getMessageId() {
        return messageId;
    }

}
