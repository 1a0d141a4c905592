/*
 * Receives Airship channel and notification callbacks, logging each one and keeping the latest
 * Context in a field. When a notification body is opened, it wraps the message in an
 * IxdadorPushNotification. If the canonical push id differs from the last one handled and the link
 * is usable, it starts DeepLinkActivity with that Uri and a marker extra, which activities check
 * through isFromPNS. Action-button opens are only logged and never launch anything.
 */
package com.ixdador.android.pns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.ixdador.android.applink.deeplink.DeepLinkActivity;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.push.PushMessage;

public class PNSReceiver extends AirshipReceiver {
    private static final String TAG = "UATEST-PNSRcvr";

    /**
     * Prefixed with the canonical class name; launchUri sets it to true and isFromPNS reads it.
     */
    public static final String IS_FROM_PNSRECEIVER_EXTRAS_KEY = PNSReceiver.class.getCanonicalName() + ".IS_FROM_PNSRECEIVER_EXTRAS_KEY";

    private Context context;
    private IxdadorPushNotification pushNotification;

    /**
     * True only when the activity's Intent carries this extra set to true; an absent extra or a
     * false value gives false.
     */
    public static boolean isFromPNS(Activity callingActivity) {
        return (callingActivity.getIntent() != null)
                && callingActivity.getIntent().hasExtra(IS_FROM_PNSRECEIVER_EXTRAS_KEY)
                && callingActivity.getIntent().getBooleanExtra(IS_FROM_PNSRECEIVER_EXTRAS_KEY, false);
    }

    @Override
    protected void onChannelCreated(@NonNull Context context, @NonNull String channelId) {
        // Callbacks store the context because launchUri builds its Intent from this field.
        this.context = context;
        Log.i(TAG, "onChannelCreated " + channelId);
    }

    @Override
    protected void onChannelUpdated(@NonNull Context context, @NonNull String channelId) {
        this.context = context;
        Log.i(TAG, "onChannelUpdated " + channelId);
    }

    @Override
    protected void onChannelRegistrationFailed(Context context) {
        this.context = context;
        Log.i(TAG, "onChannelRegistrationFailed");
    }

    @Override
    protected void onPushReceived(@NonNull Context context, @NonNull PushMessage message, boolean notificationPosted) {
        this.context = context;
        Log.i(TAG, "onPushReceived " + message + " " + (notificationPosted ? "Foreground" : "background"));
    }

    @Override
    protected void onNotificationPosted(@NonNull Context context, @NonNull NotificationInfo notificationInfo) {
        this.context = context;
        Log.i(TAG, "onBackgroundPushReceived " + notificationInfo.getMessage());
    }

    @Override
    protected boolean onNotificationOpened(@NonNull Context context, @NonNull NotificationInfo notificationInfo) {
        Log.i(TAG, "onNotificationOpened " + notificationInfo.getMessage() + " " + notificationInfo.getNotificationId());
        // Delegates to the PushMessage overload, which records the context and launches the
        // message's link. True tells Airship the open was handled; false lets it open the app.
        return onNotificationOpened(context, notificationInfo.getMessage(), notificationInfo.getNotificationId());
    }

    @Override
    protected boolean onNotificationOpened(@NonNull Context context, @NonNull NotificationInfo notificationInfo, @NonNull ActionButtonInfo actionButtonInfo) {
        Log.d(TAG, "onNotificationOpened " + notificationInfo.getMessage() + " " + notificationInfo.getNotificationId() + " " + actionButtonInfo.isForeground());
        // Action-button opens go to onNotificationActionOpened, which returns true without
        // launching, so Airship treats them as handled.
        return onNotificationActionOpened(context,
                                            notificationInfo.getMessage(),
                                            notificationInfo.getNotificationId(),
                                            actionButtonInfo.getButtonId(),
                                            actionButtonInfo.isForeground());
    }

    protected boolean onNotificationOpened(Context context, PushMessage pushMessage, int notificationId) {
        this.context = context;
        Log.i(TAG, "onNotificationActionOpened " + pushMessage + " " + notificationId);
        // The context stored just above is the one launchUri will use, so it must be set before
        // setIfDifferent runs.
        return setIfDifferent(pushMessage, passOff);
    }

    protected boolean onNotificationActionOpened(Context context, PushMessage pushMessage, int notificationId, String buttonId, boolean isForeground) {
        this.context = context;
        Log.i(TAG, "onNotificationActionOpened " + pushMessage + " " + notificationId + " " + buttonId + " " + isForeground);
        return true;
    }

    @Override
    protected void onNotificationDismissed(@NonNull Context context, @NonNull NotificationInfo notificationInfo) {
        Log.i(TAG, "onNotificationDismissed " + notificationInfo.getMessage() + " " + notificationInfo.getNotificationId());
    }

    private interface PNSHandler {
        boolean execute(IxdadorPushNotification pnsMessage);
    }

    /**
     * Synchronized so the compare-and-replace of pushNotification is atomic per receiver instance.
     * The new message is stored before the handler runs, so opening the same push twice returns
     * false the second time, even if the first launch was skipped for a bad link.
     */
    private synchronized boolean setIfDifferent(PushMessage message, PNSHandler runIfDifferent) {
        boolean isDifferent = ((pushNotification == null)
                || !pushNotification.getPushMessage().getCanonicalPushId().equals(message.getCanonicalPushId()));
        boolean hasLaunched = false;
        if (isDifferent) {
            pushNotification = new IxdadorPushNotification(message);
            hasLaunched = runIfDifferent.execute(pushNotification);
        }
        return (isDifferent && hasLaunched);
    }

        /**
         * Used for body opens, it launches only when the link is neither missing nor the ERROR
         * sentinel. For a new message, its result is what setIfDifferent returns.
         */
        private final PNSHandler passOff = new PNSHandler() {

            @Override
            public boolean execute(IxdadorPushNotification urbanAirshipPNS) {
                boolean hasLaunched = false;
                if (urbanAirshipPNS.isUriNull() || urbanAirshipPNS.isUriInError()) {
                    // fail those that came with a NULL or Error URI.
                    Log.d(TAG + ".passOff", "Failed to launch PushNotification, Uri Missing or Incomplete. Ignoring.");
                } else {
                    hasLaunched = true;
                    launchUri(urbanAirshipPNS.getUri());
                }
                return hasLaunched;
            }
        };

    private void launchUri(Uri uri) {
        Intent intent = new Intent(context, DeepLinkActivity.class);
        intent.setData(uri);
        intent.putExtra(IS_FROM_PNSRECEIVER_EXTRAS_KEY, true);
        // NEW_TASK is needed to start an Activity from a non-Activity Context such as a
        // receiver's. CLEAR_TOP brings an existing DeepLinkActivity in the task forward and
        // finishes the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

}
