/*
 * Reports features that do not exist yet, either by throwing NotYetImplementedException or by
 * showing a toast. Both build their text from the nyi_title resource, appending " : " and the
 * caller's text when that text is not blank. Debug builds toast entries that rotate through the
 * nyi_song array instead of the title.
 */
package com.ixdador.android.utils;

import android.content.Context;
import android.widget.Toast;

import com.ixdador.Ixdador1.R;

/**
 * All the untapped parts of our app not yet implemented
 *
 */
public final class NotYetImplementedUtilities {

    public static class NotYetImplementedException extends RuntimeException {

        public NotYetImplementedException(String detailMessage) {
            super(detailMessage);
        }

        public NotYetImplementedException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public NotYetImplementedException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * Evaluated once when the class loads, which decides the toast text for the whole process.
     */
    private static final boolean isRelease = !DroidUtils.IsDebuggable();

    public static void throwIt(Context ctx, String alternativeText) {
        throwIt(ctx, alternativeText, null);
    }

    public static void throwIt(Context ctx)  {
        throwIt(ctx, null, null);
    }

    public static void throwIt(Context ctx, Throwable throwable)  {
        throwIt(ctx, null, throwable);
    }

    /**
     * Always throws. Blank text, e.g. "   ", counts as absent because it is trimmed before the
     * length check.
     */
    public static void throwIt(Context ctx, String alternativeText, Throwable throwable)  {
        throw new NotYetImplementedException(
                (alternativeText == null || alternativeText.trim().length() <= 0 ?
                        ctx.getString(R.string.nyi_title) : (ctx.getString(R.string.nyi_title) + " : " + alternativeText)),
                throwable
        );
    }

    /**
     * Shared rotation position for nyiString, guarded by the class lock.
     */
    private static int cnt;

    private static synchronized String nyiString(Context ctx) {
        final String[] strs = ctx.getResources().getStringArray(R.array.nyi_song);
        // The reset runs before the read, so a count at or past the array length wraps to 0; with
        // 3 entries the calls return indices 0, 1, 2, 0. An empty array still fails on the read.
        if (cnt >= strs.length) {
            cnt = 0;
        }
        String out = strs[cnt];
        ++cnt;
        return out;
    }

    public static synchronized void showItViaToast(Context ctx) {
        showItViaToast(ctx, null);
    }

    public static synchronized void showItViaToast(Context ctx, String alternativeText)  {
        if (isRelease) {
            Toast.makeText(ctx,
                    (alternativeText == null || alternativeText.trim().length() <= 0 ?
                            ctx.getString(R.string.nyi_title) : (ctx.getString(R.string.nyi_title) + " : " + alternativeText)),
                    Toast.LENGTH_LONG).show();
        }
        else {
            // Only one branch of the conditional runs, so each toast advances the rotation exactly
            // once.
            Toast.makeText(ctx, (alternativeText == null || alternativeText.trim().length() <= 0 ?
                            nyiString(ctx) : (nyiString(ctx) + " : " + alternativeText)),
                    Toast.LENGTH_LONG).show();
        }
    }
}
