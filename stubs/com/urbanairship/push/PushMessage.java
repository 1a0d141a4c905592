package com.urbanairship.push;

import android.os.Bundle;

/**
 * Stand-in for the Urban Airship push message, written for this project from the calls the app
 * makes. Wraps the push payload Bundle.
 */
public class PushMessage {
    /** Payload key of the text shown in the notification. */
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    /** Payload key of the id that is the same for every delivery of one push. */
    public static final String EXTRA_PUSH_ID = "com.urbanairship.push.CANONICAL_PUSH_ID";

    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = pushBundle;
    }

    public Bundle getPushBundle() {
        return pushBundle;
    }

    public String getCanonicalPushId() {
        return pushBundle.getString(EXTRA_PUSH_ID);
    }

    public String getAlert() {
        return pushBundle.getString(EXTRA_ALERT);
    }

    @Override
    public String toString() {
        return "PushMessage{" + pushBundle + "}";
    }
}
