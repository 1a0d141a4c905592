/*
 * Dispatches channel and push broadcasts to the subclass callbacks, and for a received push builds
 * and posts the notification itself, wiring its tap and dismiss intents back to this receiver; in
 * the library the push service posts the notification before the receiver hears of the push.
 */
package com.urbanairship;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushMessage;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Urban Airship push receiver base, written for this project from the calls the
 * app makes. A push is delivered as a broadcast with action {@link #ACTION_RECEIVED} and the
 * payload Bundle in {@link #EXTRA_PUSH_BUNDLE}. The receiver builds the notification through the
 * push manager's NotificationFactory and posts it; tapping or dismissing it broadcasts
 * {@link #ACTION_OPENED} / {@link #ACTION_DISMISSED} back here with the same payload and
 * {@link #EXTRA_NOTIFICATION_ID}.
 */
public abstract class AirshipReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String ACTION_OPENED = "com.urbanairship.push.OPENED";
    public static final String ACTION_DISMISSED = "com.urbanairship.push.DISMISSED";
    public static final String ACTION_CHANNEL_UPDATED = "com.urbanairship.push.CHANNEL_UPDATED";
    public static final String EXTRA_PUSH_BUNDLE = "com.urbanairship.push.EXTRA_PUSH_MESSAGE_BUNDLE";
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";
    public static final String EXTRA_BUTTON_ID = "com.urbanairship.push.EXTRA_NOTIFICATION_BUTTON_ID";
    public static final String EXTRA_BUTTON_FOREGROUND = "com.urbanairship.push.EXTRA_NOTIFICATION_BUTTON_FOREGROUND";
    /** CHANNEL_UPDATED without a channel id reports a failed registration. */
    public static final String EXTRA_CHANNEL_ID = "com.urbanairship.push.EXTRA_CHANNEL_ID";
    public static final String EXTRA_CHANNEL_CREATED = "com.urbanairship.push.EXTRA_CHANNEL_CREATED";

    private static final AtomicInteger NOTIFICATION_IDS = new AtomicInteger((int) (System.currentTimeMillis() / 1000));

    public static class NotificationInfo {
        private final PushMessage message;
        private final int notificationId;

        NotificationInfo(PushMessage message, int notificationId) {
            this.message = message;
            this.notificationId = notificationId;
        }

        public PushMessage getMessage() {
            return message;
        }

        public int getNotificationId() {
            return notificationId;
        }
    }

    public static class ActionButtonInfo {
        private final String buttonId;
        private final boolean foreground;

        ActionButtonInfo(String buttonId, boolean foreground) {
            this.buttonId = buttonId;
            this.foreground = foreground;
        }

        public String getButtonId() {
            return buttonId;
        }

        public boolean isForeground() {
            return foreground;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_CHANNEL_UPDATED.equals(action)) {
            String channelId = intent.getStringExtra(EXTRA_CHANNEL_ID);
            if (channelId == null) {
                onChannelRegistrationFailed(context);
            } else if (intent.getBooleanExtra(EXTRA_CHANNEL_CREATED, false)) {
                onChannelCreated(context, channelId);
            } else {
                onChannelUpdated(context, channelId);
            }
            return;
        }
        Bundle bundle = intent.getBundleExtra(EXTRA_PUSH_BUNDLE);
        PushMessage message = new PushMessage(bundle != null ? bundle : new Bundle());
        NotificationInfo info = new NotificationInfo(message, intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1));
        if (ACTION_RECEIVED.equals(action)) {
            receive(context, message);
        } else if (ACTION_OPENED.equals(action)) {
            String buttonId = intent.getStringExtra(EXTRA_BUTTON_ID);
            boolean foreground = intent.getBooleanExtra(EXTRA_BUTTON_FOREGROUND, true);
            boolean handled = buttonId == null ? onNotificationOpened(context, info)
                    : onNotificationOpened(context, info, new ActionButtonInfo(buttonId, foreground));
            if (!handled && foreground) {
                // Not handled by the app: open it at its launcher activity.
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (launch != null) {
                    context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }
            }
        } else if (ACTION_DISMISSED.equals(action)) {
            onNotificationDismissed(context, info);
        }
    }

    /**
     * Drops the push when push is disabled; posts a notification only when user notifications are
     * enabled and the factory makes one.
     */
    private void receive(Context context, PushMessage message) {
        PushManager pushManager = UAirship.shared().getPushManager();
        if (!pushManager.isPushEnabled()) {
            Logger.info("Push disabled, dropping " + message);
            return;
        }
        int notificationId = NOTIFICATION_IDS.incrementAndGet();
        Notification notification = pushManager.isUserNotificationsEnabled()
                ? pushManager.getNotificationFactory().createNotification(message, notificationId) : null;
        if (notification != null) {
            if (notification.contentIntent == null) {
                notification.contentIntent = PendingIntent.getBroadcast(context, notificationId,
                        forward(context, ACTION_OPENED, message, notificationId), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            if (notification.deleteIntent == null) {
                notification.deleteIntent = PendingIntent.getBroadcast(context, notificationId,
                        forward(context, ACTION_DISMISSED, message, notificationId), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);
        }
        onPushReceived(context, message, notification != null);
        if (notification != null) {
            onNotificationPosted(context, new NotificationInfo(message, notificationId));
        }
    }

    private static Intent forward(Context context, String action, PushMessage message, int notificationId) {
        return new Intent(action)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_PUSH_BUNDLE, message.getPushBundle())
                .putExtra(EXTRA_NOTIFICATION_ID, notificationId);
    }

    // Callbacks for subclasses; the base does nothing more with them.

    protected void onChannelCreated(Context context, String channelId) {
    }

    protected void onChannelUpdated(Context context, String channelId) {
    }

    protected void onChannelRegistrationFailed(Context context) {
    }

    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) {
    }

    protected void onNotificationPosted(Context context, NotificationInfo notificationInfo) {
    }

    /** Returns true when the app handled the open; otherwise the app is opened at its launcher. */
    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo) {
        return false;
    }

    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo, ActionButtonInfo actionButtonInfo) {
        return false;
    }

    protected void onNotificationDismissed(Context context, NotificationInfo notificationInfo) {
    }
}
