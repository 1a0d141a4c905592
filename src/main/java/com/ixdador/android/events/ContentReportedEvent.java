/*
 * Has no fields, so an instance carries no information beyond its type.
 */
package com.ixdador.android.events;

public class ContentReportedEvent {
    public ContentReportedEvent() {
    }
}
