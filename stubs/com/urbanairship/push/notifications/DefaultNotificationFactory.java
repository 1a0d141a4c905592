package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;

/**
 * Stand-in for the Urban Airship default notification factory, written for this project from the
 * calls the app makes. Shows the alert under the app's name with the set small icon and colour;
 * a push without alert gets no notification.
 */
public class DefaultNotificationFactory extends NotificationFactory {
    private int smallIconId;
    private int color = Notification.COLOR_DEFAULT;

    public DefaultNotificationFactory(Context context) {
        super(context);
        smallIconId = context.getApplicationInfo().icon;
    }

    public int getSmallIconId() {
        return smallIconId;
    }

    public void setSmallIconId(int smallIconId) {
        this.smallIconId = smallIconId;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public Notification createNotification(PushMessage message, int notificationId) {
        String alert = message.getAlert();
        if (alert == null) {
            return null;
        }
        Notification.Builder builder = new Notification.Builder(getContext())
                .setContentTitle(getContext().getApplicationInfo().loadLabel(getContext().getPackageManager()))
                .setContentText(alert)
                .setStyle(new Notification.BigTextStyle().bigText(alert))
                .setSmallIcon(smallIconId)
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setColor(color);
        }
        if (UAirship.shared().getPushManager().isVibrateEnabled()) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }
        return builder.build();
    }
}
