/*
 * Extracts tags from text and represents each one as its text plus start and end offsets and an
 * optional span. Tags come from hashtag matches, from runs of non-separator characters, from plain
 * strings, from one searched subject, or from spans of a given class in a Spanned. Equality,
 * hashing and ordering all use the lowercased text together with the offsets, so tags that differ
 * only in case are equal.
 */
package com.ixdador.android.data.models;

import android.text.Spanned;
import android.text.TextUtils;

import com.ixdador.android.utils.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tag implements Comparable<Tag> {
    /**
     * Characters that end a tag, written for use inside a regex character class: '#', punctuation,
     * every bracket kind, both slashes, '|' and whitespace.
     */
    private static final String                     NON_TAG_CHARS="#,\\.!?:;\\^\\(\\)\\{\\}\\[\\]<>\\/\\\\|\\s";
    /**
     * Each thread compiles its own Pattern on first use through initialValue.
     */
    private static final ThreadLocal<Pattern>       TAG_HASH_PATTERN_LOCAL=new ThreadLocal<Pattern>() {
        @Override
        protected Pattern initialValue() {
            // Matches '#' followed by one or more characters not in NON_TAG_CHARS, capturing the
            // text after the '#'.
            return Pattern.compile("#([^"+ NON_TAG_CHARS +"]+)");
        }
    };

    private static final ThreadLocal<Pattern>       TAG_PATTERN_LOCAL=new ThreadLocal<Pattern>() {
        @Override
        protected Pattern initialValue() {
            return Pattern.compile("[^"+ NON_TAG_CHARS +"]+");
        }
    };

    public final String                             tagText;
    private final String                            tagTextCaseInsensitive;
    public final int                                startIndex;
    public final int                                endIndex;
    /**
     * Computed once, from the same three values that equals compares.
     */
    private final int                               hashCode;
    public final Object                             span;

    /**
     * Plain-string tags get -1 for both offsets, so two of them are equal when their text matches
     * ignoring case.
     */
    public Tag(String string) {
        this(string, -1, -1, null);
    }

    public Tag(CharSequence charSequence, int start, int end, Object span) {
        assert !TextUtils.isEmpty(charSequence);
        this.tagText=charSequence.toString();
        this.startIndex=start;
        this.endIndex=end;
        this.span=span;
        this.tagTextCaseInsensitive=tagText.toLowerCase();
        this.hashCode= Objects.hash(tagTextCaseInsensitive, start, end);
    }

    public static List<Tag> getHashTags(CharSequence charSequence) {
        List<Tag> tags;
        if(charSequence==null) {
            tags=null;
        } else {
            tags = new ArrayList<Tag>();
            Pattern tagPattern = TAG_HASH_PATTERN_LOCAL.get();
            Matcher matcher = tagPattern.matcher(charSequence);
            while (matcher.find()) {
                // Start is moved back one so the offsets cover the '#'. Example: in "hi #foo!",
                // group 1 is "foo" at 4 to 7, giving start 3 and end 7. A second '#' ends a tag,
                // so "#a#b" yields "a" and "b".
                int start = matcher.start(1) - 1;
                int end = matcher.end(1);
                Tag tag = new Tag(matcher.group(1), start, end, null);
                tags.add(tag);
            }
        }
        return tags;
    }

    public static List<Tag> getTags(CharSequence charSequence) {
        List<Tag> tags;
        if(charSequence==null) {
            tags=null;
        } else {
            tags = new ArrayList<Tag>();
            Pattern tagPattern = TAG_PATTERN_LOCAL.get();
            Matcher matcher = tagPattern.matcher(charSequence);
            while (matcher.find()) {
                int start = matcher.start(0);
                int end = matcher.end(0);
                Tag tag = new Tag(matcher.group(0), start, end, null);
                tags.add(tag);
            }
        }
        return tags;
    }

    public static List<Tag> getTags(List<String> strings) {
        List<Tag> tags;
        if(strings==null) {
            tags=null;
        } else {
            tags = new ArrayList<Tag>();
            for (String tagText : strings) {
                tags.add(new Tag(tagText));
            }
        }
        return tags;
    }

    /**
     * Returns at most one tag, placed at the first occurrence of the first subject, in array
     * order, found in searchString. The list is empty when no subject is found.
     */
    public static List<Tag> getSubjectTags(String searchString, String[] searchSubjects) {
        List<Tag> tags=new ArrayList<Tag>();
        for(String subject: searchSubjects) {
            int offset=searchString.indexOf(subject);
            if(offset>-1) {
                Tag tag=new Tag(subject, offset, offset+subject.length(), null);
                tags.add(tag);
                break;
            }
        }

        return tags;
    }

    public static List<Tag> getSpannedTags(Spanned text, Class<?> tagClass, boolean includeTagPrefix) {
        List<Tag> tags;
        if(text==null) {
            tags=null;
        } else {
            tags = new ArrayList<Tag>();
            Object[] spans=text.getSpans(0, text.length(), tagClass);
            if(spans!=null) {
                for (Object span : spans) {
                    final int start = text.getSpanStart(span);
                    final int end = text.getSpanEnd(span);
                    // Without the prefix, the first character of the span is dropped from the
                    // text, but start and end stay the span's own bounds.
                    final int idx=includeTagPrefix ? start : (start+1);
                    CharSequence subSeq=text.subSequence(idx, end);
                    Tag tag = new Tag(subSeq, start, end, span);
                    tags.add(tag);
                }
            }

            // Sorted by compareTo, which orders first by position in the text.
            Collections.sort(tags);
        }
        return tags;
    }


    /**
     * convert tag names [ 'red', 'yellow', 'red' ] into [ #red, #yellow ]
     */
    public static List<Tag> getUniqueTags(List<Tag> tags, boolean includeTagPrefix) {
        // Rebuilt tags carry -1 offsets, so contains matches on lowercased text alone and the
        // first spelling seen is kept; "Red" then "red" keeps only "#Red".
        List<Tag> retVal;
        if(tags==null) {
            retVal=null;
        } else {
            retVal=new ArrayList<Tag>(tags.size()); // maybe we will initialize with a smaller capacity, but that's OK

            for(Tag tag : tags) {
                String tagName=includeTagPrefix ? ('#'+tag.tagText) : tag.tagText;
                Tag uniqueTag=new Tag(tagName);
                if(!retVal.contains(uniqueTag))
                    retVal.add(uniqueTag);
            }
        }
        return retVal;
    }

    @Override
    public String toString() {
        return tagText;
    }

    @Override
    public int compareTo(Tag another) {
        int retVal;
        if(another==null)
            retVal=-1;
        else {
            retVal = Objects.compare(startIndex, another.startIndex);
            if(retVal==0) {
                retVal=Objects.compare(endIndex, another.endIndex);
                if(retVal==0) {
                    retVal=tagTextCaseInsensitive.compareTo(another.tagTextCaseInsensitive);
                }
            }
        }
        return retVal;
    }

    @Override
    public boolean equals(Object o) {
        boolean retVal;
        if(o instanceof Tag) {
            retVal=(startIndex==((Tag)o).startIndex) &&
                    (endIndex==((Tag)o).endIndex) &&
                    Objects.equals(tagTextCaseInsensitive, ((Tag)o).tagTextCaseInsensitive);
        } else
            retVal=false;
        return retVal;
    }

    @Override
    public int hashCode() {
        return hashCode;
    }
}
