/*
 * Bus whose post only queues the dispatch on the Android main looper. post returns at once, and
 * subscribers run later on the main thread, with NoThrowBus's exception reporting.
 */
package com.ixdador.android.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.ThreadEnforcer;

public class AsyncBus extends NoThrowBus {
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    public AsyncBus() {}
    public AsyncBus(String identifier) {super(identifier);}
    public AsyncBus(ThreadEnforcer enforcer) {super(enforcer);}
    public AsyncBus(ThreadEnforcer enforcer, String identifier) {super(enforcer,identifier);}

    @Override
    public void post(final Object event) {
        // A call made on the main thread is also queued rather than dispatched inline, so
        // subscribers never run inside the caller's post.
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncBus.super.post(event);
            }
        });
    }
}
