package com.ixdador.android.data.utils;

import android.net.Uri;

import java.net.URI;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public final class UriUtils {

    public static Uri toUri(URI uri) {
        // toASCIIString percent-encodes non-ASCII characters, so Uri.parse only sees ASCII.
        return Uri.parse(uri.toASCIIString());
    }

    public static Uri toUri(URL url) {
        // Goes through the URL's plain string, so unlike the URI overload nothing is re-encoded.
        return toUri(url.toString());
    }

    public static Uri toUri(String uriString) {
        return Uri.parse(uriString);
    }

    public static Uri toUri(Uri uri) {
        return uri;
    }


    /**
     * Converts a byte size to an upper-exclusive String representation
     *
     * breakpoints:
     *
     * < 1024
     *      Byte(s)
     * <1,048,576
     *      KB        (1024^2)
     * <1,073,741,824
     *      MB        (1024^3)
     * <1,099,511,627,776
     *      GB        (1024^4)
     * >=1,099,511,627,776
     *      TB
     *
     * @param sizeInBytes a long designating the number of bytes to evaluate
     * @return a String with the NumberFormat'ed value (two decimal pts) and
     *         the appropriate suffix
     */
    public static String bytes2String(long sizeInBytes) {
        // DecimalFormat uses the default locale, so separators vary. 1536 gives "1.5 KB" and
        // 5,000,000 gives "4.77 MB". Negative sizes fall into Byte(s).
        NumberFormat nf = new DecimalFormat();
        nf.setMaximumFractionDigits(2);

        try
        {
            return sizeInBytes < 1024                       ? nf.format(sizeInBytes)                            + " Byte(s)":
                    sizeInBytes < 1048576                   ? nf.format(sizeInBytes / 1024.0)                   + " KB":
                            sizeInBytes < 1073741824                ? nf.format(sizeInBytes / 1048576.0)                + " MB":
                                    sizeInBytes < 1099511627776L            ? nf.format(sizeInBytes / 1073741824.0)             + " GB":
                                            nf.format(sizeInBytes / 1099511627776.0)             + " TB";
        }
        catch (Exception e)
        {
            // The fallback prints the raw count without formatting.
            return sizeInBytes + " Byte(s)";
        }
    }
}
