package com.urbanairship.actions;

/**
 * Stand-in for the Urban Airship action value, written for this project from the calls the app
 * makes.
 */
public class ActionValue {
    private final Object value;

    public ActionValue(Object value) {
        this.value = value;
    }

    /** The value when it is a string, otherwise null. */
    public String getString() {
        return value instanceof String ? (String) value : null;
    }
}
