package com.ixdador.android.broadcast;

/**
 * A link handed in from outside the app: what it asks for and the text it carries (for a
 * conversation search, the keyword).
 */
public class BroadcastEvent {

    private BroadcastEventType type;
    private String extra;

    public BroadcastEventType getType() {
        return type;
    }

    public void setType(BroadcastEventType type) {
        this.type = type;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
