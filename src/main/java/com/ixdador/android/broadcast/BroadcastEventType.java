/*
 * Action kinds a BroadcastEvent can carry; ActionReceiverActivity posts SEARCH_CONVERSATION.
 */
package com.ixdador.android.broadcast;

public enum BroadcastEventType {
    SEARCH_CONVERSATION,
    SEARCH_PROFILE,
    SEARCH_JOB,
    SEARCH_GROUPS,
    DIAL_PHONE,
    SEND_MESSAGE,
    SEND_EMAIL
}
