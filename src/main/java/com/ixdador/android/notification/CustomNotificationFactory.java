package com.ixdador.android.notification;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ixdador.Ixdador1.R;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.notifications.DefaultNotificationFactory;

/**
 * Builds the app's branded push notification: the app name over the alert text (expandable), with
 * the small icon and colour set on the factory. A push without alert text shows nothing.
 */
public class CustomNotificationFactory extends DefaultNotificationFactory {

    public CustomNotificationFactory(Context context) {
        super(context);
    }

    @Override
    public Notification createNotification(PushMessage message, int notificationId) {
        String alert = message.getAlert();
        if (TextUtils.isEmpty(alert)) {
            return null;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext())
                .setContentTitle(getContext().getString(R.string.app_name))
                .setContentText(alert)
                .setTicker(alert)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(alert))
                .setSmallIcon(getSmallIconId())
                .setColor(getColor())
                .setCategory(NotificationCompat.CATEGORY_SOCIAL)
                .setAutoCancel(true);
        if (UAirship.shared().getPushManager().isVibrateEnabled()) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }
        return builder.build();
    }
}
