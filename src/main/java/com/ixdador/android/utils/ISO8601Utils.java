package com.ixdador.android.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;

/**
 * ISO-8601 dates as the API sends them ("2015-06-26T20:58:47.000Z"), built on Gson's own parser
 * and formatter.
 */
public final class ISO8601Utils {
    private ISO8601Utils() {
    }

    /** Parses the whole text; a malformed date throws ParseException. */
    public static Date parse(String date) throws ParseException {
        return com.google.gson.internal.bind.util.ISO8601Utils.parse(date, new ParsePosition(0));
    }

    /** Formats in UTC with a trailing 'Z', with milliseconds when asked. */
    public static String format(Date date, boolean millis) {
        return com.google.gson.internal.bind.util.ISO8601Utils.format(date, millis);
    }
}
