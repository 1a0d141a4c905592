package com.ixdador.android.accounts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands AccountManager the binder of the app's Authenticator.
 */
public class AuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new Authenticator(this).getIBinder();
    }
}
