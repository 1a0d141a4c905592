package com.urbanairship.actions;

/**
 * Stand-in for the Urban Airship action base, written for this project from the calls the app
 * makes.
 */
public abstract class Action {

    public abstract ActionResult perform(ActionArguments arguments);

    public boolean acceptsArguments(ActionArguments arguments) {
        return true;
    }
}
