/*
 * Resolves a scheme string to a constant by prefix match. Each constant also reports a trim level
 * and a hypertext flag through its getters, and toString prints the flag as T or F.
 */
package com.ixdador.android.data.utils.uri;

/**
 * Supported link schemes, each with how many leading units (host first) IxdadorUri should skip.
 */
public enum Scheme {
    /**
     * Passed to IxdadorUri as trimStrip, Integer.MAX_VALUE would skip every unit, so no path
     * components would be produced.
     */
    INVALID("!!!", Integer.MAX_VALUE),
    HTTP("http", 1, true),    // the host is trimmed off
    HTTPS("https", 1, true),   //   ''
    X_IXDADOR("x-ixdador", 0),   // nothing trimmed
    IXDADOR("ixdador", 0),       //   ''

    ;
    private final String scheme;
    private final int initialTrimLevel;
    private final boolean isHyperTextScheme;

    Scheme(String schemaIdentifier, int initialTrimLevel) {
        this(schemaIdentifier, initialTrimLevel, false);
    }

    Scheme(String schemaIdentifier, int initialTrimLevel, boolean isHyperTextScheme) {
        this.scheme = schemaIdentifier;
        this.initialTrimLevel = initialTrimLevel;
        this.isHyperTextScheme = isHyperTextScheme;
    }

    public static Scheme matchSchemeString(String schemeString) {
        Scheme rtn = null;

        for (Scheme scheme : Scheme.values()) {
            // The test is whether the identifier starts with the argument. A prefix such as "h" or
            // "http" therefore resolves to HTTP, which is declared before HTTPS, while "https"
            // reaches HTTPS. Text that no identifier starts with throws RuntimeException.
            if (scheme.getSchemeIdentifier().startsWith(schemeString)) {
                rtn = scheme;
                break;
            }
        }

        if (rtn == null) {
            throw new RuntimeException("URI Scheme not found.");
        }

        return rtn;
    }

    public int getInitialTrimLevel() {
        return initialTrimLevel;
    }

    public String getSchemeIdentifier() {
        return scheme;
    }

    public boolean isHyperTextScheme() {
        return isHyperTextScheme;
    }

    @Override
    public String toString() {
        return "Scheme{" +
                "scheme='" + scheme + "://'" +
                ", initialTrimLevel=" + initialTrimLevel +
                ", isHyperTextScheme=" + (isHyperTextScheme ? "T" : "F") +
                '}';
    }
}
