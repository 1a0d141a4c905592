/*
 * Holds push settings in memory and only imitates registration: the channel id is a random UUID
 * made at construction, and updateRegistration just logs and broadcasts CHANNEL_UPDATED, whereas
 * the library registers the channel with its server and has no channel id until that succeeds.
 */
package com.urbanairship.push;

import android.content.Context;
import android.content.Intent;

import com.urbanairship.AirshipReceiver;
import com.urbanairship.Logger;
import com.urbanairship.push.notifications.DefaultNotificationFactory;
import com.urbanairship.push.notifications.NotificationFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Urban Airship push manager, written for this project from the calls the app
 * makes. Keeps in memory the channel id made at take-off and everything the app sets, so it reads
 * back; registration updates are announced to the app's receiver as CHANNEL_UPDATED broadcasts.
 */
public class PushManager {
    private final Context context;
    private final String channelId = UUID.randomUUID().toString();
    private final Map<String, Set<String>> tagGroups = new HashMap<>();
    private NotificationFactory notificationFactory;
    private boolean pushEnabled = true;
    private boolean userNotificationsEnabled;
    private boolean vibrateEnabled;
    private String alias;

    public PushManager(Context context) {
        this.context = context;
        notificationFactory = new DefaultNotificationFactory(context);
    }

    public String getChannelId() {
        return channelId;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    public boolean isUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    public void setUserNotificationsEnabled(boolean userNotificationsEnabled) {
        this.userNotificationsEnabled = userNotificationsEnabled;
    }

    public boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    public void setVibrateEnabled(boolean vibrateEnabled) {
        this.vibrateEnabled = vibrateEnabled;
    }

    public NotificationFactory getNotificationFactory() {
        return notificationFactory;
    }

    public void setNotificationFactory(NotificationFactory notificationFactory) {
        this.notificationFactory = notificationFactory;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /** Tags added through the editors, by group. */
    public Map<String, Set<String>> getTagGroups() {
        return tagGroups;
    }

    public TagGroupsEditor editTagGroups() {
        return new TagGroupsEditor(this);
    }

    void addTags(Map<String, Set<String>> added) {
        for (Map.Entry<String, Set<String>> group : added.entrySet()) {
            Set<String> tags = tagGroups.get(group.getKey());
            if (tags == null) {
                tags = new HashSet<>();
                tagGroups.put(group.getKey(), tags);
            }
            tags.addAll(group.getValue());
        }
        Logger.info("Tag groups now " + tagGroups);
    }

    public void updateRegistration() {
        Logger.info("Registration of channel " + channelId + ": alias " + alias + ", push " + pushEnabled
                + ", user notifications " + userNotificationsEnabled);
        sendChannelUpdate(false);
    }

    /** Tells the app's AirshipReceiver that the channel was created or updated. */
    public void sendChannelUpdate(boolean created) {
        context.sendBroadcast(new Intent(AirshipReceiver.ACTION_CHANNEL_UPDATED)
                .setPackage(context.getPackageName())
                .putExtra(AirshipReceiver.EXTRA_CHANNEL_ID, channelId)
                .putExtra(AirshipReceiver.EXTRA_CHANNEL_CREATED, created));
    }
}
