package com.ixdador.android.analytics;

/**
 * This is a class representation for an event logged in the analytics grid from a text field's behavior.
 * See the static analytics class integration for more details.
 */
public final class AnalyticsTextEvent extends Analytics.AnalyticsEvent {
    /**
     * Chooses the action family: SINGLE_LINE gives "text_field_*" actions and MULTI_LINE gives
     * "text_view_*".
     */
    public enum FieldKind {
        SINGLE_LINE, MULTI_LINE
    }

    /**
     * This is the verb of the event we are reporting.
     */
    public enum Verb {
        /**
         * The user began editing the text.
         */
        BEGAN,

        /**
         * The text changed.
         */
        CHANGED,

        /**
         * This is the event we report when the user is finished editting
         * the text on the view, regardless of its content.
         */
        ENDING
    }

    /**
     * This is the text field kind for this text event.
     */
    private final FieldKind kind;

    /**
     * This is the verb associated with the event.
     */
    private final Verb verb;

    /**
     * This is the label sent with the event.
     */
    private final String label;

    /**
     * Simple struct constructor for the details.
     *
     * @param kind  - the kind of text edit box
     * @param verb  - the verb of the edit
     * @param label - the label of what's put in the box.
     */
    public AnalyticsTextEvent(FieldKind kind, Verb verb, String label) {
        // Fields are final, so an event is fixed once built; Analytics maps kind and verb to the
        // action and sends the label unchanged.
        this.kind = kind;
        this.verb = verb;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public Verb getVerb() {
        return verb;
    }

    public FieldKind getKind() {
        return kind;
    }
}
