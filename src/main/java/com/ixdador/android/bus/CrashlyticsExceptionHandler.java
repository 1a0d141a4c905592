/*
 * Intercepted bus exceptions go to Crashlytics first, then also to SafeBus's error-log handler.
 */
package com.ixdador.android.bus;

import com.crashlytics.android.Crashlytics;

public class CrashlyticsExceptionHandler implements SafeBus.ExceptionHandler {

    @Override
    public void onExceptionIntercepted(Throwable ex) {
        Crashlytics.logException(ex);
        // Any failure of the log handler is swallowed, so it cannot escape back into SafeBus's
        // exception path.
        try {
            SafeBus.ERROR_LOG_EXCEPTION_HANDLER.onExceptionIntercepted(ex);
        } catch (Throwable ignored) {
            //Can't call default handler, who cares
        }
    }
}
