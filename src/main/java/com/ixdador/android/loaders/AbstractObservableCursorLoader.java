package com.ixdador.android.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

/**
 * A CursorLoader that also reloads when anything under its query Uri changes. The provider's
 * cursors carry no notification Uri, so the observer is registered on the Uri itself, from the
 * first start until reset. Subclasses may unregister it around their own writes.
 */
public abstract class AbstractObservableCursorLoader extends CursorLoader {
    private final ContentObserver observer = new ForceLoadContentObserver();
    private boolean observing;

    protected AbstractObservableCursorLoader(Context context, Uri uri, String[] projection, String selection,
                                             String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    protected synchronized void registerObserver() {
        if (!observing) {
            getContext().getContentResolver().registerContentObserver(getUri(), true, observer);
            observing = true;
        }
    }

    protected synchronized void unregisterObserver() {
        if (observing) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observing = false;
        }
    }

    @Override
    protected void onStartLoading() {
        registerObserver();
        super.onStartLoading();
    }

    @Override
    protected void onReset() {
        super.onReset();
        unregisterObserver();
    }
}
