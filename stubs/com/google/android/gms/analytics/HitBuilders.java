package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' HitBuilders, written for this project from the calls the app
 * makes (see GoogleAnalytics for why). Each builder makes a plain map of hit parameters; "&t" is
 * the hit type. Null values are left out.
 */
public class HitBuilders {

    public static class HitBuilder {
        private final Map<String, String> params = new HashMap<>();

        HitBuilder(String hitType) {
            put("&t", hitType);
        }

        final void put(String key, String value) {
            if (value != null) {
                params.put(key, value);
            }
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            put("&el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            put("&ev", Long.toString(value));
            return this;
        }
    }

    /** A screen view; the tracker adds its screen name. */
    public static class AppViewBuilder extends HitBuilder {
        public AppViewBuilder() {
            super("screenview");
        }
    }

    public static class TimingBuilder extends HitBuilder {
        public TimingBuilder() {
            super("timing");
        }

        public TimingBuilder setCategory(String category) {
            put("&utc", category);
            return this;
        }

        /** Duration in milliseconds. */
        public TimingBuilder setValue(long value) {
            put("&utt", Long.toString(value));
            return this;
        }

        public TimingBuilder setVariable(String variable) {
            put("&utv", variable);
            return this;
        }

        public TimingBuilder setLabel(String label) {
            put("&utl", label);
            return this;
        }
    }
}
