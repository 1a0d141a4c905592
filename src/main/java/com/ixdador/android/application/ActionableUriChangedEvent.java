/*
 * Records a move from one IxdadorUri to another, tagged with the Source of the new one and with
 * two times: its own creation time and that of the event created just before it. The second time
 * comes from the static LAST_TIME, which each constructor reads and then overwrites, so the order
 * in which events are built sets the chain.
 */
package com.ixdador.android.application;

import com.ixdador.android.data.utils.uri.IxdadorUri;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ActionableUriChangedEvent {

    private final Calendar timestamp;
    private final Calendar lastNotificationTimestamp;
    private final IxdadorUri from;
    private final IxdadorUri to;
    private final Source uriSource;

    /**
     * Shared by all instances; null until the first event is built.
     */
    private static Calendar LAST_TIME;

    public ActionableUriChangedEvent(IxdadorUri from, IxdadorUri to) {
        this(from, to, Source.getDefault());
    }

    public ActionableUriChangedEvent(IxdadorUri from, IxdadorUri to, Source toSrc) {
        this.from = from;
        this.to = to;
        // Read before newTimestamp() replaces LAST_TIME, so the first event built gets null here.
        this.lastNotificationTimestamp = LAST_TIME;
        this.timestamp = newTimestamp();
        this.uriSource = toSrc;
    }

    private static Calendar newTimestamp() {
        return LAST_TIME = GregorianCalendar.getInstance();
    }

    public Calendar getTimestamp() {
        return timestamp;
    }

    public Calendar getLastNotificationTimestamp() {
        return lastNotificationTimestamp;
    }

    public IxdadorUri getTo() {
        return to;
    }

    public IxdadorUri getFrom() {
        return from;
    }

    public Source getToSource() { return uriSource; }

    public enum Source {
        URI,
        PNS_GCM,
        UNSPECIFIED;

        public static Source getDefault() {
            return UNSPECIFIED;
        }
    }
}
