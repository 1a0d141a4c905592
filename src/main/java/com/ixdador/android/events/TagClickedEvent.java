/*
 * Carries the clicked tag's text as a public final field.
 */
package com.ixdador.android.events;

public class TagClickedEvent {

    public final CharSequence tagText;

    public TagClickedEvent(CharSequence tagText) {
        this.tagText = tagText;
    }

}
