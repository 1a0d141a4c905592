/*
 * Keeps the event value as the text given, whereas the library holds it as a number.
 */
package com.urbanairship.analytics;

/**
 * Stand-in for the Urban Airship custom event, written for this project from the calls the app
 * makes.
 */
public class CustomEvent {
    private final String eventName;
    private final String eventValue;

    private CustomEvent(String eventName, String eventValue) {
        this.eventName = eventName;
        this.eventValue = eventValue;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventValue() {
        return eventValue;
    }

    @Override
    public String toString() {
        return "CustomEvent{" + eventName + (eventValue != null ? "=" + eventValue : "") + "}";
    }

    public static class Builder {
        private final String eventName;
        private String eventValue;

        public Builder(String eventName) {
            this.eventName = eventName;
        }

        public Builder setEventValue(String eventValue) {
            this.eventValue = eventValue;
            return this;
        }

        public CustomEvent create() {
            return new CustomEvent(eventName, eventValue);
        }
    }
}
