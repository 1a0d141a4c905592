/*
 * Base for location events: records the sender's tag and the wall-clock time in milliseconds at
 * construction, and exposes both to subclasses and listeners.
 */
package com.ixdador.android.location.events;

class BaseEvent {
    private final String tag;
    private final long time;

    public BaseEvent(String tag) {
        this.tag = tag;
        this.time = System.currentTimeMillis();
    }

    public long time() {
        return time;
    }

    public String getSenderTag() {
        return tag;
    }

    @Override
    public String toString() {
        return "BaseEvent{" +
                "tag='" + tag + '\'' +
                ", time=" + time +
                '}';
    }
}
