package com.ixdador.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.events.ReferrerReceivedEvent;

/**
 * Receives the store's INSTALL_REFERRER broadcast and hands its "referrer" extra to the app bus,
 * where IxdadorApplication turns it into campaign tags.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ReferrerReceivedEvent event = new ReferrerReceivedEvent();
        event.setReferrerId(intent.getStringExtra("referrer"));
        IxdadorApplication.getBus().post(event);
    }
}
