/*
 * Holds the id of a clicked message thread and, when the two-argument constructor is used, a
 * Profile. With the one-argument constructor, getProfile returns null.
 */
package com.ixdador.android.events;

import com.ixdador.android.data.models.generated.Profile;

public class MessageThreadCellClickedEvent {

	private String messageThreadId;
	private Profile profile;

	public MessageThreadCellClickedEvent(String messageThreadId) {
		this.messageThreadId = messageThreadId;
	}

    public MessageThreadCellClickedEvent(String messageThreadId, Profile profile) {
        this.messageThreadId = messageThreadId;
        this.profile = profile;
    }

    public String getMessageThreadId() {
        return messageThreadId;
    }

    public Profile getProfile() {
        return profile;
    }

}
