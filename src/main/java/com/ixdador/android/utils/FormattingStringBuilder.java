/*
 * Wraps a StringBuilder and adds appendFormat, which formats with String.format and appends the
 * result; every other method passes straight through to the wrapped builder. The mutating methods
 * return that StringBuilder, not this wrapper, so a chained call continues on the plain builder
 * and no longer has appendFormat. All constructors funnel into the one that stores the builder.
 */
package com.ixdador.android.utils;

import java.util.Locale;

/**
 * A StringBuilder with format().
 * java.lang.IllegalFormatException is an unchecked exception
 *
 */
public class FormattingStringBuilder {

    /**
     * All content lives here; toString and every query read it directly.
     */
    private final StringBuilder builder;

    /**
     * Keeps the given builder rather than a copy, so appends through either reference are seen by
     * both.
     */
    public FormattingStringBuilder(StringBuilder builder) {
        this.builder = builder;
    }

    public FormattingStringBuilder(int capacity) {
        this(new StringBuilder(capacity));
    }

    /**
     * Starts with the characters of str; the StringBuilder(CharSequence) constructor also reserves
     * 16 extra chars of capacity.
     */
    public FormattingStringBuilder(CharSequence str) {
        this(new StringBuilder(str));
    }

    public FormattingStringBuilder(String str) {
        this(new StringBuilder(str));
    }

    public FormattingStringBuilder() {
        this(new StringBuilder());
    }

    /**
     * Uses the current default locale, so locale-sensitive patterns change with it, e.g. "%.2f"
     * with 1.5 gives "1.50" in US English but "1,50" in German.
     */
    public StringBuilder appendFormat(String format, Object... args) {
        return appendFormat(Locale.getDefault(),format,args);
    }

    /**
     * A null locale falls back to the default, but a null format is rejected at once; a pattern
     * that does not match args throws an unchecked IllegalFormatException before anything is
     * appended. Example: ("%d-%s", 3, "a") appends "3-a".
     */
    public StringBuilder appendFormat(Locale locale, String format, Object... args) {
        if (format == null) {
            throw new NullPointerException("format == null");
        }
        return append(String.format((locale == null ? Locale.getDefault() : locale),format,args));
    }

    public StringBuilder append(boolean b) {
        return builder.append(b);
    }

    public StringBuilder appendCodePoint(int codePoint) {
        return builder.appendCodePoint(codePoint);
    }

    public StringBuilder replace(int start, int end, String str) {
        return builder.replace(start, end, str);
    }

    public StringBuilder append(Object obj) {
        return builder.append(obj);
    }

    public StringBuilder insert(int index, String str) {
        return builder.insert(index, str);
    }

    public StringBuilder append(StringBuffer sb) {
        return builder.append(sb);
    }

    public StringBuilder append(CharSequence s) {
        return builder.append(s);
    }

    public StringBuilder append(CharSequence s, int start, int end) {
        return builder.append(s, start, end);
    }

    public StringBuilder append(double d) {
        return builder.append(d);
    }

    public void ensureCapacity(int minimumCapacity) {
        builder.ensureCapacity(minimumCapacity);
    }

    public void setCharAt(int index, char ch) {
        builder.setCharAt(index, ch);
    }

    public StringBuilder append(String str) {
        return builder.append(str);
    }

    public int length() {
        return builder.length();
    }

    public void getChars(int start, int end, char[] dst, int dstStart) {
        builder.getChars(start, end, dst, dstStart);
    }

    public StringBuilder append(long lng) {
        return builder.append(lng);
    }

    public StringBuilder append(float f) {
        return builder.append(f);
    }

    public void trimToSize() {
        builder.trimToSize();
    }

    public void setLength(int newLength) {
        builder.setLength(newLength);
    }

    public StringBuilder append(char c) {
        return builder.append(c);
    }

    public String substring(int start) {
        return builder.substring(start);
    }

    public StringBuilder append(int i) {
        return builder.append(i);
    }

    public int codePointAt(int index) {
        return builder.codePointAt(index);
    }

    public int capacity() {
        return builder.capacity();
    }

    public int offsetByCodePoints(int index, int codePointOffset) {
        return builder.offsetByCodePoints(index, codePointOffset);
    }

    public StringBuilder append(char[] str) {
        return builder.append(str);
    }

    public StringBuilder insert(int dstOffset, CharSequence s) {
        return builder.insert(dstOffset, s);
    }

    public StringBuilder append(char[] str, int offset, int len) {
        return builder.append(str, offset, len);
    }

    public StringBuilder insert(int dstOffset, CharSequence s, int start, int end) {
        return builder.insert(dstOffset, s, start, end);
    }

    /**
     * Returns -1 when str does not occur.
     */
    public int indexOf(String str) {
        return builder.indexOf(str);
    }

    public StringBuilder insert(int dstOffset, boolean b) {
        return builder.insert(dstOffset, b);
    }

    public StringBuilder insert(int offset, Object obj) {
        return builder.insert(offset, obj);
    }

    public StringBuilder insert(int index, char[] str, int offset, int len) {
        return builder.insert(index, str, offset, len);
    }

    public StringBuilder insert(int offset, char c) {
        return builder.insert(offset, c);
    }

    public StringBuilder insert(int offset, int i) {
        return builder.insert(offset, i);
    }

    public int indexOf(String str, int fromIndex) {
        return builder.indexOf(str, fromIndex);
    }

    public StringBuilder insert(int offset, long l) {
        return builder.insert(offset, l);
    }

    public StringBuilder insert(int offset, float f) {
        return builder.insert(offset, f);
    }

    public int lastIndexOf(String str) {
        return builder.lastIndexOf(str);
    }

    public StringBuilder insert(int offset, double d) {
        return builder.insert(offset, d);
    }

    public int lastIndexOf(String str, int fromIndex) {
        return builder.lastIndexOf(str, fromIndex);
    }

    /**
     * Reverses in place, keeping surrogate pairs together, and returns the wrapped builder.
     */
    public StringBuilder reverse() {
        return builder.reverse();
    }

    public StringBuilder insert(int index, char[] str) {
        return builder.insert(index, str);
    }

    @Override
    public String toString() {
        // Returns a snapshot; later appends do not change the returned String.
        return builder.toString();
    }

    public int codePointBefore(int index) {
        return builder.codePointBefore(index);
    }

    public String substring(int start, int end) {
        return builder.substring(start, end);
    }

    /**
     * end may exceed length(); deletion then stops at the end of the content.
     */
    public StringBuilder delete(int start, int end) {
        return builder.delete(start, end);
    }

    public char charAt(int index) {
        return builder.charAt(index);
    }

    public StringBuilder deleteCharAt(int location) {
        return builder.deleteCharAt(location);
    }

    public int codePointCount(int beginIndex, int endIndex) {
        return builder.codePointCount(beginIndex, endIndex);
    }

    /**
     * Returns the same characters as substring(start, end).
     */
    public CharSequence subSequence(int start, int end) {
        return builder.subSequence(start, end);
    }
}
