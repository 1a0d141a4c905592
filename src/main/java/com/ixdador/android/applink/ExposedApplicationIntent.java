/*
 * Pulls shared content out of an incoming send intent, either the EXTRA_TEXT string or the
 * EXTRA_STREAM image Uri; each method returns null when that extra is absent.
 */
package com.ixdador.android.applink;

import android.content.Intent;
import android.net.Uri;

public class ExposedApplicationIntent {
    public static String handleSendText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);

        return sharedText;
    }

    public static Uri handleSendImage(Intent intent) {

        Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);

        return imageUri;

    }
}
