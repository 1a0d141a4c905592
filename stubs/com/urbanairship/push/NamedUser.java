package com.urbanairship.push;

import com.urbanairship.Logger;

/**
 * Stand-in for the Urban Airship named user, written for this project from the calls the app
 * makes. Keeps the id in memory.
 */
public class NamedUser {
    private final PushManager pushManager;
    private String id;

    public NamedUser(PushManager pushManager) {
        this.pushManager = pushManager;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void forceUpdate() {
        Logger.info("Named user " + id + " on channel " + pushManager.getChannelId());
    }
}
