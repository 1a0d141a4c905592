package com.ixdador.android.eventtracking.reportable.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * One event for the reportable-events API: its name and its key/value details.
 */
public class ReportableEvent {

    @SerializedName("name")
    private String name;

    @SerializedName("values")
    private Map<String, String> values;

    public void setName(String name) {
        this.name = name;
    }

    public void setValues(Map<String, String> values) {
        this.values = values;
    }
}
