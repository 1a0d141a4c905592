/*
 * Holds a namespace and a value, both kept percent-encoded. A Urn is built either from two plain
 * strings or by parsing a CURIE such as "[isbn:123]" or a URN such as "urn:isbn:123". A static
 * default fills in a missing namespace. Format renders the pair, and the to* methods decode both
 * parts into a Uri, URI or URL; a Parcel carries the same two encoded strings.
 */
package com.ixdador.android.data.utils.uri;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Urn implements Serializable, Parcelable {
    private static final long serialVersionUID = 1944276488861445857L;

    public static final Creator<Urn> CREATOR = new Creator<Urn>() {
        @Override
        public Urn createFromParcel(Parcel in) {
            return new Urn(in);
        }

        @Override
        public Urn[] newArray(int size) {
            return new Urn[size];
        }
    };

    private static final String STANDARD_DEFAULT_NAMESPACE = "example";
    /**
     * Stays null until changeDefaultNamespace runs, so lookups fall back to "example". It is read
     * when a Urn is built, so earlier Urns keep their namespace.
     */
    private static String DEFAULT_NAMESPACE; // null

    private String encodedNamespace;
    private String encodedValue;


    /**
     * A null namespace takes the current default. Both parts are encoded here, so a value of "a b"
     * is stored as "a%20b" and getValue returns "a b".
     */
    public Urn(String namespace, String itemValue) {
        if (namespace == null) {
            namespace = getDefaultNamespace();
        }

        if (itemValue == null) {
            throw new IllegalArgumentException("The provided value must NEVER be null.");
        }

        this.encodedNamespace = Uri.encode(namespace);
        this.encodedValue = Uri.encode(itemValue);
    }
    /**
     * A null format means GUESS, and a string that no format accepts throws
     * IllegalArgumentException.
     */
    public Urn (String fullString, InputFormat format) {
        String[] pair = decodePair(fullString, (format == null ? InputFormat.GUESS : format));

        if (pair == null) {
            throw new IllegalArgumentException("The provided value's format could not be detected, or the value is in an incorrect format.");
        } else {
            this.encodedNamespace = pair[0];
            this.encodedValue = pair[1];
        }
    }

    public Urn(String fullString) {
        this(fullString, (InputFormat) null);
    }

    protected Urn(Parcel in) {
        this.encodedNamespace = in.readString();
        this.encodedValue = in.readString();
    }

    /**
     * A second call with a value already set throws IllegalStateException. Passing null leaves the
     * default unset, so a later call still succeeds.
     */
    public static void changeDefaultNamespace(String clearNamespace) {
        if (Urn.DEFAULT_NAMESPACE != null) {
            throw new IllegalStateException("A default namespace can only be set once.");
        }

        Urn.DEFAULT_NAMESPACE = clearNamespace;
    }

    private static String getDefaultNamespace() {
        return DEFAULT_NAMESPACE == null
                ? STANDARD_DEFAULT_NAMESPACE
                : DEFAULT_NAMESPACE;
    }

    private String[] decodePair(String raw, InputFormat inputFormat) {
        String[] output = null;

        switch (inputFormat) {
            case URN:
            case CURIE:
                final Matcher matcher = inputFormat.getPattern().matcher(raw);
                if (matcher.matches() && matcher.groupCount() == 2 /*Note that group 0 is just the whole line match*/) {
                    output = new String[] {
                            matcher.group(1), // first match group
                            matcher.group(2)  // second match group
                    };
                }
                break;
            case GUESS:
                // Only formats with a pattern are tried, in declared order: CURIE, then URN.
                // VALUE_ONLY and GUESS are skipped, so the loop never recurses and returns null
                // when both patterns fail.
                for (InputFormat guessable : InputFormat.values()) {
                    if (guessable.getPattern() != null) {
                        output = decodePair(raw, guessable);
                    }

                    if (output != null) {
                        break;
                    }
                }
                break;
            case VALUE_ONLY:
                // Only the namespace is encoded here; the raw value is stored as given, unlike the
                // two-string constructor.
                output = new String[]{
                        Uri.encode(getDefaultNamespace()),
                        raw
                };
                break;
            default:
                // case of nothing.
                break;
        }

        return output;
    }

    public String getEncodedNamespace() {
        return encodedNamespace;
    }

    public String getEncodedValue() {
        return encodedValue;
    }

    public String getNamespace() {
        return Uri.decode(encodedNamespace);
    }

    public String getValue() {
        return Uri.decode(encodedValue);
    }

    @Override
    public String toString() {
        return Format.JAVA.toStringValue(this.encodedNamespace, this.encodedValue);
    }

    public String toString(Format format) {
        // JAVA reuses toString, and null falls back to URN. For example, namespace isbn with value
        // "12 3" gives "urn:isbn:12%203".
        return format == Format.JAVA
            ? this.toString()
            : (format == null ? Format.URN : format).toStringValue(this.encodedNamespace, this.encodedValue);
    }

    public Uri toUri() {
        // The decoded namespace becomes the scheme and the decoded value the scheme-specific part,
        // so isbn and 123 give isbn:123 with no fragment.
        return Uri.fromParts(Uri.decode(this.encodedNamespace), Uri.decode(this.encodedValue), null);
    }

    public URI toURI() throws URISyntaxException {
        return new URI(Uri.decode(this.encodedNamespace), Uri.decode(this.encodedValue), null);
    }

    /**
     *
     * @param newScheme The URL's toString() should begin with a protocol specifier
     */
    public URL toURL(String newScheme, String preEncodedHost, boolean namespaceIsPartPath) throws MalformedURLException {
        // With namespaceIsPartPath the path is /namespace/value, otherwise /value, both decoded.
        // new URL throws MalformedURLException for an unknown protocol.
        return new URL(
                newScheme,
                preEncodedHost,
                namespaceIsPartPath
                        ? "/" + Uri.decode(this.encodedNamespace) + "/" + Uri.decode(this.encodedValue)
                        : "/" + Uri.decode(this.encodedValue)
        );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.encodedNamespace);
        dest.writeString(this.encodedValue);
    }

    public enum Format {
        CURIE {
            @Override
            public String toStringValue(String encodedNamespace, String encodedValue) {
                return String.format("[%s:%s]", encodedNamespace, encodedValue);
            }
        },
        URN {
            @Override
            public String toStringValue(String encodedNamespace, String encodedValue) {
                return String.format("urn:%s:%s", encodedNamespace, encodedValue);
            }
        },
        JAVA {
            @Override
            public String toStringValue(String encodedNamespace, String encodedValue) {
                return "Urn{" +
                        "encodedNamespace='" + encodedNamespace + '\'' +
                        ", encodedValue='" + encodedValue + '\'' +
                        '}';
            }
        },
        ;

        public abstract String toStringValue (String encodedNamespace, String encodedValue);
    }

    public enum InputFormat {
        /**
         * Group one is the namespace, free of ':' and ']', and ':' or ']' separates it from the
         * value. "[isbn:123]" therefore yields isbn and 123, and line breaks never match.
         */
        CURIE ("(?m)^\\[([^:\\]\r\n]*?)[:\\]]([^\r\n\\]]*?)\\]$"),
        /**
         * The namespace stops at the first ':' but the value may contain more, so "urn:a:b:c"
         * yields namespace a and value b:c.
         */
        URN ("(?m)^urn:([^:\r\n]*?)[:\\]]([^\r\n]*?)$"),
        VALUE_ONLY,
        GUESS,
        ;

        private final Pattern pattern;

        InputFormat () {
            this(null);
        }
        InputFormat (String regex) {
            this.pattern = regex != null
                    ? Pattern.compile(regex)
                    : null;
        }

        public Pattern getPattern() {
            return pattern;
        }
    }
}
