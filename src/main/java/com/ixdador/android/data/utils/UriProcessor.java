package com.ixdador.android.data.utils;

import android.net.Uri;

import com.ixdador.android.data.utils.uri.IxdadorUri;
import com.ixdador.android.data.utils.uri.Scheme;

import java.net.URI;
import java.net.URL;
import java.util.List;

/**
 * Deep linking utilities
 *
 */
public final class UriProcessor {

    /**
     * See {@link com.ixdador.android.data.utils.UriUtils#toUri} for conversions
     */
    public static IxdadorUri parse(Uri uri) {
        // parse does not reject invalid URIs. The type check only decides the trim level handed to
        // IxdadorUri.
        return Implementation.parse(uri);
    }

    /**
     * The String, URI and URL overloads of parse, isValidUri and debugTypeDetermination each
     * convert through UriUtils.toUri and delegate to the Uri version.
     */
    public static IxdadorUri parse(String uriString) {
        return parse(UriUtils.toUri(uriString));
    }

    public static IxdadorUri parse(URI uri) {
        return parse(UriUtils.toUri(uri));
    }

    public static IxdadorUri parse(URL url) {
        return parse(UriUtils.toUri(url));
    }

    /**
     * This is a lighter operation than parse if you only need
     * to validate the URI.
     *
     * See {@link com.ixdador.android.data.utils.UriUtils#toUri} for conversions
     */
    public static boolean isValidUri(Uri uri) {
        // A null Uri is invalid. Otherwise the URI is valid unless its scheme type resolves to
        // INVALID.
        return Implementation.isValidUri(uri);
    }

    public static boolean isValidUri(String uri) {
        return UriProcessor.isValidUri(UriUtils.toUri(uri));
    }

    public static boolean isValidUri(URI uri) {
        return UriProcessor.isValidUri(UriUtils.toUri(uri));
    }

    public static boolean isValidUri(URL url) {
        return UriProcessor.isValidUri(UriUtils.toUri(url));
    }

    /**
     * Returns the string form of the Scheme the URI resolves to, INVALID included.
     */
    public static String debugTypeDetermination(Uri uri) {
        return Implementation.debugTypeDetermination(uri);
    }

    public static String debugTypeDetermination(String uri) {
        return UriProcessor.debugTypeDetermination(UriUtils.toUri(uri));
    }

    public static String debugTypeDetermination(URI uri) {
        return UriProcessor.debugTypeDetermination(UriUtils.toUri(uri));
    }

    public static String debugTypeDetermination(URL url) {
        return UriProcessor.debugTypeDetermination(UriUtils.toUri(url));
    }

    /**
     * Holds the type rules shared by validation and parsing. determineType picks a Scheme and
     * downgrades disallowed web links to INVALID, and determineTrimLevel turns that Scheme into
     * the trim level given to IxdadorUri.
     */
    private static final class Implementation {

        private static String REDIRECT_PATH = "redirect";
        private static String REDIRECT_SUBDOMAIN = REDIRECT_PATH + ".";

        /**
         * These are the hosts accepted for web schemes, compared after lowercasing and trimming
         * both sides.
         */
        private static String[] EXPECTED_HOSTS = { REDIRECT_SUBDOMAIN + "jobsite.example",
                "www.jobsite.example", "jobsite.example" };

        /**
         * For web schemes the initial level gains one when the path starts with the redirect
         * segment, e.g. initial level n with path /redirect/job gives n+1. Other schemes use their
         * initial level as is.
         */
        private static int determineTrimLevel(Uri uri, Scheme assumedScheme) {
            final int trimLevel;
            if(assumedScheme.isHyperTextScheme()) {
                int initialTrimLevel = assumedScheme.getInitialTrimLevel();
                trimLevel = hasRedirectPath(uri) ? initialTrimLevel+1 : initialTrimLevel;
            }
            else {
                trimLevel = assumedScheme.getInitialTrimLevel();
            }
            return trimLevel;
        }

        private static boolean hasRedirectPath(Uri uri) {
            return hasRedirectPath(uri.getPathSegments());
        }

        private static boolean hasRedirectPath(List<String> pathComponents) {
            // Needs at least one segment, and the match is exact and case-sensitive, so
            // "/Redirect/x" does not count.
            return pathComponents.size() >= 1 && pathComponents.get(0).equals(REDIRECT_PATH);
        }

        private static Scheme determineRedirectionURLType(Scheme assumedType, Uri uri) {
            if(assumedType.isHyperTextScheme()) {
                String host = uri.getHost();
                boolean isExpectedHost = host != null && matchLowerCase(EXPECTED_HOSTS, host) &&
                        (host.toLowerCase().startsWith(REDIRECT_SUBDOMAIN) || hasRedirectPath(uri));
                if(!isExpectedHost) {
                    assumedType = Scheme.INVALID;
                }
            }

            return assumedType;
        }

        /**
         * A scheme string that Scheme.matchSchemeString does not recognize is treated as INVALID.
         */
        private static Scheme determineType(Uri uri) {
            Scheme scheme = Scheme.matchSchemeString(uri.getScheme());
            return scheme == null ? Scheme.INVALID : determineRedirectionURLType(scheme, uri);
        }

        public static IxdadorUri parse(Uri uri) {
            return new InternalIxdadorUri(uri);
        }

        public static boolean isValidUri(Uri uri) {
            return uri != null && determineType(uri) != Scheme.INVALID;
        }

        /**
         * Stops at the first match, and an empty array gives false.
         */
        private static boolean matchLowerCase(String[] strings, String target) {
            boolean found = false;
            target = target.toLowerCase().trim();
            for(String candidate : strings) {
                candidate = candidate.toLowerCase().trim();
                if(candidate.equals(target)) {
                    found = true;
                    break;
                }
            }
            return found;
        }

        private static final class InternalIxdadorUri extends IxdadorUri {

            private static final long serialVersionUID = 6583856373550526365L;

            public InternalIxdadorUri(Uri uri) {
                // The type is computed first and then fed to determineTrimLevel, so the same
                // Scheme rules used by isValidUri decide the trim level.
                super(uri, determineTrimLevel(uri, determineType(uri)));
            }

            @Override
            public String toString() {
                // Describes the parsed state through the parent's getters: action components,
                // query parameters and consumption tracker.
                return "InternalIxdadorUri{" +
                        "actionComponents=" + getActionComponents() +
                        ", queryParameters=" + getQueryParameters() +
                        ", consumptionTracker=" + getConsumptionTracker() +
                        '}';
            }
        }

        public static String debugTypeDetermination(Uri uri) {
            return determineType(uri).toString();
        }
    }
}
