/*
 * Static helpers that turn names, lists, enums and streams into display text, and that style that
 * text with spans. Most methods stand alone, and each treats null in its own way. The
 * separateItems overloads all feed the varargs version, and parseSeparatedList builds on
 * parseSeparatedArray. overlaySpans drives any NonOverlappingSpansIterator by calling next()
 * before getStart and getEnd, so the iterator can update the state those two methods read.
 * TagsIteratorBase follows that order over a list of Tag ranges and needs reset before use. Two
 * ThreadLocals give each thread its own compiled pattern and its own 8192-char read buffer.
 */
package com.ixdador.android.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.data.models.Tag;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Returns the profile-user label when userId equals the signed-in account's id. Otherwise it
     * returns the name chosen by getFullName, with the unknown-user label as the fallback.
     */
    public static String getWho(Context context, String userId, String displayName,
                                String firstName, String lastName) {
        String myUserId = AccountUtils.getUserId(context);
        // A missing account id becomes "" so that equals() below can be called without a null
        // check.
        if(myUserId == null) {
            myUserId = "";
        }
        return myUserId.equals(userId) ?
                context.getString(R.string.contribution_profile_user) :
                getFullName(displayName, firstName, lastName,
                        context.getString(R.string.contribution_unknown_user));
    }

    /**
     * A non-empty displayName always wins; otherwise the name is built from its parts. For example
     * (null, "Ann", "Lee", d) gives "Ann Lee", (null, "", "Lee", d) gives "Lee", (null, "Ann",
     * null, d) gives "Ann", and (null, null, null, d) gives d.
     */
    public static String getFullName(String displayName, String firstname, String lastname, String defaultValue) {
        if (TextUtils.isEmpty(displayName)) {
            boolean noFirstName = TextUtils.isEmpty(firstname);
            boolean noLastName = TextUtils.isEmpty(lastname);
            if (noFirstName) {
                displayName = !noLastName ? lastname : defaultValue;
            } else {
                displayName = !noLastName ? firstname + " " + lastname : firstname;
            }
        }
        return displayName;
    }

    /**
     * Trims leading and trailing characters for which Character.isWhitespace is true and returns
     * the same type it was given. A String comes back as a String; other sequences come back as
     * their own subSequence result. Null or empty input is returned unchanged.
     */
    public static <T extends CharSequence> T stripSurroundingWhiteSpace(T s) {
        if(!TextUtils.isEmpty(s)) {
            int len = s.length();
            int startIdx = -1;
            int idx;
            for (idx = 0; idx < len; idx++) {
                if(!Character.isWhitespace(s.charAt(idx))) {
                    startIdx = idx;
                    break;
                }
            }
            // No non-whitespace character was found, so an empty value of the same kind is
            // returned without scanning backwards.
            if(startIdx < 0) {
                //noinspection unchecked
                return (T)(s instanceof String ? "" : s.subSequence(0, 0));
            }
            // endIdx starts just before startIdx, so the backward scan ends at startIdx, which is
            // known not to be whitespace. For "  ab " this gives startIdx 2 and endIdx 3, so
            // subSequence(2, 4) is "ab".
            int endIdx = startIdx - 1;
            for (idx = len - 1; idx > endIdx; idx--) {
                if(!Character.isWhitespace(s.charAt(idx))) {
                    endIdx = idx;
                    break;
                }
            }
            //noinspection unchecked
            s = (T)s.subSequence(startIdx, endIdx + 1);
        }
        return s;
    }

    // Matches tabs, newlines and any character from U+0590 upwards
    private static final ThreadLocal<Pattern> MATCH_NON_BORING_CHARS = new ThreadLocal<Pattern>() {
        // The pattern is compiled once per thread, on that thread's first get().
        @Override
        protected Pattern initialValue() {
            return Pattern.compile("[\\t\\n\\u0590-\\uFFFF]");
        }
    };

    /**
     * Replaces each matched character separately, so "a\tb" with "_" gives "a_b". The replacement
     * goes through Matcher.replaceAll, so '$' and '\' in it are read as group references and
     * escapes.
     */
    public static String replaceNonBoringCharacters(String string, String replacement) {
        Pattern pattern = MATCH_NON_BORING_CHARS.get();
        Matcher matcher = pattern.matcher(string);
        return matcher.replaceAll(replacement);
    }

    /**
     * Null maps to null; otherwise the result is the constant's declared name(), not its
     * toString().
     */
    public static <E extends Enum<E>> String toEnumString(E enumValue) {
        return enumValue != null ? enumValue.name() : null;
    }

    /**
     * Uses the argument's toString(), so an enum constant or any object whose text equals a
     * constant name works. A name that matches no constant makes Enum.valueOf throw
     * IllegalArgumentException.
     */
    public static <E extends Enum<E>> E toEnum(Class<E> enumClass, Object enumString) {
        return enumString != null ? Enum.valueOf(enumClass, enumString.toString()) : null;
    }

    /**
     * Keeps only ASCII letters and digits, so accented letters and other scripts are removed too;
     * s must not be null.
     */
    public static String stripNonAlphaNumeric(String s) {
        return s.replaceAll("[^a-zA-Z0-9]", "");
    }

    public static boolean isEmailAddress(String email) {
        String patten = "^[a-z0-9A-Z]([-_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        return !TextUtils.isEmpty(email) && email.toLowerCase(Locale.getDefault()).matches(patten);
    }

    /**
     * Null gives null and "" gives an empty array. Otherwise the text is split on the separator,
     * and whitespace around each separator is dropped: "a , b,c" with ',' gives [a, b, c], but
     * leading spaces before the first item stay. The separator goes into the regex as is, so a
     * regex metacharacter such as '.' or '|' changes the split. String.split drops trailing empty
     * items.
     */
    public static String[] parseSeparatedArray(String separatedList, char separator) {
        if(separatedList == null) {
            return null;
        }
        if(TextUtils.isEmpty(separatedList)) {
            return new String[0];
        }
        return separatedList.split("\\s*" + separator + "\\s*");
    }

    /**
     * Has the same null and empty contract as parseSeparatedArray, but returns a modifiable
     * ArrayList.
     */
    public static List<String> parseSeparatedList(String separatedList, char separator) {
        final String[] array = parseSeparatedArray(separatedList, separator);
        final List<String> retVal;
        if(array == null) {
            retVal = null;
        } else {
            retVal = new ArrayList<>(array.length);
            if(array.length != 0) {
                retVal.addAll(Arrays.asList(array));
            }
        }
        return retVal;
    }

    /**
     * Joins the items and skips null and empty ones, so no separator is ever doubled: (", ", "a",
     * null, "", "b") gives "a, b". The result is a plain StringBuilder, so spans in the items are
     * not kept.
     */
    public static CharSequence separateItemsWith(CharSequence separator, CharSequence... items) {
        final StringBuilder sb = new StringBuilder();
        for(CharSequence item : items) {
            if(!TextUtils.isEmpty(item)) {
                if(sb.length() == 0) {
                    sb.append(item);
                } else {
                    sb.append(separator).append(item);
                }
            }
        }
        return sb;
    }

    /**
     * Null or empty lists give "". Each element becomes its toString(), and null elements stay
     * null, so the varargs overload skips them; elements whose text is empty are skipped too.
     */
    public static CharSequence separateItemsAsStringsWith(CharSequence separator,
                                                          List<? extends Object> items) {
        final CharSequence sequence;
        if(items == null || items.isEmpty()) {
            sequence = "";
        } else {
            final CharSequence[] itemsArray = new CharSequence[items.size()];
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                itemsArray[i] = item != null ? items.get(i).toString() : null;
            }
            sequence = separateItemsWith(separator, itemsArray);
        }
        return sequence;
    }

    /**
     * Does the same as the overload above, but for lists that already hold CharSequences, with no
     * conversion.
     */
    public static CharSequence separateItemsWith(CharSequence separator,
                                                 List<? extends CharSequence> items) {
        final CharSequence sequence;
        if(items == null || items.isEmpty()) {
            sequence = "";
        } else {
            final CharSequence[] itemsArray = items.toArray(new CharSequence[items.size()]);
            sequence = separateItemsWith(separator, itemsArray);
        }
        return sequence;
    }

    /**
     * A count below 1 gives null. A count of 1, or a string and separator that are both null or
     * empty, returns string itself. Otherwise the result holds repeatCount copies with the
     * separator between them: ("ab", "-", 3) gives "ab-ab-ab". A null string counts as "", so ("",
     * ",", 3) gives ",,".
     */
    public static CharSequence repeat(CharSequence string,
                                      CharSequence separator,
                                      int repeatCount) {
        final CharSequence retVal;
        if(repeatCount < 1) {
            retVal = null;
        } else if(repeatCount == 1 || (TextUtils.isEmpty(string) && TextUtils.isEmpty(separator))) {
            retVal = string;
        } else {
            if (string == null) {
                string = "";
            }
            if (separator == null) {
                separator = "";
            }

            final boolean stringIsNotEmpty = string.length() > 0;
            final boolean separatorIsNotEmpty = separator.length() > 0;

            final StringBuilder sb = new StringBuilder(repeatCount *
                    (string.length() + separator.length()));
            for (int i = 0; i < repeatCount; i++) {
                if (separatorIsNotEmpty && i > 0) {
                    sb.append(separator);
                }
                if (stringIsNotEmpty) {
                    sb.append(string);
                }
            }
            retVal = sb.toString();
        }
        return retVal;
    }

    /**
     * Edit distance computed by dynamic programming over two rows of length string1.length()+1,
     * swapped after each character of string2. It takes O(n·m) time and O(n) memory; "kitten"
     * against "sitting" gives 3. Neither argument may be null.
     */
    public static int getLevenshteinDistance(CharSequence string1, CharSequence string2) {
        int len1 = string1.length() + 1;
        int len2 = string2.length() + 1;

        // the array of distances
        int[] cost = new int[len1];
        int[] newcost = new int[len1];

        // initial cost of skipping prefix in string1
        for (int i = 0; i < len1; i++) cost[i] = i;

        // dynamically computing the array of distances

        // transformation cost for each letter in string2
        for (int j = 1; j < len2; j++) {

            // initial cost of skipping prefix in string2
            newcost[0] = j;

            // transformation cost for each letter in string1
            for(int i = 1; i < len1; i++) {

                // matching current letters in both strings
                int substitution = string1.charAt(i - 1) == string2.charAt(j - 1) ? 0 : 1;

                // computing cost for each transformation
                int cost_replace = cost[i - 1] + substitution;
                // The previous row at the same column is the cost of skipping the current
                // character of string2.
                int cost_insert  = cost[i] + 1;
                // The current row at the previous column is the cost of skipping the current
                // character of string1.
                int cost_delete  = newcost[i - 1] + 1;

                // keep minimum cost
                newcost[i] = Math.min(Math.min(cost_insert, cost_delete), cost_replace);
            }

            // swap cost/newcost arrays
            int[] swap = cost; cost = newcost; newcost = swap;
        }

        // return final cost/distance
        return cost[len1 - 1];
    }

    // Simplified implementation of missing CharSequence method
    public static int indexOf(CharSequence cs, char c, int start) {
        // start is not clamped: a negative start throws from charAt, and a start at or past the
        // end returns -1.
        for(int i = start; i < cs.length(); i++) {
            if(cs.charAt(i) == c) {
                return i;
            }
        }
        return -1;
    }

    // Simplified implementation of missing CharSequence method
    public static boolean equals(CharSequence cs1, CharSequence cs2) {
        // True only when compare returns exactly 0, so the null handling of compare applies here
        // too.
        return compare(cs1, cs2) == 0;
    }

    // Simplified implementation of missing CharSequence method
    public static int compare(CharSequence cs1, CharSequence cs2) {
        // Stays 1 when the sequences are not both Comparable and cs2 is null, so a non-null
        // sequence then sorts after null.
        int comparison = 1;
        if(cs1 instanceof Comparable && cs2 instanceof Comparable) {
            // Comparable sequences such as String use their own compareTo, which may return any
            // int, so callers should rely only on its sign.
            comparison = ((Comparable)cs1).compareTo(cs2);
        } else {
            assert cs1 != null; //FIXME: how to handle case when both are null?
            if (cs2 != null) {
                // Compares UTF-16 units up to the shorter length, and if no unit differs the
                // shorter sequence comes first. For example "ab" against "abc" returns -1.
                int length = Math.min(cs1.length(), cs2.length());
                for (int index = 0; index < length; index++) {
                    if (cs1.charAt(index) < cs2.charAt(index)) {
                        return -1;
                    }
                    if (cs1.charAt(index) > cs2.charAt(index)) {
                        return 1;
                    }
                }
                if (cs1.length() < cs2.length()) {
                    return -1;
                }
                comparison = cs1.length() > cs2.length() ? 1 : 0;
            }
        }
        return comparison;
    }

    /**
     * An Editable input is changed in place and returned. Anything else is copied into a new
     * SpannableStringBuilder, which keeps the spans of Spanned input, and null starts from an
     * empty builder.
     */
    public static CharSequence append(CharSequence string, CharSequence stringToAppend) {
        return (string instanceof Editable) ?
                ((Editable)string).append(stringToAppend) :
                (string != null ? new SpannableStringBuilder(string) : new SpannableStringBuilder())
                        .append(stringToAppend);
    }

    /**
     * Follows the same rules as the CharSequence overload, for a single char.
     */
    public static CharSequence append(CharSequence string, char charToAppend) {
        return (string instanceof Editable) ?
                ((Editable)string).append(charToAppend) :
                (string != null ? new SpannableStringBuilder(string) : new SpannableStringBuilder())
                        .append(charToAppend);
    }

    // The following method is not defined prior to API level 21 (Lollipop)
    public static SpannableStringBuilder append(SpannableStringBuilder builder,
                                                CharSequence text, Object what, int flags) {
        if(Build.VERSION.SDK_INT >= 21) {
            builder = builder.append(text, what, flags);
        } else {
            // The start is recorded before appending, so the span covers exactly the new text;
            // appending empty text gives a zero-length span at the end.
            int start = builder.length();
            builder.append(text);
            builder.setSpan(what, start, builder.length(), flags);
        }
        return builder;
    }

    /**
     * getStart and getEnd get the original text and return offsets into it for the span that
     * next() returned last.
     */
    public interface NonOverlappingSpansIterator<E> extends Iterator<E> {
        int getStart(CharSequence text);
        int getEnd(CharSequence text);

        // next is implemented in a subclass to return a newly-created span object which may change.
        // In typical implementation internal state may be updated for implementation-specific items
        //  prior to calling next(). getStart() and getEnd() should reference this updated state.
        // next() should not set anything itself: this will be done externally to allow chaining.
    }

    /**
     * Text that is already Spannable gets the spans in place and is returned; other text is copied
     * into a SpannableString first. Each span is INCLUSIVE_EXCLUSIVE, so text inserted at its
     * start joins it but text inserted at its end does not. Offsets must lie within the text, or
     * setSpan throws.
     */
    public static <E> Spannable overlaySpans(CharSequence text, NonOverlappingSpansIterator<E> iterator) {
        //use efficiency of builder if possible
        Spannable builder;
        if(text instanceof Spannable) {
            builder = (Spannable)text;
        } else {
            builder = new SpannableString(text);
        }
        while(iterator.hasNext()) {
            E mark = iterator.next();
            int startIdx = iterator.getStart(text);
            int endIdx = iterator.getEnd(text);
            builder.setSpan(mark, startIdx, endIdx, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private static final ThreadLocal<char[]> LOCAL_CHAR_ARRAY_BUFFER = new ThreadLocal<char[]>() {
        // Each thread reuses one 8192-char buffer across toString calls instead of allocating a
        // new one for every read.
        @Override
        protected char[] initialValue() {
            return new char[8192];
        }
    };

    /**
     * Reads the whole stream as UTF-8 into a String in chunks of up to 8192 chars. The stream is
     * not closed here, so the caller still owns it. An UnsupportedEncodingException is rethrown
     * wrapped in an IOException, so callers handle only IOException.
     */
    public static String toString(InputStream is) throws IOException {
        char[] buffer = LOCAL_CHAR_ARRAY_BUFFER.get();
        Writer writer = new StringWriter();
        try {
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        }
        catch (UnsupportedEncodingException e) {
            throw new IOException(e);
        }
        return writer.toString();
    }

    /**
     * Shows textContent followed by a red " *". For "Name" the text is "Name *", with red on
     * offsets 4 to 6. EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge uncolored.
     */
    public static void setSpansForMandatoryField(TextView textView, String textContent){
        final String colored = " *";
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(textContent);
        int start = builder.length();
        builder.append(colored);
        int end = builder.length();
        builder.setSpan(new ForegroundColorSpan(Color.RED),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
    }

    /**
     * Walks the tags in list order. Each next() moves position forward and sets currentTag, so
     * getStart and getEnd report that tag's startIndex and endIndex. Subclasses build the span
     * object in newSpan(), and color is kept for them. reset must run first, because tags starts
     * out null.
     */
    public abstract static class TagsIteratorBase implements NonOverlappingSpansIterator<Object> {
        protected List<Tag> tags;
        protected int position = -1;
        protected Tag currentTag;
        protected int color;

        @Override
        public int getStart(CharSequence text) {
            return currentTag.startIndex;
        }

        @Override
        public int getEnd(CharSequence text) {
            return currentTag.endIndex;
        }

        @Override
        public boolean hasNext() {
            // position starts at -1, so a list of n tags yields exactly n items.
            return position + 1 < tags.size();
        }

        @Override
        public Object next() {
            position++;
            currentTag = tags.get(position);
            return newSpan();
        }

        @Override
        public void remove() {
            throw new RuntimeException("Cannot remove items."); //match default exception
        }

        /**
         * Lets one iterator be reused for another tag list and color. Clearing currentTag means
         * getStart or getEnd called before the next next() throws.
         */
        public void reset(List<Tag> tags, int color) {
            this.tags = tags;
            position = -1;
            currentTag = null;
            this.color = color;
        }

        protected abstract Object newSpan();
    }
}
