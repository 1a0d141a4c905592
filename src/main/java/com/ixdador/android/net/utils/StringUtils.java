/*
 * String helpers for URL encoding, range replacement, a rough English plural check, and lenient
 * emptiness and boolean parsing. The Safe variants wrap the encoders and turn an
 * unsupported-encoding failure into a null result.
 */
package com.ixdador.android.net.utils;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class StringUtils {

    public static String EMPTY = "";

    public static String urlEncodeString(String subject) throws UnsupportedEncodingException {
        // String.valueOf turns a null subject into the text "null", which is then encoded instead
        // of failing.
        return URLEncoder.encode(String.valueOf(subject), "UTF-8");
    }

    public static String urlEncodeStringWithQuerySpaces(String subject) throws UnsupportedEncodingException {
        return urlEncodeString(subject).replace("%20", "+");
    }

    public static String urlEncodeStringSafe(String subject) {
        String encodedString = null;
        try {
            encodedString = urlEncodeString(subject);
        } catch (UnsupportedEncodingException ignored) {
        }
        return encodedString;
    }

    public static String urlEncodeStringWithQuerySpacesSafe(String subject) {
        String encodedString = null;
        try {
            encodedString = urlEncodeStringWithQuerySpaces(subject);
        } catch (UnsupportedEncodingException ignored) {
        }
        return encodedString;
    }

    public static String replaceCharactersInRange(String subject, int start, int end, String withString) {
        // The end index is inclusive: ("abcde", 1, 2, "X") keeps "a" and "de" and gives "aXde".
        // Indexes outside the string throw StringIndexOutOfBoundsException.
        return String.format("%s%s%s", subject.substring(0, start), withString, subject.substring(end + 1, subject.length()));
    }

    public static String replaceCharactersInRange(String subject, Pair<Integer, Integer> range, String withString) {
        return replaceCharactersInRange(subject, range.first, range.second, withString);
    }

    public static boolean matchesEnglishSingularNoun(@NonNull String self, @NonNull String singularNoun) {
        if (self.equals(singularNoun))
            return true;

        // Removes every occurrence of the noun from self and trims the rest. A remainder of "s" or
        // "es" matches later; for example, "cats" against "cat" leaves "s", and "boxes" against
        // "box" leaves "es".
        String endingPlurality = self.replace(singularNoun, "").trim();

        // Rebuilds the expected irregular plural and compares it. "leaf" becomes "lea" + "ves",
        // "knife" replaces "fe" to give "knives", and "city" becomes "cities".
        if (singularNoun.endsWith("f") && self.equals(replaceCharactersInRange(singularNoun, new Pair<>(singularNoun.length() - 1, singularNoun.length() - 1), "ves"))) {
            return true;

        } else if (singularNoun.endsWith("fe") && self.equals(replaceCharactersInRange(singularNoun, new Pair<>(singularNoun.length() - 2, singularNoun.length() - 1), "ves"))) {
            return true;

        } else if (singularNoun.endsWith("y") && self.equals(replaceCharactersInRange(singularNoun, new Pair<>(singularNoun.length() - 1, singularNoun.length() - 1), "ies"))) {
            return true;
        }

        if (endingPlurality.equals("es") || endingPlurality.equals("s")) {
            return true;
        }

        return false;
    }

    public static boolean isEmpty(String string) {
        // Returns true for null, "" and whitespace-only text such as "  ".
        return string == null || string.length() <= 0 || string.trim().length() <= 0;
    }

    public static boolean determineBooleanValue(String string) {
        // Returns false for null, blank text, and (after lower-casing and trimming) "no", "n",
        // "f", "0" or "false". Any other text is true, so " Yes ", "2" and "maybe" all give true.
        final String stringPrepared = string == null ? "" : string.toLowerCase().trim();
        return !StringUtils.isEmpty(string) && !stringPrepared.equals("no") && !stringPrepared.equals("n") && !stringPrepared.equals("f") && !stringPrepared.equals("0") && !stringPrepared.equals("false");
    }

}
