package com.urbanairship.actions;

/**
 * Stand-in for the Urban Airship action arguments, written for this project from the calls the
 * app makes.
 */
public class ActionArguments {
    private final ActionValue value;

    public ActionArguments(ActionValue value) {
        this.value = value;
    }

    public ActionValue getValue() {
        return value;
    }
}
