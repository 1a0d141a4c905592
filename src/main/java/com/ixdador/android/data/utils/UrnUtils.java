package com.ixdador.android.data.utils;

import android.net.Uri;

import com.ixdador.android.data.utils.uri.Urn;

import org.apache.commons.lang.StringUtils;

public class UrnUtils {

    private static final String PATH_SEPARATOR = ":";

    /** encodes the type and joins the values with the separator, un-encoding any encoded separators */
    public static Urn create(String type, String... values) {
        // Only type is encoded. Values are joined raw, then any "%3A" in them turns back into ":".
        // create("job", "a", "b") gives "job:a:b".
        return new Urn(String.format("%s:%s",
                Uri.encode(type),
                StringUtils.join(values, PATH_SEPARATOR).replace(Uri.encode(PATH_SEPARATOR),PATH_SEPARATOR)),
                Urn.InputFormat.VALUE_ONLY);
    }
}
