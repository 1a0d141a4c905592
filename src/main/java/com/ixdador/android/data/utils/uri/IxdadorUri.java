/*
 * Parses an android.net.Uri into an ordered list of path components and a decoded query map, and
 * can rebuild a Uri from them. The constructor walks the host and then the path segments. It pairs
 * each name with a following identifier segment to make UriObjectPathItem or UriObjectPathItems,
 * and keeps unpaired names as UriPathData. Query pairs are decoded into the map, except the
 * consumed marker, which updates the ConsumableItem tracker behind hasBeenConsumed and consume.
 * toUri writes everything back under the ixdador scheme.
 */
package com.ixdador.android.data.utils.uri;

import android.net.Uri;

import com.ixdador.android.Consumable;
import com.ixdador.android.ConsumableItem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class IxdadorUri implements Consumable, Serializable {
    //<editor-fold desc="-> Final Class Members -> Identifer/Required Fields">
    private static final long serialVersionUID = -6192757041727979603L;
    //</editor-fold> // end Final Class Members -> Identifer/Required Fields

    //<editor-fold desc="-> Internal ">
    private static final class Parts {
        private static final String QUERY_PAIR_DELIM = "=";
        private static final String QUERY_DELIM = "&";
        private static final String PATH_DELIM = "/";
        private static final String MULTI_IDENTIFIER_DELIM = ",";

        private static final String EMPTY = "";

        /**
         * IDENTIFIER_REGEX accepts a segment with neither ',' nor '/', such as "42".
         * IDENTIFIER_LIST_REGEX only forbids '/', so "1,2,3" fails the first pattern and passes
         * the second; the constructor tests them in that order.
         */
        private static final Pattern IDENTIFIER_REGEX;
        private static final Pattern IDENTIFIER_LIST_REGEX;

        // These are to be as all LOWERCASE
        private static final List<String> SAFE_WORDS = new ArrayList<String>(
                Arrays.asList(
                        "profile",
                        "job",
                        "company",
                        "review",
                        "conversation",
                        "upvote",
                        "comment",
                        "search",
                        "list",
                        "profiles",
                        "jobs",
                        "companies",
                        "reviews",
                        "conversations",
                        "upvotes",
                        "comments",
                        "searches",
                        "lists"
                )
        );

        private static final String QUERY_SINGULAR_PAIR_VALUE = "true";

        /**
         * The helpers below write this flag as "T" or "F", and any decoded value other than
         * exactly "T" reads as not consumed.
         */
        private static final String CONSUMED_QUERY_PARAM = "x-android-uri-consumed";
        public static String encodedAndroidBooleanValue (boolean indicator) {
            return indicator ? "T" : "F";
        }
        public static boolean decodedAndroidBooleanValue (String value) {
            return "T".equals(value);
        }


        static {
            IDENTIFIER_REGEX = Pattern.compile("^[^,/]*?$");
            IDENTIFIER_LIST_REGEX = Pattern.compile("^[^/]*?$");
        }
    }
    transient ConsumableItem consumptionTracker;

    /**
     * The transient tracker is null after defaultReadObject, which would make hasBeenConsumed and
     * consume throw. A new ConsumableItem is created instead, so the consumed state is not read
     * back from the stream.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        consumptionTracker = new ConsumableItem();
    }

    //</editor-fold> // end Internal

    //<editor-fold desc="-> Objects ">
    private final ArrayList<UriPathData> actionComponents = new ArrayList<>();
    /**
     * Null when the Uri has no query or a blank one, but an empty map when the query held only the
     * consumed marker; getQueryParameters passes that difference on.
     */
    private final HashMap<String, String> queryParameters;
    //</editor-fold> // end Objects

    //<editor-fold desc="-> Constructor/Factories ">
    protected IxdadorUri(Uri fullUri, int trimStrip) {
        // Must be set before the query loop, because processAndroidExtension may call consume()
        // while the constructor is still running.
        consumptionTracker = new ConsumableItem();

        //<editor-fold desc="Path Units">
        final List<String> initialList = fullUri.getPathSegments();
        final ArrayList<String> units = new ArrayList<>(initialList.size() + 1);

        if (fullUri.getHost() != null) {
            units.add(fullUri.getHost());
        } else {
            units.add("");
        }

        units.addAll(initialList);

        final int SIZE = units.size();
        String rebuilt = null;
        for (int start = trimStrip; SIZE > start; start++) {
            String global = Uri.decode(units.get(start));

            if (considerStringEmpty(global)) {
                // Nothing to do
            } else {
                // A segment following a pending name becomes that name's identifier(s),
                // unless it is itself one of the known resource names.
                final boolean isSafeWord = Parts.SAFE_WORDS.contains(global);

                // Tracing profile/42/jobs/1,2,3/search gives four components. profile is held, and
                // 42 pairs with it into UriObjectPathItem. jobs is held, and 1,2,3 pairs with it
                // into UriObjectPathItems. search is held and added after the loop. A safe word
                // never becomes an identifier, so profile/job gives two UriPathData entries, but
                // the check is case-sensitive, so "Job" would pair as an identifier.
                if (rebuilt != null && !isSafeWord && Parts.IDENTIFIER_REGEX.matcher(global).matches()) {
                    actionComponents.add(new UriObjectPathItem(rebuilt, global));
                    rebuilt = null;
                } else if (rebuilt != null && !isSafeWord && Parts.IDENTIFIER_LIST_REGEX.matcher(global).matches()) {
                    actionComponents.add(new UriObjectPathItems(rebuilt, global.split(",")));
                    rebuilt = null;
                } else {
                    // Reached when no name is pending, when the segment is a safe word, or when it
                    // contains '/' after decoding. A pending name with no identifier is flushed as
                    // UriPathData, and this segment becomes the new pending name.
                    if (rebuilt != null) {
                        actionComponents.add(new UriPathData(rebuilt));
                        rebuilt = global;
                    } else {
                        rebuilt = global;
                    }
                }
            }
        }

        if (rebuilt != null && rebuilt.trim().length() >= 1) {
            actionComponents.add(new UriPathData(rebuilt));
        }
        //</editor-fold> // end Path Units

        //<editor-fold desc="Query Units">
        final String loose = fullUri.getEncodedQuery();
        final String[] pairs;
        HashMap<String, String> queries = null;

        if (loose != null && loose.trim().length() > 0) {
            pairs = loose.split(Parts.QUERY_DELIM);
            queries = new HashMap<>(pairs.length);

            for (String pair : pairs) {
                // A pair whose only '=' is its last character, like "flag=", is split without a
                // limit. That drops the trailing empty part, leaving ["flag"], which case 1 stores
                // as flag=true. Other pairs split at the first '=' only. A bare "debug" also lands
                // in case 1.
                final String[] keyValue = pair.indexOf('=') == pair.length() - 1 ? pair.split("=") : pair.split("=", 2);

                switch (keyValue.length) {
                    case 0:
                        break;
                    case 1: {
                        queries.put(Uri.decode(keyValue[0]), Parts.QUERY_SINGULAR_PAIR_VALUE);
                    }
                    break;
                    case 2: {
                        // Only a pair with a value can carry the marker.
                        // "x-android-uri-consumed=T" calls consume and stays out of the map, while
                        // a bare marker key goes through case 1 and is stored as an ordinary
                        // parameter.
                        if (!processAndroidExtension(queries, keyValue)) {
                            queries.put(Uri.decode(keyValue[0]), Uri.decode(keyValue[1]));
                        }
                    }
                    break;
                    // "a=b=c" keeps key a with value "b=c". This value is rejoined, then
                    // Uri.decode is applied.
                    default: {
                        // put rest of segments back together
                        queries.put(Uri.decode(keyValue[0]), Uri.decode(StringUtils.join(Arrays.copyOfRange(keyValue, 1, keyValue.length), "=")));
                    }
                    break;
                }
            }
        }

        queryParameters = queries;
        //</editor-fold>
    }

    // Handles the consumed-marker query parameter; returns true if the pair was that parameter.
    private boolean processAndroidExtension (HashMap<String, String> queries, String[] keyValue) {
        boolean rtn = false;

        if (Uri.decode(keyValue[0]).equals(Parts.CONSUMED_QUERY_PARAM)) {
            rtn = true;
            boolean isConsumed = Parts.decodedAndroidBooleanValue(Uri.decode(keyValue[1]));
            if (isConsumed) {
                this.consume();
            }
        }

        return rtn;
    }

    public static Uri generateNoOpUri (boolean consumed) {
        return Uri.parse(
                String.format(
                        "%s://?%s=%s",
                        Scheme.IXDADOR.getSchemeIdentifier(),
                        Uri.encode(Parts.CONSUMED_QUERY_PARAM),
                        Uri.encode(Parts.encodedAndroidBooleanValue(consumed))
                )
        );
    }
    public static IxdadorUri generateNoOp(boolean consumed) {
        // The no-op Uri has no path, so the result has no action components. Its query is
        // non-empty, so it gets an empty rather than null parameter map, and a true flag leaves it
        // consumed.
        return new IxdadorUri(IxdadorUri.generateNoOpUri(consumed), 0);
    }
    //</editor-fold> // end Constructor/Factories

    //<editor-fold desc="-> Validation ">
    private boolean considerStringEmpty(String global) {
        return (
                global == null
                        || global.trim().length() <= 0
                        || global.equals(Parts.PATH_DELIM)
        );
    }
    //</editor-fold> // end Validation

    //<editor-fold desc="-> kthxbai/Closers ">
    public final Map<String, String> getQueryParameters() {
        return queryParameters == null
                ? null
                : Collections.unmodifiableMap(queryParameters);
    }

    public final List<UriPathData> getActionComponents() {
        return Collections.unmodifiableList(actionComponents);
    }

    @Override
    public final boolean hasBeenConsumed () {
        return consumptionTracker.hasBeenConsumed();
    }
    @Override
    public final void consume () {
        consumptionTracker.consume();
    }
    protected final ConsumableItem getConsumptionTracker() {
        return consumptionTracker;
    }
    //</editor-fold> // end Closers


    public final Uri toUri () {
        return toUri(true);
    }
    /**
     * Always emits the ixdador scheme. The first action component goes into the path, not the
     * host.
     */
    public final Uri toUri (boolean includeAndroidExtensions) {
        Uri.Builder builder = new Uri.Builder();

        builder.scheme(Scheme.IXDADOR.getSchemeIdentifier());

        for (UriPathData data : actionComponents) {
            data.buildOnTo(builder);
        }

        if (queryParameters != null) {
            // Parameters come out in HashMap iteration order, not parse order, and the builder
            // re-encodes the decoded keys and values.
            for (String key : queryParameters.keySet()) {
                builder.appendQueryParameter(key, queryParameters.get(key));
            }
        }

        if (includeAndroidExtensions) {
            builder.appendQueryParameter(
                    Parts.CONSUMED_QUERY_PARAM,
                    Parts.encodedAndroidBooleanValue(this.consumptionTracker.hasBeenConsumed())
            );
        }

        return builder.build();
    }

    @Override
    public String toString() {
        return "IxdadorUri {" +
                "actionComponents=" + actionComponents +
                ", queryParameters=" + queryParameters +
                ", consumptionTracker=" + consumptionTracker +
                '}';
    }
}
