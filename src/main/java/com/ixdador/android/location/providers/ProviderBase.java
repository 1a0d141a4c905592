/*
 * Holds the state every provider shares: the Android context, a tag (a random UUID until setTag
 * replaces it), the two listeners and a primed flag. Subclasses call markPrimed when the listener
 * accepts a fix, and getAndSet lets only the first such call reach onPrimed.
 */
package com.ixdador.android.location.providers;

import android.content.Context;

import com.ixdador.android.location.IxdadorLocationManagerListenerInternal;
import com.ixdador.android.logging.Log;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

abstract class ProviderBase<LR, CC, DC, EC> implements LocationProvider<LR, CC, DC, EC> {
    
    protected final Context context;
    
    protected final AtomicReference<String> tag;
    protected final AtomicBoolean primed;
    
    /**
     * Stays null until setListener runs, so callers check it before delivering fixes.
     */
    protected IxdadorLocationManagerListenerInternal<Boolean> locationListener;
    protected ConnectionListener<CC, DC, EC> connectionListener;
    
    protected ProviderBase(final Context context) {
        this.context = context;
        this.tag = new AtomicReference<>(UUID.randomUUID().toString());
        this.primed = new AtomicBoolean(false);
    }
    
    public final String getTag() {
        return this.tag.get();
    }
    
    public final void setTag(final String value) {
        this.tag.set(value);
    }
    
    /**
     * Nothing here resets primed, so onPrimed runs at most once per instance. Among concurrent
     * callers, exactly one wins getAndSet.
     */
    protected final void markPrimed() {
        if (!this.primed.getAndSet(true)) {
            Log.v(this.getClass().getSimpleName(), "markPrimed(...)");
            this.onPrimed();
        }
    }
    
    protected abstract void onPrimed();
    
    @Override
    public final boolean isPrimed() {
        return this.primed.get();
    }
    
    @Override
    public final void setListener(final IxdadorLocationManagerListenerInternal<Boolean> listener) {
        this.locationListener = listener;
    }
    
    @Override
    public final void setConnectionListener(final ConnectionListener<CC, DC, EC> connectionListener) {
        this.connectionListener = connectionListener;
    }
}
