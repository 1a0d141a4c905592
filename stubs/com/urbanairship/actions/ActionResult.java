package com.urbanairship.actions;

/**
 * Stand-in for the Urban Airship action result, written for this project from the calls the app
 * makes. The app only returns empty results, so a result carries nothing.
 */
public class ActionResult {

    private ActionResult() {
    }

    public static ActionResult newEmptyResult() {
        return new ActionResult();
    }
}
