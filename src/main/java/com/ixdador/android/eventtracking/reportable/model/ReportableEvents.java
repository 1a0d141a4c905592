package com.ixdador.android.eventtracking.reportable.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The JSON body of POST /v1/reportable-events: the list of events to report.
 */
public class ReportableEvents {

    @SerializedName("events")
    private List<ReportableEvent> events;

    public void setEvents(List<ReportableEvent> events) {
        this.events = events;
    }
}
