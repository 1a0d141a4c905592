/*
 * A serializable flag that starts unconsumed and flips to consumed when consume() is called;
 * nothing here ever resets it.
 */
package com.ixdador.android;

import java.io.Serializable;

public class ConsumableItem implements Consumable, Serializable {

    private static final long serialVersionUID = 6709882336256702545L;

    private boolean consumed = false;

    public ConsumableItem() {
        super();
    }

    @Override
    public boolean hasBeenConsumed() {
        return consumed;
    }

    @Override
    public void consume() {
        this.consumed = true;
    }

    @Override
    public String toString() {
        //noinspection StringBufferReplaceableByString
        final StringBuilder sb = new StringBuilder("ConsumableItem{");
        // Prints only T or F, so a fresh item shows as ConsumableItem{F}.
        sb.append(consumed ? "T" : "F");
        sb.append('}');
        return sb.toString();
    }
}
