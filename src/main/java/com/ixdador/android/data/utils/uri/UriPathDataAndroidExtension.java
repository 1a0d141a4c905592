package com.ixdador.android.data.utils.uri;

import android.net.Uri;

/**
 * Implemented by every path part so toUri can rebuild the path in order.
 */
interface UriPathDataAndroidExtension {
    // Appends this part onto the given builder and returns that builder.
    Uri.Builder buildOnTo (Uri.Builder buildHere);
}
