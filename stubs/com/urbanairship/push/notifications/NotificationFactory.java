package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;

import com.urbanairship.push.PushMessage;

/**
 * Stand-in for the Urban Airship notification factory, written for this project from the calls
 * the app makes. The receiver asks the push manager's factory for the notification of each push
 * and posts it under notificationId; when the notification has no content or delete intent the
 * receiver adds ones that report the open or dismissal back to it.
 */
public abstract class NotificationFactory {
    private final Context context;

    public NotificationFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /** The notification to post for message, or null to post none. */
    public abstract Notification createNotification(PushMessage message, int notificationId);
}
