/*
 * Carries a downloaded file's Uri and MIME type and can hand them to whichever app views that
 * type.
 */
package com.ixdador.android.events;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class WebDataDownloadedEvent {

    private final Uri file;
    private final String mimeType;

    public WebDataDownloadedEvent(Uri file, String mimeType) {
        this.file = file;
        this.mimeType = mimeType;
    }


    public boolean launch(Context context) {
        boolean success = true;

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(file, mimeType);
        // Grants the handling activity read access to the Uri, which a content Uri needs for
        // another app to open it.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try{
            context.startActivity(intent);
        }
        catch(ActivityNotFoundException e){
            success = false;
        }

        return success;
    }

}
