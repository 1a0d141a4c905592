/*
 * Passes every constructor form through to com.squareup.otto.NoThrowBus. It overrides onException
 * so that dispatch exceptions are logged and reported to Crashlytics.
 */
package com.ixdador.android.bus;

import com.crashlytics.android.Crashlytics;
import com.ixdador.android.logging.Log;
import com.squareup.otto.ThreadEnforcer;

public class NoThrowBus extends com.squareup.otto.NoThrowBus {
    public NoThrowBus() {}
    public NoThrowBus(String identifier) {super(identifier);}
    public NoThrowBus(ThreadEnforcer enforcer) {super(enforcer);}
    public NoThrowBus(ThreadEnforcer enforcer, String identifier) {super(enforcer,identifier);}
    /**
     * This override neither rethrows nor calls super, so a reported exception goes no further from
     * here.
     */
    @Override
    protected void onException(final Exception e) {
        Log.e("NoThrowBus", "Caught low-level dispatch event... Sending to crashlogger.", e);
        Crashlytics.logException(e);
    }
}
