/*
 * Builds the SyncAdapter once, on the first onCreate, and keeps it static, so each later instance
 * of the service binds the same adapter; onBind relies on onCreate having run first.
 */
package com.ixdador.android.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the system the binder of the one SyncAdapter of the process.
 */
public class SyncService extends Service {

    private static final Object lock = new Object();
    private static SyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
