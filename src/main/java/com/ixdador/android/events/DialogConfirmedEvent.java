/*
 * Reports a dialog outcome: its tag, whether the answer was positive, and an untyped result.
 */
package com.ixdador.android.events;

public class DialogConfirmedEvent {

    public final String tag;
    public final boolean isPositive;
    private final Object result;

    public DialogConfirmedEvent(String tag, boolean isPositive, Object result) {
        this.tag = tag;
        this.isPositive = isPositive;
        this.result = result;
    }


    /**
     * The cast is unchecked, so a wrong type T fails with ClassCastException where the caller uses
     * the value, not here.
     */
    public <T> T getResult() {
        return (T) result;
    }

}
